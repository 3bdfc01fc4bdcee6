package interfaces;

import javafx.scene.input.MouseEvent;

/**
 * Allows the dragging of a window along the screen.
 */
public interface ModalInterface {
	/**
	 * Within one drag gesture, the press arrives before any drag events.
	 */
	void onMousePressed(MouseEvent e);
	
	void onMouseDragged(MouseEvent e);
}
