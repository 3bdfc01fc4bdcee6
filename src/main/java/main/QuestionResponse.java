/*
 * Holds one immutable, numbered question/response entry with its source file name, its date and
 * the numbers of related entries, and answers the word and number tests used when searching. The
 * word tests lower-case both the text and each trimmed word and match substrings, so "tax" also
 * matches "Taxes". Equality and hash code rest on the number alone, so entries compare equal
 * across reloads even when their text differs.
 */
package main;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Iterator;

/**
 * One numbered question/response entry read from a PDF file. The getters are the names the
 * table's PropertyValueFactory reads.
 */
public class QuestionResponse implements Serializable {

	private static final long serialVersionUID = 3658722185325413546L;
	private final int number;
	private final String question;
	private final String response;
	private final String fileName;
	private final LocalDate date;
	/**
	 * Numbers of the entries this one refers to.
	 */
	private final HashSet<Integer> relatedQA;

	public QuestionResponse(int number, String question, String response, String fileName, LocalDate date, HashSet<Integer> relatedQA) {
		this.number = number;
		this.question = question;
		this.response = response;
		this.fileName = fileName;
		this.date = date;
		// The set is stored as given, not copied, so later changes the caller makes to it show
		// through getRelatedQA.
		this.relatedQA = relatedQA;
	}

	public int getNumber() {
		return number;
	}

	public String getQuestion() {
		return question;
	}

	public String getResponse() {
		return response;
	}

	public String getFileName() {
		return fileName;
	}

	public LocalDate getDate() {
		return date;
	}

	public Iterator<Integer> getRelatedQA() {
		// The iterator walks the stored set itself, so its order is HashSet order, and calling its
		// remove changes this entry's related numbers.
		return relatedQA.iterator();
	}

	/**
	 * @return true when the question holds every word, letter case aside.
	 */
	public boolean containsQuestion(String[] words) {
		return containsAll(question, words);
	}

	/**
	 * @return true when the response holds every word, letter case aside.
	 */
	public boolean containsResponse(String[] words) {
		return containsAll(response, words);
	}

	/**
	 * @return true when every word stands in the question or in the response.
	 */
	public boolean contains(String[] words) {
		// Unlike containsQuestion and containsResponse, each word may sit in either text: for
		// {"tax", "date"}, a question holding "tax" and a response holding "date" pass together.
		for (String word : words) {
			if (!containsAll(question, word) && !containsAll(response, word)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true when this entry's number is one of the numbers.
	 */
	public boolean containsNumber(int... numbers) {
		// With no numbers given the loop does not run and the result is false.
		for (int n : numbers) {
			if (n == number) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An entry is known by its number, so a list finds an entry that a reload made anew.
	 */
	@Override
	public boolean equals(Object object) {
		return object instanceof QuestionResponse && ((QuestionResponse) object).number == number;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(number);
	}

	private static boolean containsAll(String text, String... words) {
		String lowerText = text.toLowerCase();
		for (String word : words) {
			// A null text or a null word throws NullPointerException here.
			if (!lowerText.contains(word.trim().toLowerCase())) {
				return false;
			}
		}
		return true;
	}
}
