/*
 * Holds the user's settings as JavaFX properties that controls can bind to through the property
 * accessors. Every field is transient and custom writeObject and readObject write five primitive
 * values and the language name in a fixed order; readObject rebuilds the properties through
 * create. firstOpen tells settings made new from settings read back: the constructor sets it,
 * while deserialisation leaves it false.
 */
package services;

import enumerators.Language;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Class <b>UserSettings</b>: the user's settings. The properties are written as
 * plain values, the language by its name, so that ObjectWriterReaderHelper's
 * read filter admits the file
 *
 *
 */
public class UserSettings implements Serializable {

	private static final long serialVersionUID = 6151938472034851234L;
	private transient SimpleIntegerProperty searchLettersProperty;
	private transient SimpleIntegerProperty searchResultsAllProperty;
	private transient SimpleIntegerProperty toolTipSizeProperty;
	private transient SimpleBooleanProperty toolTipParagrapheProperty;
	private transient SimpleBooleanProperty soundOnProperty;
	private transient SimpleObjectProperty<Language> languageProperty;
	/**
	 * True only for settings made new, not for settings read back from their file.
	 */
	private transient boolean firstOpen;

	public UserSettings(int searchLetters, int searchResultsAll, int toolTipSize, boolean toolTipParagraphe, boolean soundOn, Language language) {
		create(searchLetters, searchResultsAll, toolTipSize, toolTipParagraphe, soundOn, language);
		// Set only here, because deserialisation does not run this constructor and a transient
		// boolean then stays false.
		firstOpen = true;
	}

	private void create(int searchLetters, int searchResultsAll, int toolTipSize, boolean toolTipParagraphe, boolean soundOn, Language language) {
		searchLettersProperty = new SimpleIntegerProperty(searchLetters);
		searchResultsAllProperty = new SimpleIntegerProperty(searchResultsAll);
		toolTipSizeProperty = new SimpleIntegerProperty(toolTipSize);
		toolTipParagrapheProperty = new SimpleBooleanProperty(toolTipParagraphe);
		soundOnProperty = new SimpleBooleanProperty(soundOn);
		languageProperty = new SimpleObjectProperty<>(language);
	}

	/**
	 * The order written here must be the order readObject reads; adding a setting means changing
	 * both, and files written before such a change no longer read back.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(getSearchLetters());
		out.writeInt(getSearchResultsAll());
		out.writeInt(getToolTipSize());
		out.writeBoolean(isToolTipParagraphe());
		out.writeBoolean(soundOnProperty.get());
		// The enum is written by name, not as an object; a null language throws
		// NullPointerException here.
		out.writeUTF(languageProperty.get().name());
	}

	private void readObject(ObjectInputStream in) throws IOException {
		// Arguments are evaluated left to right, so the reads follow the write order: three ints,
		// two booleans, then the name. A name no longer in Language makes valueOf throw
		// IllegalArgumentException.
		create(in.readInt(), in.readInt(), in.readInt(), in.readBoolean(), in.readBoolean(), Language.valueOf(in.readUTF()));
	}

	public int getSearchLetters() {
		return searchLettersProperty.get();
	}

	public int getSearchResultsAll() {
		return searchResultsAllProperty.get();
	}

	public int getToolTipSize() {
		return toolTipSizeProperty.get();
	}

	public boolean isToolTipParagraphe() {
		return toolTipParagrapheProperty.get();
	}

	public boolean isFirstOpen() {
		return firstOpen;
	}

	public SimpleIntegerProperty searchLettersProperty() {
		// The same property object comes back on every call, so bindings see changes made
		// anywhere; readObject replaces all of them with new objects.
		return searchLettersProperty;
	}

	public SimpleIntegerProperty searchResultsAllProperty() {
		return searchResultsAllProperty;
	}

	public SimpleIntegerProperty toolTipSizeProperty() {
		return toolTipSizeProperty;
	}

	public SimpleBooleanProperty toolTipParagrapheProperty() {
		return toolTipParagrapheProperty;
	}

	public SimpleBooleanProperty soundOnProperty() {
		return soundOnProperty;
	}

	public SimpleObjectProperty<Language> languageProperty() {
		return languageProperty;
	}
}
