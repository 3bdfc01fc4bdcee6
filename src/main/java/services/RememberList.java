package services;

import java.io.Serializable;

import javafx.collections.ObservableList;

import main.QuestionResponse;

/**
 * memento for current selected List
 * 
 *
 */
public class RememberList implements Serializable {

	private static final long	serialVersionUID	= -2729482305980686397L;
	/**
	 * Keeps only the question numbers, in list order, not the entries themselves.
	 */
	private final int[]				list;
	private int								size							= 0;

	/**
	 * Public Constructor
	 * 
	 * @param List
	 *          ObservableList<QuestionResponse>
	 */
	public RememberList(ObservableList<QuestionResponse> observableList) {
		// initialize list
		this.list = new int[observableList.size()];
		// add selection
		observableList.forEach(item -> {
			// size counts the items added, so it equals the array length once the constructor
			// ends.
			this.list[size++] = item.getNumber();
		});
	}

	/** Getters **/

	/**
	 * @return the list
	 */
	public int[] getList() {
		// Returns the internal array, so changes made by the caller alter this memento.
		return list;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}
}
