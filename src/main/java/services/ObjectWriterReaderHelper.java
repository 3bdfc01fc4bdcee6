package services;

import gui.helpers.FxmlHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.logging.log4j.Level;

/**
 * Class <b>ObjectWriterReaderHelper</b>: Helper Class to read or write Object
 * to file
 *
 *
 */
public class ObjectWriterReaderHelper {
	/**
	 * Only classes from main, services and interfaces (not their subpackages), from gui and all
	 * its subpackages, and from the java.base module may be read. Any other class is rejected, so
	 * new serialized types outside these must be added here.
	 */
	private static final ObjectInputFilter	READ_FILTER	= ObjectInputFilter.Config
			.createFilter("main.*;services.*;gui.**;interfaces.*;java.base/*;!*");
	private final FxmlHelper	fxmlHelper;

	/**
	 * public contructor
	 * 
	 * @param fxmlHelper
	 */
	public ObjectWriterReaderHelper(FxmlHelper fxmlHelper) {
		this.fxmlHelper = fxmlHelper;
	}

	/**
	 * save object to same folder for backup or replace actual filePath
	 * 
	 * @param Object
	 *          object
	 * @param String
	 *          filePath
	 * @param string
	 *          filetype
	 * @param boolean
	 *          backup=true/false
	 * @return true if successful to save file False on error
	 */
	public boolean saveObject(Object object, String filePath, String filetype, boolean backup) {
		try {
			File file = null;
			// With backup, an existing file is moved to a numbered name first and the object is
			// written to the original path.
			if (backup) {
				file = backupFileName(filePath, filetype);
			} else {
				file = new File(filePath + filetype);
			}
			try (FileOutputStream fileOut = new FileOutputStream(file);
					ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
				objectOut.writeObject(object);
			}
		} catch (Exception ex) {
			fxmlHelper.logError(Level.WARN, ex.getClass() + ": " + ex.getMessage() + ": " + ex.getCause() + ": ", ex);
			// Any failure is logged and reported as false; nothing is thrown to the caller.
			return false;
		}
		return true;
	}

	/*
	 * renames an existing file to the first free numbered name
	 * 
	 * @param filePath
	 * 
	 * @param filetype
	 * 
	 * @return the original file path to save to
	 */
	private File backupFileName(String filePath, String filetype) {
		File fileOld = new File(filePath + filetype);
		File fileNew = new File(filePath + filetype);
		// Finds the first free number, e.g. "data" + ".x" moves to "data1.x", or to "data2.x" if
		// that exists. With no old file, fileNew is the same path and nothing is renamed.
		if (fileOld.exists()) {
			// old file exists, find a free numbered name for it
			int index = 1;
			do {
				fileNew = new File(filePath + index + filetype);
				++index;
			} while (fileNew.exists());
		}
		// try to rename
		fileOld.renameTo(fileNew);
		// return the original path
		return fileOld;
	}

	/**
	 * save object to user selected file
	 * 
	 * @param Object
	 *          object
	 * @param File
	 *          selectedFile
	 * @return true if successful to save file False on error
	 */
	public boolean saveObject(Object object, File selectedFile) {
		try {
			// open file from user
			try (FileOutputStream fileOut = new FileOutputStream(selectedFile);
					ObjectOutputStream objectOut = new ObjectOutputStream(fileOut)) {
				// write object
				objectOut.writeObject(object);
			}
		} catch (Exception ex) {
			fxmlHelper.logError(Level.WARN, ex.getClass() + ": " + ex.getMessage() + ": " + ex.getCause() + ": ", ex);
			return false;
		}
		return true;
	}

	/**
	 * method <b>readObject</b>: read serialized binary file and rebuild object
	 * 
	 * @param File
	 *          file
	 * @return Object Object
	 */
	public Object readObject(File file) throws Exception {
		Object object = null;
		// A missing file gives null; other read errors are thrown to the caller.
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream fileIn = new FileInputStream(file);
				ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {
			// The filter has to be set before readObject, because ObjectInputStream refuses a filter
			// once reading has started.
			objectIn.setObjectInputFilter(READ_FILTER);
			object = objectIn.readObject();
		}
		return object;
	}
}
