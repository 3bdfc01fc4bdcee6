/*
 * Extends PDFBox's text stripper so that every line separator and every page start sets newLine
 * back to true before the stripper goes on, which lets writeString tell where a line begins.
 */
package main;

import java.io.IOException;

import org.apache.pdfbox.text.PDFTextStripper;

/**
 * A PDFTextStripper that tells its writeString override when a new line starts.
 */
public class PDFTextStripperMine extends PDFTextStripper {
	/**
	 * True at the start of each line, until the reader clears it.
	 */
	protected boolean newLine = true;

	@Override
	protected void writeLineSeparator() throws IOException {
		newLine = true;
		super.writeLineSeparator();
	}

	@Override
	protected void writePageStart() throws IOException {
		newLine = true;
		super.writePageStart();
	}
}
