/*
 * Edits one entry's question and response on the shared modal stage. The home view passes the
 * entry as the object argument of setStackPaneVisibility. The save button builds a new entry with
 * the same number, file name, date and related numbers, and hands old and new to
 * FxmlHelper.replaceQR on a background thread. Hiding always goes through setStackPaneVisibility
 * with the home controller, so the home view's dimming is lifted.
 */
package gui;

import gui.helpers.FxmlHelper;

import interfaces.ControllersInterface;

import java.util.HashSet;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import main.QuestionResponse;

import services.ProgramSounds;

/**
 * The edit window, shown on the modal stage: changes the question and response of one entry.
 */
public class EditController extends ModalController implements ControllersInterface {
	private FxmlHelper fxmlHelper;
	/**
	 * The entry shown. It is set each time the window opens and read when save is clicked.
	 */
	private QuestionResponse questionResponse;
	@FXML
	private Label editNumberLabel;
	@FXML
	private TextArea editQuestionTextArea;
	@FXML
	private TextArea editResponseTextArea;

	public EditController(FxmlHelper fxmlHelper, Stage stage) {
		super(stage);
		this.fxmlHelper = fxmlHelper;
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
		// Both text areas share one handler, so a key sound plays for typing in either.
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
			// The object must be a QuestionResponse; any other type fails this cast before the
			// window opens.
			questionResponse = (QuestionResponse) object;
			// The fields are filled and the home view dimmed on a later pulse of the FX thread,
			// after the stage below is shown.
			Platform.runLater(() -> {
				editNumberLabel.setText(String.valueOf(questionResponse.getNumber()));
				editQuestionTextArea.setText(questionResponse.getQuestion());
				editResponseTextArea.setText(questionResponse.getResponse());
				((ControllersInterface) node).setStackPaneVisibility(null, true, null);
			});
			StartProgram.showModalStage(this, 0.3, 0.2);
		} else {
			StartProgram.hideModalStage();
			// A null node only hides the modal stage, leaving the home view's dimming as it is.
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
		// Kept in a local variable so the background task still refers to this entry even if the
		// window is opened on another entry first.
		QuestionResponse oldQR = questionResponse;
		HashSet<Integer> relatedQA = new HashSet<>();
		// The related numbers are copied into a new set, so the new entry has its own set rather
		// than one shared with the old entry.
		oldQR.getRelatedQA().forEachRemaining(relatedQA::add);
		QuestionResponse newQR = new QuestionResponse(oldQR.getNumber(), editQuestionTextArea.getText(), editResponseTextArea.getText(),
				oldQR.getFileName(), oldQR.getDate(), relatedQA);
		// The window is hidden before the replacement runs, so the table updates with the modal
		// stage already closed.
		setStackPaneVisibility(fxmlHelper.getHomeController(), false, null);
		// replaceQR saves the file on the worker thread and updates the table back on the FX
		// thread.
		fxmlHelper.execute(() -> fxmlHelper.replaceQR(oldQR, newQR));
	}

	@FXML
	private void cancelButtonClick(ActionEvent event) {
		ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.BUTTON);
		setStackPaneVisibility(fxmlHelper.getHomeController(), false, null);
	}
}
