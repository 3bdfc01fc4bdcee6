/*
 * Checks the message window. It covers what the start-up version check shows for each reply of the
 * test version server, the help and about texts, which buttons each message type offers and what
 * each answer reports to its caller, and how saved window bounds and the modal window behave.
 * startWith restarts the home screen on the running program with a new server reply. expect reads
 * the shown message and its close flag, and fire presses a message button and waits for the window
 * to hide.
 */
package gui;

import static gui.ProgramRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.helpers.FxmlHelper;

import interfaces.CallerMessageConfirm;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import main.MessageCallerType;
import main.MessageCallerType.MessageTypeEnum;
import main.QuestionResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import services.ApplicationSettings;
import services.UserSettings;

class MessageTest {

	/**
	 * Records every answer in call order. It is a copy-on-write list because the JavaFX thread
	 * adds to it while the test thread reads and compares it.
	 */
	static class Caller extends CopyOnWriteArrayList<Object> implements CallerMessageConfirm {
		public void confirmMessage(MessageCallerType option) {
			add(option);
		}

		public void closeMessage(boolean close) {
			add(close);
		}
	}

	@BeforeEach
	void reset() throws Exception {
		ProgramRun.reset();
	}

	private static void run(Runnable runnable) throws Exception {
		fx(() -> {
			runnable.run();
			return null;
		});
	}

	private static void startWith(String text) throws Exception {
		// The reply is set before the new home controller is built, so the version check of that
		// start gets it from the test server.
		ProgramRun.reply = text;
		closeMessage();
		FxmlHelper helper = fxmlHelper();
		run(() -> {
			// Drops the helper's listeners and bindings, then builds a new HomeController on the
			// same helper and controllers and installs it as the program's home.
			helper.removeListeners();
			helper.unbindProperties();
			StartProgram.setControllers(helper.getMessageController(), new HomeController(helper, helper.getMessageController(),
					helper.getEditController(), helper.getSettingsController(), false));
		});
		// home() reaches the newly installed controller, so the wait ends once that controller's
		// table exists.
		waitFor(() -> node(home(), "qrTable") != null);
	}

	private static MessageCallerType expect(String key, boolean close) throws Exception {
		assertEquals(fxmlHelper().getString(key), message());
		MessageCallerType type = fxmlHelper().getMessageFxmlHelper().getMessageCallerType();
		assertEquals(close, type.isClose());
		return type;
	}

	private static void waitForEntries() throws Exception {
		waitFor(() -> ((TableView<?>) node(home(), "qrTable")).getItems().size() == 12);
	}

	private static void fire(String id) throws Exception {
		Button button = node(fxmlHelper().getMessageController(), id);
		run(button::fire);
		// Waiting until the window hides lets the caller's answer be recorded before the next show
		// or assertion.
		waitFor(() -> !StartProgram.getMessageStage().isShowing());
	}

	private static List<Boolean> show(MessageCallerType type) throws Exception {
		MessageController controller = fxmlHelper().getMessageController();
		fxmlHelper().showMessage(false, type);
		assertEquals(type.getMessage(), message());
		// Visibility of ok, yes and no, in that order, read on the JavaFX thread. The test expects
		// a CLOSE message to show only ok and a CONFIRM message only yes and no.
		return fx(() -> List.of("okButton", "yesButton", "noButton").stream().map(id -> node(controller, id).isVisible()).toList());
	}

	private static void menuItem(int menu, int item) throws Exception {
		MenuBar bar = (MenuBar) home().lookup(".menu-bar");
		run(() -> bar.getMenus().get(menu).getItems().get(item).fire());
	}

	private static void closeRequest(Stage stage) throws Exception {
		// Calls the stage's close-request handler directly with a synthetic event, so the
		// program's own handling runs without the window system.
		run(() -> stage.getOnCloseRequest().handle(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
	}

	@Test
	void versionCheckAtStartShowsItsMessage() throws Exception {
		FxmlHelper helper = fxmlHelper();
		String allClear = ProgramRun.reply;
		Path setting = Path.of("resources/settings/version.properties");
		String url = Files.readString(setting);
		TableView<QuestionResponse> table = node(home(), "qrTable");
		// Emptying the table lets waitForEntries later show that the restarted home screen loaded
		// the entries again.
		run(() -> helper.getHomeFxmlHelper().removeQR(table.getItems().toArray(QuestionResponse[]::new)));
		Field firstOpen = UserSettings.class.getDeclaredField("firstOpen");
		firstOpen.setAccessible(true);
		boolean first = firstOpen.getBoolean(helper.getUserSettings());
		// a later start: no welcome message after the update message
		firstOpen.setBoolean(helper.getUserSettings(), false);
		try {
			// For this reply the test expects the mandatory-update message, with the reply's
			// urlText as link text and the helper as caller.
			startWith("closeVersions=11,12\nlastVersion=13\nurl=http://u\nurlText=new version\n");
			MessageCallerType type = expect("message.file.updateMadatory", true);
			assertEquals("new version", type.getLink().getText());
			assertSame(helper, type.getCaller());
			// With close=true the link shows the localised "here" text, and no entries load, so
			// the table stays empty.
			startWith("close=true\nlastVersion=12\n");
			assertEquals(helper.getString("message.file.here"), expect("message.file.close", true).getLink().getText());
			assertEquals(List.of(), shown());
			startWith("lastVersion=13\n");
			expect("message.file.update", false);
			waitForEntries();
			// Points the version URL at a server the test expects to be unreachable, which yields
			// the internet-error message; the finally block restores both the file and the reply.
			Files.writeString(setting, "url=http://localhost:1/version\n");
			startWith(allClear);
			expect("message.file.internetError", true);
		} finally {
			ProgramRun.reply = allClear;
			Files.writeString(setting, url);
		}
		// With the all-clear reply the entries load and no message stays open.
		startWith(allClear);
		waitForEntries();
		assertFalse(fx(StartProgram.getMessageStage()::isShowing));
		firstOpen.setBoolean(helper.getUserSettings(), first);
	}

	@Test
	void helpAndAboutMenuItemsShowTheirTexts() throws Exception {
		FxmlHelper helper = fxmlHelper();
		menuItem(2, 0);
		expect("home.menu.help.help.text", false);
		fire("okButton");
		menuItem(2, 1);
		Text link = expect("home.menu.help.about.textBefore", false).getLink();
		assertEquals(helper.getString("home.menu.help.about.textUrl"), link.getText());
		// The link is placed inside the message's text flow, not beside it.
		assertTrue(fx(() -> link.getParent() == node(helper.getMessageController(), "messageTextFlow")));
		// the texts wrap inside the box that shows them
		ScrollPane box = node(helper.getMessageController(), "messageScrollPane");
		waitFor(() -> link.getParent().getLayoutBounds().getWidth() > 0);
		// The text flow's right edge must lie within the scroll pane's viewport, so the text wraps
		// instead of widening the box.
		assertTrue(fx(() -> link.getParent().getBoundsInParent().getMaxX() <= box.getViewportBounds().getWidth()));
		fire("okButton");
	}

	@Test
	void messageAnswersItsCallerOnOkYesNoAndCloseRequest() throws Exception {
		Caller caller = new Caller();
		// Expected record: ok on the CLOSE message adds true, yes on the confirm adds the confirm
		// type itself, no adds false, and the close request adds false again.
		assertEquals(List.of(true, false, false), show(new MessageCallerType(true, caller, MessageTypeEnum.CLOSE, "closing", 0.5, 0.5)));
		fire("okButton");
		MessageCallerType confirm = new MessageCallerType(false, caller, MessageTypeEnum.CONFIRM, "sure?", 0.5, 0.5);
		assertEquals(List.of(false, true, true), show(confirm));
		fire("yesButton");
		waitFor(() -> caller.size() == 2);
		show(confirm);
		fire("noButton");
		show(confirm);
		closeRequest(StartProgram.getMessageStage());
		waitFor(() -> !StartProgram.getMessageStage().isShowing());
		assertEquals(List.of(true, confirm, false, false), caller);
	}

	@Test
	void boundsAreSavedForTheNextStartAndTheModalCloseRequestClosesThePane() throws Exception {
		Field field = StartProgram.class.getDeclaredField("applicationSettings");
		field.setAccessible(true);
		// Reads the program's private settings object, so the test can change the bounds it saves
		// and restore them afterwards.
		ApplicationSettings settings = (ApplicationSettings) field.get(program);
		Rectangle2D saved = settings.getScreenBounds();
		settings.setScreenBounds(40, 50, 800, 600);
		program.saveApplicationSettings();
		// A second StartProgram's init reads the saved bounds back, showing that they reach the
		// next start.
		StartProgram next = new StartProgram();
		next.init();
		assertEquals(new Rectangle2D(40, 50, 800, 600), ((ApplicationSettings) field.get(next)).getScreenBounds());
		settings.setScreenBounds(saved.getMinX(), saved.getMinY(), saved.getWidth(), saved.getHeight());
		program.saveApplicationSettings();
		Stage modal = StartProgram.getSecondaryStage();
		Node pane = node(home(), "homeModalPane");
		// The first item of the second menu opens the secondary stage and shows the home screen's
		// modal pane; a close request must hide both.
		menuItem(1, 0);
		waitFor(() -> modal.isShowing() && pane.isVisible());
		closeRequest(modal);
		waitFor(() -> !modal.isShowing() && !pane.isVisible());
	}
}
