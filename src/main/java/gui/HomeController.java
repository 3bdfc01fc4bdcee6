/*
 * Drives the main window: a table of question/response records with number, text and date filters,
 * a list of chosen records, and print, PDF, backup and reset actions. The constructor registers
 * itself and the message, edit and settings controllers with one shared FxmlHelper. It then starts
 * a task that checks a remote version record, fills the table through HomeFxmlHelper, and shows a
 * message pane when startup is blocked or on first run. Most listener, binding and search logic
 * sits in HomeFxmlHelper. Handlers show a progress indicator and pass work to fxmlHelper.execute,
 * returning to the JavaFX thread through Platform.runLater to touch controls. Confirmation dialogs
 * call back into confirmMessage.
 */
package gui;

import gui.helpers.FxmlHelper;
import gui.helpers.HomeFxmlHelper;

import interfaces.CallerMessageConfirm;
import interfaces.ControllersInterface;
import interfaces.ProgramConstants;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.LocalDate;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

import main.MessageCallerType;
import main.QuestionResponse;

import org.apache.logging.log4j.Level;

import services.HttpConnectionVersion;
import services.ProgramSounds;
import services.RememberSets;
import services.VersionChecker;

/**
 * SAVE_FILES_FOLDER, QR_OBJECT_FILE and QR_OBJECT_BACKUP_FILE_TYPE are used unqualified with no
 * static import, so they are inherited through the implemented interfaces. CallerMessageConfirm
 * supplies the confirmMessage and closeMessage callbacks that message panes call with this
 * controller as caller.
 */
public class HomeController extends AnchorPane implements ProgramConstants, ControllersInterface, CallerMessageConfirm {

	// FXMLs and Classes
	private FxmlHelper fxmlHelper;
	/**
	 * Set in setFXML_Helper from fxmlHelper.getHomeFxmlHelper(). It is null before that call and
	 * after deleteController, and nearly every method here goes through it.
	 */
	private HomeFxmlHelper homeFxmlHelper;
	@FXML
	private AnchorPane homeModalPane;
	@FXML
	private TableView<QuestionResponse> qrTable;
	@FXML
	private TableColumn<QuestionResponse, Integer> numberColumn;
	@FXML
	private TableColumn<QuestionResponse, String> questionColumn;
	@FXML
	private TableColumn<QuestionResponse, String> responseColumn;
	@FXML
	private TableColumn<QuestionResponse, String> filenameColumn;
	@FXML
	private TableColumn<QuestionResponse, LocalDate> dateColumn;
	@FXML
	private StackPane numberStackPane;
	@FXML
	private StackPane questionStackPane;
	@FXML
	private StackPane responseStackPane;
	@FXML
	private StackPane filenameStackPane;
	@FXML
	private StackPane dateStackPane;
	@FXML
	private TextField fromNumberTextField;
	@FXML
	private TextField toNumberTextField;
	@FXML
	private TextField filterTextField;
	@FXML
	private CheckBox highlightTextCheckBox;
	@FXML
	private CheckBox questionsCheckBox;
	@FXML
	private CheckBox responsesCheckBox;
	@FXML
	private DatePicker fromDatePicker;
	@FXML
	private DatePicker toDatePicker;
	@FXML
	private Button searchTextButton;
	@FXML
	private Button printDocButton;
	@FXML
	private Button selectAllButton;
	@FXML
	private Button printPdfButton;
	@FXML
	private Button searchNumberButton;
	@FXML
	private Button clearNumberButton;
	@FXML
	private CheckBox liveSearchCheckBox;
	@FXML
	private Label numberOfResultsLabel;
	@FXML
	private TextArea qrTextArea;
	@FXML
	private StackPane homeProgressStackPane;
	@FXML
	private ProgressIndicator homeProgressIndicator;
	@FXML
	private GridPane homeProgressGridPane;
	@FXML
	private Text homeProgressBarText;
	@FXML
	private ProgressBar homeProgressBar;
	@FXML
	private ListView<QuestionResponse> qrSelectedListView;
	@FXML
	private GridPane searchGridPane;
	@FXML
	private TextField highlightTextField;
	@FXML
	private CheckBox highlightSearchFieldCheckBox;
	/**
	 * The three sibling controllers receive the same FxmlHelper in setFXML_Helper and are
	 * registered with it alongside this one.
	 */
	private MessageController messageStackPaneController;
	private EditController editController;
	private SettingsController settingsController;

	public HomeController( FxmlHelper fxmlHelper, MessageController messagesStackPaneController,
			EditController editController, SettingsController settingsController, boolean language ) {
		this.fxmlHelper = fxmlHelper;
		this.messageStackPaneController = messagesStackPaneController;
		this.editController = editController;
		this.settingsController = settingsController;

		// The injected fields are used on the next line, so this call must leave them set. Code
		// that touches controls cannot move above it.
		fxmlHelper.loadResourceBundle( this );
		// Shows the progress overlay while the startup task below checks the version and loads
		// records.
		homeProgressStackPane.setVisible( true );
		homeProgressIndicator.setVisible( true );
		// Caches homeFxmlHelper and shares the helper with the sibling controllers. The startup
		// task's populateQR call relies on homeFxmlHelper being set here.
		setFXML_Helper( fxmlHelper );
		// Create, Add and Bind Listeners
		setFXML_Helper( fxmlHelper );
		// Listeners are created, then added, then properties bound, in that order.
		fxmlHelper.createListeners();
		fxmlHelper.addListeners();
		fxmlHelper.bindProperties();
		// The task checks three cases in turn. The close and mandatory-update cases return before
		// any records load. The update case only shows a message and falls through to loading. Any
		// exception not caught inside lands in the outer catch and shows the internet error.
		fxmlHelper.execute( () -> {
			try {
				fxmlHelper.log( Level.INFO, "try to connect to internet..." );
				HttpConnectionVersion http = new HttpConnectionVersion( fxmlHelper );
				// A network failure here throws into the outer catch, so versionChecker is never
				// null in the branches below.
				VersionChecker versionChecker = http.getVersion();
				// close
				if (versionChecker.isClose()) {
					fxmlHelper.log( Level.ERROR, "Class HomeController - HomeController() - versionChecker.isClose()==true" );
					// When the checker gives an empty email or link text, the localized
					// "message.file.here" text is used instead. The same fallback repeats for
					// every message below.
					createMessageText( true, "message.file.close", 0.74, 0.808, versionChecker.getEmail(),
							versionChecker.getEmailText().isEmpty() ? fxmlHelper.getString( "message.file.here" )
									: versionChecker.getEmailText(),
							versionChecker.getUrl(),
							versionChecker.getUrlText().isEmpty() ? fxmlHelper.getString( "message.file.here" )
									: versionChecker.getUrlText(),
							versionChecker.getTextBefore(), versionChecker.getTextAfter(), null );
					return;
				}
				// updateMadatory
				if (!language && versionChecker.getCloseVersion( 12 ) >= 12) {
					fxmlHelper.log( Level.ERROR, "Class HomeController - HomeController() - versionChecker.getCloseVersion()==updateMadatory" );
					createMessageText( true, "message.file.updateMadatory", 0.74, 0.808, versionChecker.getEmail(),
							versionChecker.getEmailText().isEmpty() ? fxmlHelper.getString( "message.file.here" )
									: versionChecker.getEmailText(),
							versionChecker.getUrl(),
							versionChecker.getUrlText().isEmpty() ? fxmlHelper.getString( "message.file.here" )
									: versionChecker.getUrlText(),
							versionChecker.getTextBefore(), versionChecker.getTextAfter(), null );
					return;
				}
				// update
				if (!language && versionChecker.getLastVersion() != 12) {
					fxmlHelper.log( Level.WARN, "Class HomeController - HomeController() - versionChecker.getCloseVersion()==update" );
					createMessageText( false, "message.file.update", 0.74, 0.808, versionChecker.getEmail(),
							versionChecker.getEmailText().isEmpty() ? fxmlHelper.getString( "message.file.here" )
									: versionChecker.getEmailText(),
							versionChecker.getUrl(),
							versionChecker.getUrlText().isEmpty() ? fxmlHelper.getString( "message.file.here" )
									: versionChecker.getUrlText(),
							versionChecker.getTextBefore(), versionChecker.getTextAfter(), null );
				}
				// versionChecker == ok
				try {
					fxmlHelper.log( Level.INFO, "Class HomeController - HomeController() - versionChecker==ok" );
					// The result of loadQR goes straight into populateQR. Its own try makes a load
					// failure show startError and return, which also skips the first-load message.
					homeFxmlHelper.populateQR( fxmlHelper.loadQR() );
					fxmlHelper.log( Level.INFO, "Class HomeController - HomeController() - QR is Loaded" );
				} catch (Exception e) {
					fxmlHelper.logError( Level.WARN, String.valueOf( e.getClass() ) + ": " + e.getMessage() + ": " + e.getCause() + ": ", e );
					createMessageText( false, "message.file.startError", 0.6, 0.7, versionChecker.getEmail(),
							versionChecker.getEmailText().isEmpty() ? fxmlHelper.getString( "message.file.here" )
									: versionChecker.getEmailText(),
							versionChecker.getUrl(),
							versionChecker.getUrlText().isEmpty() ? fxmlHelper.getString( "message.file.here" )
									: versionChecker.getUrlText(),
							versionChecker.getTextBefore(), versionChecker.getTextAfter(), null );
					return;
				}
				// First Load
				if (!language && fxmlHelper.getUserSettings().isFirstOpen()) {
					fxmlHelper.log( Level.INFO, "Class HomeController - HomeController() - First Load" );
					fxmlHelper.getMessageController().addScrollPaneBackground();
					createMessageText( false, "message.home.firstBefore", 0.4, 0.5, "", "",
							"https://www.paypal.com/donate/?hosted_button_id=YOUR_BUTTON_ID",
							fxmlHelper.getString( "message.home.firstURL" ), "", fxmlHelper.getString( "message.home.firstAfter" ), null );
				}
			} catch (Exception e) {
				// Reached by any failure outside the inner try, including the version request. The
				// message is shown with close set to true.
				createMessageText( true, "message.file.internetError", 0.74, 0.808, "info@support.example", fxmlHelper.getString( "message.file.here" ), "",
						fxmlHelper.getString( "message.file.here" ), "", "", null );
			}
		} );
	}

	/**
	 * Both number buttons are enabled as soon as either bound field has text. For example, from
	 * "5" with an empty to field enables them. They disable again only when both fields are empty.
	 */
	@Override
	public void initialize() {
		qrTable.getSelectionModel().setSelectionMode( SelectionMode.MULTIPLE );
		clearNumberButton.disableProperty().bind( fromNumberTextField.textProperty().isEmpty().and( toNumberTextField.textProperty().isEmpty() ) );
		searchNumberButton.disableProperty().bind( fromNumberTextField.textProperty().isEmpty().and( toNumberTextField.textProperty().isEmpty() ) );
		qrSelectedListView.getSelectionModel().setSelectionMode( SelectionMode.MULTIPLE );
	}

	/**
	 * Registers this and the sibling controllers on the stored helper and caches the home helper.
	 * It then gives the passed helper to each sibling, and calls setFxmlHelpers last, after every
	 * controller is registered. In the constructor both helper references are the same object.
	 */
	@Override
	public void setFXML_Helper( FxmlHelper fxmlHelper ) {
		this.fxmlHelper.setControllers( this, messageStackPaneController, editController, settingsController );
		this.homeFxmlHelper = fxmlHelper.getHomeFxmlHelper();
		messageStackPaneController.setFXML_Helper( fxmlHelper );
		editController.setFXML_Helper( fxmlHelper );
		settingsController.setFXML_Helper( fxmlHelper );
		this.fxmlHelper.setFxmlHelpers();
	}

	/**
	 * Drops every reference to controls, helpers and siblings. It must be the last call on this
	 * controller: every handler and method here dereferences these fields and would throw
	 * NullPointerException afterwards.
	 */
	@Override
	public void deleteController() {
		fxmlHelper = null;
		homeFxmlHelper = null;
		messageStackPaneController = null;
		editController = null;
		settingsController = null;
		homeModalPane = null;
		qrTable = null;
		numberColumn = null;
		questionColumn = null;
		responseColumn = null;
		filenameColumn = null;
		dateColumn = null;
		numberStackPane = null;
		questionStackPane = null;
		responseStackPane = null;
		filenameStackPane = null;
		dateStackPane = null;
		fromNumberTextField = null;
		toNumberTextField = null;
		filterTextField = null;
		highlightTextCheckBox = null;
		questionsCheckBox = null;
		responsesCheckBox = null;
		fromDatePicker = null;
		toDatePicker = null;
		searchTextButton = null;
		printDocButton = null;
		searchNumberButton = null;
		clearNumberButton = null;
		printPdfButton = null;
		selectAllButton = null;
		liveSearchCheckBox = null;
		numberOfResultsLabel = null;
		qrTextArea = null;
		homeProgressStackPane = null;
		homeProgressIndicator = null;
		homeProgressGridPane = null;
		homeProgressBarText = null;
		homeProgressBar = null;
		qrSelectedListView = null;
		searchGridPane = null;
		highlightTextField = null;
		highlightSearchFieldCheckBox = null;
	}

	/**
	 * addListeners, removeListeners, bindProperties and unbindProperties pass the same controls in
	 * the same fixed order. Several neighbours share a type, such as the TableColumns and
	 * StackPanes, so swapping two of them still compiles but wires the wrong control. A new
	 * control must go into all four calls at the matching position.
	 */
	@Override
	public void addListeners() {
		homeFxmlHelper.addListeners( homeModalPane, qrTable, numberColumn, questionColumn, homeProgressIndicator, homeProgressGridPane,
				filenameColumn, dateColumn, responseColumn, responseStackPane, numberOfResultsLabel, numberStackPane, questionStackPane,
				printPdfButton, qrTextArea, filenameStackPane, dateStackPane, printDocButton, liveSearchCheckBox, clearNumberButton,
				questionsCheckBox, responsesCheckBox, searchNumberButton, fromNumberTextField, toNumberTextField, filterTextField, highlightTextCheckBox,
				fromDatePicker, toDatePicker, searchTextButton, selectAllButton, homeProgressBar, homeProgressBarText,
				qrSelectedListView, searchGridPane, highlightTextField, highlightSearchFieldCheckBox );
	}

	@Override
	public void removeListeners() {
		homeFxmlHelper.removeListeners( homeModalPane, qrTable, numberColumn, questionColumn, homeProgressIndicator, homeProgressGridPane,
				filenameColumn, dateColumn, responseColumn, responseStackPane, numberOfResultsLabel, numberStackPane, questionStackPane,
				printPdfButton, qrTextArea, filenameStackPane, dateStackPane, printDocButton, liveSearchCheckBox, clearNumberButton,
				questionsCheckBox, responsesCheckBox, searchNumberButton, fromNumberTextField, toNumberTextField, filterTextField, highlightTextCheckBox,
				fromDatePicker, toDatePicker, searchTextButton, selectAllButton, homeProgressBar, homeProgressBarText,
				qrSelectedListView, searchGridPane, highlightTextField, highlightSearchFieldCheckBox );
	}

	@Override
	public void bindProperties() {
		homeFxmlHelper.bindProperties( homeModalPane, qrTable, numberColumn, questionColumn, homeProgressIndicator, homeProgressGridPane,
				filenameColumn, dateColumn, responseColumn, responseStackPane, numberOfResultsLabel, numberStackPane, questionStackPane,
				printPdfButton, qrTextArea, filenameStackPane, dateStackPane, printDocButton, liveSearchCheckBox, clearNumberButton,
				questionsCheckBox, responsesCheckBox, searchNumberButton, fromNumberTextField, toNumberTextField, filterTextField, highlightTextCheckBox,
				fromDatePicker, toDatePicker, searchTextButton, selectAllButton, homeProgressBar, homeProgressBarText,
				qrSelectedListView, searchGridPane, highlightTextField, highlightSearchFieldCheckBox );
	}

	@Override
	public void unbindProperties() {
		homeFxmlHelper.unbindProperties( homeModalPane, qrTable, numberColumn, questionColumn, homeProgressIndicator, homeProgressGridPane,
				filenameColumn, dateColumn, responseColumn, responseStackPane, numberOfResultsLabel, numberStackPane, questionStackPane,
				printPdfButton, qrTextArea, filenameStackPane, dateStackPane, printDocButton, liveSearchCheckBox, clearNumberButton,
				questionsCheckBox, responsesCheckBox, searchNumberButton, fromNumberTextField, toNumberTextField, filterTextField, highlightTextCheckBox,
				fromDatePicker, toDatePicker, searchTextButton, selectAllButton, homeProgressBar, homeProgressBarText,
				qrSelectedListView, searchGridPane, highlightTextField, highlightSearchFieldCheckBox );
	}

	/**
	 * The node and object arguments are not used. Showing the pane hides the spinner. Hiding it
	 * resets the search controls through clearPane.
	 */
	@Override
	public void setStackPaneVisibility( Node node, boolean newValue, Object object ) {
		homeModalPane.setVisible( newValue );
		if (newValue) {
			homeProgressIndicator( false );
		} else {
			clearPane();
		}
	}

	/**
	 * Runs through Platform.runLater so it can be called from any thread. It restores defaults:
	 * text fields empty, all five checkboxes selected and both dates null.
	 * homeFxmlHelper.clearNumberFields then runs after the fields are emptied.
	 */
	@Override
	public void clearPane() {
		Platform.runLater( () -> {
			fromNumberTextField.clear();
			toNumberTextField.clear();
			filterTextField.clear();
			highlightTextField.clear();
			questionsCheckBox.setSelected( true );
			responsesCheckBox.setSelected( true );
			highlightTextCheckBox.setSelected( true );
			liveSearchCheckBox.setSelected( true );
			highlightSearchFieldCheckBox.setSelected( true );
			fromDatePicker.setValue( null );
			toDatePicker.setValue( null );
			homeFxmlHelper.clearNumberFields();
		} );
	}

	@FXML
	private void printPDFButtonClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		printDocument( true );
	}

	@FXML
	private void printDocButtonClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		printDocument( false );
	}

	@FXML
	private void selectAllButtonClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		fxmlHelper.showProgressIndicator( true );
		// The selection and text area update run inside runLater because they touch controls. The
		// spinner is hidden only after the document maker has received the selected rows.
		fxmlHelper.execute( () -> Platform.runLater( () -> {
			qrTable.getSelectionModel().selectAll();
			homeFxmlHelper.getDocumentMaker().setTextAreaText( qrTable.getSelectionModel().getSelectedItems() );
			fxmlHelper.showProgressIndicator( false );
		} ) );
	}

	@FXML
	private void searchTextButtonClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		fxmlHelper.showProgressIndicator( true );
		fxmlHelper.execute( () -> Platform.runLater( () -> {
			// The filter text goes to the helper unchanged; an empty string is passed through as
			// is.
			homeFxmlHelper.setPredicate( filterTextField.getText() );
			fxmlHelper.showProgressIndicator( false );
		} ) );
	}

	@FXML
	private void searchNumberButtonClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		fxmlHelper.showProgressIndicator( true );
		fxmlHelper.execute( () -> Platform.runLater( () -> {
			// An empty field leaves that bound null, so from "3" with an empty to field searches
			// with to set to null. Text that is not a number, such as "3a", makes parseLong throw
			// NumberFormatException, and showProgressIndicator(false) below is then not reached.
			Long from = null;
			Long to = null;
			if (!fromNumberTextField.getText().isEmpty()) {
				from = Long.parseLong( fromNumberTextField.getText() );
			}
			if (!toNumberTextField.getText().isEmpty()) {
				to = Long.parseLong( toNumberTextField.getText() );
			}
			homeFxmlHelper.searchNumberClick( from, to );
			fxmlHelper.showProgressIndicator( false );
		} ) );
	}

	@FXML
	private void clearNumberButtonClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		fxmlHelper.showProgressIndicator( true );
		// The fields are cleared on the event thread first, which disables both number buttons
		// through the initialize binding. The helper's own reset follows inside runLater.
		fromNumberTextField.clear();
		toNumberTextField.clear();
		fxmlHelper.execute( () -> Platform.runLater( () -> {
			homeFxmlHelper.clearNumberFields();
			fxmlHelper.showProgressIndicator( false );
		} ) );
	}

	@FXML
	private void saveQRMenuItemClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		homeProgressIndicator( true );
		// The save dialog runs on the JavaFX event thread before the task starts. Only the write
		// is passed to execute.
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle( fxmlHelper.getString( "home.filechooser.save" ) );
		fileChooser.setInitialFileName( "backupfile" );
		fileChooser.setInitialDirectory( new File( SAVE_FILES_FOLDER ) );
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter( "Acme Files", "*.andm" );
		fileChooser.getExtensionFilters().addAll( extFilter );
		File selectedFile = fileChooser.showSaveDialog( StartProgram.getSecondaryStage() );
		fxmlHelper.execute( () -> {
			// A cancelled dialog returns null. Nothing is saved, but the spinner is still hidden.
			if (selectedFile != null) {
				fxmlHelper.saveObject( selectedFile );
			}
			homeProgressIndicator( false );
		} );
	}

	@FXML
	private void loadQRMenuItemClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		homeProgressIndicator( true );
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle( fxmlHelper.getString( "home.filechooser.open" ) );
		fileChooser.setInitialFileName( "backupfile" );
		fileChooser.setInitialDirectory( new File( SAVE_FILES_FOLDER ) );
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter( "Acme Files", "*.andm" );
		fileChooser.getExtensionFilters().addAll( extFilter );
		File selectedFile = fileChooser.showOpenDialog( StartProgram.getSecondaryStage() );
		fxmlHelper.execute( () -> {
			if (selectedFile != null) {
				// This controller is the caller and the file is the message object. On confirm,
				// confirmMessage sees a non-null object and loads the file as a backup.
				fxmlHelper.showMessage( true, new MessageCallerType( false, this, MessageCallerType.MessageTypeEnum.CONFIRM,
						"message.load.confirmation", 0.74, 0.808, selectedFile ) );
			} else {
				homeProgressIndicator( false );
			}
		} );
	}

	@FXML
	public void loadListContextMenuClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		homeProgressIndicator( true );
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle( fxmlHelper.getString( "home.filechooser.open" ) );
		fileChooser.setInitialFileName( "backupListfile" );
		fileChooser.setInitialDirectory( new File( SAVE_FILES_FOLDER ) );
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter( "Acme List Files", "*.aml" );
		fileChooser.getExtensionFilters().addAll( extFilter );
		File selectedFile = fileChooser.showOpenDialog( StartProgram.getSecondaryStage() );
		fxmlHelper.execute( () -> {
			if (selectedFile != null) {
				// With an empty chosen list there is nothing to overwrite, so the helper's
				// confirmMessage is called directly with only the file set and no dialog appears.
				// Otherwise the helper is the caller of the confirmation.
				if (!qrSelectedListView.getItems().isEmpty()) {
					fxmlHelper.showMessage( true, new MessageCallerType( false, homeFxmlHelper, MessageCallerType.MessageTypeEnum.CONFIRM,
							"message.load.confirmationList", 0.74, 0.808, selectedFile ) );
				} else {
					homeFxmlHelper.confirmMessage( new MessageCallerType( false, null, null, null, 0.0, 0.0, selectedFile ) );
				}
			} else {
				homeProgressIndicator( false );
			}
		} );
	}

	@FXML
	private void resetMenuItemClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		homeProgressIndicator( true );
		// The confirmation carries no object. confirmMessage then reloads the backup file because
		// the message text matches the reset key.
		fxmlHelper.execute( () -> fxmlHelper.showMessage( true, new MessageCallerType( false, this,
				MessageCallerType.MessageTypeEnum.CONFIRM, "message.reset.confirmation", 0.74, 0.808 ) ) );
	}

	@FXML
	private void resetTEEMenuItemClick( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		homeProgressIndicator( true );
		// No object and a message other than the reset text, so on confirm confirmMessage takes
		// the loadQRFromPDF branch.
		fxmlHelper.execute( () -> fxmlHelper.showMessage( true, new MessageCallerType( false, this,
				MessageCallerType.MessageTypeEnum.CONFIRM, "message.resetTEE.confirmation", 0.74, 0.808 ) ) );
	}

	@FXML
	private void showSettings( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		homeProgressIndicator( true );
		// Opens the settings pane, passing this controller as the node; the spinner stays visible
		// here.
		fxmlHelper.execute( () -> fxmlHelper.getSettingsController().setStackPaneVisibility( this, true, null ) );
	}

	@FXML
	private void showHelp( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		homeProgressIndicator( true );
		fxmlHelper.execute( () -> {
			fxmlHelper.getMessageController().addScrollPaneBackground();
			// Unlike the other messages, the help text is resolved here and passed in place of a
			// key, with the home helper as caller and CLOSE type.
			fxmlHelper.showMessage( false, new MessageCallerType( false, homeFxmlHelper, MessageCallerType.MessageTypeEnum.CLOSE,
					fxmlHelper.getString( "home.menu.help.help.text" ), 0.3, 0.3 ) );
		} );
	}

	@FXML
	private void showAbout( ActionEvent event ) {
		ProgramSounds.playSoundClip( ProgramSounds.SOUNDTYPE.BUTTON );
		homeProgressIndicator( true );
		fxmlHelper.execute( () -> {
			fxmlHelper.getMessageController().addScrollPaneBackground();
			// Its key is in the browse-link case of createMessageText, so the link opens the web
			// page and a trailing text node follows it.
			createMessageText( false, "home.menu.help.about.textBefore", 0.4, 0.4, "", "",
					"https://www.paypal.com/donate/?hosted_button_id=YOUR_BUTTON_ID",
					fxmlHelper.getString( "home.menu.help.about.textUrl" ), "",
					fxmlHelper.getString( "home.menu.help.about.textAfter" ), null );
		} );
	}

	/**
	 * Three overlay parts are toggled separately. The stack pane holds the whole overlay, the
	 * indicator is the spinner used by most handlers, and the grid holds the progress bar shown
	 * while printing.
	 */
	public void homeProgressVisibility( boolean newValue ) {
		homeProgressStackPane.setVisible( newValue );
	}

	public void homeProgressIndicator( boolean show ) {
		homeProgressIndicator.setVisible( show );
	}

	public void homeProgressGridPane( boolean show ) {
		homeProgressGridPane.setVisible( show );
	}

	/**
	 * A non-null object means a file chosen through loadQRMenuItemClick; it is loaded off the
	 * event thread, and a failure shows loaderror. Without an object the work runs on the calling
	 * thread. The reset confirmation reloads the stored backup file; any other message loads from
	 * PDF, and a failure shows startError.
	 */
	@Override
	public void confirmMessage( MessageCallerType messageCallerType ) {
		if (messageCallerType.getObject() != null) {
			File selectedFile = (File) messageCallerType.getObject();
			fxmlHelper.execute( () -> {
				try {
					fxmlHelper.loadBackUpFile( selectedFile );
					fxmlHelper.showProgressIndicator( false );
				} catch (Exception e) {
					fxmlHelper.logError( Level.WARN, String.valueOf( e.getClass() ) + ": " + e.getMessage() + ": " + e.getCause() + ": ", e );
					fxmlHelper.showMessage( true, new MessageCallerType( false, fxmlHelper, MessageCallerType.MessageTypeEnum.CLOSE,
							"message.file.loaderror", 0.74, 0.808 ) );
				}
			} );
		} else {
			try {
				if (messageCallerType.getMessage().equals( fxmlHelper.getString( "message.reset.confirmation" ) )) {
					fxmlHelper.loadBackUpFile( new File( QR_OBJECT_FILE + QR_OBJECT_BACKUP_FILE_TYPE ) );
					fxmlHelper.showProgressIndicator( false );
				} else {
					fxmlHelper.loadQRFromPDF();
				}
			} catch (Exception e) {
				fxmlHelper.logError( Level.WARN, String.valueOf( e.getClass() ) + ": " + e.getMessage() + ": " + e.getCause() + ": ", e );
				fxmlHelper.showMessage( true, new MessageCallerType( false, fxmlHelper, MessageCallerType.MessageTypeEnum.CLOSE,
						"message.file.startError", 0.74, 0.808 ) );
			}
		}
	}

	/**
	 * closeApp is not used. Closing or cancelling a message only hides the spinner, for example
	 * after declining a load.
	 */
	@Override
	public void closeMessage( boolean closeApp ) {
		homeProgressIndicator( false );
	}

	public void refreshTable() {
		qrTable.refresh();
	}

	/**
	 * Captures the current search state in a new RememberSets and changes no control;
	 * setSelections restores it. highlightTextField and highlightSearchFieldCheckBox are not part
	 * of the snapshot.
	 */
	public RememberSets clearSelections() {
		return new RememberSets( qrSelectedListView.getItems(), fromDatePicker.getValue(), toDatePicker.getValue(),
				liveSearchCheckBox.isSelected(), questionsCheckBox.isSelected(), responsesCheckBox.isSelected(), highlightTextCheckBox.isSelected(),
				filterTextField.getText(), fromNumberTextField.getText(), toNumberTextField.getText() );
	}

	public void setSelections( RememberSets rememberSets ) {
		// The list view takes the stored list as its items, and every other control gets its saved
		// value back.
		qrSelectedListView.setItems( rememberSets.getObservableList() );
		fromDatePicker.setValue( rememberSets.getFromDate() );
		toDatePicker.setValue( rememberSets.getToDate() );
		liveSearchCheckBox.setSelected( rememberSets.isLiveSearch() );
		questionsCheckBox.setSelected( rememberSets.isSearchQuestions() );
		responsesCheckBox.setSelected( rememberSets.isSearchResponses() );
		highlightTextCheckBox.setSelected( rememberSets.isHighlight() );
		filterTextField.setText( rememberSets.getFilter() );
		fromNumberTextField.setText( rememberSets.getFromNumber() );
		toNumberTextField.setText( rememberSets.getToNumber() );
	}

	/**
	 * Builds the clickable link for a message pane. Which action the link runs depends on the key.
	 * All three cases leave textBeforeNode null, and only the browse-and-stay case adds a trailing
	 * text node.
	 */
	private void createMessageText( boolean close, String internalizationMessage, double minusWidth, double minusHeight, String email, String emailText,
			String url, String urlText, String textBefore, String textAfter, Object object ) {
		Text textAfterNode;
		Text linkNode;
		Text textBeforeNode;
		// The message key decides whether the link sends an e-mail or opens a web page. The
		// desktop calls run off the JavaFX thread, where they lock up under GTK.
		switch (internalizationMessage) {
			case "message.file.close":
			case "message.file.internetError":
			case "message.file.startError":
				textBeforeNode = null;
				// The link shows emailText, which the constructor has already replaced with the
				// "message.file.here" text when empty.
				linkNode = new Text( emailText );
				linkNode.setOnMouseClicked( mouseEvent -> fxmlHelper.execute( () -> {
					Desktop desktop;
					if (Desktop.isDesktopSupported() && (desktop = Desktop.getDesktop()).isSupported( Desktop.Action.MAIL )) {
						try {
							// The address is joined into the mailto URI without encoding. A space
							// in it makes the URI constructor throw, and the catch logs it.
							URI mailto = new URI( "mailto:" + email + "?subject=Acme%20TEE%20PDF" );
							desktop.mail( mailto );
						} catch (Exception e) {
							fxmlHelper.logError( Level.WARN, String.valueOf( e.getClass() ) + ": " + e.getMessage() + ": " + e.getCause() + ": ", e );
						}
					} else {
						fxmlHelper.log( Level.WARN, "Class HomeController - createMessageText() - desktop doesn't support Action.MAIL" );
					}
				} ) );
				linkNode.getStyleClass().addAll( "pane-texts", "message-texts", "message-link" );
				textAfterNode = null;
				break;
			case "message.home.firstBefore":
			case "home.menu.help.about.textBefore":
				textBeforeNode = null;
				// The link opens url in the browser and leaves the message pane open. textAfter is
				// shown after the link.
				linkNode = new Text( urlText );
				linkNode.setOnMouseClicked( mouseEvent -> fxmlHelper.execute( () -> {
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE )) {
						try {
							Desktop.getDesktop().browse( new URI( url ) );
						} catch (IOException | URISyntaxException e) {
							fxmlHelper.logError( Level.WARN, String.valueOf( e.getClass() ) + ": " + e.getMessage() + ": " + e.getCause() + ": ", e );
						}
					} else {
						fxmlHelper.log( Level.WARN, "Class HomeController - createMessageText() - desktop doesn't support Action.BROWSE" );
					}
				} ) );
				linkNode.getStyleClass().addAll( "pane-texts", "message-texts", "message-text-button" );
				textAfterNode = new Text( textAfter );
				textAfterNode.getStyleClass().addAll( "pane-texts", "message-texts" );
				break;
			// Any key not listed above also lands here. After a successful browse the message pane
			// is hidden and object is passed on; a failed browse logs and leaves the pane open.
			case "message.file.updateMadatory":
			case "message.file.update":
			default:
				textBeforeNode = null;
				linkNode = new Text( urlText );
				linkNode.setOnMouseClicked( mouseEvent -> fxmlHelper.execute( () -> {
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE )) {
						try {
							Desktop.getDesktop().browse( new URI( url ) );
							fxmlHelper.getMessageController().setStackPaneVisibility( null, false, object );
						} catch (IOException | URISyntaxException e) {
							fxmlHelper.logError( Level.WARN, String.valueOf( e.getClass() ) + ": " + e.getMessage() + ": " + e.getCause() + ": ", e );
						}
					} else {
						fxmlHelper.log( Level.WARN, "Class HomeController - createMessageText() - desktop doesn't support Action.BROWSE" );
					}
				} ) );
				linkNode.getStyleClass().addAll( "pane-texts", "message-texts", "message-link" );
				textAfterNode = null;
				break;
		}
		// Every branch ends here with CLOSE type and fxmlHelper as caller. The close flag is
		// passed through unchanged, so only the startup errors that set it send true.
		fxmlHelper.showMessage( true, new MessageCallerType( close, fxmlHelper, MessageCallerType.MessageTypeEnum.CLOSE, internalizationMessage,
				minusWidth, minusHeight, textBeforeNode, linkNode, textAfterNode, object ) );
	}

	private void printDocument( boolean pdf ) {
		// Shows the progress bar grid at once on the event thread; the task hides it when the file
		// has been made.
		homeProgressGridPane( true );
		fxmlHelper.execute( () -> {
			String search;
			// The highlight text comes from the filter field when highlightSearchFieldCheckBox is
			// selected, otherwise from highlightTextField.
			if (highlightSearchFieldCheckBox.isSelected()) {
				search = filterTextField.getText();
			} else {
				search = highlightTextField.getText();
			}
			// "[]" separates highlight words. For example "tax[]form" splits into the words "tax"
			// and "form" and becomes the title "tax - form". An empty search, or highlighting
			// turned off, takes the else branch: title "results", highlight false, and search
			// passed alone as the last argument.
			if (highlightTextCheckBox.isSelected() && !search.isEmpty()) {
				String[] words = search.split( "\\[\\]" );
				search = search.replace( "[]", " - " );
				homeFxmlHelper.getDocumentMaker().createFile( search, highlightTextCheckBox.isSelected(), pdf, words );
			} else {
				homeFxmlHelper.getDocumentMaker().createFile( "results", false, pdf, search );
			}
			// The task runs off the JavaFX thread, so the grid is hidden through runLater.
			Platform.runLater( () -> homeProgressGridPane( false ) );
		} );
	}

}
