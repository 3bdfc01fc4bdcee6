/*
 * Drives the running JavaFX program through ProgramRun to test editing, resetting, deleting,
 * saving and reloading entries, checking both the table and the data file
 * resources/EA/object/data.dat. Each test starts from ProgramRun.reset and a fresh FxmlHelper. The
 * helpers fire context menu items, menu items and message buttons on the fx thread, then wait for
 * windows to close or the table to change, because the program answers asynchronously. Rows are
 * matched by identity with the entry FxmlHelper currently holds, so a row counts only when it
 * shows that exact object.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.helpers.FxmlHelper;

import java.awt.Point;
import java.io.File;
import java.io.InvalidClassException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;

import main.MessageCallerType;
import main.QuestionResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntriesTest {
	/**
	 * The twelve entry numbers the data holds at the start; tests compare sorted number lists with
	 * it.
	 */
	static final List<Integer> ALL = List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
	static FxmlHelper fx;
	@TempDir
	Path dir;

	@BeforeEach
	void reset() throws Exception {
		ProgramRun.reset();
		fx = ProgramRun.fxmlHelper();
	}

	@SuppressWarnings("unchecked")
	static Map<Integer, QuestionResponse> data() throws Exception {
		// Reads the data file afresh on every call, so assertions see what was saved to disk, not
		// the entries held in memory.
		return (Map<Integer, QuestionResponse>) fx.readObject(new File("resources/EA/object/data.dat"));
	}

	static String text(QuestionResponse qr) {
		// A TreeSet makes the related numbers print in order whatever the HashSet order; the file
		// name is left out of the compared text.
		TreeSet<Integer> related = new TreeSet<>();
		qr.getRelatedQA().forEachRemaining(related::add);
		return qr.getQuestion() + qr.getResponse() + qr.getDate() + related;
	}

	static QuestionResponse changed(int number) {
		QuestionResponse qr = fx.getQR(number);
		// A copy with the question replaced and no related entries, used to mark an entry as
		// changed.
		return new QuestionResponse(number, "Αλλαγή", qr.getResponse(), qr.getFileName(), qr.getDate(), new HashSet<>());
	}

	/**
	 * On the fx thread: the numbers the table holds, and the row showing the held entry.
	 */
	static List<Integer> items() {
		TableView<QuestionResponse> table = ProgramRun.node(ProgramRun.home(), "qrTable");
		// Sorted so the result can be compared with ALL.
		return table.getItems().stream().map(QuestionResponse::getNumber).sorted().toList();
	}

	static TableRow<?> row(int number) {
		// Hidden and empty recycled cells are skipped, and a row still showing a replaced object
		// does not count, since the match is by identity.
		return (TableRow<?>) ProgramRun.home().lookupAll(".table-row-cell").stream()
				.filter(n -> n.isVisible() && ((TableRow<?>) n).getItem() != null && ((TableRow<?>) n).getItem() == fx.getQR(number)).findFirst().orElse(null);
	}

	static boolean visible(Node parent, String id) {
		return ProgramRun.node(parent, id).isVisible();
	}

	static void fire(Runnable runnable) throws Exception {
		// Runs the action on the fx thread and returns null to fit the value-returning form of
		// ProgramRun.fx.
		ProgramRun.fx(() -> {
			runnable.run();
			return null;
		});
	}

	static void rowMenu(int number, int index) throws Exception {
		// Item indexes used by the tests: 2 opens the editor, 3 asks to reset the entry, 5 asks to
		// delete it.
		ProgramRun.onCell(ProgramRun.node(ProgramRun.home(), "qrTable"), ".table-row-cell", (QuestionResponse qr) -> qr == fx.getQR(number),
				row -> row.getContextMenu().getItems().get(index).fire());
	}

	static void fileMenu(int index) throws Exception {
		// Indexes into the first menu of the bar: the tests use 3 to reset from the backup and 4
		// to rebuild from the PDFs.
		fire(() -> ((MenuBar) ProgramRun.home().lookup(".menu-bar")).getMenus().get(0).getItems().get(index).fire());
	}

	static void answer(String key, String button) throws Exception {
		// The message text is checked first, so a wrong dialog fails here instead of being
		// answered.
		assertEquals(fx.getString(key), ProgramRun.message());
		fire(() -> ((Button) ProgramRun.node(fx.getMessageController(), button)).fire());
		ProgramRun.waitFor(() -> !StartProgram.getMessageStage().isShowing());
	}

	static void edit(QuestionResponse qr, String button) throws Exception {
		EditController edit = fx.getEditController();
		TextArea question = ProgramRun.node(edit, "editQuestionTextArea");
		// Always opens entry 4's editor, so callers must pass entry 4.
		rowMenu(4, 2);
		// Waits until the editor is showing with the modal pane over the home screen and the
		// question loaded, so the text set below is not overwritten by the load.
		ProgramRun.waitFor(() -> StartProgram.getSecondaryStage().isShowing() && StartProgram.getSecondaryStage().getScene().getRoot() == edit
				&& visible(ProgramRun.home(), "homeModalPane") && qr.getQuestion().equals(question.getText()));
		assertEquals(qr.getResponse(), ProgramRun.fx(() -> ((TextArea) ProgramRun.node(edit, "editResponseTextArea")).getText()));
		fire(() -> {
			question.setText("Νέα ερώτηση;");
			((Button) ProgramRun.node(edit, button)).fire();
		});
		ProgramRun.waitFor(() -> !StartProgram.getSecondaryStage().isShowing() && !visible(ProgramRun.home(), "homeModalPane"));
	}

	@Test
	void editWindowSavesTheChangeAndCancelKeepsIt() throws Exception {
		QuestionResponse qr = fx.getQR(4);
		// Cancel must keep the very same held object and leave the data file untouched.
		edit(qr, "editCancelButton");
		assertSame(qr, fx.getQR(4));
		assertEquals(qr.getQuestion(), data().get(4).getQuestion());
		edit(qr, "editSaveButton");
		// After saving, the held entry is a new object, so the row check also waits for the table
		// to show it.
		ProgramRun.waitFor(() -> row(4) != null && "Νέα ερώτηση;".equals(fx.getQR(4).getQuestion()));
		assertEquals(qr.getResponse(), data().get(4).getResponse());
		assertEquals("Νέα ερώτηση;", data().get(4).getQuestion());
	}

	@Test
	void rowMenuResetsFromBackupOrFileAndDeletesEachSaved() throws Exception {
		String original = fx.getQR(3).getQuestion();
		File file = dir.resolve("one.andm").toFile();
		// The changed entry is saved to a file first, so after the reset from the backup restores
		// the original, loading that file can bring the change back.
		fx.replaceQR(fx.getQR(3), changed(3));
		assertTrue(fx.saveObject(file));
		rowMenu(3, 3);
		answer("message.home.menuitem.reset", "yesButton");
		ProgramRun.waitFor(() -> original.equals(fx.getQR(3).getQuestion()) && row(3) != null);
		assertEquals(original, data().get(3).getQuestion());
		// Loading the single-entry file puts "Αλλαγή" back into the data file.
		fx.loadBackUpFile(file, fx.getQR(3));
		assertEquals("Αλλαγή", data().get(3).getQuestion());
		rowMenu(3, 5);
		answer("message.home.menuitem.delete", "yesButton");
		ProgramRun.waitFor(() -> !items().contains(3));
		assertFalse(data().containsKey(3));
	}

	@Test
	void saveAllToAFileAndLoadItBackAfterConfirmationOrShowTheLoadError() throws Exception {
		File file = dir.resolve("all.andm").toFile();
		assertTrue(fx.saveObject(file));
		// Entry 2 is deleted after the save, so the table returning to ALL proves the file was
		// loaded back.
		fx.deleteQR(fx.getQR(2));
		ProgramRun.waitFor(() -> !items().contains(2));
		fx.showMessage(true, new MessageCallerType(false, ProgramRun.home(), MessageCallerType.MessageTypeEnum.CONFIRM, "message.load.confirmation",
				0.74, 0.808, file));
		answer("message.load.confirmation", "yesButton");
		ProgramRun.waitFor(() -> items().equals(ALL));
		assertEquals(ALL, List.copyOf(data().keySet()));
		Files.writeString(dir.resolve("bad.andm"), "no entries");
		// confirmMessage is called directly with a file that holds no entries, which must show the
		// load error instead of loading.
		ProgramRun.home().confirmMessage(new MessageCallerType(false, ProgramRun.home(), MessageCallerType.MessageTypeEnum.CONFIRM,
				"message.load.confirmation", 0.74, 0.808, dir.resolve("bad.andm").toFile()));
		answer("message.file.loaderror", "okButton");
	}

	@Test
	void menuResetRestoresTheBackupAndReloadRebuildsFromThePdfsNoChangesNothing() throws Exception {
		Map<Integer, QuestionResponse> backup = data();
		fx.replaceQR(fx.getQR(1), changed(1));
		fileMenu(3);
		// Answering no must leave the change in the data file.
		answer("message.reset.confirmation", "noButton");
		assertEquals("Αλλαγή", data().get(1).getQuestion());
		fileMenu(3);
		answer("message.reset.confirmation", "yesButton");
		ProgramRun.waitFor(() -> backup.get(1).getQuestion().equals(fx.getQR(1).getQuestion()) && row(1) != null);
		assertEquals(backup.get(1).getQuestion(), data().get(1).getQuestion());
		fx.deleteQR(fx.getQR(12));
		fileMenu(4);
		answer("message.resetTEE.confirmation", "yesButton");
		// Waiting for the progress pane to hide ensures the rebuild has finished before the data
		// file is read.
		ProgramRun.waitFor(() -> items().equals(ALL) && !visible(ProgramRun.home(), "homeProgressGridPane"));
		Map<Integer, QuestionResponse> reloaded = data();
		for (int number : ALL) {
			// Compared through text, so only question, response, date and related numbers must
			// match, not object identity or file name.
			assertEquals(text(backup.get(number)), text(reloaded.get(number)));
		}
	}

	@Test
	void objectFilesGetNumberedBackupsAndTheReadFilterRefusesOtherClasses() throws Exception {
		String path = dir.resolve("f").toString();
		for (String text : List.of("a", "b", "c")) {
			// After three saves the newest text is in f.x and the earlier ones in numbered
			// backups: "a" in f1.x and "b" in f2.x.
			assertTrue(fx.saveObject(text, path, ".x", true));
		}
		assertEquals("c", fx.readObject(new File(path + ".x")));
		assertEquals("a", fx.readObject(new File(path + "1.x")));
		assertEquals("b", fx.readObject(new File(path + "2.x")));
		File file = dir.resolve("o").toFile();
		fx.saveObject(new Point(1, 2), file);
		// Point is not among the classes the read filter admits, so reading it throws
		// InvalidClassException.
		assertThrows(InvalidClassException.class, () -> fx.readObject(file));
	}
}
