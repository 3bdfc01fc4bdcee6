/*
 * Checks the state the program reaches on start-up, with one reset shared by both tests, since
 * they only read that state.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import services.UserSettings;

class StartProgramTest {

	@BeforeAll
	static void start() throws Exception {
		ProgramRun.reset();
	}

	@Test
	void startFillsTheTableAtTheSavedBoundsAndLogs() throws Exception {
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), ProgramRun.shown());
		Stage stage = (Stage) ProgramRun.home().getScene().getWindow();
		// The window is expected at x 20 with a width of 900, and the start must have written to
		// the log file.
		assertEquals(20, stage.getX());
		assertEquals(900, stage.getWidth());
		assertTrue(Files.size(Path.of("resources/logs/program.log")) > 0);
	}

	@Test
	void welcomeShowsOnTheFirstStartOnly() throws Exception {
		// The first start shows the welcome message and then saves the first open flag as false.
		assertEquals(ProgramRun.fxmlHelper().getString("message.home.firstBefore"), ProgramRun.firstMessage);
		UserSettings saved = (UserSettings) ProgramRun.fxmlHelper().readObject(new File("resources/settings/usersettings.sets"));
		assertFalse(saved.isFirstOpen());
	}
}
