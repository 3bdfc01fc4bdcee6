package gui;

import gui.helpers.FxmlHelper;

import interfaces.ControllersInterface;
import interfaces.ModalInterface;

import java.util.HashSet;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import main.QuestionResponse;

import services.ProgramSounds;

/**
 * The edit window, shown on the modal stage: changes the question and response of one entry.
 */
public class EditController extends AnchorPane implements ControllersInterface, ModalInterface {
	private FxmlHelper fxmlHelper;
	private Stage stage;
	private double dragX;
	private double dragY;
	private QuestionResponse questionResponse;
	@FXML
	private Label editNumberLabel;
	@FXML
	private TextArea editQuestionTextArea;
	@FXML
	private TextArea editResponseTextArea;

	public EditController(FxmlHelper fxmlHelper, Stage stage) {
		this.fxmlHelper = fxmlHelper;
		this.stage = stage;
		fxmlHelper.loadResourceBundle(this);
	}

	@Override
	public void initialize() {
	}

	@Override
	public void setFXML_Helper(FxmlHelper fxmlHelper) {
		this.fxmlHelper = fxmlHelper;
	}

	@Override
	public void deleteController() {
		fxmlHelper = null;
		stage = null;
		questionResponse = null;
		editNumberLabel = null;
		editQuestionTextArea = null;
		editResponseTextArea = null;
	}

	@Override
	public void addListeners() {
		editQuestionTextArea.setOnKeyTyped(event -> ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.KEY_STROKE));
		editResponseTextArea.setOnKeyTyped(editQuestionTextArea.getOnKeyTyped());
	}

	@Override
	public void removeListeners() {
		editQuestionTextArea.setOnKeyTyped(null);
		editResponseTextArea.setOnKeyTyped(null);
	}

	@Override
	public void bindProperties() {
	}

	@Override
	public void unbindProperties() {
	}

	/**
	 * Shows the entry given as object, dimming the node (the home window), or hides the window and
	 * lifts the dimming of the node given.
	 */
	@Override
	public void setStackPaneVisibility(Node node, boolean show, Object object) {
		if (show) {
			questionResponse = (QuestionResponse) object;
			Platform.runLater(() -> {
				editNumberLabel.setText(String.valueOf(questionResponse.getNumber()));
				editQuestionTextArea.setText(questionResponse.getQuestion());
				editResponseTextArea.setText(questionResponse.getResponse());
				((ControllersInterface) node).setStackPaneVisibility(null, true, null);
			});
			StartProgram.showModalStage(this, 0.3, 0.2);
		} else {
			StartProgram.hideModalStage();
			if (node != null) {
				Platform.runLater(() -> ((ControllersInterface) node).setStackPaneVisibility(null, false, null));
			}
		}
	}

	@Override
	public void clearPane() {
		editQuestionTextArea.clear();
		editResponseTextArea.clear();
	}

	/**
	 * Puts the changed entry in the table and the saved entries.
	 */
	@FXML
	private void saveButtonClick(ActionEvent event) {
		ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.BUTTON);
		QuestionResponse oldQR = questionResponse;
		HashSet<Integer> relatedQA = new HashSet<>();
		oldQR.getRelatedQA().forEachRemaining(relatedQA::add);
		QuestionResponse newQR = new QuestionResponse(oldQR.getNumber(), editQuestionTextArea.getText(), editResponseTextArea.getText(),
				oldQR.getFileName(), oldQR.getDate(), relatedQA);
		setStackPaneVisibility(fxmlHelper.getHomeController(), false, null);
		fxmlHelper.execute(() -> fxmlHelper.replaceQR(oldQR, newQR));
	}

	@FXML
	private void cancelButtonClick(ActionEvent event) {
		ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.BUTTON);
		setStackPaneVisibility(fxmlHelper.getHomeController(), false, null);
	}

	@Override
	public void onMousePressed(MouseEvent e) {
		dragX = stage.getX() - e.getScreenX();
		dragY = stage.getY() - e.getScreenY();
	}

	@Override
	public void onMouseDragged(MouseEvent e) {
		stage.setX(e.getScreenX() + dragX);
		stage.setY(e.getScreenY() + dragY);
	}
}
