/*
 * Shows the user settings on the modal stage. initialize copies the current settings into the
 * nodes. SettingsFxmlHelper then binds the settings to the nodes and listens for changes, reading
 * the nodes by position from nodes(). Closing the window saves the settings file and lifts the
 * home view's dimming.
 */
package gui;

import enumerators.Language;

import gui.helpers.FxmlHelper;
import gui.helpers.SettingsFxmlHelper;

import interfaces.ControllersInterface;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import services.ProgramSounds;
import services.UserSettings;

/**
 * The settings window, shown on the modal stage; its nodes drive the user settings.
 */
public class SettingsController extends ModalController implements ControllersInterface {
	private FxmlHelper fxmlHelper;
	/**
	 * Null until setFXML_Helper runs; the listener and binding methods need it.
	 */
	private SettingsFxmlHelper settingsFxmlHelper;
	@FXML
	private Button settingsCloseButton;
	@FXML
	private TextField searchResultsAllTextField;
	@FXML
	private TextField toolTipSizeTextField;
	@FXML
	private TextField searchLettersTextField;
	@FXML
	private CheckBox toolTipParagrapheCheckBox;
	@FXML
	private ComboBox<Language> languageComboBox;
	@FXML
	private Slider searchLettersSlider;
	@FXML
	private Slider searchResultsAllSlider;
	@FXML
	private Slider toolTipSizeSlider;
	@FXML
	private CheckBox soundOnCheckBox;

	public SettingsController(FxmlHelper fxmlHelper, Stage stage) {
		super(stage);
		this.fxmlHelper = fxmlHelper;
		fxmlHelper.loadResourceBundle(this);
	}

	/**
	 * Sets the nodes from the current settings, before bindProperties makes the settings follow
	 * them and before the language listener is added.
	 */
	@Override
	public void initialize() {
		UserSettings userSettings = fxmlHelper.getUserSettings();
		searchLettersSlider.setValue(userSettings.getSearchLetters());
		searchResultsAllSlider.setValue(userSettings.getSearchResultsAll());
		toolTipSizeSlider.setValue(userSettings.getToolTipSize());
		toolTipParagrapheCheckBox.setSelected(userSettings.isToolTipParagraphe());
		soundOnCheckBox.setSelected(userSettings.soundOnProperty().get());
		// The list is filled before the value is set, so the current language is one of the items.
		languageComboBox.getItems().setAll(Language.values());
		languageComboBox.setValue(userSettings.languageProperty().get());
	}

	@Override
	public void setFXML_Helper(FxmlHelper fxmlHelper) {
		this.fxmlHelper = fxmlHelper;
		this.settingsFxmlHelper = fxmlHelper.getSettingsFxmlHelper();
	}

	@Override
	public void deleteController() {
		fxmlHelper = null;
		settingsFxmlHelper = null;
		stage = null;
		settingsCloseButton = null;
		searchResultsAllTextField = null;
		toolTipSizeTextField = null;
		searchLettersTextField = null;
		toolTipParagrapheCheckBox = null;
		languageComboBox = null;
		searchLettersSlider = null;
		searchResultsAllSlider = null;
		toolTipSizeSlider = null;
		soundOnCheckBox = null;
	}

	/**
	 * The nodes in the order whose indexes SettingsFxmlHelper reads.
	 */
	private Object[] nodes() {
		return new Object[] { settingsCloseButton, searchResultsAllTextField, toolTipSizeTextField, searchLettersTextField, toolTipParagrapheCheckBox,
				languageComboBox, searchLettersSlider, searchResultsAllSlider, toolTipSizeSlider, soundOnCheckBox };
	}

	@Override
	public void addListeners() {
		// A new array is built on each call, so the helper always gets the current node fields.
		settingsFxmlHelper.addListeners(nodes());
	}

	@Override
	public void removeListeners() {
		settingsFxmlHelper.removeListeners(nodes());
	}

	@Override
	public void bindProperties() {
		settingsFxmlHelper.bindProperties(nodes());
	}

	@Override
	public void unbindProperties() {
		settingsFxmlHelper.unbindProperties(nodes());
	}

	/**
	 * Shows the window, dimming the node (the home window), or hides it, saves the settings and
	 * lifts the dimming of the node given.
	 */
	@Override
	public void setStackPaneVisibility(Node node, boolean show, Object object) {
		if (show) {
			// The home view is dimmed on a later FX pulse, after the modal stage is shown.
			Platform.runLater(() -> ((ControllersInterface) node).setStackPaneVisibility(null, true, null));
			StartProgram.showModalStage(this, 0.5, 0.4);
		} else {
			StartProgram.hideModalStage();
			// The settings are written each time the window closes, with the values the bindings
			// took from the nodes.
			fxmlHelper.saveUserSettings();
			// A null node only hides and saves, leaving the home view's dimming as it is.
			if (node != null) {
				Platform.runLater(() -> ((ControllersInterface) node).setStackPaneVisibility(null, false, null));
			}
		}
	}

	@Override
	public void clearPane() {
	}

	@FXML
	private void closeButtonClick(ActionEvent event) {
		ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.BUTTON);
		setStackPaneVisibility(fxmlHelper.getHomeController(), false, null);
	}
}
