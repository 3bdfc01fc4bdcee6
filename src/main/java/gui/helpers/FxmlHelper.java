/*
 * Central hub that the controllers and their helpers reach each other through. The constructor
 * reads or creates the user settings and loads the language bundle; the views are then loaded
 * through loadResourceBundle. The controllers are set in, their helpers linked, and listeners and
 * bindings are added in bulk. The entries are kept in one map that is read lazily, replaced from
 * PDFs or backups, and saved after every change. Most changes run on the cached executor and send
 * their screen updates back through Platform.runLater. A language change tears down every
 * controller and builds new ones.
 */
package gui.helpers;

import enumerators.Language;

import gui.EditController;
import gui.HomeController;
import gui.MessageController;
import gui.SettingsController;
import gui.StartProgram;

import interfaces.CallerMessageClose;
import interfaces.FxmlInterface;
import interfaces.ProgramConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

import main.MessageCallerType;
import main.QuestionResponse;
import main.VersionnedHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

import services.ApplicationSettings;
import services.LoadFromPDF;
import services.ObjectWriterReaderHelper;
import services.ProgramSounds;
import services.RememberSets;
import services.UserSettings;

/**
 * Joins the program together: it holds the controllers and their helpers, the user settings, the
 * language bundle, the entries and their file, the logger and the background tasks.
 */
public class FxmlHelper implements FxmlInterface, CallerMessageClose, ProgramConstants {
	private final StartProgram startProgram;
	private final Logger logger;
	/**
	 * Runs several tasks at once, so one task that never ends (debug mode) blocks no other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable);
		// Daemon threads keep unfinished tasks from holding the JVM open after the program stops.
		thread.setDaemon(true);
		return thread;
	});
	private final ObjectWriterReaderHelper objectWriterReaderHelper;
	private final UserSettings userSettings;
	/**
	 * The progress bar's value and text; setProgress changes them only on the FX thread.
	 */
	private final SimpleDoubleProperty progressProperty = new SimpleDoubleProperty(0);
	private final SimpleStringProperty progressTextProperty = new SimpleStringProperty("");
	private ResourceBundle resourceBundle;
	/**
	 * Null until loadQR, loadQRFromPDF or loadBackUpFile sets it; replaceQR, deleteQR and getQR
	 * need it set.
	 */
	private VersionnedHashMap<Integer, QuestionResponse> qr;

	private HomeController homeController;
	private MessageController messageController;
	private EditController editController;
	private SettingsController settingsController;
	private final HomeFxmlHelper homeFxmlHelper;
	private final MessageFxmlHelper messageFxmlHelper;
	private final SettingsFxmlHelper settingsFxmlHelper;

	/**
	 * Reads the user settings, or makes the defaults and saves them when there are none.
	 */
	public FxmlHelper(StartProgram startProgram, ApplicationSettings applicationSettings, Logger logger) {
		this.startProgram = startProgram;
		this.logger = logger;
		// The file choosers open in this folder, which a new copy of the program lacks.
		new File(SAVE_FILES_FOLDER).mkdirs();
		objectWriterReaderHelper = new ObjectWriterReaderHelper(this);
		UserSettings settings = null;
		try {
			// A missing or unreadable settings file ends in the catch below or in null, and both
			// give the defaults.
			settings = (UserSettings) readObject(new File(SETTINGS_FILE + SETTINGS_FILE_TYPE));
		} catch (Exception e) {
			logError(Level.WARN, e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
		}
		if (settings == null) {
			settings = new UserSettings(3, 500, 600, true, true, Language.GREEK);
		}
		userSettings = settings;
		// Writing back even settings just read means a first run leaves a settings file behind.
		saveUserSettings();
		// Sound playback follows the user's sound setting from now on.
		ProgramSounds.soundOnProperty().bind(userSettings.soundOnProperty());
		// The bundle is loaded before any view, so the views are built in the saved language.
		loadLanguage(userSettings.languageProperty().get());
		homeFxmlHelper = new HomeFxmlHelper(this, userSettings);
		messageFxmlHelper = new MessageFxmlHelper(this);
		settingsFxmlHelper = new SettingsFxmlHelper(this, userSettings);
	}

	private void loadLanguage(Language language) {
		try {
			// The bundle files are read from the LANGUAGES folder on disk rather than the
			// classpath. getBundle looks up files named after the base name "language" and the
			// locale, and falls back to less specific ones.
			ClassLoader loader = new URLClassLoader(new URL[] { new File(LANGUAGES).toURI().toURL() });
			resourceBundle = ResourceBundle.getBundle("language", language.getLocale(), loader);
		} catch (IOException e) {
			logError(Level.ERROR, e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
		}
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	public void closeExecutor() {
		// Interrupts running tasks; tasks passed to execute afterwards are rejected with an
		// exception.
		executor.shutdownNow();
	}

	public void log(Level level, String message) {
		logger.log(level, message);
	}

	public void logError(Level level, String message, Throwable throwable) {
		logger.log(level, message, throwable);
	}

	public void setProgress(double progress, String text) {
		// Safe to call from worker threads, since the properties bound to the view change on the
		// FX thread.
		Platform.runLater(() -> {
			progressProperty.set(progress);
			progressTextProperty.set(text);
		});
	}

	public SimpleDoubleProperty progressProperty() {
		return progressProperty;
	}

	public SimpleStringProperty progressTextProperty() {
		return progressTextProperty;
	}

	public void showProgressIndicator(boolean show) {
		Platform.runLater(() -> homeController.homeProgressIndicator(show));
	}

	/**
	 * @param translate true when the message is a bundle key, kept as its translated text.
	 */
	public void showMessage(boolean translate, MessageCallerType messageCallerType) {
		if (translate) {
			// The key is replaced by its text in the caller type itself, so it must not be shown
			// again with translate true.
			messageCallerType.setMessage(getString(messageCallerType.getMessage()));
		}
		messageController.setStackPaneVisibility(null, true, messageCallerType);
	}

	public String getString(String key) {
		// A key missing from the bundle throws MissingResourceException.
		return resourceBundle.getString(key);
	}

	/**
	 * @param style the index of a FormatStyle: 0 full, 1 long, 2 medium, 3 short.
	 */
	public DateTimeFormatter getDateFormatter(int style) {
		// The date format follows the locale of the loaded bundle, so it changes with the
		// language.
		return DateTimeFormatter.ofLocalizedDate(FormatStyle.values()[style]).withLocale(resourceBundle.getLocale());
	}

	/**
	 * Loads the view of the controller, in the current language, with the controller as its root
	 * and controller.
	 */
	public void loadResourceBundle(Parent controller) {
		// Any controller that is not home, message or edit gets the settings view.
		String view = controller instanceof HomeController ? RESOURCE_BUNDLE_HOME
				: controller instanceof MessageController ? RESOURCE_BUNDLE_MESSAGE
						: controller instanceof EditController ? RESOURCE_BUNDLE_EDIT : RESOURCE_BUNDLE_SETTINGS;
		try {
			FXMLLoader loader = new FXMLLoader(new File(view).toURI().toURL(), resourceBundle);
			// Root and controller are the same object, so the view's nodes are added to the
			// controller itself and its @FXML fields are filled in.
			loader.setRoot(controller);
			loader.setController(controller);
			loader.load();
		} catch (IOException e) {
			// On failure the controller is left without its nodes and the error is logged.
			logError(Level.ERROR, e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
		}
	}

	public void setControllers(HomeController homeController, MessageController messageController, EditController editController,
			SettingsController settingsController) {
		this.homeController = homeController;
		this.messageController = messageController;
		this.editController = editController;
		this.settingsController = settingsController;
	}

	public HomeController getHomeController() {
		return homeController;
	}

	public MessageController getMessageController() {
		return messageController;
	}

	public EditController getEditController() {
		return editController;
	}

	public SettingsController getSettingsController() {
		return settingsController;
	}

	public HomeFxmlHelper getHomeFxmlHelper() {
		return homeFxmlHelper;
	}

	public MessageFxmlHelper getMessageFxmlHelper() {
		return messageFxmlHelper;
	}

	public SettingsFxmlHelper getSettingsFxmlHelper() {
		return settingsFxmlHelper;
	}

	@Override
	public void setFxmlHelpers() {
		// Each helper takes its controller from here, so setControllers must come first.
		homeFxmlHelper.setController();
		messageFxmlHelper.setController();
		settingsFxmlHelper.setController();
	}

	@Override
	public void createListeners() {
		homeFxmlHelper.createListeners();
		messageFxmlHelper.createListeners();
		settingsFxmlHelper.createListeners();
	}

	@Override
	public void addListeners() {
		homeController.addListeners();
		messageController.addListeners();
		editController.addListeners();
		settingsController.addListeners();
	}

	@Override
	public void removeListeners() {
		homeController.removeListeners();
		messageController.removeListeners();
		editController.removeListeners();
		settingsController.removeListeners();
	}

	@Override
	public void bindProperties() {
		homeController.bindProperties();
		messageController.bindProperties();
		editController.bindProperties();
		settingsController.bindProperties();
	}

	@Override
	public void unbindProperties() {
		homeController.unbindProperties();
		messageController.unbindProperties();
		editController.unbindProperties();
		settingsController.unbindProperties();
	}

	@Override
	public void deleteControllers() {
		homeController.deleteController();
		messageController.deleteController();
		editController.deleteController();
		settingsController.deleteController();
		homeFxmlHelper.resetFxmlHelper();
		messageFxmlHelper.resetFxmlHelper();
		settingsFxmlHelper.resetFxmlHelper();
		// The controllers are dropped last, after their helpers have been reset.
		setControllers(null, null, null, null);
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public void saveUserSettings() {
		saveObject(userSettings, SETTINGS_FILE, SETTINGS_FILE_TYPE, false);
	}

	/**
	 * Builds every window anew in the language, keeping the entries and the search selections.
	 */
	public void changeLanguage(Language language) {
		// The bundle is loaded first, so the controllers built below use the new language.
		loadLanguage(language);
		Platform.runLater(() -> {
			// The search selections are taken before teardown and given to the new home view.
			RememberSets rememberSets = homeController.clearSelections();
			// Listeners and bindings are removed before deleteControllers nulls the fields they
			// use.
			removeListeners();
			unbindProperties();
			deleteControllers();
			MessageController message = new MessageController(this, StartProgram.getMessageStage());
			HomeController home = new HomeController(this, message, new EditController(this, StartProgram.getSecondaryStage()),
					new SettingsController(this, StartProgram.getSecondaryStage()), true);
			// The new controllers are handed to StartProgram, which shows them in place of the old
			// ones.
			StartProgram.setControllers(message, home);
			home.setSelections(rememberSets);
		});
	}

	/**
	 * Reads the entries from their file the first time; later, as after a language change, gives
	 * the entries held.
	 */
	public Collection<QuestionResponse> loadQR() throws Exception {
		// The file is read once; later calls, such as after a language change, reuse the map. A
		// missing or empty file throws.
		if (qr == null) {
			qr = readQR(new File(QR_OBJECT_FILE + QR_OBJECT_FILE_TYPE));
		}
		// A live view of the map's values; later changes to qr show through it.
		return qr.values();
	}

	/**
	 * Reads every entry anew from the PDFs, showing the progress bar meanwhile.
	 */
	public void loadQRFromPDF() {
		Platform.runLater(() -> homeController.homeProgressGridPane(true));
		// A null result means the load failed; it is handled below.
		VersionnedHashMap<Integer, QuestionResponse> map = new LoadFromPDF(this).loadFromPDF(RESET_PDF_FOLDER, 200, RAW_VERSION, VERSION_TITLE);
		if (map != null) {
			qr = map;
			saveQR();
			homeFxmlHelper.populateQR(map.values());
		} else {
			// Only the failed load hides the progress grid here.
			Platform.runLater(() -> homeController.homeProgressGridPane(false));
		}
	}

	/**
	 * Replaces every entry with those of the file.
	 */
	public void loadBackUpFile(File file) throws Exception {
		// If the read throws, qr and the saved file stay as they were.
		VersionnedHashMap<Integer, QuestionResponse> map = readQR(file);
		qr = map;
		saveQR();
		// The table is refilled on the FX thread from the same map that was just saved.
		Platform.runLater(() -> homeFxmlHelper.loadBackUpFile(map));
	}

	/**
	 * Replaces the entry with the entry of the same number in the file.
	 */
	public void loadBackUpFile(File file, QuestionResponse questionResponse) throws Exception {
		// The whole file is read to take one entry, found by the same number.
		QuestionResponse newQR = readQR(file).get(questionResponse.getNumber());
		if (newQR == null) {
			// Thrown as an IOException, so resetQR shows its load error message.
			throw new IOException(file + " holds no entry " + questionResponse.getNumber());
		}
		replaceQR(questionResponse, newQR);
	}

	/**
	 * Replaces the entry in the table and in the saved entries.
	 */
	public void replaceQR(QuestionResponse oldQR, QuestionResponse newQR) {
		// An edit keeps the entry's number, so the old entry under that key is overwritten.
		qr.put(newQR.getNumber(), newQR);
		// Saved on the caller's thread; EditController calls this through execute, so the write
		// happens off the FX thread.
		saveQR();
		Platform.runLater(() -> homeFxmlHelper.replaceQR(oldQR, newQR));
	}

	/**
	 * Restores the entry from the data backup.
	 */
	public void resetQR(QuestionResponse questionResponse) {
		try {
			// The entry is taken from the backup copy of the entries file, which differs only in
			// file type.
			loadBackUpFile(new File(QR_OBJECT_FILE + QR_OBJECT_BACKUP_FILE_TYPE), questionResponse);
		} catch (Exception e) {
			logError(Level.WARN, e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
			// With close false and this as caller, closing the message calls closeMessage(false)
			// below, which hides the progress indicator.
			showMessage(true, new MessageCallerType(false, this, MessageCallerType.MessageTypeEnum.CLOSE, "message.file.loadItemError", 0.74, 0.808));
		}
	}

	public void deleteQR(QuestionResponse questionResponse) {
		qr.remove(questionResponse.getNumber());
		saveQR();
		Platform.runLater(() -> homeFxmlHelper.removeQR(questionResponse));
	}

	public QuestionResponse getQR(int number) {
		// Null when no entry has that number, or throws if the entries are not loaded yet.
		return qr.get(number);
	}

	@SuppressWarnings("unchecked")
	private VersionnedHashMap<Integer, QuestionResponse> readQR(File file) throws Exception {
		VersionnedHashMap<Integer, QuestionResponse> map = (VersionnedHashMap<Integer, QuestionResponse>) readObject(file);
		if (map == null) {
			// A null read is turned into an exception, so callers never receive a null map.
			throw new FileNotFoundException(file.toString());
		}
		return map;
	}

	private void saveQR() {
		saveObject(qr, QR_OBJECT_FILE, QR_OBJECT_FILE_TYPE, false);
	}

	public boolean saveObject(File file) {
		// Saves the current entries to a file the user picks.
		return saveObject(qr, file);
	}

	public boolean saveObject(Object object, File file) {
		return objectWriterReaderHelper.saveObject(object, file);
	}

	public boolean saveObject(Object object, String filePath, String fileType, boolean backup) {
		return objectWriterReaderHelper.saveObject(object, filePath, fileType, backup);
	}

	public Object readObject(File file) throws Exception {
		return objectWriterReaderHelper.readObject(file);
	}

	/**
	 * @param closeApp true ends the program, as a message made with close=true asks.
	 */
	@Override
	public void closeMessage(boolean closeApp) {
		if (closeApp) {
			// Stopping is queued on the FX thread, since this can be called from a worker.
			Platform.runLater(startProgram::stop);
		} else {
			showProgressIndicator(false);
		}
	}
}
