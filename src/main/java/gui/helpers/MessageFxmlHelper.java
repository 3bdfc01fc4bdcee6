/*
 * Helper for the message pane: it sizes a TextFlow from a surrounding ScrollPane and centres one
 * to four Text nodes vertically inside that TextFlow by binding their translateY to one shared
 * computed offset. The listener hooks are empty, so only the binding methods and bindNewText do
 * any work. setController must run before the controller field holds anything. It also keeps the
 * MessageCallerType chosen for the message being shown.
 */
package gui.helpers;

import gui.MessageController;

import interfaces.ProgramConstants;

import javafx.beans.binding.DoubleBinding;
import javafx.scene.control.ScrollPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import main.MessageCallerType;

/**
 * This class constitutes the extension of the {@link FxmlHelpersAbstractClass.java} for the {@link MessageController.java}.
 * Class has all the listener methods for the items of the {@link MessagePane.fxml} screen.
 */
public class MessageFxmlHelper extends FxmlHelpersAbstractClass implements ProgramConstants {
	/**
	 * Taken from the FxmlHelper in setController and null until that runs.
	 */
	private MessageController messageController;
	/**
	 * Set by callers through setMessageCallerType and handed back unchanged by its getter; nothing
	 * in this class reads it.
	 */
	private MessageCallerType messageCallerType;
	/**
	 * Holds the offset binding made by the latest bindNewText call, or null when that call had
	 * zero or more than four texts.
	 */
	private DoubleBinding textFlowTranslate;
	
	/**
	 * Sole constructor for this class.<br>
	 * @param fxmlHelper the class connecting everything together.
	 */
	public MessageFxmlHelper(FxmlHelper fxmlHelper) {
		super(fxmlHelper);
	}
	
	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#setController()
	 */
	@Override
	public void setController() {
		this.messageController = getFxmlHelper().getMessageController();
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#resetFxmlHelper()
	 */
	@Override
	protected void resetFxmlHelper() {
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#createListeners()
	 */
	@Override
	public void createListeners() {
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#addListeners(java.lang.Object[])
	 */
	@Override
	public void addListeners(Object...nodes) {

	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#removeListeners(java.lang.Object[])
	 */
	@Override
	public void removeListeners(Object... nodes) {

	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#bindProperties(java.lang.Object[])
	 */
	@Override
	public void bindProperties(Object... properties) {
		((TextFlow) properties[5]).prefWidthProperty().bind(((ScrollPane) properties[6]).widthProperty().subtract(40));
		((TextFlow) properties[5]).prefHeightProperty().bind(((ScrollPane) properties[6]).heightProperty().subtract(20));
		((TextFlow) properties[5]).translateXProperty().bind(((((ScrollPane) properties[6]).widthProperty()
				.subtract(((ScrollPane) properties[6]).widthProperty())).add(20)));
	}

	/* (non-Javadoc)
	 * @see gui.helpers.FxmlHelpersAbstractClass#unbindProperties(java.lang.Object[])
	 */
	@Override
	public void unbindProperties(Object... properties) {
		((Text) properties[2]).translateYProperty().unbind();
		((TextFlow) properties[5]).prefWidthProperty().unbind();
		((TextFlow) properties[5]).prefHeightProperty().unbind();
	}

	/**
	 * @return the messageCallerType
	 */
	public MessageCallerType getMessageCallerType() {
		return messageCallerType;
	}

	/**
	 * @param messageCallerType the messageCallerType to set
	 */
	public void setMessageCallerType(MessageCallerType messageCallerType) {
		this.messageCallerType = messageCallerType;
	}
	
	/**
	 * Every given Text is bound to the same DoubleBinding, so all of them move by one offset. The
	 * binding registers only the TextFlow's height, so it recomputes when that height changes but
	 * not when a text's own bounds change. A Text whose translateY is already bound is rebound to
	 * the new offset.
	 */
	public void bindNewText(final TextFlow textFlow, final Text...texts) {
		// Cleared first so a call that binds nothing leaves no earlier binding in the field.
		textFlowTranslate = null;
		
		switch (texts.length) {
			case 1: textFlowTranslate = new DoubleBinding() {{super.bind(textFlow.heightProperty());}
				@Override
				protected double computeValue() {
					// When the text is taller than the flow, the offset is pinned at 10 instead of
					// going negative.
					if(texts[0].getLayoutBounds().getHeight() > textFlow.getHeight()) {
						return 10;
					}
					
					// Half the leftover height centres a single text: a flow of 100 and a text of
					// 40 give (100 - 40) / 2 = 30, and unlike cases 2 to 4 no 10 is added.
					return(textFlow.getHeight() - texts[0].getLayoutBounds().getHeight()) / 2;
				}
			};
			texts[0].translateYProperty().bind(textFlowTranslate);
			break;
			// Same scheme as case 1, but it sums both text heights and adds 10 after halving.
			case 2: textFlowTranslate = new DoubleBinding() {{super.bind(textFlow.heightProperty());}
				@Override
				protected double computeValue() {
					if(texts[0].getLayoutBounds().getHeight() +
						texts[1].getLayoutBounds().getHeight() > textFlow.getHeight()) {
						return 10;
					}
					
					// Example: a flow of 120 with texts 30 and 20 high gives (120 - 50) / 2 + 10 =
					// 45.
					return((textFlow.getHeight() - 
							texts[0].getLayoutBounds().getHeight() - 
							texts[1].getLayoutBounds().getHeight()) / 2) + 10;
				}
			};
			texts[0].translateYProperty().bind(textFlowTranslate);
			texts[1].translateYProperty().bind(textFlowTranslate);
			break;
			// Three-text version: all heights are summed the same way, and the overflow fallback
			// stays 10.
			case 3: textFlowTranslate = new DoubleBinding() {{super.bind(textFlow.heightProperty());}
				@Override
				protected double computeValue() {
					if(texts[0].getLayoutBounds().getHeight() +
						texts[1].getLayoutBounds().getHeight() +
						texts[2].getLayoutBounds().getHeight() > textFlow.getHeight()) {
						return 10;
					}
					
					return((textFlow.getHeight() - 
							texts[0].getLayoutBounds().getHeight() - 
							texts[1].getLayoutBounds().getHeight() -
							texts[2].getLayoutBounds().getHeight()) / 2) + 10;
				}
			};
			texts[0].translateYProperty().bind(textFlowTranslate);
			texts[1].translateYProperty().bind(textFlowTranslate);
			texts[2].translateYProperty().bind(textFlowTranslate);
			break;
			// Four-text version with the same sum, halving and added 10.
			case 4: textFlowTranslate = new DoubleBinding() {{super.bind(textFlow.heightProperty());}
				@Override
				protected double computeValue() {
					if(texts[0].getLayoutBounds().getHeight() +
						texts[1].getLayoutBounds().getHeight() +
						texts[2].getLayoutBounds().getHeight() +
						texts[3].getLayoutBounds().getHeight() > textFlow.getHeight()) {
						return 10;
					}
					
					return((textFlow.getHeight() - 
							texts[0].getLayoutBounds().getHeight() - 
							texts[1].getLayoutBounds().getHeight() -
							texts[2].getLayoutBounds().getHeight() -
							texts[3].getLayoutBounds().getHeight()) / 2) + 10;
				}
			};
			texts[0].translateYProperty().bind(textFlowTranslate);
			texts[1].translateYProperty().bind(textFlowTranslate);
			texts[2].translateYProperty().bind(textFlowTranslate);
			texts[3].translateYProperty().bind(textFlowTranslate);
			break;
			// Any other count, including an empty array, leaves every text untouched.
			default: break;
		}
	}
}
