/*
 * Drives the running program through its JavaFX windows to check the settings window and the
 * language switch. Each test starts from ProgramRun.reset(). The helpers act on nodes through
 * fx(...) and then poll with waitFor(...) until the windows reach the expected state, so every
 * step that changes the UI is followed by a wait before its result is read. openSettings must come
 * before setSettings or changeLanguage, which act on the controller it returns. changeLanguage
 * puts a new home controller in place, so home() has to be called again after it.
 */
package gui;

import static gui.ProgramRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import enumerators.Language;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.*;

import main.QuestionResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import services.ProgramSounds;
import services.UserSettings;

class SettingsTest {
	/**
	 * The file the program saves its user settings to; the tests read it back with readObject to
	 * check what was stored.
	 */
	static final File SETS = new File("resources/settings/usersettings.sets");

	@BeforeEach
	void reset() throws Exception {
		ProgramRun.reset();
	}

	/**
	 * Reads through a buffered reader, which decodes UTF-8, so the Greek bundle loads as text and
	 * not as the Latin-1 that Properties.load of a byte stream assumes.
	 */
	static Properties bundle(String lang) throws Exception {
		Properties properties = new Properties();
		properties.load(Files.newBufferedReader(Path.of("resources/languages/language_" + lang + ".properties")));
		return properties;
	}

	static String text(Node parent, String id) {
		Node node = node(parent, id);
		// Labels, buttons and check boxes are all Labeled; any other node is taken as a TextField,
		// so an id of some other kind fails with a ClassCastException.
		return node instanceof Labeled ? ((Labeled) node).getText() : ((TextField) node).getText();
	}

	static void fire(Stream<MenuItem> items, String key) {
		// Matches the item by its shown text in the current language, so the same key works in
		// Greek and in English; with no match, get() throws NoSuchElementException.
		items.filter(i -> fxmlHelper().getString(key).equals(i.getText())).findFirst().get().fire();
	}

	// the context menu of the first laid-out cell (table row or list cell) holding an item
	static void fire(Parent parent, String cells, String key) {
		// Layout first makes the virtual flow create its cells, and the filter drops the spare
		// hidden or empty cells that it keeps.
		parent.layout();
		fire(parent.lookupAll(cells).stream().map(c -> (IndexedCell<?>) c).filter(c -> c.isVisible() && c.getItem() != null).findFirst().get()
				.getContextMenu().getItems().stream(), key);
	}

	static SettingsController openSettings() throws Exception {
		HomeController home = home();
		// The block returns null because fx takes a task that gives a result; the settings item is
		// searched among the items of all menus.
		fx(() -> {
			fire(((MenuBar) home.lookup(".menu-bar")).getMenus().stream().flatMap(m -> m.getItems().stream()), "home.menu.settings.show");
			return null;
		});
		SettingsController settings = fxmlHelper().getSettingsController();
		// The window counts as open only once the secondary stage shows the settings root and the
		// home window's modal pane is up.
		waitFor(() -> StartProgram.getSecondaryStage().isShowing() && StartProgram.getSecondaryStage().getScene().getRoot() == settings
				&& node(home, "homeModalPane").isVisible());
		return settings;
	}

	static void changeLanguage(SettingsController settings, Language language) throws Exception {
		// The old controller is kept so that the wait below can tell when the language change has
		// put a new home in place.
		HomeController old = home();
		fx(() -> {
			((ComboBox<Language>) node(settings, "languageComboBox")).setValue(language);
			return null;
		});
		// the table, inside a split pane, can be looked up once the new home is laid out
		waitFor(() -> home() != old && !node(home(), "homeProgressIndicator").isVisible() && node(home(), "qrTable") != null);
	}

	static void setSettings(SettingsController s, double letters, double all, double tip) throws Exception {
		// Firing toggles each check box, so calling this twice turns both back; the first test
		// relies on that to undo its changes.
		fx(() -> {
			((Slider) node(s, "searchLettersSlider")).setValue(letters);
			((Slider) node(s, "searchResultsAllSlider")).setValue(all);
			((Slider) node(s, "toolTipSizeSlider")).setValue(tip);
			((CheckBox) node(s, "toolTipParagrapheCheckBox")).fire();
			((CheckBox) node(s, "soundOnCheckBox")).fire();
			return null;
		});
	}

	@Test
	void settingsWindowSetsShowsAndSavesTheSettingsAndTheSoundFollowsJ17J22() throws Exception {
		UserSettings us = fxmlHelper().getUserSettings();
		List<Integer> before = List.of(us.getSearchLetters(), us.getSearchResultsAll(), us.getToolTipSize());
		SettingsController s = openSettings();
		// After reset the tooltip paragraph and sound options are on, so this call turns both off,
		// as the asserts below expect.
		setSettings(s, 5, 750, 800);
		assertEquals(List.of(5, 750, 800), List.of(us.getSearchLetters(), us.getSearchResultsAll(), us.getToolTipSize()));
		// The text fields mirror the sliders as whole numbers, so a slider value of 5.0 shows as
		// "5".
		assertEquals(List.of("5", "750", "800"), List.of(text(s, "searchLettersTextField"), text(s, "searchResultsAllTextField"), text(s, "toolTipSizeTextField")));
		assertFalse(us.isToolTipParagraphe());
		assertFalse(ProgramSounds.soundOnProperty().get());
		fx(() -> {
			((Button) node(s, "settingsCloseButton")).fire();
			return null;
		});
		waitFor(() -> !StartProgram.getSecondaryStage().isShowing() && !node(home(), "homeModalPane").isVisible());
		// Closing the window saves the settings, so the file now holds the new values, with first
		// open already false.
		UserSettings saved = (UserSettings) fxmlHelper().readObject(SETS);
		assertEquals(List.of(5, 750, 800, false, false, false), List.of(saved.getSearchLetters(), saved.getSearchResultsAll(),
				saved.getToolTipSize(), saved.isToolTipParagraphe(), saved.soundOnProperty().get(), saved.isFirstOpen()));
		// Restores the sliders and toggles the check boxes back, then saves, so the file again
		// holds the values from before the test.
		setSettings(s, before.get(0), before.get(1), before.get(2));
		fxmlHelper().saveUserSettings();
		assertTrue(ProgramSounds.soundOnProperty().get());
		assertTrue(us.isToolTipParagraphe());
	}

	@Test
	void languageRebuildsTheWindowsKeepingTheEntriesSelectionsAndSettingsJ18() throws Exception {
		Properties en = bundle("en");
		HomeController home = home();
		var window = home.getScene().getWindow();
		// Indices 2 and 9 hold entries 3 and 10 of the start table (1 to 12); the list later holds
		// them as 10 then 3.
		fx(() -> {
			((TableView<?>) node(home, "qrTable")).getSelectionModel().selectIndices(2, 9);
			fire(node(home, "qrTable"), ".table-row-cell", "home.table.contextMenu.addlist");
			((CheckBox) node(home, "responsesCheckBox")).setSelected(false);
			((TextField) node(home, "filterTextField")).setText("παράβολο");
			((TextField) node(home, "fromNumberTextField")).setText("2");
			((TextField) node(home, "toNumberTextField")).setText("9");
			return null;
		});
		// The filter text, the range 2 to 9 and the unticked responses box cut the shown rows
		// below the full 12.
		List<Integer> shown = shown();
		assertTrue(shown.size() < 12);
		int letters = fxmlHelper().getUserSettings().getSearchLetters();
		SettingsController greek = openSettings();
		// One more search letter than saved, so the later check can tell that the value survived
		// the rebuild.
		fx(() -> {
			((Slider) node(greek, "searchLettersSlider")).setValue(letters + 1);
			return null;
		});
		changeLanguage(greek, Language.ENGLISH);
		HomeController h = home();
		// The new home replaces the root of the same window; no new window is opened.
		assertSame(h, window.getScene().getRoot());
		assertEquals(en.get("home.checkBox.liveSearch"), text(h, "liveSearchCheckBox"));
		assertSame(fxmlHelper().getMessageController(), StartProgram.getMessageStage().getScene().getRoot());
		// The filter texts and both check boxes carry over to the rebuilt home.
		assertEquals(List.of("παράβολο", "2", "9", false, true), List.of(text(h, "filterTextField"), text(h, "fromNumberTextField"),
				text(h, "toNumberTextField"), ((CheckBox) node(h, "responsesCheckBox")).isSelected(), ((CheckBox) node(h, "questionsCheckBox")).isSelected()));
		assertEquals(shown, shown());
		ListView<QuestionResponse> list = node(h, "qrSelectedListView");
		assertEquals(List.of(10, 3), fx(() -> list.getItems().stream().map(QuestionResponse::getNumber).collect(Collectors.toList())));
		// The language choice is written to the settings file at once, while the settings window
		// is still open.
		assertEquals(Language.ENGLISH, ((UserSettings) fxmlHelper().readObject(SETS)).languageProperty().get());
		SettingsController s = openSettings();
		assertEquals(letters + 1, ((Slider) node(s, "searchLettersSlider")).getValue());
		assertEquals(en.get("settings.button.close"), text(s, "settingsCloseButton"));
		changeLanguage(s, Language.GREEK);
		// Undoes the test's changes: back to Greek, the list emptied through its context menu, and
		// the search letters restored and saved.
		fx(() -> {
			fire(node(home(), "qrSelectedListView"), ".list-cell", "home.listview.contextMenu.removeAll");
			((Slider) node(fxmlHelper().getSettingsController(), "searchLettersSlider")).setValue(letters);
			fxmlHelper().saveUserSettings();
			return null;
		});
		waitFor(() -> ((ListView<?>) node(home(), "qrSelectedListView")).getItems().isEmpty());
		ProgramRun.reset();
	}

	@Test
	void bundlesHoldTheSameKeys() throws Exception {
		// Every key must be in both bundles, so that each string looked up by key exists in both
		// languages.
		assertEquals(bundle("el").keySet(), bundle("en").keySet());
	}
}
