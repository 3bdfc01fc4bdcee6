/*
 * The languages the program can show, each giving its flag image, its own name for display and the
 * locale used to pick the language bundle.
 */
package enumerators;

import interfaces.ProgramConstants;

import java.util.Locale;

import javafx.scene.image.Image;

/**
 * The languages of the program, each with its flag, its own name and the locale of its bundle
 * under resources/languages.
 */
public enum Language {
	/**
	 * Greek has no ready Locale constant, so one is built from the language code "el".
	 */
	ENGLISH("English", Locale.ENGLISH), GREEK("Ελληνικά", new Locale("el"));

	private final String name;
	private final Locale locale;

	private Language(String name, Locale locale) {
		this.name = name;
		this.locale = locale;
	}

	/**
	 * Read on each call, since ProgramConstants needs the JavaFX toolkit running.
	 */
	public Image getImage() {
		return this == GREEK ? ProgramConstants.GR_LANGUAGE_FLAG_IMAGE : ProgramConstants.GB_LANGUAGE_FLAG_IMAGE;
	}

	public Locale getLocale() {
		return locale;
	}

	@Override
	public String toString() {
		// The combo box in the settings window shows the language by this name, so every language
		// appears in its own tongue.
		return name;
	}
}
