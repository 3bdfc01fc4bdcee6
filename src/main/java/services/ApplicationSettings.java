/*
 * Keeps the main window's position and size as four doubles beside a fixed preferences version;
 * both the constructor and later moves go through setScreenBounds.
 */
package services;

import javafx.geometry.Rectangle2D;

/**
 * Class <b>ApplicationSettings</b>: the main window's bounds and the preferences
 * version, as read from and saved to the user preferences
 *
 *
 */
public class ApplicationSettings {
	private final int version;
	private double x;
	private double y;
	private double width;
	private double height;

	public ApplicationSettings(int version, double x, double y, double width, double height) {
		this.version = version;
		setScreenBounds(x, y, width, height);
	}

	public int getVersion() {
		return version;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public Rectangle2D getScreenBounds() {
		// A new Rectangle2D is built on every call, so nothing done with the returned value alters
		// these settings.
		return new Rectangle2D(x, y, width, height);
	}

	public void setScreenBounds(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
