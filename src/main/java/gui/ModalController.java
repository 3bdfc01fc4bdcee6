/*
 * Base of the undecorated windows' views: pressing and dragging the mouse moves the stage by the
 * pointer's movement.
 */
package gui;

import interfaces.ModalInterface;

import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * The root of an undecorated window's view, which drags its window along the screen.
 */
public abstract class ModalController extends AnchorPane implements ModalInterface {
	protected Stage stage;
	private double dragX;
	private double dragY;

	protected ModalController(Stage stage) {
		this.stage = stage;
	}

	@Override
	public void onMousePressed(MouseEvent e) {
		// Keeps the offset from the pointer to the window corner. For example, a stage at x 100
		// pressed at screen x 150 gives -50, so dragging to 300 moves the stage to 250.
		dragX = stage.getX() - e.getScreenX();
		dragY = stage.getY() - e.getScreenY();
	}

	@Override
	public void onMouseDragged(MouseEvent e) {
		stage.setX(e.getScreenX() + dragX);
		stage.setY(e.getScreenY() + dragY);
	}
}
