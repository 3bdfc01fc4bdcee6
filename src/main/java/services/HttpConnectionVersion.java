/*
 * Fetches the version server's reply. readUrl loads the server address from a local properties
 * file; getVersion sends a GET with limits on connecting and reading, requires status 200 and
 * parses the body as UTF-8 properties into a VersionChecker. Every failure to read reaches the
 * caller as an IOException, and the connection is disconnected whatever the outcome.
 */
package services;

import gui.helpers.FxmlHelper;

import interfaces.ProgramConstants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.logging.log4j.Level;

/**
 * Class <b>HttpConnectionVersion</b>: asks the version server about this
 * program version
 *
 *
 */
public class HttpConnectionVersion {
	/**
	 * The setting file with the address of the version server (key url). It is a compile-time
	 * constant, so using it does not initialise ProgramConstants.
	 */
	private static final String	VERSION_SETTINGS_FILE	= ProgramConstants.RESOURCES_FOLDER
			+ "settings/version.properties";
	/**
	 * In milliseconds, applied separately to connecting and to reading, so a stalled server fails
	 * the check instead of hanging.
	 */
	private static final int		TIMEOUT								= 5000;
	private final FxmlHelper		fxmlHelper;

	/**
	 * public contructor
	 * 
	 * @param fxmlHelper
	 */
	public HttpConnectionVersion(FxmlHelper fxmlHelper) {
		this.fxmlHelper = fxmlHelper;
	}

	/**
	 * method <b>getVersion</b>: reads the reply of the version server
	 * 
	 * @return VersionChecker built from the reply
	 * @throws IOException
	 *           when the setting file or the server can not be read, or the reply is not 200
	 */
	public VersionChecker getVersion() throws IOException {
		String url = readUrl();
		fxmlHelper.log(Level.INFO, "version check: GET " + url);
		// A malformed address throws IllegalArgumentException from URI.create, and a URI that is
		// not absolute throws one from toURL, rather than IOException.
		HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("GET");
			// getResponseCode sends the request; any code but 200 is turned into an IOException
			// that names the code and the address.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("version server replied " + code + " for " + url);
			}
			Properties properties = new Properties();
			try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				// Loading through a Reader keeps non-Latin text in the reply, which the
				// InputStream form of load would read as ISO 8859-1.
				properties.load(reader);
			}
			fxmlHelper.log(Level.INFO, "version check: reply read from " + url);
			return new VersionChecker(properties);
		} finally {
			connection.disconnect();
		}
	}

	/*
	 * reads the server address from the setting file
	 */
	private String readUrl() throws IOException {
		Properties settings = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(VERSION_SETTINGS_FILE),
				StandardCharsets.UTF_8)) {
			settings.load(reader);
		}
		// A missing key and a blank value both end as the same IOException.
		String url = settings.getProperty("url", "").trim();
		if (url.isEmpty()) {
			throw new IOException("no url in " + VERSION_SETTINGS_FILE);
		}
		return url;
	}
}
