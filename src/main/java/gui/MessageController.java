/*
 * Shows one message on the message stage and answers its caller when it closes. A
 * MessageCallerType, passed as the object of setStackPaneVisibility, carries the text pieces, the
 * button style and the caller. It is stored in MessageFxmlHelper so closeMessage can read it back.
 * The OK, Yes and No buttons and the stage's close request all end in closeMessage. Listeners and
 * bindings of the nodes are held by MessageFxmlHelper, which reads them by position from nodes().
 */
package gui;

import gui.helpers.FxmlHelper;
import gui.helpers.MessageFxmlHelper;

import interfaces.CallerMessageClose;
import interfaces.CallerMessageConfirm;
import interfaces.ControllersInterface;

import java.util.Objects;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

import main.MessageCallerType;

import services.ProgramSounds;

/**
 * The message window: shows a text with its link, and answers the caller when it closes.
 */
public class MessageController extends ModalController implements ControllersInterface {
	private FxmlHelper fxmlHelper;
	/**
	 * Null until setFXML_Helper runs; the listener and binding methods need it.
	 */
	private MessageFxmlHelper messageFxmlHelper;
	@FXML
	private StackPane messageStackPane;
	@FXML
	private Button okButton;
	@FXML
	private Text messageText;
	@FXML
	private Button yesButton;
	@FXML
	private Button noButton;
	@FXML
	private TextFlow messageTextFlow;
	@FXML
	private ScrollPane messageScrollPane;

	public MessageController(FxmlHelper fxmlHelper, Stage stage) {
		super(stage);
		this.fxmlHelper = fxmlHelper;
		fxmlHelper.loadResourceBundle(this);
	}

	@Override
	public void initialize() {
		// A hidden button leaves no gap in the button bar.
		okButton.managedProperty().bind(okButton.visibleProperty());
		yesButton.managedProperty().bind(yesButton.visibleProperty());
		noButton.managedProperty().bind(noButton.visibleProperty());
	}

	@Override
	public void setFXML_Helper(FxmlHelper fxmlHelper) {
		this.fxmlHelper = fxmlHelper;
		this.messageFxmlHelper = fxmlHelper.getMessageFxmlHelper();
	}

	@Override
	public void deleteController() {
		fxmlHelper = null;
		messageFxmlHelper = null;
		stage = null;
		messageStackPane = null;
		okButton = null;
		messageText = null;
		yesButton = null;
		noButton = null;
		messageTextFlow = null;
		messageScrollPane = null;
	}

	/**
	 * The nodes in the order whose indexes MessageFxmlHelper reads.
	 */
	private Object[] nodes() {
		return new Object[] { messageStackPane, okButton, messageText, yesButton, noButton, messageTextFlow, messageScrollPane };
	}

	@Override
	public void addListeners() {
		// A new array is built on each call, so the helper always gets the current nodes.
		messageFxmlHelper.addListeners(nodes());
	}

	@Override
	public void removeListeners() {
		messageFxmlHelper.removeListeners(nodes());
	}

	@Override
	public void bindProperties() {
		messageFxmlHelper.bindProperties(nodes());
	}

	@Override
	public void unbindProperties() {
		messageFxmlHelper.unbindProperties(nodes());
	}

	/**
	 * Shows the MessageCallerType given as object, or hides the window.
	 */
	@Override
	public void setStackPaneVisibility(Node node, boolean show, Object object) {
		if (show) {
			// The caller type is stored before the window shows, so a close request right after
			// showing still finds it.
			MessageCallerType messageCallerType = (MessageCallerType) object;
			messageFxmlHelper.setMessageCallerType(messageCallerType);
			Platform.runLater(() -> {
				messageText.setText(messageCallerType.getMessage());
				// The pieces keep the order before, message, link, after, and missing ones are
				// dropped. A plain message with no link ends as a single Text.
				Text[] texts = Stream.of(messageCallerType.getTextBefore(), messageText, messageCallerType.getLink(), messageCallerType.getTextAfter())
						.filter(Objects::nonNull).toArray(Text[]::new);
				messageTextFlow.getChildren().setAll(texts);
				// The new Text nodes are bound here because they replace the flow's children on
				// every message.
				messageFxmlHelper.bindNewText(messageTextFlow, texts);
				// A CONFIRM message shows Yes and No and hides OK; every other type shows OK
				// alone.
				boolean confirm = messageCallerType.getMessageType() == MessageCallerType.MessageTypeEnum.CONFIRM;
				okButton.setVisible(!confirm);
				yesButton.setVisible(confirm);
				noButton.setVisible(confirm);
			});
			// The stage is shown at once, while the text is set on a later FX pulse.
			StartProgram.showMessagesStage(messageCallerType.getMinusWidth(), messageCallerType.getMinusHeight());
		} else {
			StartProgram.hideMessagesStage();
			// Removes the long-text background, so the next message starts without it unless it is
			// added again.
			clearPane();
		}
	}

	@Override
	public void clearPane() {
		// Removes one occurrence of the style class; if it is absent, the list stays the same.
		Platform.runLater(() -> messageScrollPane.getStyleClass().remove("message-scroll-background"));
	}

	/**
	 * Gives the long texts (help, about, welcome) a background behind their scroll pane.
	 */
	public void addScrollPaneBackground() {
		Platform.runLater(() -> messageScrollPane.getStyleClass().add("message-scroll-background"));
	}

	@FXML
	private void okButtonClick(ActionEvent event) {
		closeMessage(false);
	}

	@FXML
	private void yesButtonClick(ActionEvent event) {
		closeMessage(true);
	}

	@FXML
	private void noButtonClick(ActionEvent event) {
		closeMessage(false);
	}

	/**
	 * Hides the message and answers its caller: confirmMessage, in the background, when a CONFIRM
	 * message is accepted, else closeMessage where the caller takes it.
	 */
	public void closeMessage(boolean confirmed) {
		ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.BUTTON);
		// Read before hiding, since hiding clears the pane.
		MessageCallerType messageCallerType = messageFxmlHelper.getMessageCallerType();
		setStackPaneVisibility(null, false, null);
		Object caller = messageCallerType.getCaller();
		if (confirmed) {
			// Only a confirmed message reaches here. The caller must implement
			// CallerMessageConfirm, and its action runs on a worker thread, off the FX thread.
			fxmlHelper.execute(() -> ((CallerMessageConfirm) caller).confirmMessage(messageCallerType));
		} else if (caller instanceof CallerMessageClose) {
			((CallerMessageClose) caller).closeMessage(messageCallerType.isClose());
		}
	}
}
