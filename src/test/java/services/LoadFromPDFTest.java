/*
 * Builds small PDFs with PDFBox in a temporary folder and checks how LoadFromPDF turns them into
 * numbered question and answer entries. The pdf helper writes the fixture lines. The tests hand
 * the folder to loadFromPDF and read back the map keyed by entry number, and related collects the
 * numbers each entry refers to.
 */
package services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import gui.ProgramRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import main.QuestionResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadFromPDFTest {
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		ProgramRun.reset();
	}

	/**
	 * Writes a PDF of the lines, one showText each; a line starting with * is bold.
	 */
	static void pdf(File file, boolean encrypt, String... lines) throws Exception {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			// DejaVu fonts are loaded from the system folder because the lines are Greek;
			// PDType0Font embeds their glyphs, which the standard PDF fonts lack.
			String fonts = "/usr/share/fonts/truetype/dejavu/DejaVuSans";
			PDType0Font bold = PDType0Font.load(document, new File(fonts + "-Bold.ttf"));
			PDType0Font plain = PDType0Font.load(document, new File(fonts + ".ttf"));
			try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
				stream.beginText();
				// Text starts near the top left and each line moves down 16 points, so every
				// fixture string becomes its own text line.
				stream.newLineAtOffset(50, 700);
				for (String line : lines) {
					stream.setFont(line.startsWith("*") ? bold : plain, 11);
					stream.showText(line.replaceFirst("^\\*", ""));
					stream.newLineAtOffset(0, -16);
				}
				stream.endText();
			}
			if (encrypt) {
				// An encrypted file lets the test check that such files are skipped.
				document.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
			}
			document.save(file);
		}
	}

	static Set<Integer> related(QuestionResponse qr) {
		Set<Integer> set = new HashSet<>();
		qr.getRelatedQA().forEachRemaining(set::add);
		return set;
	}

	@Test
	void boldNumberedLinesOpenEntriesDatedByFileNameWithReferencesEncryptedSkipped() throws Exception {
		// The name EA_3.7.21 gives the date 3 July 2021, day first. Bold lines that start with a
		// number open an entry, and bold lines after them continue the question. Plain lines form
		// the answer, joined by spaces, with a line like α) starting a new line.
		pdf(dir.resolve("EA_3.7.21.pdf").toFile(), false, "*1. Πρώτη ερώτηση;", "Η απάντηση αρχίζει εδώ", "και συνεχίζει.", "α) πρώτο", "σημείο.",
				"*2. Δεύτερη", "*ερώτηση;", "Δείτε την Ε/Α 3, 5 και άλλες.", "*3. Τρίτη;", "Όπως στην προηγούμενη Ε/Α αυτής.",
				"*4. Τελευταία;", "Σχετική η Ε/Α 1.", "*5. Χωρίς αριθμό;", "Βλέπε την Ε/Α");
		pdf(dir.resolve("EA_4.7.21.pdf").toFile(), true, "*9. Κρυφή;", "Κείμενο.");
		// Entry 9 comes from the encrypted file and is missing from the map, since that file is
		// skipped.
		Map<Integer, QuestionResponse> map = new LoadFromPDF(ProgramRun.fxmlHelper()).loadFromPDF(dir.toString(), 20, 1, "v");
		assertEquals(Set.of(1, 2, 3, 4, 5), map.keySet());
		QuestionResponse first = map.get(1);
		assertEquals("Πρώτη ερώτηση;", first.getQuestion());
		assertEquals("Η απάντηση αρχίζει εδώ και συνεχίζει. \nα) πρώτο σημείο.", first.getResponse());
		assertEquals(LocalDate.of(2021, 7, 3), first.getDate());
		assertEquals("Δεύτερη ερώτηση;", map.get(2).getQuestion());
		assertEquals(Set.of(), related(first));
		// References take the numbers after Ε/Α, so 3 and 5 but not the words after them.
		// "προηγούμενη Ε/Α" in entry 3 points to 2, the entry before it, and a bare Ε/Α gives
		// nothing.
		assertEquals(Set.of(3, 5), related(map.get(2)));
		assertEquals(Set.of(2), related(map.get(3)));
		assertEquals(Set.of(1), related(map.get(4)));
		assertEquals(Set.of(), related(map.get(5)));
	}

	@Test
	void aFileThatIsNoPdfGivesNullAndTheErrorMessage() throws Exception {
		// A file with the pdf ending that is not a PDF makes the whole load give null and show the
		// error message.
		Files.writeString(dir.resolve("x.pdf"), "no pdf");
		assertNull(new LoadFromPDF(ProgramRun.fxmlHelper()).loadFromPDF(dir.toString(), 20, 1, "v"));
		assertEquals(ProgramRun.fxmlHelper().getString("message.loadFromPDF.error"), ProgramRun.message());
		// Closes the message that the failure opened, so it does not stay on screen.
		ProgramRun.closeMessage();
	}
}
