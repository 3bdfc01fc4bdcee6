package interfaces;

import gui.helpers.FxmlHelper;

import javafx.fxml.FXML;
import javafx.scene.Node;

/**
 * Defines common methods for controllers that link Nodes included in the FXML files.
 */
public interface ControllersInterface {
	@FXML
	void initialize();
	
	void setFXML_Helper(FxmlHelper fxmlHelper);
	
	void deleteController();
	
	void addListeners();
	
	void removeListeners();
	
	void bindProperties();
	
	void unbindProperties();
	
	void setStackPaneVisibility(Node node, boolean closeOverlay, Object title);
	
	void clearPane();
}
