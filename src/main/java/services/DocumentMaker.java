/*
 * Turns question/response entries into display text and into PDF or Word files. setTextAreaText
 * remembers a copy of the entries and shows their text; createFile later writes that copy, or the
 * table's current selection when the copy is empty, through write. write picks the format and
 * hands writeEntries a TextWriter, either a PdfWriter or a lambda around wordParagraph, so both
 * formats get the same layout. Highlighting runs through one case-insensitive pattern built by
 * pattern and cut by split into alternating plain and matched segments.
 */
package services;

import gui.helpers.FxmlHelper;
import interfaces.ProgramConstants;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import main.QuestionResponse;

import org.apache.logging.log4j.Level;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Class <b>DocumentMaker</b>: builds the text of question/response entries and writes them to
 * PDF or Word files, optionally with highlighted words
 *
 *
 */
public class DocumentMaker implements ProgramConstants {
	/**
	 * Twice CM_PIXELS; used as the left text offset, as the gap above the first line and the
	 * bottom limit of each PDF page, and on both sides when the text width is computed.
	 */
	private static final float					MARGIN				= (float) (2 * CM_PIXELS);
	private static final float					TEXT_SIZE			= 11;
	private static final float					HEADING_SIZE	= 13;
	/**
	 * The "\r\n" alternative comes first, so a CR LF pair counts as one break rather than two with
	 * an empty line between.
	 */
	private static final String					LINE_BREAK		= "\r\n|\r|\n";
	private final FxmlHelper						fxmlHelper;
	private final TableView<QuestionResponse>	tableView;
	private final SimpleStringProperty	textAreaText;
	/**
	 * copy of the entries last given to setTextAreaText
	 */
	private volatile List<QuestionResponse>	selection	= List.of();

	/**
	 * public constructor
	 * 
	 * @param fxmlHelper
	 * @param tableView
	 *          table whose selected items are printed when no selection was remembered
	 * @param textAreaText
	 *          property set to the text of the remembered selection
	 */
	public DocumentMaker(FxmlHelper fxmlHelper, TableView<QuestionResponse> tableView, SimpleStringProperty textAreaText) {
		this.fxmlHelper = fxmlHelper;
		this.tableView = tableView;
		this.textAreaText = textAreaText;
	}

	/**
	 * remembers a copy of the entries as the current selection and shows their text; may be called
	 * from any thread, the property is set on the JavaFX thread
	 * 
	 * @param list
	 *          the entries, null for none
	 */
	public void setTextAreaText(ObservableList<QuestionResponse> list) {
		// The copy stops later changes to the observable list, such as a new table selection, from
		// changing what gets written; nulls are dropped so parts never receives one.
		List<QuestionResponse> copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
		copy.removeIf(Objects::isNull);
		selection = copy;
		// The text is built on the calling thread and only the property update is passed to the
		// JavaFX thread, where bound controls must change; entries are separated by one blank
		// line.
		String text = copy.stream().map(qr -> getQRText(qr, true)).collect(Collectors.joining("\n\n"));
		Platform.runLater(() -> textAreaText.set(text));
	}

	/**
	 * @param qr
	 *          the entry
	 * @param paragraph
	 *          true: question, response, file name and date on their own lines; false: one line
	 * @return the entry as text
	 */
	public String getQRText(QuestionResponse qr, boolean paragraph) {
		String[] p = parts(qr);
		// Example: entry 7 with question "Q?", response "R", file "a/b.pdf" gives "7. Q?", a blank
		// line, then "R", "b.pdf" and the formatted date on separate lines; with paragraph false
		// it is "7. Q? R b.pdf " followed by the date.
		return paragraph ? p[0] + "\n\n" + p[1] + "\n" + p[2] + "\n" + p[3] : String.join(" ", p);
	}

	/**
	 * writes the remembered selection (or else the table's selected items) to pdfs/title.pdf or
	 * docs/title.docx and opens it
	 * 
	 * @param title
	 *          file name without extension
	 * @param highlight
	 *          true to highlight the words
	 * @param pdf
	 *          true for PDF, false for Word
	 * @param words
	 *          words to highlight, letter case aside
	 */
	public void createFile(String title, boolean highlight, boolean pdf, String... words) {
		List<QuestionResponse> list = selection;
		// An empty remembered selection falls back to the table's selected items, copied and
		// stripped of nulls; when both are empty, write only logs a warning.
		if (list.isEmpty()) {
			list = new ArrayList<>(tableView.getSelectionModel().getSelectedItems());
			list.removeIf(Objects::isNull);
		}
		// Without highlighting the pattern is null, and split then returns each text as a single
		// plain segment.
		write(list, title, pdf, highlight ? pattern(words) : null);
	}

	/**
	 * writes one entry to a file titled "Ε-Α number" and opens it
	 * 
	 * @param qr
	 *          the entry
	 * @param pdf
	 *          true for PDF, false for Word
	 */
	public void createFile(QuestionResponse qr, boolean pdf) {
		// Never highlights; for entry 12 the title, and so the file name, is "Ε-Α 12".
		write(List.of(qr), "Ε-Α " + qr.getNumber(), pdf, null);
	}

	/*
	 * {number. question, response, file name without folders, date}
	 */
	private String[] parts(QuestionResponse qr) {
		String name = Objects.toString(qr.getFileName(), "");
		// Keeps what follows the last slash or backslash; with neither, lastIndexOf gives -1 and
		// the +1 keeps the whole name. Example: "pdfs\\a/b.pdf" becomes "b.pdf".
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		// A missing question, response, file name or date becomes an empty string, so the result
		// always has four parts.
		String date = qr.getDate() == null ? "" : fxmlHelper.getDateFormatter(1).format(qr.getDate());
		return new String[] { qr.getNumber() + ". " + Objects.toString(qr.getQuestion(), ""),
				Objects.toString(qr.getResponse(), ""), name, date };
	}

	/*
	 * one regular expression for all non blank words, longest first, or null if there is none
	 */
	private static Pattern pattern(String... words) {
		if (words == null) {
			return null;
		}
		// Longest words come first so that, given "tax" and "taxes", the alternation takes the
		// whole "taxes" instead of stopping at "tax"; quoting makes regex characters in the words
		// match literally.
		String regex = Arrays.stream(words).filter(Objects::nonNull).map(String::trim).filter(w -> !w.isEmpty())
				.sorted(Comparator.comparingInt(String::length).reversed()).map(Pattern::quote).collect(Collectors.joining("|"));
		// UNICODE_CASE extends case-insensitive matching beyond ASCII, so Greek words match in
		// either case.
		return regex.isEmpty() ? null : Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	/*
	 * splits the text into alternating segments: even indexes plain, odd indexes matched
	 */
	private static List<String> split(String text, Pattern pattern) {
		List<String> segments = new ArrayList<>();
		int last = 0;
		if (pattern != null) {
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				// Two matches side by side add an empty plain segment between them, which keeps
				// every match at an odd index. Example: "a tax b" with "tax" gives ["a ", "tax", "
				// b"].
				segments.add(text.substring(last, matcher.start()));
				segments.add(matcher.group());
				last = matcher.end();
			}
		}
		// The tail is always added, so the list has an odd length and is never empty; with no
		// pattern it is just [text].
		segments.add(text.substring(last));
		return segments;
	}

	/*
	 * control characters (tabs too) become spaces; line breaks stay
	 */
	private static String clean(String text) {
		// CR and LF are kept so the later split on LINE_BREAK still finds the line ends.
		return text.replaceAll("[\\p{Cntrl}&&[^\\r\\n]]", " ");
	}

	private void write(List<QuestionResponse> list, String title, boolean pdf, Pattern pattern) {
		// Nothing is written and no file is created or opened for an empty list.
		if (list.isEmpty()) {
			fxmlHelper.log(Level.WARN, "Nothing selected to write to " + title);
			return;
		}
		// characters no file system accepts in a name are replaced
		String name = title.replaceAll("[\\\\/:*?\"<>|]", "_");
		// Example of the name cleaning: "a/b:c" becomes "a_b_c". The folder and extension depend
		// on the format chosen.
		File file = new File(pdf ? RESULT_PDF_FOLDER + name + PDF_FILE_TYPE : RESULT_DOC_FOLDER + name + DOC_FILE_TYPE);
		try {
			// The result of mkdirs is not checked; an existing folder is fine.
			file.getParentFile().mkdirs();
			if (pdf) {
				try (PDDocument document = new PDDocument()) {
					// The font is loaded from the FONT_GREEK file into this document and used for
					// every PDF line.
					PdfWriter writer = new PdfWriter(document, PDType0Font.load(document, new File(FONT_GREEK)));
					writeEntries(list, pattern, writer);
					// PdfWriter leaves the last page's content stream open, so it must be closed
					// before the document is saved.
					writer.close();
					document.save(file);
				}
			} else {
				try (XWPFDocument document = new XWPFDocument()) {
					writeEntries(list, pattern, (text, size, bold, p) -> wordParagraph(document, text, size, bold, p));
					try (FileOutputStream out = new FileOutputStream(file)) {
						document.write(out);
					}
				}
			}
			fxmlHelper.log(Level.INFO, "File created: " + file.getAbsolutePath());
			// Opening is skipped where the platform has no desktop or no open action; the file is
			// still created and logged.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
			}
		} catch (Exception ex) {
			// Every failure, from font loading to opening the file, is logged here and not thrown,
			// so callers get no other sign of it.
			fxmlHelper.logError(Level.ERROR, ex.getClass() + ": " + ex.getMessage() + ": " + ex.getCause() + ": ", ex);
		}
	}

	/*
	 * receives the document content one paragraph at a time
	 */
	private interface TextWriter {
		/**
		 * One call is one paragraph of text; pattern may be null for no highlighting.
		 */
		void text(String text, float size, boolean bold, Pattern pattern) throws IOException;
	}

	/*
	 * the same layout for both formats: heading, question, blank, response, file name, date, blank
	 */
	private void writeEntries(List<QuestionResponse> list, Pattern pattern, TextWriter writer) throws IOException {
		for (QuestionResponse qr : list) {
			String[] p = parts(qr);
			// The heading is never highlighted.
			writer.text("Ε/Α " + qr.getNumber(), HEADING_SIZE, true, null);
			writer.text(p[0], TEXT_SIZE, true, pattern);
			// An empty text still yields one empty line in the PDF, because PdfWriter's do-while
			// runs once, and one empty paragraph in Word, giving the blank line.
			writer.text("", TEXT_SIZE, false, null);
			// Indexes 1 to 3 are the response, the file name and the date, each highlighted; part
			// 0, the numbered question, was written bold above.
			for (int i = 1; i < p.length; i++) {
				writer.text(p[i], TEXT_SIZE, false, pattern);
			}
			writer.text("", TEXT_SIZE, false, null);
		}
	}

	/*
	 * one Word paragraph; line breaks become breaks, matches get their own highlighted runs
	 */
	private static void wordParagraph(XWPFDocument document, String text, float size, boolean bold, Pattern pattern) {
		XWPFParagraph paragraph = document.createParagraph();
		// The -1 limit keeps trailing empty strings, so "a\n" gives ["a", ""] and the trailing
		// break is kept.
		String[] lines = clean(text).split(LINE_BREAK, -1);
		for (int l = 0; l < lines.length; l++) {
			if (l > 0) {
				// Every line but the first starts with a break in a run of its own.
				paragraph.createRun().addBreak();
			}
			List<String> segments = split(lines[l], pattern);
			for (int i = 0; i < segments.size(); i++) {
				// Empty segments are skipped, but i still counts them, so odd indexes stay the
				// matches.
				if (!segments.get(i).isEmpty()) {
					XWPFRun run = paragraph.createRun();
					run.setBold(bold);
					run.setFontSize(size);
					run.setText(segments.get(i));
					if (i % 2 == 1) {
						run.setTextHighlightColor("yellow");
					}
				}
			}
		}
	}

	/*
	 * writes text lines to A4 pages, wrapped to the page width, with highlight annotations over
	 * the matches
	 */
	private static class PdfWriter implements TextWriter {
		private final PDDocument		document;
		private final PDType0Font		font;
		/**
		 * The usable text width: A4 width minus a margin on each side.
		 */
		private final float					width	= PDRectangle.A4.getWidth() - 2 * MARGIN;
		private PDPage							page;
		private PDPageContentStream	stream;
		/**
		 * Baseline of the current line; it has a value only after newLine has opened a page.
		 */
		private float								y;

		PdfWriter(PDDocument document, PDType0Font font) {
			this.document = document;
			this.font = font;
		}

		@Override
		public void text(String text, float size, boolean bold, Pattern pattern) throws IOException {
			for (String line : clean(text).split(LINE_BREAK, -1)) {
				// Replacing unshowable characters first keeps the match positions below in step
				// with the text actually drawn.
				line = printable(line);
				// start and end of every match in the line
				List<int[]> matches = new ArrayList<>();
				List<String> segments = split(line, pattern);
				// pos is the offset where segment i begins. Example: ["a ", "tax", " b"] gives one
				// match {2, 5}.
				for (int i = 0, pos = 0; i < segments.size(); pos += segments.get(i++).length()) {
					if (i % 2 == 1) {
						matches.add(new int[] { pos, pos + segments.get(i).length() });
					}
				}
				int start = 0;
				// The do-while gives an empty line one line of space as well.
				do {
					int[] end = fit(line, start, size);
					newLine(size);
					stream.beginText();
					stream.setFont(font, size);
					// FILL_STROKE draws the outline over the fill, which thickens the glyphs as a
					// bold; the outline width is the 0.35 set when the page is opened.
					stream.setRenderingMode(bold ? RenderingMode.FILL_STROKE : RenderingMode.FILL);
					stream.newLineAtOffset(MARGIN, y);
					stream.showText(line.substring(start, end[0]));
					stream.endText();
					for (int[] match : matches) {
						// Each match is clipped to the piece on this line, so a match that wraps
						// gets a highlight on each of its pieces.
						int from = Math.max(match[0], start), to = Math.min(match[1], end[0]);
						if (from < to) {
							// The highlight starts at the margin plus the width of this piece's
							// text before the match.
							highlight(line.substring(from, to), MARGIN + width(line.substring(start, from), size),
									width(line.substring(from, to), size), size);
						}
					}
					// end[1] is one past the break when it fell on a space, so the next line does
					// not begin with that space.
					start = end[1];
				} while (start < line.length());
			}
		}

		void close() throws IOException {
			if (stream != null) {
				stream.close();
			}
		}

		/*
		 * characters the font cannot show (and those outside the basic plane) become '?'
		 */
		private String printable(String line) {
			StringBuilder sb = new StringBuilder();
			// A code point outside the basic plane becomes a single '?', so the returned line can
			// be shorter than the input; everything after works on the returned line.
			line.codePoints().forEach(c -> sb.append(Character.isBmpCodePoint(c) && canEncode((char) c) ? (char) c : '?'));
			return sb.toString();
		}

		private boolean canEncode(char c) {
			try {
				// encode throws when the font has no glyph for the character; any exception counts
				// as not printable.
				font.encode(String.valueOf(c));
				return true;
			} catch (Exception ex) {
				return false;
			}
		}

		private float width(String text, float size) throws IOException {
			// getStringWidth is in thousandths of the font size, so 500 units at size 11 is 5.5
			// points.
			return font.getStringWidth(text) / 1000 * size;
		}

		/*
		 * {end of the part that fits the width, start of the next part}; breaks at the last space
		 * if there is one, else inside the word
		 */
		private int[] fit(String line, int start, float size) throws IOException {
			float w = 0;
			int space = -1;
			for (int i = start; i < line.length(); i++) {
				if (line.charAt(i) == ' ') {
					space = i;
				}
				w += width(line.substring(i, i + 1), size);
				// i > start keeps at least one character in every piece, so the loop in text
				// always moves on, even when one glyph is wider than the text width.
				if (w > width && i > start) {
					// Example: if the width is passed at index 41 and the last space seen is at
					// 35, the result is {35, 36}; a space at start itself is not used, as it would
					// give an empty piece.
					return space > start ? new int[] { space, space + 1 } : new int[] { i, i };
				}
			}
			return new int[] { line.length(), line.length() };
		}

		/*
		 * moves down one line, on a new page when this one is full
		 */
		private void newLine(float size) throws IOException {
			// A new page is opened before the first line and whenever the next baseline would fall
			// below the bottom margin; lines step down by 1.3 times the size, 14.3 points at size
			// 11.
			if (stream == null || y - size * 1.3f < MARGIN) {
				// The previous page's stream is closed before the next page's stream is opened.
				close();
				page = new PDPage(PDRectangle.A4);
				document.addPage(page);
				stream = new PDPageContentStream(document, page);
				// This line width sets the outline stroke used for bold text.
				stream.setLineWidth(0.35f);
				y = PDRectangle.A4.getHeight() - MARGIN;
			}
			y -= size * 1.3f;
		}

		/*
		 * yellow highlight annotation over the text from x, w wide, on the current line
		 */
		private void highlight(String text, float x, float w, float size) throws IOException {
			// The box reaches from a quarter of the size below the baseline to 0.95 of the size
			// above it, covering descenders and capitals.
			float low = y - size * 0.25f, high = y + size * 0.95f;
			PDAnnotationHighlight annotation = new PDAnnotationHighlight();
			annotation.setRectangle(new PDRectangle(x, low, w, high - low));
			// upper left, upper right, lower left, lower right
			annotation.setQuadPoints(new float[] { x, high, x + w, high, x, low, x + w, low });
			annotation.setColor(new PDColor(new float[] { 1, 1, 0 }, PDDeviceRGB.INSTANCE));
			annotation.setContents(text);
			annotation.setPrinted(true);
			// The annotation's appearance is built here so that it is drawn with the yellow colour
			// set above.
			annotation.constructAppearances(document);
			// page is the page the matched text was just drawn on, because newLine ran before the
			// text was shown.
			page.getAnnotations().add(annotation);
		}
	}
}
