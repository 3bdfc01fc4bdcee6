/*
 * Prints search results and single entries through the home screen's PDF and Word buttons and its
 * row menu, then reads each written file back. It checks which entries each file contains and
 * which words it marks. print sets the search and highlight controls, selects all rows and fires a
 * button. read extracts the text and the marked words and deletes the file, so no output stays
 * behind.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Set;
import java.util.TreeSet;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import main.QuestionResponse;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrintTest {
	/**
	 * The first lines of entries 3 and 7 as the printed files show them, used to tell which
	 * entries a file contains.
	 */
	static final String Q3 = "3. Πόσο είναι το παράβολο εγγραφής;", Q7 = "7. Πώς γίνεται η ανανέωση της εγγραφής;";

	/**
	 * marked holds the words a file highlights. A sorted set collapses repeated marks and makes
	 * comparisons ignore order.
	 */
	record Doc(String text, Set<String> marked) {
	}

	@BeforeEach
	void reset() throws Exception {
		ProgramRun.reset();
	}

	/** Responses searched for "παράβολο[]ευρώ" (entries 3, 7), highlight field "ανανέωση"; all rows selected and printed. */
	static Doc print(boolean fromFilter, boolean highlight, String button, String file) throws Exception {
		HomeController home = ProgramRun.home();
		TableView<QuestionResponse> table = ProgramRun.node(home, "qrTable");
		Button print = ProgramRun.node(home, button);
		// Clearing the questions box makes the filter search the responses only. As the tests
		// expect, the filter-terms box marks the filter terms, and otherwise the text box marks
		// the highlight field's text.
		ProgramRun.fx(() -> {
			((CheckBox) ProgramRun.node(home, "questionsCheckBox")).setSelected(false);
			((TextField) ProgramRun.node(home, "filterTextField")).setText("παράβολο[]ευρώ");
			((TextField) ProgramRun.node(home, "highlightTextField")).setText("ανανέωση");
			((CheckBox) ProgramRun.node(home, "highlightSearchFieldCheckBox")).setSelected(fromFilter);
			((CheckBox) ProgramRun.node(home, "highlightTextCheckBox")).setSelected(highlight);
			table.getSelectionModel().selectAll();
			// Fills the text area from the selection in the same step; the next step waits for the
			// print button to become enabled.
			ProgramRun.fxmlHelper().getHomeFxmlHelper().getDocumentMaker().setTextAreaText(table.getSelectionModel().getSelectedItems());
			return null;
		});
		ProgramRun.waitFor(() -> !print.isDisabled());
		ProgramRun.fx(() -> {
			print.fire();
			return null;
		});
		Node grid = ProgramRun.node(home, "homeProgressGridPane");
		// The progress grid hides when the print work ends, so the file is complete when it is
		// read.
		ProgramRun.waitFor(() -> !grid.isVisible());
		return read(file);
	}

	static Doc read(String name) throws Exception {
		File file = new File(name);
		Set<String> marked = new TreeSet<>();
		String text = "";
		// For a PDF the marks are the contents of each page's annotations. For a Word file they
		// are the text of every highlighted run, and the paragraphs are joined by newlines.
		if (name.endsWith(".pdf")) {
			try (PDDocument pdf = Loader.loadPDF(file)) {
				text = new PDFTextStripper().getText(pdf);
				for (PDPage page : pdf.getPages())
					for (PDAnnotation a : page.getAnnotations())
						marked.add(a.getContents());
			}
		} else {
			try (XWPFDocument doc = new XWPFDocument(new FileInputStream(file))) {
				for (XWPFParagraph p : doc.getParagraphs()) {
					text += p.getText() + "\n";
					for (XWPFRun r : p.getRuns())
						if (r.isHighlighted())
							marked.add(r.text());
				}
			}
		}
		// Deleting fails if the file was never written, so the assertion also shows that the print
		// made it, and a later print of the same name starts fresh.
		assertTrue(file.delete());
		return new Doc(text, marked);
	}

	@Test
	void j8PrintButtonsWriteTheSelectionNamedAndHighlightedByTheFilterTerms() throws Exception {
		// The output file is named after the filter terms joined by " - ", and both terms are
		// marked.
		for (String file : new String[] { "pdfs/παράβολο - ευρώ.pdf", "docs/παράβολο - ευρώ.docx" }) {
			Doc doc = print(true, true, file.endsWith(".pdf") ? "printPdfButton" : "printDocButton", file);
			assertTrue(doc.text().contains(Q3) && doc.text().contains(Q7), file);
			assertEquals(Set.of("παράβολο", "ευρώ"), doc.marked(), file);
		}
	}

	@Test
	void j8HighlightFieldWhenItsCheckBoxSaysAndResultsWithoutHighlightWhenOff() throws Exception {
		assertEquals(Set.of("ανανέωση"), print(false, true, "printDocButton", "docs/ανανέωση.docx").marked());
		// With both boxes off the file still holds the results but marks nothing.
		Doc off = print(false, false, "printPdfButton", "pdfs/results.pdf");
		assertTrue(off.text().contains(Q7));
		assertEquals(Set.of(), off.marked());
	}

	@Test
	void j9RowMenuPrintsOneEntry() throws Exception {
		TableView<QuestionResponse> table = ProgramRun.node(ProgramRun.home(), "qrTable");
		Node indicator = ProgramRun.node(ProgramRun.home(), "homeProgressIndicator");
		for (int i = 0; i < 2; i++) {
			// Copied into an effectively final variable so the lambda can use the loop index.
			int item = i;
			// the rows show the reloaded entries once laid out
			ProgramRun.onCell(table, ".table-row-cell", (QuestionResponse qr) -> qr == ProgramRun.fxmlHelper().getQR(7),
					row -> row.getContextMenu().getItems().get(item).fire());
			ProgramRun.waitFor(() -> !indicator.isVisible());
			// Item 0 of the row menu writes the PDF and item 1 the Word file, each named after
			// entry 7 and holding that entry alone.
			Doc doc = read(i == 0 ? "pdfs/Ε-Α 7.pdf" : "docs/Ε-Α 7.docx");
			assertTrue(doc.text().contains(Q7) && !doc.text().contains(Q3));
		}
	}
}
