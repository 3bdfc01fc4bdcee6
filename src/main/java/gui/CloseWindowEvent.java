/*
 * Turns the title-bar close of the message or modal window into the same closing path its own
 * buttons use, so the window is never simply destroyed.
 */
package gui;

import gui.helpers.FxmlHelper;

import interfaces.ControllersInterface;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

/**
 * Handles the close request of the message or the modal window: the open message or pane closes
 * as its own close button would close it.
 */
public class CloseWindowEvent implements EventHandler<WindowEvent> {
	private final FxmlHelper fxmlHelper;
	private final StartProgram.WindowEnum window;

	public CloseWindowEvent(FxmlHelper fxmlHelper, StartProgram.WindowEnum window) {
		this.fxmlHelper = fxmlHelper;
		this.window = window;
	}

	@Override
	public void handle(WindowEvent event) {
		// Consuming the request stops the platform from closing the window itself; the window is
		// hidden by the controller below instead.
		event.consume();
		if (window == StartProgram.WindowEnum.MESSAGE) {
			// Closing a message this way counts as "not confirmed", so a CONFIRM message never
			// runs its confirm action.
			fxmlHelper.getMessageController().closeMessage(false);
		} else {
			((ControllersInterface) StartProgram.getSecondaryStage().getScene().getRoot())
					.setStackPaneVisibility(fxmlHelper.getHomeController(), false, null);
		}
	}
}
