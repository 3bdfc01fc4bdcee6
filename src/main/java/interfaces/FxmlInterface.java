package interfaces;

/**
 * Defines common methods for helper classes that link Nodes included in the FXML files and their controllers (helpers call and setup the controllers).
 */
public interface FxmlInterface {
	/*
	 * Sets every helper class with their appropriate controllers
	 */
	void setFxmlHelpers();
	
	/*
	 * Creates the appropriate listeners without applying them
	 */
	void createListeners();
	
	/*
	 * Adds all the different listeners
	 */
	void addListeners();
	
	/*
	 * Removes from Nodes the appropriate listeners where needed
	 */
	void removeListeners();
	
	/*
	 * Binds the unidirectional and bidirectional properties
	 */
	void bindProperties();
	
	/*
	 * Unbinds the unidirectional and bidirectional properties
	 */
	void unbindProperties();
	
	/*
	 * Deletes all the controllers on the helper classes
	 */
	void deleteControllers();
}
