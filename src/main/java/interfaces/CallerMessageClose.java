/*
 * Callback for closing a message, taking a flag named fade.
 */
package interfaces;

public interface CallerMessageClose {
	public void closeMessage(boolean fade);
}
