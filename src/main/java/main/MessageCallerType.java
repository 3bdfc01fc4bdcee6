/*
 * Carries one message to MessageController: its text or bundle key, its button style, optional
 * text pieces around it, the size values for the message stage and the caller to answer.
 * MessageController stores the instance while the message is open and reads close, caller and type
 * from it when it closes.
 */
package main;

import javafx.scene.text.Text;

/**
 * What one message shows and whom it answers: the caller gets closeMessage, or confirmMessage for
 * a CONFIRM message that is accepted.
 */
public class MessageCallerType {

	/**
	 * CLOSE shows an OK button; CONFIRM shows Yes and No.
	 */
	public enum MessageTypeEnum { CLOSE, CONFIRM };

	private final boolean close;
	/**
	 * For an accepted CONFIRM message this must implement CallerMessageConfirm; a closed message
	 * is answered only if it implements CallerMessageClose.
	 */
	private final Object caller;
	private final MessageTypeEnum messageType;
	private String message;
	/**
	 * Both values are passed unchanged to StartProgram.showMessagesStage.
	 */
	private final double minusWidth;
	private final double minusHeight;
	/**
	 * Any of the three texts may be null, and null ones are left out of the message.
	 */
	private final Text textBefore;
	private final Text link;
	private final Text textAfter;
	/**
	 * Extra data the caller can read back from this instance, such as when its confirm action
	 * runs.
	 */
	private final Object object;

	public MessageCallerType(boolean close, Object caller, MessageTypeEnum messageType, String message, double minusWidth, double minusHeight) {
		// No extra text pieces and no object.
		this(close, caller, messageType, message, minusWidth, minusHeight, null);
	}

	public MessageCallerType(boolean close, Object caller, MessageTypeEnum messageType, String message, double minusWidth, double minusHeight,
			Object object) {
		// No extra text pieces, only the object for the caller.
		this(close, caller, messageType, message, minusWidth, minusHeight, null, null, null, object);
	}

	public MessageCallerType(boolean close, Object caller, MessageTypeEnum messageType, String message, double minusWidth, double minusHeight,
			Text textBefore, Text link, Text textAfter, Object object) {
		this.close = close;
		this.caller = caller;
		this.messageType = messageType;
		this.message = message;
		this.minusWidth = minusWidth;
		this.minusHeight = minusHeight;
		this.textBefore = textBefore;
		this.link = link;
		this.textAfter = textAfter;
		this.object = object;
	}

	/**
	 * @return true when closing this message ends the program.
	 */
	public boolean isClose() {
		return close;
	}

	public Object getCaller() {
		return caller;
	}

	public MessageTypeEnum getMessageType() {
		return messageType;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The message is given as a bundle key and kept as its translated text once shown.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public double getMinusWidth() {
		return minusWidth;
	}

	public double getMinusHeight() {
		return minusHeight;
	}

	public Text getTextBefore() {
		return textBefore;
	}

	public Text getLink() {
		return link;
	}

	public Text getTextAfter() {
		return textAfter;
	}

	public Object getObject() {
		return object;
	}
}
