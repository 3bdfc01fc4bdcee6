/*
 * Adds confirming a message with a MessageCallerType option to closing.
 */
package interfaces;

import main.MessageCallerType;

public interface CallerMessageConfirm extends CallerMessageClose {
	public void confirmMessage(MessageCallerType option);
}
