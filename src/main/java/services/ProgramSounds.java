/*
 * Plays short interface sound clips, each kept in a static AudioClip built from a constant of the
 * implemented interface. initializeSounds must run before any play call, because the clip fields
 * stay null until then. playSoundClip plays nothing while the shared soundOnProperty is false, but
 * playMuteTickClip ignores that flag.
 */
package services;

import interfaces.ProgramConstants;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.media.AudioClip;

/**
 * Class ProgramSounds which play the program's sounds
 * 
 *
 */
public class ProgramSounds implements ProgramConstants {
	/**
	 * A new SimpleBooleanProperty starts false, so playSoundClip stays silent until something sets
	 * this to true.
	 */
	private static SimpleBooleanProperty	soundOnProperty	= new SimpleBooleanProperty();
	private static AudioClip							buttonClick;
	private static AudioClip							pressedClick;
	private static AudioClip							releasedClick;
	private static AudioClip							radioClick;
	private static AudioClip							checkClick;
	private static AudioClip							tickClick;
	private static AudioClip							halo;
	private static AudioClip							keyStroke;

	/**
	 * Enum SOUNDTYPE
	 * 
	 *
	 */
	public enum SOUNDTYPE {
		HALO, BUTTON, PRESSED, RELEASED, RADIO, CHECK, TICK, KEY_STROKE
	};

	/**
	 * public static void initializeSounds()
	 */
	public static void initializeSounds() {
		/*
		 * buttonClick
		 */
		buttonClick = new AudioClip(BUTTON_CLICK);
		/*
		 * checkClick
		 */
		checkClick = new AudioClip(CHECK_CLICK);
		/*
		 * halo
		 */
		halo = new AudioClip(HALO);
		/*
		 * keyStroke
		 */
		keyStroke = new AudioClip(KEY_STROKE);
		/*
		 * pressedClick
		 */
		pressedClick = new AudioClip(PRESSED_CLICK);
		/*
		 * radioClick
		 */
		radioClick = new AudioClip(RADIO_CLICK);
		/*
		 * releasedClick
		 */
		releasedClick = new AudioClip(RELEASED_CLICK);
		/*
		 * tickClick
		 */
		tickClick = new AudioClip(TICK_CLICK);
	}

	/**
	 * public static void playSoundClip(SOUNDTYPE type)
	 * 
	 * @param SOUNDTYPE type
	 * 
	 */
	public static void playSoundClip(SOUNDTYPE type) {
		// check sound on / on/off
		if (!soundOnProperty.get()) {
			// Returning before the switch means a muted state never touches the clips.
			return;
		}
		// print sound
		switch (type) {
		case HALO:
			halo.play();
			break;
		case BUTTON:
			buttonClick.play();
			break;
		case PRESSED:
			pressedClick.play();
			break;
		case RELEASED:
			releasedClick.play();
			break;
		case RADIO:
			radioClick.play();
			break;
		case CHECK:
			checkClick.play();
			break;
		case TICK:
			tickClick.play();
			break;
		case KEY_STROKE:
			keyStroke.play();
			break;
		default:
			break;
		}
	}

	/**
	 * public static void playMuteTickClip()
	 */
	public static void playMuteTickClip() {
		// There is no soundOnProperty check here, so the tick plays even when sound is off.
		tickClick.play();
	}

	/**
	 * @return the soundOnProperty
	 */
	public static SimpleBooleanProperty soundOnProperty() {
		// The shared property itself is returned, so setting it switches sound for every caller.
		return soundOnProperty;
	}
}
