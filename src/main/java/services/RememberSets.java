package services;

import java.time.LocalDate;

import javafx.collections.ObservableList;

import main.QuestionResponse;

/**
 * Class RememberSet keep the set of filtering button toggles
 * 
 *
 */
public class RememberSets {
	/**
	 * All fields are final and set once. The list is the caller's object, not a copy, so later
	 * changes to it show through. Unlike RememberList, this class is not Serializable.
	 */
	private final LocalDate													fromDate;
	private final LocalDate													toDate;
	private final boolean														searchQuestions;
	private final boolean														searchResponses;
	private final boolean														liveSearch;
	private final boolean														highlight;
	private final String														filter;
	/**
	 * The number bounds are kept as the text entered; parsing is left to whoever reads them.
	 */
	private final String														fromNumber;
	private final String														toNumber;
	private final ObservableList<QuestionResponse>	observableList;

	/**
	 * Constructor
	 * 
	 * @param ObservableList
	 *          <QuestionResponse> observableList
	 * @param LocalDate
	 *          fromDate
	 * @param LocalDate
	 *          toDate
	 * @param boolean
	 *          liveSearch
	 * @param boolean
	 *          searchQuestions
	 * @param boolean
	 *          searchResponses
	 * @param boolean-
	 *          highlight
	 * @param String
	 *          filter
	 * @param String
	 *          fromNumber
	 * @param String
	 *          toNumber
	 */
	public RememberSets(ObservableList<QuestionResponse> observableList, LocalDate fromDate, LocalDate toDate, boolean liveSearch, boolean searchQuestions, boolean searchResponses,
			boolean highlight, String filter, String fromNumber, String toNumber) {
		this.observableList = observableList;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.liveSearch = liveSearch;
		this.searchQuestions = searchQuestions;
		this.searchResponses = searchResponses;
		this.highlight = highlight;
		this.filter = filter;
		this.fromNumber = fromNumber;
		this.toNumber = toNumber;
	}

	/**
	 * @return the list
	 */
	public ObservableList<QuestionResponse> getObservableList() {
		return observableList;
	}

	/**
	 * @return the fromDate
	 */
	public LocalDate getFromDate() {
		return fromDate;
	}

	/**
	 * @return the toDate
	 */
	public LocalDate getToDate() {
		return toDate;
	}

	/**
	 * @return the searchQuestions
	 */
	public boolean isSearchQuestions() {
		return searchQuestions;
	}

	/**
	 * @return the searchResponses
	 */
	public boolean isSearchResponses() {
		return searchResponses;
	}

	/**
	 * @return the livesearch
	 */
	public boolean isLiveSearch() {
		return liveSearch;
	}

	/**
	 * @return the highlight
	 */
	public boolean isHighlight() {
		return highlight;
	}

	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * @return the fromNumber
	 */
	public String getFromNumber() {
		return fromNumber;
	}

	/**
	 * @return the toNumber
	 */
	public String getToNumber() {
		return toNumber;
	}
}
