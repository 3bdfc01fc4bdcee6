package gui;

import gui.helpers.FxmlHelper;

import interfaces.ProgramConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import services.ApplicationSettings;
import services.ProgramSounds;

public class StartProgram extends Application implements ProgramConstants {

	// [PUBLIC ENUM]
		
	// ########
	// ########   Window Enum's
	// ########
	
    public enum WindowEnum { MODAL, MESSAGE };
    
	// ########
	// END
    // ########
    
    
    // ########
	// ########   Logging & Debug Services And Variables
	// ########
    
	// Holds The Boolean For Choosing To Run The Application In Debug Mode.
    private static boolean DEBUG_MODE = false;
	
    // log4j Instance Variable.
    private static Logger logger;
    
    // log4j Date Format
    private static final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy_HHmmss");
	
	// ########
	// END
    // ########
    

	// ########
	// ########   Preferences
	// ########
    
    // Holds the Applications Settings And Preferences.
    // Use to holds user preferances and allows the reading and writing of preference data without saving.
    private Preferences applicationPreferences;
    // Use : Holds the actual settings of the application.
    private ApplicationSettings applicationSettings;
    
	// ########
	// END
    // ########
    
	
	// ########
	// ########   FXML_HELPER
	// ########
    
    // Helper For Reading (Files,images etc..) And Associating The FXML ID's="gui controllers".
    private static FxmlHelper fxmlHelper;
	
	// ########
	// END
    // ########
	
    
	// ########
	// ########   WINDOWS & SCENES
	// ########
    
    // Root Stage.
    private static Stage primaryStage;
    
    // Stacks The Modal Over The Primary Stage.
    private static Stage secondaryStage;
    
    // Stacks The Massages Over The Primary Stage.
    private static Stage messagesStage;
    
    // Primary Scene.
    private static Scene myPrimaryScene;
    
    // Modal Scene.
    private static Scene mySecondaryScene;
    
    // Messages Scene.
    private static Scene messagesScene;
    
    // Presents OnCloseRequest Alert Window For The Modal Stage.
    private static CloseWindowEvent modalCloseWindow;
    
    // Presents OnCloseRequest Alert Window For The Messages Stage.
    private static CloseWindowEvent messageCloseWindow;
    
	// ########
	// END
    // ########
	
	
	// ########
	// ########   LAUNCH
	// ########
	
	public static void main(String[] args) {
		
        try {
        	
        	// The config path must be set before the first LogManager call, because log4j reads
        	// its configuration when it first initialises.
        	System.setProperty(LOG_CONFIGURATION, LOG_CONFIGURATION_FILE);
            
    		// Adds log4j.
    		logger = LogManager.getLogger("Logger");
    		
    		logger.log(Level.INFO, "Session Start " + format.format(Calendar.getInstance().getTime()) + ".");
    		
    		// Launches Application under debug mode.
    	    // Set value depending on the program argument, returns true or false.
    		if (args.length == 1) {
    			// Only a single argument is read; Boolean.valueOf gives true only for "true" in
    			// any letter case, and anything else leaves debug mode off.
    			DEBUG_MODE = Boolean.valueOf(args[0]);
    		}
    		
    		ProgramSounds.initializeSounds();
    		
    		// Blocks until the JavaFX runtime ends; init() runs first, then start() on the FX
    		// thread.
    		launch(args);
    		
        } catch (Exception e) {
        	
        	e.printStackTrace();
        	
            // Logs unexpected exception.
            logger.log(Level.FATAL, "Session End (StartProgram.main) " + format.format(Calendar.getInstance().getTime()) + "." +
            		String.valueOf(e.getClass()) + ": " + e.getMessage() + ": " + e.getCause(), e);
            
        }
    }
	
	// ########
	// END
    // ########
	

	// ########
	// ########   INITIALIZATION
	// ########
	

	@Override
    public void init() throws BackingStoreException { 
		
		try {
			
			logger.log(Level.INFO, "init() Start " + format.format(Calendar.getInstance().getTime()) + ".");
		    
	        // The implicit exit flag indicates that the implicit exit feature is enabled.
	        // When the flag is true, the implicit exit feature is enabled, and the JavaFX runtime exits when the last visible stage is closed.
	        // When the flag is false, the JavaFX runtime does not exit when a stage is closed and the application must call Platform.exit() explicitly to release all resources held by the JavaFX runtime.
	        Platform.setImplicitExit(false);
	        
	        // Loads The save Application Preferences as an Object.
	        applicationPreferences = Preferences.userNodeForPackage(StartProgram.class);
	        		
			// A missing key counts as version 12, so a first run keeps the defaults below; a
			// stored version below 12 wipes every key in this node.
			int version = applicationPreferences.getInt(VERSION, RAW_VERSION);
			
			if (version < RAW_VERSION) {
				applicationPreferences.clear();
				version = RAW_VERSION;
				applicationPreferences.putInt(VERSION, version);
			} 
				
			// After a wipe these reads fall back to x=0, y=0 and the primary screen's visual
			// bounds.
			double x = applicationPreferences.getDouble(X, 0);
			double y =applicationPreferences.getDouble(Y, 0);
			double width = applicationPreferences.getDouble(WIDTH, Screen.getPrimary().getVisualBounds().getWidth());
			double height = applicationPreferences.getDouble(HEIGHT, Screen.getPrimary().getVisualBounds().getHeight());
		
			// Generates the save Application Preferences as an Object.
			applicationSettings = new ApplicationSettings(version, x, y, width, height);
		
		}  
		catch (Exception e) {
        	
        	e.printStackTrace();
        	
            // Logs unexpected exception.
            logger.log(Level.FATAL, "Session End  (StartProgram.init) " + format.format(Calendar.getInstance().getTime()) + "." +
            		String.valueOf(e.getClass()) + ": " + e.getMessage() + ": " + e.getCause(), e);
            
        }
    }

	// ########
	// END
    // ########
	
	
	// ########
	// ########   START.
	// ########
	

	@Override
	public void start(Stage primaryStage) {

		try {
		
			logger.log(Level.INFO, "primaryStage Start " + format.format(Calendar.getInstance().getTime()) + ".");
			
			StartProgram.primaryStage = primaryStage;
	
	    	// Initialize Secondary Stage.
			secondaryStage = new Stage();
			
	    	// Initialize Massages Stage.
			messagesStage = new Stage();
	    	
	    	// Initializes The Helper For Reading (Files,images etc..) And Associating The FXML ID's="gui controllers".
	    	fxmlHelper = new FxmlHelper(this, applicationSettings, logger);
			
	    	fxmlHelper.execute(() -> {
	    		
	    		if (DEBUG_MODE) {
	    			while(true) {
	    				try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    			}
	    		}
	    		
	    	});
	    	    	
	    	// Initialize MessageController.
	    	MessageController messageController = new MessageController(fxmlHelper, messagesStage);
	
	    	// Initialize HomeController.
			HomeController homeController = new HomeController(fxmlHelper, messageController, new EditController(fxmlHelper, secondaryStage), 
					new SettingsController(fxmlHelper, secondaryStage), false);
	
			// Creates The Primary Scene.
			myPrimaryScene = new Scene(homeController);
			
			// Creates The Secondary Scene.
			mySecondaryScene = new Scene(new StackPane());
			
			messagesScene = new Scene(messageController);
			
    		// Sets Secondary Scene Fill to transparent.
    		mySecondaryScene.setFill(null);
    		
    		// Sets Messages Scene Fill to transparent.
    		messagesScene.setFill(null);
			
    		// Gets The Screen List.
	    	ObservableList<Screen> screens = Screen.getScreens();
	    	

	    	// On leaving full screen, the window is resized to fill the work area of the first
	    	// screen it overlaps. The window is expected to overlap at least one screen here,
	    	// since get(0) needs a non-empty list.
	    	primaryStage.fullScreenProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
	    	
	    		if (!newValue) {

	            	// Gets The Current Screen Size
	            	Screen currentScreen = Screen.getScreensForRectangle(
	            			primaryStage.getX(), 
	            			primaryStage.getY(), 
	            			primaryStage.getWidth(), 
	            			primaryStage.getHeight()).get(0);

	            	Rectangle2D currentScreenBounds = currentScreen.getVisualBounds();

	            	primaryStage.setX(currentScreenBounds.getMinX());
	            	primaryStage.setY(currentScreenBounds.getMinY());
	            	primaryStage.setWidth(currentScreenBounds.getWidth());
	            	primaryStage.setHeight(currentScreenBounds.getHeight());
	  
	    		}

	        });
	    	
	    			    	
	    	// Restore Application Screen Size ("Check for when the Application Size restores to off screen.").
	    	boolean offScreen = true;
	    	
	    	// There is no break, but every match applies the same saved values. The flag clears if
	    	// any screen's work area intersects the stored bounds.
	    	for (Screen screen: screens) {
	
				Rectangle2D screenBounds = screen.getVisualBounds();
				
				if (screenBounds.intersects(applicationSettings.getScreenBounds())) {
					
		        	primaryStage.setX(applicationSettings.getX());
		        	primaryStage.setY(applicationSettings.getY());
		        	primaryStage.setWidth(applicationSettings.getWidth());
		        	primaryStage.setHeight(applicationSettings.getHeight());
			    	
		        	offScreen = false;
				}
			}

	    	// Sets The Application Size To a Predetermined One.
	    	if (offScreen) {
	        	// Used when no screen overlaps the saved window, such as after a monitor was
	        	// removed, so the window cannot reopen out of sight.
	        	primaryStage.setX(SCREEN_BOUNDS.getMinX());
	        	primaryStage.setY(SCREEN_BOUNDS.getMinY());
	        	primaryStage.setWidth(SCREEN_BOUNDS.getWidth());
	        	primaryStage.setHeight(SCREEN_BOUNDS.getHeight());
	    	}
	    	
	    	// Initialises closeAlert.
	    	modalCloseWindow = new CloseWindowEvent(fxmlHelper, WindowEnum.MODAL);
	    	
	    	// Initialises closeAlert.
	    	messageCloseWindow = new CloseWindowEvent(fxmlHelper, WindowEnum.MESSAGE);
	    	
			// Initializes Secondary Stage, Adds The Modal Scene, and Implements closeWindow.
			secondaryStage.setResizable(false);
			secondaryStage.setScene(mySecondaryScene);
			secondaryStage.setAlwaysOnTop(true);
			secondaryStage.setFullScreen(false);
			// initStyle and initModality must be called before the stage is first shown, or JavaFX
			// throws IllegalStateException. With the null scene fill, TRANSPARENT leaves only the
			// content visible.
			secondaryStage.initStyle(StageStyle.TRANSPARENT);
			secondaryStage.initModality(Modality.APPLICATION_MODAL);
			// NO_MATCH means no key combination leaves full screen on this stage.
			secondaryStage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
			secondaryStage.setOnCloseRequest(modalCloseWindow);
			secondaryStage.getIcons().add(APPLICATION_IMAGE);
			
			messagesStage.setResizable(false);
			messagesStage.setScene(messagesScene);
			messagesStage.setAlwaysOnTop(true);
			messagesStage.setFullScreen(false);
			messagesStage.initStyle(StageStyle.TRANSPARENT);
			messagesStage.initModality(Modality.APPLICATION_MODAL);
			messagesStage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
			messagesStage.setOnCloseRequest(messageCloseWindow);
			messagesStage.getIcons().add(APPLICATION_IMAGE);
		    
			// Initializes Primary Stage Settings, Adds The Primary Scene, Implements closeWindow and Exit Key Combination Property, Shows It On The Screen.
			primaryStage.setOnCloseRequest(messageCloseWindow);
			primaryStage.setScene(myPrimaryScene);
			primaryStage.setFullScreen(false);
			// Must come before show() below, for the same reason as the modal stage.
			primaryStage.initStyle(StageStyle.DECORATED);
			// Esc is the only key combination that leaves full screen on the main window.
			primaryStage.setFullScreenExitKeyCombination(KeyCombination.keyCombination("Esc"));
			primaryStage.setTitle(VERSION_TITLE);
			primaryStage.getIcons().add(APPLICATION_IMAGE);
			primaryStage.show();
			
			//  onCloseRequest EventHandler (On Application Close Save Windows Location).
			primaryStage.setOnCloseRequest(new CloseApplicationEvent(this, fxmlHelper));
			
		} 
		catch (Exception e) {
        	
			logger.log(Level.FATAL, "Session End  (StartProgram.start) " + format.format(Calendar.getInstance().getTime()) + "." +
            		String.valueOf(e.getClass()) + ": " + e.getMessage() + ": " + e.getCause(), e);
            
            // Any failure in start() still saves the window bounds and ends the process through
            // stop().
            stop();
            
        }
	}
	
	// ########
	// END
    // ########
	

	// ########
	// ########   STOP
	// ########
	
	
	@Override
	public void stop() {

		try {
			
	        // The current window bounds are copied into the settings first, so the save below
	        // stores where the window is now.
	        applicationSettings.setScreenBounds(primaryStage.getX(), primaryStage.getY(), primaryStage.getWidth(), primaryStage.getHeight());
	        
	        saveApplicationSettings();

	        fxmlHelper.closeExecutor();
	        	
	        logger.log(Level.WARN, "Session End  (StartProgram.stop) " + format.format(Calendar.getInstance().getTime()) + ".");
		    
		    // Suggests a call to the garbage collector, which may happen immediately or at some unspecified time in the future.
	        System.gc();
		
		    // Shuts down the JavaFX runtime.
	        Platform.exit();
	        
	        // Ends the JVM right away, so no executor or other thread can keep the process alive.
	        // The exit code is 0 on both paths.
	        System.exit(0);			

		}
		catch (Exception e) {
        	
        	e.printStackTrace();
        	
            logger.log(Level.FATAL, "Session End  (StartProgram.stop) " + format.format(Calendar.getInstance().getTime()) + "." +
            		String.valueOf(e.getClass()) + ": " + e.getMessage() + ": " + e.getCause(), e);
            
			System.exit(0);

        }
	}
	
	// ########
	// END
	// ########
	

	// ########
	// ########   CUSTOM METHODS
	// ########
	
	
	/**
	 * Custom Method, Opens The Messages Window.
	 */
	public static void showMessagesStage(double minusWidth, double minusHeight) {
		
		// Runs on the FX thread, so it may be called from any thread.
		Platform.runLater(() -> {
			
			try {
				
				// minusWidth and minusHeight are the fractions of the screen to leave empty. With
				// a width of 1920 and 0.2, widthFactor is 384, so x = minX + 192 and width = 1536,
				// which centres the window. Fractions between 0 and 1 keep the size positive.
				double widthFactor = (SCREEN_BOUNDS.getWidth() * minusWidth);
				double heightFactor = (SCREEN_BOUNDS.getHeight() * minusHeight);
				
				messagesStage.setX(SCREEN_BOUNDS.getMinX() + (widthFactor / 2));
				messagesStage.setY(SCREEN_BOUNDS.getMinY() + (heightFactor / 2));
				messagesStage.setWidth(SCREEN_BOUNDS.getWidth() - widthFactor);
				messagesStage.setHeight(SCREEN_BOUNDS.getHeight() - heightFactor);

				messagesStage.show();
				
			}
			catch(Exception ex) {
				ex.printStackTrace();
				System.out.println();
				// Clears the progress indicator so the UI does not stay busy after the window
				// fails to open.
				fxmlHelper.showProgressIndicator(false);
				fxmlHelper.logError(Level.WARN, String.valueOf(ex.getClass()) + ": " + ex.getMessage() + ": " + ex.getCause() + ": ", ex);
			}
			
		});
		
	}

	public static void hideMessagesStage() {
	
		// Queued on the FX thread, so this is safe to call from background tasks.
		Platform.runLater(() -> messagesStage.hide());
	}

	
	public static void showModalStage(Parent parent, double minusWidth, double minusHeight) {
			
			Platform.runLater(() -> {
				
				// Same centring rule as showMessagesStage: half of the removed width and height
				// goes on each side.
				double widthFactor = (SCREEN_BOUNDS.getWidth() * minusWidth);
				double heightFactor = (SCREEN_BOUNDS.getHeight() * minusHeight);
				
				secondaryStage.setX(SCREEN_BOUNDS.getMinX() + (widthFactor / 2));
				secondaryStage.setY(SCREEN_BOUNDS.getMinY() + (heightFactor / 2));
				secondaryStage.setWidth(SCREEN_BOUNDS.getWidth() - widthFactor);
				secondaryStage.setHeight(SCREEN_BOUNDS.getHeight() - heightFactor);
				
				// The one modal scene is reused by swapping its root. A node can be the root of
				// only one scene at a time.
				mySecondaryScene.setRoot(parent);
				
				secondaryStage.show();
			
			});
	}

	
	public static void hideModalStage() {
			
			Platform.runLater(() -> {
				
				
				secondaryStage.hide();
				
				
			});
			
		}

	
	/**
	 * 
	 * @return SCREEN_BOUNDS 
	 */
	public static Rectangle2D getScreenBounds() {
		return SCREEN_BOUNDS;
	}

	
	/**
	 * 
	 * @return Modal Secondary Stage.
	 */
	public static Stage getSecondaryStage() {
		return secondaryStage;
	}

	
	/**
	 * Saves The Applications Settings To The User Preferences.
	 */
	public void saveApplicationSettings() {
		
        // Keys and defaults must match those read in init(), or the next launch falls back to the
        // defaults.
        applicationPreferences.putInt(VERSION, applicationSettings.getVersion());
        applicationPreferences.putDouble(X, applicationSettings.getX());
        applicationPreferences.putDouble(Y, applicationSettings.getY());
        applicationPreferences.putDouble(WIDTH, applicationSettings.getWidth());
        applicationPreferences.putDouble(HEIGHT, applicationSettings.getHeight());

	}
	

	public static Stage getMessageStage() {
		return messagesStage;
	}

	/**
	 * Only valid after start() has created both scenes; before that both fields are null.
	 */
	public static void setControllers(MessageController messageController, HomeController homeController) {
		myPrimaryScene.setRoot(homeController);
		messagesScene.setRoot(messageController);
	}

}
