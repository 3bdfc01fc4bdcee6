/*
 * Wraps the properties the version server sent and reads each field on demand through getText,
 * which turns a missing key into an empty string. The text getters pass that value on unchanged,
 * while the others parse it: close as a boolean, closeVersions as a comma-separated list and
 * lastVersion as an int.
 */
package services;

import java.util.Properties;

/**
 * Class <b>VersionChecker</b>: the reply of the version server, read from its
 * properties
 *
 *
 */
public class VersionChecker {
	private final Properties	properties;

	/**
	 * public contructor
	 * 
	 * @param properties
	 *          the properties sent by the version server
	 */
	public VersionChecker(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @return true when the server says the program is closed
	 */
	public boolean isClose() {
		// parseBoolean accepts only "true" in any letter case; a missing key or any other text
		// gives false.
		return Boolean.parseBoolean(getText("close").trim());
	}

	/**
	 * method <b>getCloseVersion</b>: tells if a version must update
	 * 
	 * @param int
	 *          version
	 * @return version when it is listed in closeVersions, else -1
	 */
	public int getCloseVersion(int version) {
		// The list is comma-separated, e.g. "10,11"; entries are compared as trimmed text.
		for (String entry : getText("closeVersions").split(",")) {
			// Example: with "10, 11" and version 11, the entry " 11" trims to "11" and matches,
			// giving 11; version 12 gives -1. Matching is textual, so "011" never matches 11.
			if (entry.trim().equals(String.valueOf(version))) {
				return version;
			}
		}
		return -1;
	}

	/**
	 * @return the newest program version
	 * @throws NumberFormatException
	 *           when lastVersion is missing or not a number
	 */
	public int getLastVersion() {
		// Trimming lets "12 " parse; a missing key gives an empty string, which throws.
		return Integer.parseInt(getText("lastVersion").trim());
	}

	/**
	 * @return the contact email, "" when absent
	 */
	public String getEmail() {
		return getText("email");
	}

	/**
	 * @return the text shown for the email, "" when absent
	 */
	public String getEmailText() {
		return getText("emailText");
	}

	/**
	 * @return the web address, "" when absent
	 */
	public String getUrl() {
		return getText("url");
	}

	/**
	 * @return the text shown for the web address, "" when absent
	 */
	public String getUrlText() {
		return getText("urlText");
	}

	/**
	 * @return the text shown before the links, "" when absent
	 */
	public String getTextBefore() {
		return getText("textBefore");
	}

	/**
	 * @return the text shown after the links, "" when absent
	 */
	public String getTextAfter() {
		return getText("textAfter");
	}

	/*
	 * reads a key, a missing key gives ""
	 */
	private String getText(String key) {
		// Every getter goes through here, so no getter ever returns null.
		return properties.getProperty(key, "");
	}
}
