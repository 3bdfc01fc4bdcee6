/*
 * Wires the settings pane. createListeners builds sound handlers, a language-change listener and
 * flag-showing combo box cells once. addListeners and removeListeners attach and detach these on
 * nodes passed at fixed indexes. bindProperties ties the held UserSettings to the sliders, check
 * boxes and language combo box, while text fields mirror the values. createListeners must run
 * before addListeners, or the fields it attaches are still null. setController must run before a
 * language is picked, because the listener uses the controller. The arrays must keep their
 * positions: index 5 is the combo box, 4 and 9 are check boxes, 6 to 8 are sliders and 1 to 3 are
 * text fields.
 */
package gui.helpers;

import enumerators.Language;

import gui.SettingsController;

import interfaces.ProgramConstants;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import services.ProgramSounds;
import services.UserSettings;

/**
 * This class constitutes the extension of the {@link FxmlHelpersAbstractClass.java} for the {@link SettingsController.java}.
 * Class has all the listener methods for the items of the {@link SettingsPane.fxml} screen.
 */
public class SettingsFxmlHelper extends FxmlHelpersAbstractClass implements ProgramConstants {
	private SettingsController settingsController;
	/**
	 * The settings object every binding targets; createUserSettings replaces it.
	 */
	private UserSettings userSettings;
	private EventHandler<MouseEvent> buttonSoundMouseEventHandler;
	/**
	 * Kept in a field because removeListeners must pass this same instance to removeListener to
	 * detach it.
	 */
	private ChangeListener<Language> languageComboBoxListener;
	/**
	 * One handler is shared by both check boxes.
	 */
	private EventHandler<ActionEvent> tickSoundEventHandler;
	/**
	 * A single cell instance for the combo box's closed display, unlike the factory below, which
	 * makes a new cell on each call.
	 */
	private ListCell<Language> languageComboBoxButtonCell;
	private Callback<ListView<Language>, ListCell<Language>> languageComboBoxCellFactory;
	
	/**
	 * Sole constructor for this class.
	 * @param fxmlHelper the class connecting everything together.
	 * @param userSettings the <b>settings</b> of the users.
	 */
	public SettingsFxmlHelper(FxmlHelper fxmlHelper, UserSettings userSettings) {
		super(fxmlHelper);
		// Stored as given; bindProperties works on this exact instance.
		this.userSettings = userSettings;
	}
	
	@Override
	public void setController() {
		this.settingsController = getFxmlHelper().getSettingsController();
	}

	@Override
	protected void resetFxmlHelper() {
		
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#createListeners()
	 */
	@Override
	public void createListeners() {
		tickSoundEventHandler = event -> {
			ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.TICK);
		};
		
		buttonSoundMouseEventHandler = event -> {
			ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.BUTTON);
		};
		
		// The sound, the progress indicator and the hiding of the stack pane happen at once on the
		// calling thread, while saving and the language switch are handed to execute.
		languageComboBoxListener = (observable, oldValue, newValue) -> {
			ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.BUTTON);
			getFxmlHelper().showProgressIndicator(true);
			settingsController.setStackPaneVisibility(null, false, null);
			getFxmlHelper().execute(() -> {
				getFxmlHelper().saveUserSettings();
				getFxmlHelper().changeLanguage(newValue);
			});
		};
		
		languageComboBoxButtonCell = new ListCell<Language>() {
	        @Override
	        protected void updateItem(Language item, boolean empty) {
	            super.updateItem(item, empty);
	            
	            // Cells are reused, so an empty or null item must clear both the text and the
	            // graphic, or an old flag would remain.
	            if (item == null || empty) {
	                setText(null);
	                setGraphic(null);
	            } else {
	                // The flag is scaled to 20 pixels high with its width following the image's
	                // aspect ratio, and the label comes from Language.toString().
	                ImageView imageView = new ImageView(item.getImage());
	                imageView.setFitHeight(20);
	                imageView.setPreserveRatio(true);
	                setText(item.toString());
	                setGraphic(imageView);
	            }
	        }
		};

	    // Returns a fresh cell on each call, with the same null handling and flag display as the
	    // button cell.
	    languageComboBoxCellFactory = new Callback<ListView<Language>, ListCell<Language>>() {
	    	@Override
	        public ListCell<Language> call(ListView<Language> param) {
	            return new ListCell<Language>() {
	                @Override
	                protected void updateItem(Language item, boolean empty) {
	                    super.updateItem(item, empty);
	                    if (item == null || empty) {
	                        setText(null);
	                        setGraphic(null);
	                    } else {
	                        ImageView imageView = new ImageView(item.getImage());
	                        imageView.setFitHeight(20);
	                        imageView.setPreserveRatio(true);
	                        setText(item.toString());
	                        setGraphic(imageView);
	                    }
	                }
	            };
	        }
	    };
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#addListeners(java.lang.Object[])
	 */
	@Override
	public void addListeners(Object... nodes) {
		((ComboBox<Language>) nodes[5]).setCellFactory(languageComboBoxCellFactory);
		
		// On the FX thread the button cell is set directly. From another thread it is queued with
		// runLater, so it may be applied after this method returns, while the other attachments
		// below happen at once.
		if(Platform.isFxApplicationThread()) {
			((ComboBox<Language>) nodes[5]).setButtonCell(languageComboBoxButtonCell);
		}
		else {
			Platform.runLater(() -> {
				((ComboBox<Language>) nodes[5]).setButtonCell(languageComboBoxButtonCell);
			});
		}

		((ComboBox<Language>) nodes[5]).valueProperty().addListener(languageComboBoxListener);		
		((ComboBox<Language>) nodes[5]).setOnMouseClicked(buttonSoundMouseEventHandler);
		((CheckBox) nodes[4]).setOnAction(tickSoundEventHandler);
		((CheckBox) nodes[9]).setOnAction(tickSoundEventHandler);
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#removeListeners(java.lang.Object[])
	 */
	@Override
	public void removeListeners(Object... nodes) {
		((ComboBox<Language>) nodes[5]).setCellFactory(null);
		
		// Same thread handling as addListeners, so clearing the button cell may also happen later
		// than the removals below.
		if(Platform.isFxApplicationThread()) {
			((ComboBox<Language>) nodes[5]).setButtonCell(null);
		}
		else {
			Platform.runLater(() -> {
				((ComboBox<Language>) nodes[5]).setButtonCell(null);
			});
		}
		
		((ComboBox<Language>) nodes[5]).valueProperty().removeListener(languageComboBoxListener);
		((ComboBox<Language>) nodes[5]).setOnMouseClicked(null);
		((CheckBox) nodes[4]).setOnAction(null);
		((CheckBox) nodes[9]).setOnAction(null);
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#bindProperties(java.lang.Object[])
	 */
	@Override
	public void bindProperties(Object... properties) {
		((TextField) properties[1]).textProperty().bind(userSettings.searchResultsAllProperty().asString());
		((TextField) properties[2]).textProperty().bind(userSettings.toolTipSizeProperty().asString());
		((TextField) properties[3]).textProperty().bind(userSettings.searchLettersProperty().asString());
		// The settings follow the controls: sliders 7, 8 and 6 feed search results, tooltip size
		// and search letters. The text fields bound above show those values as strings, so moving
		// a slider updates both.
		userSettings.searchResultsAllProperty().bind(((Slider) properties[7]).valueProperty());
		userSettings.toolTipSizeProperty().bind(((Slider) properties[8]).valueProperty());
		userSettings.searchLettersProperty().bind(((Slider) properties[6]).valueProperty());
		// Check boxes 4 and 9 drive the paragraph flag and the sound flag.
		userSettings.toolTipParagrapheProperty().bind(((CheckBox) properties[4]).selectedProperty());
		userSettings.soundOnProperty().bind(((CheckBox) properties[9]).selectedProperty());
		// The language setting follows the combo box; languageComboBoxListener relies on this when it
		// saves.
		userSettings.languageProperty().bind(((ComboBox<Language>) properties[5]).valueProperty());
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#unbindProperties(java.lang.Object[])
	 */
	@Override
	public void unbindProperties(Object... properties) {
		((TextField) properties[1]).textProperty().unbind();
		((TextField) properties[2]).textProperty().unbind();
		((TextField) properties[3]).textProperty().unbind();
		// Unbinding is needed before these settings can be set directly, since a bound JavaFX
		// property rejects set calls.
		userSettings.searchResultsAllProperty().unbind();
		userSettings.toolTipSizeProperty().unbind();
		userSettings.searchLettersProperty().unbind();
		userSettings.toolTipParagrapheProperty().unbind();
		userSettings.soundOnProperty().unbind();
		userSettings.languageProperty().unbind();
	}
	
	/**
	 * Replaces the held settings with a new object built from the values and writes it using
	 * SETTINGS_FILE and SETTINGS_FILE_TYPE. Bindings made earlier stay on the old object, so
	 * bindProperties has to run afterwards for the new one to follow the controls.
	 */
	public void createUserSettings(int searchLetters, int searchResultsAll, int toolTipSize, boolean toolTipParagraphe, boolean soundOn, Language language) {
		userSettings = new UserSettings(searchLetters, searchResultsAll, toolTipSize, toolTipParagraphe, soundOn, language);
	    
		getFxmlHelper().saveObject(userSettings, SETTINGS_FILE, SETTINGS_FILE_TYPE, false);
	}
}
