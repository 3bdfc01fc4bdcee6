package services;

import gui.helpers.FxmlHelper;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.MessageCallerType;
import main.PDFTextStripperMine;
import main.QuestionResponse;
import main.VersionnedHashMap;

import org.apache.logging.log4j.Level;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.TextPosition;

/**
 * Builds question/response entries from the PDFs of one folder. A bold line that starts with a
 * number opens a question, and the non-bold text after it is its response. The parse state lives
 * in fields shared with the writeString callback, so one instance must not run two loads at once.
 */
public class LoadFromPDF {
	/**
	 * Matches day.month.year separated by dots only, e.g. "3.7.21" or "03.07.2021".
	 */
	private static Pattern	datePattern	= Pattern.compile("(\\d{1,2}\\.\\d{1,2}\\.\\d{2,4})", Pattern.CASE_INSENSITIVE);
	private final FxmlHelper	fxmlHelper;
	private StringBuilder		strQ				= new StringBuilder();
	private StringBuilder		strR				= new StringBuilder();
	private int							number			= 0;
	private String					questionString	= "";
	private HashSet<Integer> relatedQA			= new HashSet<>(); 
	private int							index;

	public LoadFromPDF(FxmlHelper fxmlHelper) {
		this.fxmlHelper = fxmlHelper;
	}

	@SuppressWarnings("deprecation")
	public VersionnedHashMap<Integer, QuestionResponse> loadFromPDF(String folderPath, int size, int version, String versionString) {
		index = 0;
		fxmlHelper.log(Level.INFO, "LoadFromPDF - folderPath:" + folderPath + " - size:" + size + " - version:" + version + " - versionString:" + versionString);
		fxmlHelper.setProgress(0d, "");
		try {
			// create new list
			VersionnedHashMap<Integer, QuestionResponse> qr = new VersionnedHashMap<>(size, version, versionString);
			// start PDF loading to String
			File folder = new File(folderPath);
			File[] listOfFiles = folder.listFiles();
			// keep PDF only files
			ArrayList<File> pdfs = new ArrayList<File>();
			for (int i = 0; i < listOfFiles.length; i++) {
				// Takes any file name containing "pdf" or "PDF" anywhere, not only as the
				// extension; "Pdf" is not taken.
				if (listOfFiles[i].isFile() && (listOfFiles[i].getName().contains("pdf") || listOfFiles[i].getName().contains("PDF"))) {
					pdfs.add(listOfFiles[i]);
				}
			}
			for (File file : pdfs) {
				++index;
				String filename = file.toString();
				// Progress is files started over total files, e.g. the third of four files gives
				// 0.75. The label is the part after the last backslash, or the whole path when
				// there is none.
				fxmlHelper.setProgress(((1d / pdfs.size()) * index), filename.substring(filename.lastIndexOf("\\") + 1));
				// load document to iterate
				PDDocument document = Loader.loadPDF(file);
				// Encrypted files are skipped and add no entries.
				if (!(document.isEncrypted())) {
					PDFTextStripperMine tp = new PDFTextStripperMine() {
						@Override
						protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
							// Only the first fragment after newLine is set decides whether a new
							// question starts. The flag is cleared below, so later fragments of
							// the line are just appended.
							if (newLine == true) {// add to the Question or Response before the writing
								text = text.replace("\n", " ");
								// A new question needs bold text (weight 700), no question text
								// collected yet, and a number before the first dot, e.g. "12.
								// Text" gives 12.
								if (textPositions.get(0).getFont().getFontDescriptor().getFontWeight() == 700 && strQ.length() == 0 && text.contains(".")
										&& text.indexOf(".") != 0 && isNumericInteger(text.substring(0, text.indexOf(".")).trim())) {
									// a new question number starts: store the previous question and response
									if (number != 0) {
										// Drops the leading number, e.g. "12. Text" becomes
										// "Text".
										String question = questionString.substring(questionString.indexOf(".") + 1).trim();
										String response = strR.toString().trim();
										getRelatedQA(question);
										getRelatedQA(response);
										qr.put(number, new QuestionResponse(number, question, response, file.toString().trim(), parseDate(file.toString()), relatedQA));
										// A fresh set, so the stored entry keeps its own related
										// numbers.
										relatedQA = new HashSet<>();
									}
									String numberString = text.substring(0, text.indexOf(".")).trim();
									number = Integer.valueOf(numberString);
									// Emptying the response lets the next bold text go to the
									// question again.
									strR.setLength(0);
									// The space keeps a question's next line apart.
									text = text + " ";
								} else if (needBreak(text)) {
									// Numbered or lettered items inside the text start on a new
									// line, and end with a space like any other line.
									text = "\n" + text + " ";
								} else {
									// The space keeps the last word of one line apart from the
									// first word of the next.
									text = text + " ";
								}
								// set flag to no new line
								newLine = false;
							}
							// Bold text after the response has started stays part of the response.
							if (textPositions.get(0).getFont().getFontDescriptor().getFontWeight() == 700) { // bold
								if (strR.length() != 0) { // response already started, append to it
									strR.append(text);
								} else {
									strQ.append(text);
								}
							} else { // not bold
								// The first non-bold fragment ends the question. Its text is kept
								// in questionString and strQ is emptied, which lets a later bold
								// number open the next question.
								if (strR.length() == 0) {
									questionString = strQ.toString();
									strQ.setLength(0);
								}
								strR.append(text);
							}
							// PDFTextStripper print code
							super.writeString(text, textPositions);
						}

						@Override
						protected void processTextPosition(TextPosition text) {
							super.processTextPosition(text);
						}

					};
					tp.getText(document);
					// set last question response
					String question = questionString.substring(questionString.indexOf(".") + 1).trim();
					String response = strR.toString().trim();
					getRelatedQA(question);
					getRelatedQA(response);
					qr.put(number, new QuestionResponse(number, question, response, file.toString().trim(),
							parseDate(file.toString()), relatedQA));
					// Reset so the next file does not continue this file's question; number 0 also
					// stops the next file from storing a previous entry.
					relatedQA = new HashSet<>();
					strR.setLength(0);
					strQ.setLength(0);
					questionString = "";
					number = 0;
				}
				document.close();
			}
			fxmlHelper.log(Level.INFO, "LoadFromPDF - loading finish");
			return qr;
		} catch (IOException e) {
			fxmlHelper.logError(Level.WARN, e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
			fxmlHelper.showMessage(true,
					new MessageCallerType(false, this, MessageCallerType.MessageTypeEnum.CLOSE, "message.loadFromPDF.error", 0.3, 0.3));
			// On a read error the user is told and null is returned, so callers must handle null.
			return null;
		}
	}

	/**
	 * Method <b>parseDate</b> extract Date from fileName String
	 * 
	 * @param fileName
	 * @return LocalDate from fileName String
	 */
	private static LocalDate parseDate(String fileName) {
		// take the last date found in the file name
		Matcher matcher = datePattern.matcher(fileName);
		String date = "";
		// The whole path is searched and the last match wins, so a date in a folder name is used
		// only when the file name has none.
		while (matcher.find()) {
			date = matcher.group(1);
		}
		// With no match, date is empty and these substring calls throw, so every file name needs a
		// date.
		String d = date.substring(0, date.indexOf("."));
		date = date.substring(date.indexOf(".") + 1);
		String m = date.substring(0, date.indexOf("."));
		date = date.substring(date.indexOf(".") + 1);
		String y = date.substring(0, date.length());
		if (d.length() == 1) {
			d = "0" + d;
		}
		if (m.length() == 1) {
			m = "0" + m;
		}
		// Two-digit years are taken as 20xx, e.g. "3.7.21" becomes "03.07.2021".
		if (y.length() == 2) {
			y = "20" + y;
		}
		date = d + "." + m + "." + y;
		return LocalDate.parse(date,
				DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	/**
	 * look for related question to this response
	 * a reference like "προηγούμενη Ε/Α" or "παραπάνω Ε/Α" relates to the previous question,
	 * otherwise numbers following Ε/Α or ε/α are collected
	 * @param text-String to make analysis
	 */
	private void getRelatedQA(String text) {
		// Each phrase relates to the question before number. One occurrence is cut and the method
		// recurses, so a text holding both phrases is handled on the next pass, and the set keeps
		// duplicates out.
		if (text.contains("προηγούμενη Ε/Α") || text.contains("παραπάνω Ε/Α")) {
			// remove the reference and relate to the previous question
			int index = text.indexOf("προηγούμενη Ε/Α");
			int indexB = text.indexOf("παραπάνω Ε/Α");
			int length = "προηγούμενη Ε/Α".length();
			if (index == -1) {
				index = indexB;
				length = "παραπάνω Ε/Α".length();
			}
			text = text.substring(0, index) + text.substring(index+length, text.length());
			relatedQA.add(number-1);
			getRelatedQA(text);
		} else {
			// continue to look for chain text
			while (text.contains("Ε/Α") || text.contains("ε/α")) {
				text = trimNumber(text);
				String[] words = text.split(" ");
				String lastWord = null;
				for(int i=0; i < words.length; i++) {
					if (containsNumber(words[i])) {
						lastWord = getNumber(words[i]);
					} else {
						if (lastWord != null) {
							lastWord = null;
						} else {
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * cut of text from beginning up to the first space after the first Ε/Α or ε/α
	 * 
	 * @param text
	 * @return cutoff String Text
	 */
	private String trimNumber(String text) {
		int first = text.indexOf("Ε/Α");
		int sec = text.indexOf("ε/α");
		// The earlier of the two markers is used, and the text up to the first space after it is
		// dropped.
		// The space added at the end gives a marker that ends the text a space to cut to.
		text = text + " ";
		if (sec != -1 && (first == -1 || first >= sec)) {
			text = text.substring(text.indexOf(" ", sec)).trim();
		} else  {
			text = text.substring(text.indexOf(" ", first)).trim();
		}
		return text;
	}
	
	/**
	 * adds the integer of the text, or its leading digits when the text is not
	 * a plain integer, to the related questions
	 * @param text
	 * @return the unchanged text
	 */
	private String getNumber(String text) {
		// Takes the leading digits when the word is not a plain integer, e.g. "3," adds 3. A word
		// not starting with a digit adds nothing.
		if (!isNumericInteger(text)) {
			String textNumber;
			int numberIndex = 1;
			textNumber = text.substring(0, numberIndex);
			while (textNumber.matches("[0-9]+")) {
				numberIndex++;
				textNumber = text.substring(0, numberIndex);
			}
			textNumber = textNumber.substring(0, textNumber.length()-1);
			if (isNumericInteger(textNumber)) {
				relatedQA.add(Integer.valueOf(textNumber));
			}
		} else {
			relatedQA.add(Integer.valueOf(text));
		}
		
		return text;
	}

	/**
	 * return true if the text contains 1 or more number at any position of the
	 * text
	 *
	 * @param text
	 * @return
	 */
	private boolean containsNumber(String text) {
		if (!(text.matches(".*\\d.*"))) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true if string is Numeric with Double
	 *
	 * @param text
	 * @return boolean
	 */
	private boolean isNumericDouble(final CharSequence text) {
		try {
			Double.parseDouble(text.toString());
			return true;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns true if string is Numeric with Integer
	 *
	 * @param text
	 * @return boolean
	 */
	private boolean isNumericInteger(final CharSequence text) {
		try {
			Integer.parseInt(text.toString());
			return true;
		} catch (final NumberFormatException e) {
			return false;
		}
	}

	/**
	 * return true or false for break - question line or response
	 * 
	 * @param text
	 * @return boolean
	 */
	private boolean needBreak(String text) {
		String sub = "";
		// Only the text before the first ")" or ".", whichever comes first, is tested, e.g. "2)
		// ..." gives "2" and "β. ..." gives "β".
		if (text.contains(")") || text.contains(".")) {
			if (text.contains(")") && text.contains(".")) {
				int indexOfParenthesis = text.indexOf(")");
				int indexOfDot = text.indexOf(".");
				if (indexOfParenthesis > indexOfDot) {
					sub = text.substring(0, indexOfDot);
				} else {
					sub = text.substring(0, indexOfParenthesis);
				}
			} else if (text.contains(")")) {
				int indexOfParenthesis = text.indexOf(")");
				sub = text.substring(0, indexOfParenthesis);
			} else {
				int indexOfDot = text.indexOf(".");
				sub = text.substring(0, indexOfDot);
			}
		} else {
			return false;
		}
		// Break markers are numbers, roman numerals i to v, and Greek letters α to η, with στ as
		// the sixth.
		if (isNumericDouble(sub) || sub.equalsIgnoreCase("i") || sub.equalsIgnoreCase("ii") || sub.equalsIgnoreCase("iii") || sub.equalsIgnoreCase("iv")
				|| sub.equalsIgnoreCase("v") || sub.equalsIgnoreCase("α") || sub.equalsIgnoreCase("β") || sub.equalsIgnoreCase("γ") || sub.equalsIgnoreCase("δ")
				|| sub.equalsIgnoreCase("ε") || sub.equalsIgnoreCase("στ") || sub.equalsIgnoreCase("ζ") || sub.equalsIgnoreCase("η")) {
			return true;
		} else {
			return false;
		}
	}
}
