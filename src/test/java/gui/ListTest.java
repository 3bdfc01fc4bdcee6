/*
 * Drives the home screen's list of chosen entries through its real menus and mouse events, and
 * checks which entry numbers it holds, in what order, and which are selected. Each test starts
 * from ProgramRun.reset, so the table shows entries 1 to 12 in order, and a row number equals an
 * entry number until a test deletes an entry. rowMenu fires the table row menu on chosen rows.
 * listMenu fires a list cell's menu and waits for the progress indicator to hide. empty() clears
 * the list after each test, so the next test starts with nothing listed.
 */
package gui;

import static gui.ProgramRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.helpers.HomeFxmlHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import main.MessageCallerType;
import main.QuestionResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import services.RememberList;

class ListTest {
	/**
	 * Nodes of the home screen, looked up by id after every reset; their item lists are read
	 * through fx or waitFor, so the reads happen on the JavaFX thread.
	 */
	ListView<QuestionResponse> list;
	TableView<QuestionResponse> table;
	TextArea text;
	Node search;

	@BeforeEach
	void reset() throws Exception {
		ProgramRun.reset();
		list = node(home(), "qrSelectedListView");
		table = node(home(), "qrTable");
		text = node(home(), "qrTextArea");
		search = node(home(), "searchGridPane");
	}

	@AfterEach
	void empty() throws Exception {
		// Menu item 2 of any cell empties the whole list, as the tests that use it expect, so one
		// call on the first listed entry is enough. The wait also needs the search enabled again,
		// because a selection in the list keeps the search disabled.
		if (!numbers(list.getItems()).isEmpty())
			listMenu(numbers(list.getItems()).get(0), 2);
		waitFor(() -> list.getItems().isEmpty() && !search.isDisabled());
	}

	List<Integer> numbers(ObservableList<QuestionResponse> items) throws Exception {
		// Copies the numbers on the JavaFX thread, since the list changes there while background
		// work runs.
		return fx(() -> items.stream().map(QuestionResponse::getNumber).collect(Collectors.toList()));
	}

	List<Integer> selected() throws Exception {
		// Sorting makes the assertions compare which numbers are selected, whatever order they
		// were selected in.
		return numbers(list.getSelectionModel().getSelectedItems()).stream().sorted().toList();
	}

	void rowMenu(int item, int... rows) throws Exception {
		fx(() -> {
			table.getSelectionModel().clearSelection();
			for (int n : rows)
				table.getSelectionModel().select(n - 1);
			// The menu acts on the table's selection, not on the row it hangs on, so the first row
			// that has a menu serves. The tests expect item 6 to add the selected entries and item
			// 7 to add them together with their related entries.
			table.lookupAll(".table-row-cell").stream().map(r -> (TableRow<?>) r).filter(r -> r.getContextMenu() != null).findFirst().get().getContextMenu().getItems().get(item).fire();
			return null;
		});
	}

	/**
	 * Fires the list menu's item, then waits for its background work to end.
	 */
	void listMenu(int number, int item) throws Exception {
		onCell(list, ".list-cell", (QuestionResponse qr) -> qr.getNumber() == number, cell -> cell.getContextMenu().getItems().get(item).fire());
		// Waiting for the indicator lets the next step see the finished list rather than one still
		// being updated.
		waitFor(() -> !node(home(), "homeProgressIndicator").isVisible());
	}

	void press(int number, boolean ctrl) throws Exception {
		press(number, MouseButton.PRIMARY, ctrl);
	}

	void press(int number, MouseButton button, boolean ctrl) throws Exception {
		// The synthetic press carries the chosen button and Control flag and goes straight to the
		// cell, so the cell's own mouse handling decides the selection.
		onCell(list, ".list-cell", (QuestionResponse qr) -> qr.getNumber() == number, cell -> cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, button, 1, false, ctrl, false, false, true, false,
				false, false, false, false, null)));
	}

	@Test
	void rowMenuAddsRowsOnceHighestFirstOrWithTheirRelated() throws Exception {
		// Entries 3 and 7 go in highest first, as [7, 3]. Adding 7 again changes nothing, so the
		// size stays 2.
		rowMenu(6, 3, 7);
		rowMenu(6, 7);
		waitFor(() -> list.getItems().size() == 2);
		assertEquals(List.of(7, 3), numbers(list.getItems()));
		// Item 7 on entries 10 and 7 adds 10 and its related entry 2, while 7 and 3 are already
		// listed, giving [10, 7, 3, 2].
		rowMenu(7, 10, 7);
		waitFor(() -> list.getItems().size() == 4);
		assertEquals(List.of(10, 7, 3, 2), numbers(list.getItems()));
	}

	@Test
	void entriesMadeAnewByARestoreAreNotListedTwice() throws Exception {
		rowMenu(7, 10);
		waitFor(() -> list.getItems().size() == 3);
		// The restore makes new entry objects. The wait compares by identity with getQR(10), so
		// the table holds the new objects before the list is asked to add them again.
		fxmlHelper().loadBackUpFile(new File("resources/EA/object/data.backup"));
		waitFor(() -> table.getItems().stream().anyMatch(qr -> qr == fxmlHelper().getQR(10)));
		// Entries 10 and 3 are found already listed by number, although the listed objects predate
		// the restore, so the list keeps its three entries.
		listMenu(10, 0);
		rowMenu(7, 10);
		rowMenu(6, 3);
		assertEquals(List.of(10, 3, 2), numbers(list.getItems()));
	}

	@Test
	void listMenuSelectsAllAddsRelatedAndRemoves() throws Exception {
		rowMenu(6, 7, 10);
		waitFor(() -> list.getItems().size() == 2);
		// With nothing selected, the first menu item of entry 7 is disabled.
		onCell(list, ".list-cell", (QuestionResponse qr) -> qr.getNumber() == 7, cell -> assertTrue(cell.getContextMenu().getItems().get(0).isDisable()));
		// Item 3 selects every listed entry. The text area then shows entry 7's text, and the
		// search stays disabled while the selection lasts.
		listMenu(7, 3);
		waitFor(() -> text.getText().contains("Πώς γίνεται η ανανέωση της εγγραφής;"));
		assertEquals(List.of(7, 10), selected());
		assertTrue(search.isDisabled());
		listMenu(7, 0);
		waitFor(() -> list.getItems().size() == 3);
		listMenu(10, 0);
		waitFor(() -> list.getItems().size() == 4);
		// Item 1 removes entry 7 and clears the selection, which empties the text area and enables
		// the search again, leaving [10, 3, 2].
		listMenu(7, 1);
		waitFor(() -> list.getItems().size() == 3 && text.getText().isEmpty() && !search.isDisabled());
		assertEquals(List.of(10, 3, 2), numbers(list.getItems()));
		assertEquals(List.of(), selected());
	}

	@Test
	void savedListLoadsIntoAnEmptyListFromItsMenuOrReplacesAfterConfirmation(@TempDir Path dir) throws Exception {
		HomeFxmlHelper helper = fxmlHelper().getHomeFxmlHelper();
		// The file lives in backup/, the folder the chooser opens, and the finally block deletes
		// it so the folder is empty again afterwards.
		File file = new File("backup/list.aml");
		try {
			rowMenu(6, 3, 7, 10);
			waitFor(() -> list.getItems().size() == 3);
			assertTrue(fxmlHelper().saveObject(new RememberList(list.getItems()), file));
			listMenu(10, 2);
			waitFor(() -> list.getItems().isEmpty());
			// The empty list's own menu opens the chooser in backup/ on its one file; the chooser
			// holds the JavaFX thread until Return chooses the file.
			Platform.runLater(() -> list.getContextMenu().getItems().get(0).fire());
			// xdotool waits for a visible window whose title is the chooser's localised title.
			// waitFor returns false if it has not exited within 20 seconds, which fails the test
			// instead of hanging it.
			assertTrue(new ProcessBuilder("xdotool", "search", "--sync", "--onlyvisible", "--name", fxmlHelper().getString("home.filechooser.open"))
					.start().waitFor(20, TimeUnit.SECONDS));
			new ProcessBuilder("xdotool", "key", "Return").start().waitFor();
			waitFor(() -> list.getItems().size() == 3);
			rowMenu(6, 12);
			waitFor(() -> list.getItems().size() == 4);
			// A confirm message with the home helper as caller and the saved file. Answering yes
			// replaces the four listed entries with the three saved ones.
			fxmlHelper().showMessage(true, new MessageCallerType(false, helper, MessageCallerType.MessageTypeEnum.CONFIRM, "message.load.confirmationList", 0.74, 0.808, file));
			assertEquals(fxmlHelper().getString("message.load.confirmationList"), message());
			fx(() -> {
				((Button) node(fxmlHelper().getMessageController(), "yesButton")).fire();
				return null;
			});
			waitFor(() -> list.getItems().size() == 3);
			assertEquals(List.of(10, 7, 3), numbers(list.getItems()));
		} finally {
			file.delete();
		}
		// A file that holds no saved list: confirmMessage shows the load error, and the list is
		// left empty.
		Files.writeString(dir.resolve("bad.aml"), "not a list");
		helper.confirmMessage(new MessageCallerType(false, null, null, null, 0.0, 0.0, dir.resolve("bad.aml").toFile()));
		assertEquals(fxmlHelper().getString("message.file.loaderror"), message());
		closeMessage();
		assertEquals(List.of(), numbers(list.getItems()));
	}

	@Test
	void relatedOrSavedNumbersWithNoEntryAddNothing(@TempDir Path dir) throws Exception {
		File file = dir.resolve("list.aml").toFile();
		rowMenu(6, 3);
		waitFor(() -> list.getItems().size() == 1);
		assertTrue(fxmlHelper().saveObject(new RememberList(list.getItems()), file));
		listMenu(3, 2);
		// Deleting entry 3 shrinks the table to 11 rows, so entry 10 moves up to row 9.
		fxmlHelper().deleteQR(fxmlHelper().getQR(3));
		waitFor(() -> list.getItems().isEmpty() && table.getItems().size() == 11);
		// entry 10, now in row 9, refers to 2 and to the deleted 3
		rowMenu(6, 9);
		waitFor(() -> list.getItems().size() == 1);
		// Of entry 10's related entries, 2 and 3, only 2 still exists, so the list grows by one.
		listMenu(10, 0);
		waitFor(() -> list.getItems().size() == 2);
		rowMenu(7, 9);
		assertEquals(List.of(10, 2), numbers(list.getItems()));
		// The saved list holds only the deleted entry 3, so loading it leaves the list empty.
		fxmlHelper().getHomeFxmlHelper().confirmMessage(new MessageCallerType(false, null, null, null, 0.0, 0.0, file));
		waitFor(() -> list.getItems().isEmpty());
	}

	@Test
	void clicksSelectByTheCellRulesAndDisableTheSearch() throws Exception {
		rowMenu(6, 3, 7);
		waitFor(() -> list.getItems().size() == 2);
		press(7, false);
		waitFor(() -> text.getText().contains("ανανέωση"));
		assertEquals(List.of(7), selected());
		// A left press selects the entry alone, shows its text, disables the search and clears the
		// table's selection.
		assertTrue(search.isDisabled() && fx(() -> table.getSelectionModel().isEmpty()));
		// a right click keeps the sole selected item selected, so its menu acts on it
		press(7, MouseButton.SECONDARY, false);
		assertEquals(List.of(7), selected());
		press(3, false);
		assertEquals(List.of(3), selected());
		// A press with Control toggles one entry in or out of the selection, while a plain press
		// on a different entry selects that entry alone.
		press(7, true);
		assertEquals(List.of(3, 7), selected());
		press(3, true);
		assertEquals(List.of(7), selected());
		// A plain press on the only selected entry deselects it, which empties the text and
		// enables the search again.
		press(7, false);
		waitFor(() -> text.getText().isEmpty());
		assertEquals(List.of(), selected());
		assertFalse(search.isDisabled());
	}
}
