/*
 * Checks the home screen's search controls: text search by button or live, the choice of question
 * and response fields, '=' number forms, and number and date ranges. It also checks how a table
 * selection fills the text area, the tooltips and select-all. The helpers set controls by id on
 * the JavaFX thread. expect waits, for up to ProgramRun's 20 seconds, until the table shows
 * exactly the given numbers in order. Each test starts from reset, with all 12 entries shown and
 * the search cleared.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import main.QuestionResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import services.DocumentMaker;

class SearchTest {
	/**
	 * The rows the table shows after reset, in order.
	 */
	static final Integer[] ALL = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	@BeforeEach
	void reset() throws Exception {
		ProgramRun.reset();
	}

	static <T extends Node> T n(String id) {
		return ProgramRun.node(ProgramRun.home(), id);
	}

	/**
	 * Runs the action on the JavaFX thread and waits for it to end, so the test's next step sees
	 * its effect on the controls.
	 */
	static void fx(Runnable r) throws Exception {
		ProgramRun.fx(() -> {
			r.run();
			return null;
		});
	}

	static void type(String id, String text) throws Exception {
		fx(() -> ((TextInputControl) n(id)).setText(text));
	}

	static void tick(String id, boolean on) throws Exception {
		fx(() -> ((CheckBox) n(id)).setSelected(on));
	}

	static void fire(String id) throws Exception {
		fx(() -> ((ButtonBase) n(id)).fire());
	}

	static void expect(Integer... numbers) throws Exception {
		TableView<QuestionResponse> table = n("qrTable");
		List<Integer> want = List.of(numbers);
		try {
			// On timeout, comparing with the shown rows makes the failure name the expected and
			// actual numbers, instead of only reporting that the wait timed out.
			ProgramRun.waitFor(() -> table.getItems().stream().map(QuestionResponse::getNumber).toList().equals(want));
		} catch (AssertionError e) {
			assertEquals(want, ProgramRun.shown());
		}
	}

	@Test
	void textSearchByButtonOrLiveFromTheMinimumLetters() throws Exception {
		tick("liveSearchCheckBox", false);
		type("filterTextField", "παράβολο");
		// With live search off, typing leaves the table whole until the search button runs.
		expect(ALL);
		fire("searchTextButton");
		expect(3);
		type("filterTextField", "ανανέωση");
		expect(ALL);
		// Turning live search on applies the text already typed.
		tick("liveSearchCheckBox", true);
		expect(7);
		// Surrounding spaces are trimmed. The test expects two letters to leave the table whole
		// and three letters to filter it.
		type("filterTextField", " πα ");
		expect(ALL);
		type("filterTextField", " ανα ");
		expect(7);
	}

	@Test
	void searchTermsMustAllMatchInTheChosenFields() throws Exception {
		type("filterTextField", "δικαιολογητικά");
		expect();
		tick("responsesCheckBox", false);
		expect(2);
		tick("responsesCheckBox", true);
		tick("questionsCheckBox", false);
		expect(1, 7);
		tick("responsesCheckBox", false);
		expect(1, 2, 7);
		tick("responsesCheckBox", true);
		// [] separates terms that must all match, and only entry 3 has both.
		type("filterTextField", "παράβολο[]πενήντα");
		expect(3);
	}

	@Test
	void equalsFormsFindNumbersElseFallBackToTextSearch() throws Exception {
		// The test expects "=3-7" to find entries 3 and 7 only, and "=12" to find entry 12.
		type("filterTextField", "=3-7");
		expect(3, 7);
		type("filterTextField", "=12");
		expect(12);
		type("filterTextField", "παράβολο");
		expect(3);
		tick("liveSearchCheckBox", false);
		// Text that fits no number form is searched as text and here matches nothing.
		type("filterTextField", "=x");
		fire("searchTextButton");
		expect();
	}

	@Test
	void numberRangeSearchAndClear() throws Exception {
		type("fromNumberTextField", "5");
		type("toNumberTextField", "8");
		fire("searchNumberButton");
		// Both bounds are inclusive, so 5 to 8 keeps four entries.
		expect(5, 6, 7, 8);
		fire("clearNumberButton");
		expect(ALL);
		assertEquals("", ((TextInputControl) n("fromNumberTextField")).getText());
	}

	@Test
	void numberFieldsTakeAtMost15DigitsAndAToBelowFromIsIgnored() throws Exception {
		TextInputControl from = n("fromNumberTextField"), to = n("toNumberTextField");
		// A non-digit, or a sixteenth digit, is refused, so both fields stay empty.
		type("fromNumberTextField", "1x");
		type("toNumberTextField", "1234567890123456");
		assertEquals("", from.getText() + to.getText());
		type("fromNumberTextField", "10");
		type("toNumberTextField", "10");
		fire("searchNumberButton");
		expect(10);
		// A To below From is ignored, so the search from 10 keeps 10, 11 and 12.
		type("toNumberTextField", "5");
		fire("searchNumberButton");
		expect(10, 11, 12);
		type("fromNumberTextField", "");
		// Exactly 15 digits are accepted, and with no From this To keeps every entry.
		type("toNumberTextField", "123456789012345");
		assertEquals("123456789012345", to.getText());
		fire("searchNumberButton");
		expect(ALL);
	}

	@Test
	void dateRangeKeepsEntriesFromAndUpToTheDaysInclusive() throws Exception {
		DatePicker from = n("fromDatePicker"), to = n("toDatePicker");
		fx(() -> from.setValue(LocalDate.of(2021, 9, 15)));
		expect(5, 6, 7, 8, 9, 10, 11, 12);
		// With the same day in both pickers, the entries of that day, 5 to 8, remain. Clearing
		// From then keeps everything up to and including that day.
		fx(() -> to.setValue(LocalDate.of(2021, 9, 15)));
		expect(5, 6, 7, 8);
		fx(() -> from.setValue(null));
		expect(1, 2, 3, 4, 5, 6, 7, 8);
	}

	@Test
	void selectionFillsTheTextAreaCountTooltipAndSelectAll() throws Exception {
		TableView<QuestionResponse> table = n("qrTable");
		TextInputControl area = n("qrTextArea");
		Node settings = ProgramRun.fxmlHelper().getSettingsController();
		Slider max = ProgramRun.node(settings, "searchResultsAllSlider"), width = ProgramRun.node(settings, "toolTipSizeSlider");
		CheckBox paragraph = ProgramRun.node(settings, "toolTipParagrapheCheckBox");
		DocumentMaker maker = ProgramRun.fxmlHelper().getHomeFxmlHelper().getDocumentMaker();
		QuestionResponse qr3 = ProgramRun.fxmlHelper().getQR(3), qr7 = ProgramRun.fxmlHelper().getQR(7);
		try {
			// The settings controller is shared by all tests, so the sliders and box changed here
			// are set back in the finally block.
			fx(() -> max.setValue(10));
			type("filterTextField", "=3-7");
			expect(3, 7);
			// The results label counts the rows shown.
			ProgramRun.waitFor(() -> ((Label) n("numberOfResultsLabel")).getText().equals("2"));
			ProgramRun.onCell(table, ".table-row-cell", (QuestionResponse qr) -> qr == qr3, row -> {
				// The row is selected and clicked in one step on the JavaFX thread, so the click
				// handler sees entry 3 selected and fills the text area with its full text.
				table.getSelectionModel().select(qr3);
				row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
			});
			ProgramRun.waitFor(() -> area.getText().equals(maker.getQRText(qr3, true)));
			assertTrue(area.getText().startsWith("3. Πόσο είναι το παράβολο εγγραφής;\n\n"));
			assertFalse(n("printPdfButton").isDisabled() || n("printDocButton").isDisabled());
			fx(() -> {
				// refreshTable rebuilds the cells, so their tooltips take the new width and the
				// text without paragraphs.
				paragraph.setSelected(false);
				width.setValue(300);
				ProgramRun.home().refreshTable();
			});
			ProgramRun.waitFor(() -> table.lookupAll(".table-cell").stream().map(c -> ((TableCell<?, ?>) c).getTooltip())
					.anyMatch(t -> t != null && t.getText().equals(maker.getQRText(qr3, false)) && t.getPrefWidth() == 300));
			fire("selectAllButton");
			// Select-all puts both entries' texts into the area, joined by a blank line.
			ProgramRun.waitFor(() -> area.getText().equals(maker.getQRText(qr3, true) + "\n\n" + maker.getQRText(qr7, true)));
			assertEquals(2, table.getSelectionModel().getSelectedItems().size());
			type("filterTextField", "=99");
			// With no rows shown, select-all is disabled, and it stays disabled after the filter
			// is cleared, since nothing is selected then.
			assertTrue(n("selectAllButton").isDisabled());
			type("filterTextField", "");
			expect(ALL);
			assertTrue(n("selectAllButton").isDisabled());
		} finally {
			// Puts the two sliders and the box back to these values for the tests that follow.
			fx(() -> {
				max.setValue(500);
				width.setValue(600);
				paragraph.setSelected(true);
			});
		}
	}
}
