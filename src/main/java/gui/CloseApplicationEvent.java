/*
 * Logs the closing of the main window and passes the shutdown to StartProgram.stop.
 */
package gui;

import gui.helpers.FxmlHelper;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

import org.apache.logging.log4j.Level;

/**
 * Handles the main window's close request: saves the window's bounds and ends the program.
 */
public class CloseApplicationEvent implements EventHandler<WindowEvent> {
	private final StartProgram startProgram;
	private final FxmlHelper fxmlHelper;

	public CloseApplicationEvent(StartProgram startProgram, FxmlHelper fxmlHelper) {
		this.startProgram = startProgram;
		this.fxmlHelper = fxmlHelper;
	}

	@Override
	public void handle(WindowEvent event) {
		fxmlHelper.log(Level.INFO, "Main window closed");
		// Only the log line and stop are done here; any other work on closing happens inside stop.
		startProgram.stop();
	}
}
