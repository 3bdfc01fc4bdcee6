/*
 * Shared constants for the classes that implement this interface: keys, version values, flag and
 * logo images, primary screen bounds, folder and file paths, file extensions, sound URIs, font
 * paths and FXML paths. Every field is implicitly public, static and final. The images, the screen
 * and the Paths-based URIs are computed once, when the interface is initialized. Literal Strings
 * and numbers are compile-time constants copied into the classes that use them, so changing one
 * means recompiling those classes.
 */
package interfaces;

import java.nio.file.Paths;

import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.stage.Screen;

/**
 * This interface includes numerous variables for the paths and resources used by the application,
 *  do not mistakenly alter any of those without being sure of what you are doing.
 */
public interface ProgramConstants {
	//QR Universal
	String VERSION = "version";
	String X = "x";
	String Y = "y";
	String WIDTH = "width";
	String HEIGHT = "height";
	String LOCALE = "locale";
	/**
	 * Equals 72 divided by 2.54.
	 */
	double CM_PIXELS = 28.346456692913385;
	
	int RAW_VERSION = 12;
	int VERSION_CATEGORY = 3; 
	double VERSION_IDENTIFIANT = .0;
	/**
	 * Built only from constants, so the title is itself a compile-time constant. With the values
	 * here it reads "A&M.3.0.0 Beta Version", because the double .0 prints as 0.0.
	 */
	String VERSION_TITLE = "A&M." + VERSION_CATEGORY + "." + VERSION_IDENTIFIANT + " Beta Version";
	
	/**
	 * Both folder constants hold the same value; the images and sounds below use the first, and
	 * all other paths use the second.
	 */
	String RESOURCES_FOLDER_DEBUG_MODE = "resources/";
	String RESOURCES_FOLDER = "resources/";
	
	/**
	 * Each Paths.get(...).toUri() resolves the relative path against the working directory, so
	 * these files are found only when the program starts from the folder that contains resources/.
	 * The images are loaded as soon as the interface is initialized.
	 */
	Image EU_LANGUAGE_FLAG_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/flags/European-Union.png").toUri().toString());
	Image US_LANGUAGE_FLAG_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/flags/United-States.png").toUri().toString());
	Image GB_LANGUAGE_FLAG_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/flags/United-Kingdom.png").toUri().toString());
	Image GR_LANGUAGE_FLAG_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/flags/Greece.png").toUri().toString());
	Image FR_LANGUAGE_FLAG_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/flags/France.png").toUri().toString());
	Image CH_LANGUAGE_FLAG_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/flags/Belgium.png").toUri().toString());
	Image TH_LANGUAGE_FLAG_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/flags/Thailand.png").toUri().toString());
	Image NO_LANGUAGE_FLAG_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/flags/Norway.png").toUri().toString());
	
	Image APPLICATION_IMAGE = new Image(Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "images/logo.png").toUri().toString());

	/**
	 * The primary screen and its visual bounds are read once; later screen changes are not
	 * reflected here.
	 */
	Screen SCREEN = Screen.getPrimary();
	Rectangle2D SCREEN_BOUNDS = SCREEN.getVisualBounds();
	
	/**
	 * The data file sits inside EA_OBJECT_FOLDER, and RESET_PDF_FOLDER names the same folder as
	 * EA_PDF_FOLDER without the trailing slash.
	 */
	String QR_OBJECT_FILE = RESOURCES_FOLDER + "EA/object/data";
	String RESET_PDF_FOLDER = RESOURCES_FOLDER + "EA/pdf";
	
	String LOGS_FOLDER = RESOURCES_FOLDER + "logs/";
	String EA_OBJECT_FOLDER = RESOURCES_FOLDER + "EA/object/";
	String EA_PDF_FOLDER = RESOURCES_FOLDER + "EA/pdf/";
	/**
	 * Stored without an extension; SettingsFxmlHelper passes it to saveObject together with
	 * SETTINGS_FILE_TYPE.
	 */
	String SETTINGS_FILE = RESOURCES_FOLDER + "settings/usersettings";
	
	/**
	 * These three carry no resources/ prefix, unlike the other folders.
	 */
	String RESULT_PDF_FOLDER = "pdfs/";
	String RESULT_DOC_FOLDER = "docs/";
	String SAVE_FILES_FOLDER = "backup/";
	String TEMPORARY_FOLDER = RESOURCES_FOLDER + "temp/";
	
	/**
	 * Sounds are held as URI strings; PRESSED_CLICK is a .wav file and the rest are .mp3.
	 */
	String BUTTON_CLICK = Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "sounds/ButtonClick.mp3").toUri().toString();
	String CHECK_CLICK = Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "sounds/CheckClick.mp3").toUri().toString();
	String HALO = Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "sounds/Halo.mp3").toUri().toString();
	String KEY_STROKE = Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "sounds/KeyStroke.mp3").toUri().toString();	
	String PRESSED_CLICK = Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "sounds/PressedClick.wav").toUri().toString();
	String RADIO_CLICK = Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "sounds/RadioClick.mp3").toUri().toString();
	String RELEASED_CLICK = Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "sounds/ReleasedClick.mp3").toUri().toString();
	String TICK_CLICK = Paths.get(RESOURCES_FOLDER_DEBUG_MODE + "sounds/TickClick.mp3").toUri().toString();
	
	/**
	 * Extensions include their leading dot.
	 */
	String QR_OBJECT_FILE_TYPE = ".dat";
	String SETTINGS_FILE_TYPE = ".sets";
	String QR_OBJECT_BACKUP_FILE_TYPE = ".backup";
	String DOC_FILE_TYPE = ".docx";
	String PDF_FILE_TYPE = ".pdf";
	String QR_OBJECT_SAVE_FILE_TYPE = ".andm";
	String QR_OBJECT_LIST_SAVE_FILE_TYPE = ".aml";
	
	/**
	 * Font paths are plain relative strings, not URIs like the sounds.
	 */
	String FONT_GREEK = RESOURCES_FOLDER + "fonts/Greek.ttf";
	String FONT_GREEK_BIG = RESOURCES_FOLDER + "fonts/BigGreek.ttf";
	String FONT_GREEK_COOL = RESOURCES_FOLDER + "fonts/GreekCool.ttf";
	String FONT_JUNICODE = RESOURCES_FOLDER + "fonts/Junicode.ttf";
	String FONT_JUNICODE_BOLD = RESOURCES_FOLDER + "fonts/Junicode-Bold.ttf";
	String FONT_JUNICODE_BOLD_ITALIC = RESOURCES_FOLDER + "fonts/Junicode-BoldItalic.ttf";
	String FONT_JUNICODE_ITALIC = RESOURCES_FOLDER + "fonts/Junicode-Italic.ttf";
	String FONT_CMUNSI = RESOURCES_FOLDER + "fonts/cmunsi.ttf";
	String FONT_FIRA = RESOURCES_FOLDER + "fonts/FiraSansCondensed-Regular.ttf";
	String FONT_FIRA_THIN = RESOURCES_FOLDER + "fonts/FiraSansCondensed-Thin.ttf";
	String FONT_FIRA_THIN_ITALIC = RESOURCES_FOLDER + "fonts/FiraSansCondensed-ThinItalic.ttf";
	String FONT_FIRA_LIGHT = RESOURCES_FOLDER + "fonts/FiraSansCondensed-Light.ttf";
	String FONT_FIRA_BLACK = RESOURCES_FOLDER + "fonts/FiraSansCondensed-Black.ttf";
	String FONT_FIRA_SEMIBOLD = RESOURCES_FOLDER + "fonts/FiraSansCondensed-SemiBold.ttf";
	String FONT_FIRA_ITALIC = RESOURCES_FOLDER + "fonts/FiraSansCondensed-Italic.ttf";
	String FONT_KELVICH = RESOURCES_FOLDER + "fonts/Kelvinch-Bold.otf";
	
	/**
	 * Paths to the FXML layouts of the four panes, relative like the other resource paths.
	 */
	String RESOURCE_BUNDLE_HOME = RESOURCES_FOLDER + "fxml/HomePane.fxml";
	String RESOURCE_BUNDLE_MESSAGE = RESOURCES_FOLDER + "fxml/MessagePane.fxml";
	String RESOURCE_BUNDLE_EDIT = RESOURCES_FOLDER + "fxml/EditPane.fxml";
	String RESOURCE_BUNDLE_SETTINGS = RESOURCES_FOLDER + "fxml/SettingsPane.fxml";

	String LANGUAGES = RESOURCES_FOLDER + "languages";
	/**
	 * Name of the Log4j 2 system property that selects a configuration file;
	 * LOG_CONFIGURATION_FILE holds the path meant for it.
	 */
	String LOG_CONFIGURATION = "log4j.configurationFile";
	String LOG_CONFIGURATION_FILE = RESOURCES_FOLDER + "settings/log4j2.xml";
}
