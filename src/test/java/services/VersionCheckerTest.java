/*
 * Gives VersionChecker the properties text that a server reply would hold, and checks how it reads
 * the close list, the last version and the texts.
 */
package services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class VersionCheckerTest {

	private static VersionChecker reply(String text) throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader(text));
		return new VersionChecker(properties);
	}

	@Test
	void closeVersionsListTheVersionsThatMustUpdate() throws Exception {
		VersionChecker checker = reply("close=TRUE\ncloseVersions=10, 12 ,112\nlastVersion= 13 ");
		// The list is split on commas and matched by whole number, with spaces ignored: 12
		// matches, while 11 and 1 don't, though 10 and 112 contain a 1.
		assertEquals(12, checker.getCloseVersion(12));
		assertEquals(-1, checker.getCloseVersion(11));
		assertEquals(-1, checker.getCloseVersion(1));
		// Properties keeps the trailing space of " 13 ", so 13 comes back only because the value
		// is trimmed.
		assertEquals(13, checker.getLastVersion());
		// The upper-case TRUE still counts as true.
		assertTrue(checker.isClose());
	}

	@Test
	void missingTextsReadEmptyAndABadLastVersionThrows() throws Exception {
		VersionChecker empty = reply("");
		assertFalse(empty.isClose());
		// A missing key reads as empty text and close reads as false, but the last version then
		// fails to parse.
		assertEquals(-1, empty.getCloseVersion(12));
		assertEquals(List.of("", "", "", "", "", ""), List.of(empty.getEmail(), empty.getEmailText(), empty.getUrl(), empty.getUrlText(),
				empty.getTextBefore(), empty.getTextAfter()));
		assertThrows(NumberFormatException.class, empty::getLastVersion);
		assertThrows(NumberFormatException.class, reply("lastVersion=x")::getLastVersion);
	}
}
