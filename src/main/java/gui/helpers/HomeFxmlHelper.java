/*
 * Runs the home screen: a filtered, sorted table of question-response entries and a side list of
 * entries the user has picked. Entries go into qrObservable, pass a FilteredList whose predicate
 * is the AND of nine predicate properties, and reach the table through a SortedList that follows
 * the table's column sort. createListeners builds the handlers and the cell, row and list
 * factories. addListeners and bindProperties then attach them to nodes given by fixed array index,
 * and removeListeners and unbindProperties undo this with the same indices. Reset and delete menu
 * items first ask for confirmation, and confirmMessage uses the last clicked menuItem to decide
 * which action to run.
 */
package gui.helpers;

import gui.HomeController;
import gui.StartProgram;

import interfaces.CallerMessageConfirm;
import interfaces.ProgramConstants;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.util.Callback;

import main.MessageCallerType;
import main.QuestionResponse;
import main.VersionnedHashMap;

import org.apache.logging.log4j.Level;

import services.DocumentMaker;
import services.ProgramSounds;
import services.RememberList;
import services.UserSettings;

/**
 * Implements CallerMessageConfirm so the reset, reset-from-backup and delete items can pass this
 * helper as the message caller; confirmMessage then carries out the chosen action, and
 * closeMessage only hides the progress indicator.
 */
public class HomeFxmlHelper extends FxmlHelpersAbstractClass implements ProgramConstants, CallerMessageConfirm
{
	/**
	 * Set in setController; the loadList item, the progress visibility listener and populateQR all
	 * call into it, so setController must have run before any of them.
	 */
	private HomeController homeController;
	/**
	 * Supplies the live-search letter threshold, the select-all result limit and the tooltip width
	 * and paragraph setting.
	 */
	private final UserSettings userSettings;
	/**
	 * Created in addListeners once the table node is known; every handler that fills the text area
	 * and every question or response tooltip goes through it, so none of them may run before
	 * addListeners.
	 */
	private DocumentMaker documentMaker;
	/**
	 * Last context-menu item clicked, written by every list-cell and table-row menu handler;
	 * confirmMessage compares its text with the localized labels to choose reset,
	 * reset-from-backup or delete.
	 */
	private MenuItem menuItem;

	/**
	 * Assigned from node 1 in addListeners; the side-list handlers read it to clear the table
	 * selection.
	 */
	private TableView<QuestionResponse> qrTableView;
	private Callback<TableView<QuestionResponse>, TableRow<QuestionResponse>> qrTableHandler;
	/**
	 * Source of every entry in the table; populateQR, addQR, removeQR, replaceQR and
	 * loadBackUpFile are the only methods that change it. The filtered list wraps it and the
	 * sorted list wraps that, so the table always sees source, then filter, then sort.
	 */
	private final ObservableList<QuestionResponse> qrObservable;
	private final FilteredList<QuestionResponse> qrFilteredData;
	private final SortedList<QuestionResponse> qrSortedData;

	private ListView<QuestionResponse> qrSelectedListView;
	/**
	 * Picked entries for the side list; every add path checks contains first, so an entry is held
	 * at most once, and qrSortedSelectedList shows them by descending number.
	 */
	private final ObservableList<QuestionResponse> qrSelectedListObservable;
	private final SortedList<QuestionResponse> qrSortedSelectedList;
	private Callback<ListView<QuestionResponse>, ListCell<QuestionResponse>> qrSelectedListViewCellFactory;

	/**
	 * Built with PropertyValueFactory, which finds the number, question, response, fileName and
	 * date values on each entry by name.
	 */
	private Callback<CellDataFeatures<QuestionResponse, Integer>, ObservableValue<Integer>> qrNumberValueFactory;
	private Callback<CellDataFeatures<QuestionResponse, String>, ObservableValue<String>> qrQuestionValueFactory;
	private Callback<CellDataFeatures<QuestionResponse, String>, ObservableValue<String>> qrResponseValueFactory;
	private Callback<CellDataFeatures<QuestionResponse, String>, ObservableValue<String>> qrFilenameValueFactory;
	private Callback<CellDataFeatures<QuestionResponse, LocalDate>, ObservableValue<LocalDate>> qrDateValueFactory;

	/**
	 * These decide how each column's value is drawn and which mouse behaviour its cells get.
	 */
	private Callback<TableColumn<QuestionResponse, Integer>, TableCell<QuestionResponse, Integer>> qrNumberCellFactory;
	private Callback<TableColumn<QuestionResponse, String>, TableCell<QuestionResponse, String>> qrQuestionCellFactory;
	private Callback<TableColumn<QuestionResponse, String>, TableCell<QuestionResponse, String>> qrResponseCellFactory;
	private Callback<TableColumn<QuestionResponse, String>, TableCell<QuestionResponse, String>> qrFilenameCellFactory;
	private Callback<TableColumn<QuestionResponse, LocalDate>, TableCell<QuestionResponse, LocalDate>> qrDateCellFactory;

	private ChangeListener<String> numberTextListener;
	private EventHandler<KeyEvent> keySoundEventHandler;
	private EventHandler<MouseEvent> buttonSoundMouseEventHandler;
	private EventHandler<ActionEvent> tickSoundEventHandler;

	/**
	 * Count of entries passing the filter, shown as text by label 10.
	 */
	private final SimpleIntegerProperty numberIntegerProperty;
	/**
	 * Bound as the disable state of button 30; starts true so the button is disabled until a
	 * filtered result in range exists.
	 */
	private final SimpleBooleanProperty selectAllBooleanProperty;
	/**
	 * Backing text for text area 14, which is bound one-way to it; DocumentMaker receives this
	 * property and writes the rendered entries into it.
	 */
	private final SimpleStringProperty textAreaStringProperty;

	/**
	 * These mirror check boxes 18, 20 and 21 and search field 25 once bindProperties runs; the
	 * search listeners read them.
	 */
	private final SimpleBooleanProperty liveSearchBooleanProperty;
	private final SimpleBooleanProperty questionsBooleanProperty;
	private final SimpleBooleanProperty responsesBooleanProperty;
	private final SimpleStringProperty textSearchStringProperty;

	private ListChangeListener<? super QuestionResponse> qrFilteredDataListener;
	private ChangeListener<? super String> highlightTextListener;
	private ChangeListener<? super String> filterSearchTextListener;
	private ChangeListener<? super LocalDate> fromDateListener;
	private ChangeListener<? super LocalDate> toDateListener;
	private ChangeListener<? super Boolean> checkBoxListener;
	/**
	 * Nine filter parts, each starting as accept-all; observablePredicate ANDs them and the
	 * FilteredList predicate is bound to that. Setting a part back to s -> true turns that filter
	 * off without touching the others.
	 */
	private final ObjectProperty<Predicate<QuestionResponse>> questionsPredicateProperty;
	private final ObjectProperty<Predicate<QuestionResponse>> responsesPredicateProperty;
	private final ObjectProperty<Predicate<QuestionResponse>> liveSearchPredicateProperty;
	private final ObjectProperty<Predicate<QuestionResponse>> fromNumberPredicateProperty;
	private final ObjectProperty<Predicate<QuestionResponse>> toNumberPredicateProperty;
	private final ObjectProperty<Predicate<QuestionResponse>> filterTextPredicateProperty;
	private final ObjectProperty<Predicate<QuestionResponse>> fromDatePredicateProperty;
	private final ObjectProperty<Predicate<QuestionResponse>> toDatePredicateProperty;
	private final ObjectProperty<Predicate<QuestionResponse>> numbersTextPredicateProperty;
	private ChangeListener<Boolean> homeProgressVisibilityListener;

	/**
	 * True while the side list has any selected entry; bound as the disable state of grid pane 34.
	 */
	private BooleanBinding disableButtonBinding;

	/**
	 * Presents the nine predicate properties as a single observable so one binding can drive the
	 * filter.
	 */
	private ObservableValue<? extends Predicate<? super QuestionResponse>> observablePredicate;

	/**
	 * Only builds the list chain and properties; no node is touched until addListeners and
	 * bindProperties receive them.
	 */
	public HomeFxmlHelper(FxmlHelper fxmlHelper, UserSettings userSettings)
	{
		super(fxmlHelper);
		qrObservable = FXCollections.observableArrayList();
		// Accepts every entry until bindProperties binds the predicate to the combined one.
		qrFilteredData = new FilteredList<>(qrObservable, p -> true);
		qrSortedData = new SortedList<>(qrFilteredData);
		qrSelectedListObservable = FXCollections.observableArrayList();
		qrSortedSelectedList = new SortedList<>(qrSelectedListObservable);
		numberIntegerProperty = new SimpleIntegerProperty(this, "numberIntegerProperty", 0);
		selectAllBooleanProperty = new SimpleBooleanProperty(this, "selectAllBooleanProperty", true);
		textAreaStringProperty = new SimpleStringProperty(this, "textAreaStringProperty", "");
		liveSearchBooleanProperty = new SimpleBooleanProperty(this, "liveSearchProperty", false);
		questionsBooleanProperty = new SimpleBooleanProperty(this, "questionBooleanProperty", true);
		responsesBooleanProperty = new SimpleBooleanProperty(this, "responseBooleanProperty", true);
		textSearchStringProperty = new SimpleStringProperty(this, "textSearchStringProperty", "");
		// Each part starts accept-all, so before any search the combined predicate keeps every
		// entry.
		questionsPredicateProperty = new SimpleObjectProperty<>(this, "questionsPredicateProperty", free -> true);
		responsesPredicateProperty = new SimpleObjectProperty<>(this, "responsesPredicateProperty", free -> true);
		liveSearchPredicateProperty = new SimpleObjectProperty<>(this, "liveSearchPredicateProperty", free -> true);
		fromNumberPredicateProperty = new SimpleObjectProperty<>(this, "fromNumberPredicateProperty", free -> true);
		toNumberPredicateProperty = new SimpleObjectProperty<>(this, "toNumberPredicateProperty", free -> true);
		filterTextPredicateProperty = new SimpleObjectProperty<>(this, "filterTextPredicateProperty", free -> true);
		fromDatePredicateProperty = new SimpleObjectProperty<>(this, "fromDatePredicateProperty", free -> true);
		toDatePredicateProperty = new SimpleObjectProperty<>(this, "toDatePredicateProperty", free -> true);
		numbersTextPredicateProperty = new SimpleObjectProperty<>(this, "numbersTextPredicateProperty", free -> true);
		// Combines all filter predicates; listeners are forwarded to every source property
		observablePredicate = new ObservableValue<Predicate<? super QuestionResponse>>()
		{
			// Binding the filter's predicate registers an InvalidationListener here; forwarding it
			// to all nine sources makes a change to any single part invalidate the combined value,
			// and the FilteredList then reads getValue again and re-filters.
			@Override
			public void addListener(InvalidationListener listener)
			{
				fromNumberPredicateProperty.addListener(listener);
				toNumberPredicateProperty.addListener(listener);
				filterTextPredicateProperty.addListener(listener);
				fromDatePredicateProperty.addListener(listener);
				toDatePredicateProperty.addListener(listener);
				questionsPredicateProperty.addListener(listener);
				responsesPredicateProperty.addListener(listener);
				liveSearchPredicateProperty.addListener(listener);
				numbersTextPredicateProperty.addListener(listener);
			}

			// Must mirror addListener exactly so that unbinding detaches the listener from all
			// nine sources.
			@Override
			public void removeListener(InvalidationListener listener)
			{
				fromNumberPredicateProperty.removeListener(listener);
				toNumberPredicateProperty.removeListener(listener);
				filterTextPredicateProperty.removeListener(listener);
				fromDatePredicateProperty.removeListener(listener);
				toDatePredicateProperty.removeListener(listener);
				questionsPredicateProperty.removeListener(listener);
				responsesPredicateProperty.removeListener(listener);
				liveSearchPredicateProperty.removeListener(listener);
				numbersTextPredicateProperty.removeListener(listener);
			}

			// Change listeners are forwarded the same way, so a listener receives the old and new
			// value of whichever part changed, not of the combined predicate.
			@Override
			public void addListener(ChangeListener<? super Predicate<? super QuestionResponse>> listener)
			{
				fromNumberPredicateProperty.addListener(listener);
				toNumberPredicateProperty.addListener(listener);
				filterTextPredicateProperty.addListener(listener);
				fromDatePredicateProperty.addListener(listener);
				toDatePredicateProperty.addListener(listener);
				questionsPredicateProperty.addListener(listener);
				responsesPredicateProperty.addListener(listener);
				liveSearchPredicateProperty.addListener(listener);
				numbersTextPredicateProperty.addListener(listener);
			}

			@Override
			public void removeListener(ChangeListener<? super Predicate<? super QuestionResponse>> listener)
			{
				fromNumberPredicateProperty.removeListener(listener);
				toNumberPredicateProperty.removeListener(listener);
				filterTextPredicateProperty.removeListener(listener);
				fromDatePredicateProperty.removeListener(listener);
				toDatePredicateProperty.removeListener(listener);
				questionsPredicateProperty.removeListener(listener);
				responsesPredicateProperty.removeListener(listener);
				liveSearchPredicateProperty.removeListener(listener);
				numbersTextPredicateProperty.removeListener(listener);
			}

			// Builds a fresh AND chain on every call from the parts' current values. Predicate.and
			// checks left to right and stops at the first false. Example: with from-number 10 and
			// to-number 20 set and every other part accept-all, an entry numbered 15 passes and
			// one numbered 21 fails at the to-number part.
			@Override
			public Predicate<? super QuestionResponse> getValue()
			{
				return filterTextPredicateProperty.get().and(fromDatePredicateProperty.get())
						.and(toDatePredicateProperty.get()).and(fromNumberPredicateProperty.get())
						.and(toNumberPredicateProperty.get()).and(questionsPredicateProperty.get())
						.and(responsesPredicateProperty.get()).and(liveSearchPredicateProperty.get())
						.and(numbersTextPredicateProperty.get());
			}
		};
		this.userSettings = userSettings;
	}

	/**
	 * Takes the home controller from the shared FxmlHelper; this must happen before any handler
	 * that calls homeController runs.
	 */
	@Override
	protected void setController()
	{
		homeController = getFxmlHelper().getHomeController();
	}

	@Override
	protected void resetFxmlHelper()
	{
	}

	/**
	 * Creates every handler and factory as fields but attaches none; addListeners installs them,
	 * and removeListeners can detach them because the fields keep the very same instances.
	 */
	@Override
	protected void createListeners()
	{
		keySoundEventHandler = event -> ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.KEY_STROKE);
		buttonSoundMouseEventHandler = event -> ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.BUTTON);
		tickSoundEventHandler = event -> ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.TICK);
		// Forwards the new visibility of nodes 4 and 5 to the controller's progress display.
		homeProgressVisibilityListener = (observable, oldValue, newValue) -> homeController
				.homeProgressVisibility(newValue);
		// Keeps a number field to digits only and at most 15 characters. Example: with the text
		// "12", typing "a" gives "12a", which fails and is set back to "12". That reset fires the
		// listener again with "12" as the new value, which passes, so the loop stops. The field is
		// reached as the bean of its text property.
		numberTextListener = (observable, oldValue, newValue) ->
		{
			ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.KEY_STROKE);
			if (!newValue.matches("\\d*") || newValue.length() > 15)
				((TextField) ((StringProperty) observable).getBean()).setText(oldValue);
		};
		// Every list cell gets its own context menu; the handlers capture the cell, so actions
		// using cell.getItem() act on whatever entry that cell shows at the moment of the click.
		qrSelectedListViewCellFactory = new Callback<ListView<QuestionResponse>, ListCell<QuestionResponse>>()
		{
			@Override
			public ListCell<QuestionResponse> call(ListView<QuestionResponse> param)
			{
				ListCell<QuestionResponse> cell = new ListCell<QuestionResponse>()
				{
					@Override
					protected void updateItem(QuestionResponse item, boolean empty)
					{
						super.updateItem(item, empty);
						// Shows only the entry's number; an empty or null cell clears text and
						// graphic so a reused cell shows nothing stale.
						if (item != null)
							setText(String.valueOf(item.getNumber()));
						else
						{
							setText(null);
							setGraphic(null);
						}
					}
				};
				ContextMenu cellMenu = new ContextMenu();
				MenuItem selectAll = new MenuItem(
						getFxmlHelper().getString("home.listview.contextMenu.selectAll"));
				selectAll.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						// Clears the table selection so the text area shows only side-list
						// entries, then selects every list entry and renders them together.
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						// execute hands the task off, and runLater puts the selection and
						// text-area work back on the JavaFX application thread.
						getFxmlHelper().execute(() -> Platform.runLater(() ->
						{
							qrTableView.getSelectionModel().clearSelection();
							qrSelectedListView.getSelectionModel().selectAll();
							documentMaker.setTextAreaText(qrSelectedListView.getSelectionModel().getSelectedItems());
							getFxmlHelper().showProgressIndicator(false);
						}));
					}
				});
				MenuItem addRelatedItem = new MenuItem(
						getFxmlHelper().getString("home.listview.contextMenu.addRelatedItem"));
				addRelatedItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						getFxmlHelper().execute(() -> Platform.runLater(() ->
						{
							// Walks the related numbers of the entry this cell shows; a number
							// getQR cannot resolve returns null and is skipped.
							Iterator<Integer> iterator = cell.getItem().getRelatedQA();
							while (iterator.hasNext())
							{
								Integer relatedQR = iterator.next();
								QuestionResponse rQR = getFxmlHelper().getQR(relatedQR);
								// Related entries are looked up by number and added only if
								// held and absent, so an entry is never listed twice.
								if (rQR != null && !qrSelectedListObservable.contains(rQR))
									qrSelectedListObservable.add(rQR);
							}
							getFxmlHelper().showProgressIndicator(false);
						}));
					}
				});
				// Both single-entry actions are disabled while the side list has no selected
				// entry.
				addRelatedItem.disableProperty()
						.bind(qrSelectedListView.getSelectionModel().selectedItemProperty().isNull());
				MenuItem removeItem = new MenuItem(
						getFxmlHelper().getString("home.listview.contextMenu.removeItem"));
				removeItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						getFxmlHelper().execute(() -> Platform.runLater(() ->
						{
							// After the removal nothing is selected, so the text area is cleared
							// as well.
							qrSelectedListObservable.remove(cell.getItem());
							qrSelectedListView.getSelectionModel().clearSelection();
							documentMaker.setTextAreaText(null);
							getFxmlHelper().showProgressIndicator(false);
						}));
					}
				});
				removeItem.disableProperty()
						.bind(qrSelectedListView.getSelectionModel().selectedItemProperty().isNull());
				MenuItem removeAll = new MenuItem(
						getFxmlHelper().getString("home.listview.contextMenu.removeAll"));
				removeAll.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						getFxmlHelper().execute(() -> Platform.runLater(() ->
						{
							// Empties the whole side list; the selection and the text area are
							// cleared to match.
							qrSelectedListObservable.clear();
							qrSelectedListView.getSelectionModel().clearSelection();
							documentMaker.setTextAreaText(null);
							getFxmlHelper().showProgressIndicator(false);
						}));
					}
				});
				MenuItem saveList = new MenuItem(
						getFxmlHelper().getString("home.listview.contextMenu.saveList"));
				saveList.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						// The file chooser is shown on the JavaFX thread inside this handler, and
						// only the save is handed to execute. The progress indicator is hidden
						// again even when the dialog is cancelled and selectedFile is null.
						FileChooser fileChooser = new FileChooser();
						fileChooser.setTitle(getFxmlHelper().getString("home.filechooser.save"));
						fileChooser.setInitialFileName("backupListFile");
						fileChooser.setInitialDirectory(new File(SAVE_FILES_FOLDER));
						fileChooser.getExtensionFilters()
								.addAll(new FileChooser.ExtensionFilter("A&M List Files", "*.aml"));
						File selectedFile = fileChooser.showSaveDialog(StartProgram.getSecondaryStage());
						getFxmlHelper().execute(() ->
						{
							// Saves the list view's items, which are the sorted view, wrapped in a
							// RememberList.
							if (selectedFile != null)
								getFxmlHelper().saveObject(new RememberList(qrSelectedListView.getItems()),
										selectedFile);
							getFxmlHelper().showProgressIndicator(false);
						});
					}
				});
				MenuItem loadList = new MenuItem(
						getFxmlHelper().getString("home.listview.contextMenu.loadList"));
				loadList.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						// The load itself is handed to the controller, while menuItem is still
						// recorded as for the other items.
						menuItem = (MenuItem) event.getSource();
						homeController.loadListContextMenuClick(event);
					}
				});
				cellMenu.getItems().addAll(addRelatedItem, removeItem, removeAll, selectAll,
						saveList, loadList);
				cell.setContextMenu(cellMenu);
				// The filter runs before the ListView's own mouse handling and consumes the press
				// at the end, so selection follows only the rules below. A press on an empty cell
				// clears the selection.
				cell.addEventFilter(MouseEvent.MOUSE_PRESSED, event ->
				{
					ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.RADIO);
					if (!cell.isEmpty())
					{
						qrTableView.getSelectionModel().clearSelection();
						QuestionResponse qr = cell.getItem();
						if (event.getButton() == MouseButton.PRIMARY)
						{
							// Ctrl with the primary button toggles this entry within a multiple
							// selection.
							if (event.isControlDown())
							{
								if (qrSelectedListView.getSelectionModel().getSelectedItems().contains(qr))
									qrSelectedListView.getSelectionModel().clearSelection(cell.getIndex());
								else
									qrSelectedListView.getSelectionModel().select(qr);
							} else
							{
								// A plain primary click on the only selected entry deselects it;
								// any other plain primary click makes this entry the only
								// selection.
								if (qrSelectedListView.getSelectionModel().getSelectedItems().size() == 1
										&& qrSelectedListView.getSelectionModel().getSelectedItems().contains(qr))
									qrSelectedListView.getSelectionModel().clearSelection();
								else
								{
									qrSelectedListView.getSelectionModel().clearSelection();
									qrSelectedListView.getSelectionModel().select(qr);
								}
							}
						} else if (event.getButton() == MouseButton.SECONDARY)
						{
							// Ctrl with the secondary button on an entry already selected narrows
							// the selection to it alone; on an unselected entry it adds it to the
							// selection.
							if (event.isControlDown())
							{
								if (qrSelectedListView.getSelectionModel().getSelectedItems().contains(qr))
									qrSelectedListView.getSelectionModel().clearSelection();
								qrSelectedListView.getSelectionModel().select(qr);
							} else
							{
								// A plain secondary click selects this item alone, so the menu
								// it opens acts on it.
								qrSelectedListView.getSelectionModel().clearSelection();
								qrSelectedListView.getSelectionModel().select(qr);
							}
						}
					} else
						qrSelectedListView.getSelectionModel().clearSelection();
					// Whatever the click did, the text area is redrawn from the current side-list
					// selection, which may be empty.
					documentMaker.setTextAreaText(qrSelectedListView.getSelectionModel().getSelectedItems());
					event.consume();
				});
				return cell;
			}
		};
		// Re-evaluates the text search when check box 18, 20 or 21 changes. The text predicate
		// reads the questions and responses flags only while filtering, so the predicate is set
		// again to make the FilteredList re-filter. Cases: empty text clears the text filter. Live
		// search on, text too short: clear. Live search on, long enough: search again. Live search
		// just switched off, found by the box label: clear. Questions or responses toggled with
		// live search off: search again, but only while the filter hides some entries.
		checkBoxListener = (observable, oldValue, newValue) ->
		{
			String text = textSearchStringProperty.get();
			if (text.isEmpty())
				filterTextPredicateProperty.set(s -> true);
			else if (liveSearchBooleanProperty.get())
			{
				if (text.trim().length() < userSettings.getSearchLetters())
					filterTextPredicateProperty.set(s -> true);
				else
					setPredicate(text);
			} else if (((CheckBox) ((BooleanProperty) observable).getBean()).getText()
					.equals(getFxmlHelper().getString("home.checkBox.liveSearch")))
				filterTextPredicateProperty.set(s -> true);
			else if (qrFilteredData.size() != qrObservable.size())
				setPredicate(text);
		};
		// With live search on and at least the configured number of non-blank letters, each edit
		// searches at once. In every other case, including live search off, both the text and the
		// "=" number filters are cleared, so typing alone never leaves an old search applied.
		filterSearchTextListener = (observable, oldValue, newValue) ->
		{
			ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.KEY_STROKE);
			if (liveSearchBooleanProperty.get() && newValue != null
					&& newValue.trim().length() >= userSettings.getSearchLetters())
				setPredicate(newValue);
			else
			{
				filterTextPredicateProperty.set(s -> true);
				numbersTextPredicateProperty.set(s -> true);
			}
		};
		// Only plays the key sound; the highlight text has no effect on filtering.
		highlightTextListener = (observable, oldValue, newValue) ->
		{
			ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.KEY_STROKE);
		};
		// Keeps entries dated on or after the chosen day, since newValue is before date plus one
		// day exactly when newValue is not after date. Example: picking the same day as an entry's
		// date keeps it, because that day is before the following day. Clearing the picker gives
		// null and turns this filter off.
		fromDateListener = (observable, oldValue, newValue) ->
		{
			if (newValue == null)
				fromDatePredicateProperty.set(s -> true);
			else
				fromDatePredicateProperty.set(s -> newValue.isBefore(s.getDate().plusDays(1)));
		};
		// Keeps entries dated on or before the chosen day: date is before the chosen day plus one.
		// A null value turns this filter off.
		toDateListener = (observable, oldValue, newValue) ->
		{
			if (newValue == null)
				toDatePredicateProperty.set(s -> true);
			else
				toDatePredicateProperty.set(s -> s.getDate().isBefore(newValue.plusDays(1)));
		};
		// Runs on every change of the filtered result. It clears the table selection and the text
		// area, and recomputes select-all. Example with a result limit of 500: 0 results or 501
		// disable button 30, while 1 to 500 enable it.
		qrFilteredDataListener = observable ->
		{
			qrTableView.getSelectionModel().clearSelection();
			textAreaStringProperty.setValue("");
			selectAllBooleanProperty
					.set(qrFilteredData.isEmpty() || qrFilteredData.size() > userSettings.getSearchResultsAll());
			// The count is set later on the JavaFX thread from the list that raised the change,
			// which is the filtered list.
			Platform.runLater(() -> numberIntegerProperty.set(observable.getList().size()));
		};
		// Captured so that the menu handlers below can pass this helper as message caller; inside
		// their anonymous classes, this refers to the handler.
		HomeFxmlHelper homeFxmlhelper = this;
		qrTableHandler = new Callback<TableView<QuestionResponse>, TableRow<QuestionResponse>>()
		{
			@Override
			public TableRow<QuestionResponse> call(final TableView<QuestionResponse> tableView)
			{
				TableRow<QuestionResponse> row = new TableRow<>()
				{
					// An entry made anew is equal to the old one by its number; the row still
					// takes it, so that its menu acts on the entry as it now stands.
					@Override
					protected boolean isItemChanged(QuestionResponse oldItem, QuestionResponse newItem)
					{
						return oldItem != newItem;
					}
				};
				ContextMenu rowMenu = new ContextMenu();
				MenuItem printPdfItem = new MenuItem(
						getFxmlHelper().getString("home.table.contextMenu.printPdf"));
				// Document creation runs through execute; the boolean passed is true for the PDF
				// item and false for the Word item, and the row's current entry is the one
				// printed.
				printPdfItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						getFxmlHelper().execute(() ->
						{
							documentMaker.createFile(row.getItem(), true);
							getFxmlHelper().showProgressIndicator(false);
						});
					}
				});
				MenuItem printWordItem = new MenuItem(
						getFxmlHelper().getString("home.table.contextMenu.printWord"));
				printWordItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						getFxmlHelper().execute(() ->
						{
							documentMaker.createFile(row.getItem(), false);
							getFxmlHelper().showProgressIndicator(false);
						});
					}
				});
				MenuItem editItem = new MenuItem(
						getFxmlHelper().getString("home.table.contextMenu.editItem"));
				editItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						// Shows the progress indicator and opens the edit pane for this row's
						// entry, with the home controller passed along.
						getFxmlHelper().getEditController().setStackPaneVisibility(homeController, true,
								row.getItem());
					}
				});
				MenuItem resetItem = new MenuItem(
						getFxmlHelper().getString("home.table.contextMenu.resetItem"));
				// Reset, reset-from-backup and delete only ask for confirmation here; the entry
				// travels inside the MessageCallerType, and confirmMessage runs the action chosen
				// by menuItem's text.
				resetItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						getFxmlHelper().showMessage(true,
								new MessageCallerType(false, homeFxmlhelper,
										MessageCallerType.MessageTypeEnum.CONFIRM,
										"message.home.menuitem.reset", 0.74, 0.808, row.getItem()));
					}
				});
				MenuItem resetFromBackupItem = new MenuItem(
						getFxmlHelper().getString("home.table.contextMenu.resetFromBackupItem"));
				resetFromBackupItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						getFxmlHelper().showMessage(true,
								new MessageCallerType(false, homeFxmlhelper,
										MessageCallerType.MessageTypeEnum.CONFIRM,
										"message.home.menuitem.reset", 0.74, 0.808, row.getItem()));
					}
				});
				MenuItem deleteItem = new MenuItem(
						getFxmlHelper().getString("home.table.contextMenu.deleteItem"));
				deleteItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						getFxmlHelper().showProgressIndicator(true);
						getFxmlHelper().showMessage(true,
								new MessageCallerType(false, homeFxmlhelper,
										MessageCallerType.MessageTypeEnum.CONFIRM,
										"message.home.menuitem.delete", 0.74, 0.808, row.getItem()));
					}
				});
				MenuItem addListItem = new MenuItem(
						getFxmlHelper().getString("home.table.contextMenu.addlist"));
				addListItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						// Adds the table's selected entries to the side list, skipping any already
						// present.
						for (QuestionResponse qr : qrTableView.getSelectionModel().getSelectedItems())
							if (!qrSelectedListObservable.contains(qr))
								qrSelectedListObservable.add(qr);
					}
				});
				MenuItem addListAndRelevantItem = new MenuItem(
						getFxmlHelper().getString("home.table.contextMenu.addRelatedQAlist"));
				addListAndRelevantItem.setOnAction(new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(final ActionEvent event)
					{
						menuItem = (MenuItem) event.getSource();
						// As above, and each added entry's related entries are looked up by number
						// and added when found and absent.
						for (QuestionResponse qr : qrTableView.getSelectionModel().getSelectedItems())
						{
							if (!qrSelectedListObservable.contains(qr))
								qrSelectedListObservable.add(qr);
							Iterator<Integer> iterator = qr.getRelatedQA();
							while (iterator.hasNext())
							{
								Integer relatedQR = iterator.next();
								QuestionResponse rQR = getFxmlHelper().getQR(relatedQR);
								if (rQR != null && !qrSelectedListObservable.contains(rQR))
									qrSelectedListObservable.add(rQR);
							}
						}
					}
				});
				rowMenu.getItems().addAll(printPdfItem, printWordItem, editItem, resetItem, resetFromBackupItem,
						deleteItem, addListItem, addListAndRelevantItem);
				// The menu is null on rows without an entry, so a right click below the data shows
				// no menu.
				row.contextMenuProperty()
						.bind(Bindings.when(Bindings.isNotNull(row.itemProperty())).then(rowMenu).otherwise((ContextMenu) null));
				row.itemProperty().addListener(obs ->
				{
				});
				// A row click always clears the side-list selection and redraws the text area from
				// the table selection.
				row.setOnMouseClicked(event ->
				{
					getFxmlHelper().showProgressIndicator(true);
					qrSelectedListView.getSelectionModel().clearSelection();
					documentMaker.setTextAreaText(null);
					getFxmlHelper().showProgressIndicator(false);
					documentMaker.setTextAreaText(tableView.getSelectionModel().getSelectedItems());
					// For a row with an entry, a right click or a double click skips the rest. A
					// single click on such a row only plays a sound. A click on an empty row,
					// while the table still has a selection, clears that selection and the text
					// area.
					if ((event.getButton() != MouseButton.SECONDARY || row.isEmpty())
							&& (event.getClickCount() != 2 || row.isEmpty()))
						if (event.getClickCount() == 1 && !row.isEmpty())
							ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.PRESSED);
						else if (row.isEmpty() && (tableView.getSelectionModel().getSelectedItem() != null))
						{
							tableView.getSelectionModel().clearSelection();
							textAreaStringProperty.setValue("");
						}
				});
				return row;
			}
		};
		// PropertyValueFactory looks these names up on QuestionResponse by reflection, so they
		// must match its property or getter names.
		qrNumberValueFactory = new PropertyValueFactory<>("number");
		qrQuestionValueFactory = new PropertyValueFactory<>("question");
		qrResponseValueFactory = new PropertyValueFactory<>("response");
		qrFilenameValueFactory = new PropertyValueFactory<>("fileName");
		qrDateValueFactory = new PropertyValueFactory<>("date");
		qrNumberCellFactory = new Callback<TableColumn<QuestionResponse, Integer>, TableCell<QuestionResponse, Integer>>()
		{
			@Override
			public TableCell<QuestionResponse, Integer> call(TableColumn<QuestionResponse, Integer> p)
			{
				return new TableCell<QuestionResponse, Integer>()
				{
					@Override
					protected void updateItem(Integer item, boolean empty)
					{
						super.updateItem(item, empty);
						// An empty or null cell also resets its style so a reused cell drops a
						// previous row's look.
						if (item != null && !empty)
							setText(String.valueOf(item));
						else
						{
							setText("");
							setGraphic(null);
							setStyle("");
						}
					}
				};
			}
		};
		qrQuestionCellFactory = new Callback<TableColumn<QuestionResponse, String>, TableCell<QuestionResponse, String>>()
		{
			@Override
			public TableCell<QuestionResponse, String> call(TableColumn<QuestionResponse, String> p)
			{
				return new TableCell<QuestionResponse, String>()
				{
					@Override
					protected void updateItem(String item, boolean empty)
					{
						super.updateItem(item, empty);
						// The tooltip is rebuilt on every update from the entry at this cell's
						// index in the table's items, which are the sorted and filtered view, so
						// it matches the row shown.
						if (item != null && !empty)
						{
							setText(item);
							setTooltip(
									getCustomTooltip(getTableView().getItems().get(getIndex())));
							setStyle("-fx-alignment: center-left;");
						} else
						{
							setText("");
							setGraphic(null);
							setStyle("");
							setTooltip(null);
						}
					}
				};
			}
		};
		qrResponseCellFactory = new Callback<TableColumn<QuestionResponse, String>, TableCell<QuestionResponse, String>>()
		{
			@Override
			public TableCell<QuestionResponse, String> call(TableColumn<QuestionResponse, String> p)
			{
				return new TableCell<QuestionResponse, String>()
				{
					@Override
					protected void updateItem(String item, boolean empty)
					{
						super.updateItem(item, empty);
						// Same rendering and tooltip rule as the question column.
						if (item != null && !empty)
						{
							setText(item);
							setTooltip(
									getCustomTooltip(getTableView().getItems().get(getIndex())));
							setStyle("-fx-alignment: center-left;");
						} else
						{
							setText("");
							setGraphic(null);
							setStyle("");
							setTooltip(null);
						}
					}
				};
			}
		};
		qrFilenameCellFactory = new Callback<TableColumn<QuestionResponse, String>, TableCell<QuestionResponse, String>>()
		{
			@Override
			public TableCell<QuestionResponse, String> call(TableColumn<QuestionResponse, String> p)
			{
				TableCell<QuestionResponse, String> cell = new TableCell<QuestionResponse, String>()
				{
					@Override
					protected void updateItem(String item, boolean empty)
					{
						super.updateItem(item, empty);
						if (item != null && !empty)
						{
							// Shows only the part after the last backslash. Example: a path ending
							// in \docs\a.pdf shows "a.pdf". With no backslash, lastIndexOf gives
							// -1, so the whole string is shown.
							setText(item.substring(item.lastIndexOf("\\") + 1));
							setStyle("-fx-text-fill: #62daff; -fx-underline: true;");
						} else
						{
							setText("");
							setGraphic(null);
							setStyle("");
						}
					}
				};
				// Hover adds the highlight style class and leaving removes it, but only on cells
				// holding a path.
				cell.addEventFilter(MouseEvent.MOUSE_ENTERED, event ->
				{
					if (cell.getItem() != null)
						cell.getStyleClass().add("pane-table-mouseover-cell");
				});
				cell.addEventFilter(MouseEvent.MOUSE_EXITED, event ->
				{
					if (cell.getItem() != null)
						cell.getStyleClass().remove("pane-table-mouseover-cell");
				});
				// A click on a filled cell opens the stored path with the desktop's default
				// application; right clicks are left to the context menu.
				cell.addEventFilter(MouseEvent.MOUSE_CLICKED, event ->
				{
					ProgramSounds.playSoundClip(ProgramSounds.SOUNDTYPE.PRESSED);
					if (!cell.isEmpty() && event.getButton() != MouseButton.SECONDARY)
					{
						File file = new File(cell.getItem());
						// Off the JavaFX thread: the desktop call locks it up under GTK.
						getFxmlHelper().execute(() ->
						{
							try
							{
								Desktop.getDesktop().open(file);
							} catch (IOException e)
							{
								// A failure to open is printed and logged as a warning and is not
								// shown to the user.
								e.printStackTrace();
								getFxmlHelper().logError(Level.WARN,
										e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
							}
						});
					}
				});
				return cell;
			}
		};
		qrDateCellFactory = new Callback<TableColumn<QuestionResponse, LocalDate>, TableCell<QuestionResponse, LocalDate>>()
		{
			@Override
			public TableCell<QuestionResponse, LocalDate> call(TableColumn<QuestionResponse, LocalDate> p)
			{
				return new TableCell<QuestionResponse, LocalDate>()
				{
					@Override
					protected void updateItem(LocalDate item, boolean empty)
					{
						super.updateItem(item, empty);
						// Only the empty flag is checked here; a non-empty cell formats its date
						// with the helper's formatter number 1.
						if (!empty)
							setText(getFxmlHelper().getDateFormatter(1).format(item));
						else
						{
							setText("");
							setGraphic(null);
							setStyle("");
						}
					}
				};
			}
		};
	}

	/**
	 * Installs the createListeners handlers and factories on the nodes passed by the controller.
	 * Each array index stands for a fixed node and must match the indices used in removeListeners,
	 * bindProperties and unbindProperties. It also creates the DocumentMaker and
	 * disableButtonBinding, so it has to run after createListeners and before bindProperties and
	 * any cell or row event.
	 */
	@Override
	public void addListeners(Object... nodes)
	{
		((Node) nodes[4]).visibleProperty().addListener(homeProgressVisibilityListener);
		((Node) nodes[5]).visibleProperty().addListener(homeProgressVisibilityListener);
		((TextInputControl) nodes[14]).setOnKeyTyped(keySoundEventHandler);
		qrTableView = (TableView<QuestionResponse>) nodes[1];
		// The DocumentMaker gets the table and the text-area property it writes into.
		documentMaker = new DocumentMaker(getFxmlHelper(), qrTableView, textAreaStringProperty);
		qrTableView.setRowFactory(qrTableHandler);
		((TableColumn<QuestionResponse, Integer>) nodes[2]).setCellValueFactory(qrNumberValueFactory);
		((TableColumn<QuestionResponse, String>) nodes[3]).setCellValueFactory(qrQuestionValueFactory);
		((TableColumn<QuestionResponse, String>) nodes[8]).setCellValueFactory(qrResponseValueFactory);
		((TableColumn<QuestionResponse, String>) nodes[6]).setCellValueFactory(qrFilenameValueFactory);
		((TableColumn<QuestionResponse, LocalDate>) nodes[7]).setCellValueFactory(qrDateValueFactory);
		((TableColumn<QuestionResponse, Integer>) nodes[2]).setCellFactory(qrNumberCellFactory);
		((TableColumn<QuestionResponse, String>) nodes[3]).setCellFactory(qrQuestionCellFactory);
		((TableColumn<QuestionResponse, String>) nodes[8]).setCellFactory(qrResponseCellFactory);
		((TableColumn<QuestionResponse, String>) nodes[6]).setCellFactory(qrFilenameCellFactory);
		((TableColumn<QuestionResponse, LocalDate>) nodes[7]).setCellFactory(qrDateCellFactory);
		((TextInputControl) nodes[23]).textProperty().addListener(numberTextListener);
		((TextInputControl) nodes[24]).textProperty().addListener(numberTextListener);
		((TextInputControl) nodes[25]).textProperty().addListener(filterSearchTextListener);
		((DatePicker) nodes[27]).valueProperty().addListener(fromDateListener);
		((DatePicker) nodes[28]).valueProperty().addListener(toDateListener);
		((DatePicker) nodes[27]).getEditor().setOnKeyTyped(keySoundEventHandler);
		((DatePicker) nodes[28]).getEditor().setOnKeyTyped(keySoundEventHandler);
		((DatePicker) nodes[27]).setOnMouseClicked(buttonSoundMouseEventHandler);
		((DatePicker) nodes[28]).setOnMouseClicked(buttonSoundMouseEventHandler);
		((CheckBox) nodes[18]).selectedProperty().addListener(checkBoxListener);
		((CheckBox) nodes[20]).selectedProperty().addListener(checkBoxListener);
		((CheckBox) nodes[21]).selectedProperty().addListener(checkBoxListener);
		((CheckBox) nodes[18]).setOnAction(tickSoundEventHandler);
		((CheckBox) nodes[20]).setOnAction(tickSoundEventHandler);
		((CheckBox) nodes[21]).setOnAction(tickSoundEventHandler);
		((CheckBox) nodes[26]).setOnAction(tickSoundEventHandler);
		// Registered on the filtered list, so it fires whenever source changes or predicate
		// changes alter the result.
		qrFilteredData.addListener(qrFilteredDataListener);
		qrSelectedListView = (ListView<QuestionResponse>) nodes[33];
		qrSelectedListView.setCellFactory(qrSelectedListViewCellFactory);
		qrSelectedListView.setItems(qrSortedSelectedList);
		// Sorts the side list by descending number. Example: for entries 5 and 9, compare(5, 9)
		// returns 9 - 5 = 4, which is positive, so 9 is listed first.
		qrSortedSelectedList.setComparator(new Comparator<QuestionResponse>()
		{
			@Override
			public int compare(QuestionResponse qr1, QuestionResponse qr2)
			{
				if (qr1 != null && qr2 != null)
					return qr2.getNumber() - qr1.getNumber();
				else
					return -1;
			}
		});
		// Returns true while the side list has any selected entry, which disables grid pane 34
		// through bindProperties.
		disableButtonBinding = new BooleanBinding()
		{
			{
				// Bound to the selected-items list, so any change in the side-list selection
				// invalidates the value.
				super.bind(qrSelectedListView.getSelectionModel().getSelectedItems());
			}

			@Override
			protected boolean computeValue()
			{
				if (qrSelectedListView.getSelectionModel().getSelectedItems().size() == 0)
					return false;
				else
					return true;
			}
		};
		((TextInputControl) nodes[35]).textProperty().addListener(highlightTextListener);
	}

	/**
	 * Detaches the very handler instances that addListeners installed; qrTableView, documentMaker
	 * and disableButtonBinding stay assigned.
	 */
	@Override
	public void removeListeners(Object... nodes)
	{
		((Node) nodes[4]).visibleProperty().removeListener(homeProgressVisibilityListener);
		((Node) nodes[5]).visibleProperty().removeListener(homeProgressVisibilityListener);
		((TextInputControl) nodes[14]).setOnKeyTyped(null);
		((TableView<QuestionResponse>) nodes[1]).setRowFactory(null);
		((TableColumn<QuestionResponse, Integer>) nodes[2]).setCellValueFactory(null);
		((TableColumn<QuestionResponse, String>) nodes[3]).setCellValueFactory(null);
		((TableColumn<QuestionResponse, String>) nodes[8]).setCellValueFactory(null);
		((TableColumn<QuestionResponse, String>) nodes[6]).setCellValueFactory(null);
		((TableColumn<QuestionResponse, LocalDate>) nodes[7]).setCellValueFactory(null);
		((TableColumn<QuestionResponse, Integer>) nodes[2]).setCellFactory(null);
		((TableColumn<QuestionResponse, String>) nodes[3]).setCellFactory(null);
		((TableColumn<QuestionResponse, String>) nodes[8]).setCellFactory(null);
		((TableColumn<QuestionResponse, String>) nodes[6]).setCellFactory(null);
		((TableColumn<QuestionResponse, LocalDate>) nodes[7]).setCellFactory(null);
		((TextInputControl) nodes[23]).textProperty().removeListener(numberTextListener);
		((TextInputControl) nodes[24]).textProperty().removeListener(numberTextListener);
		((TextInputControl) nodes[25]).textProperty().removeListener(filterSearchTextListener);
		((DatePicker) nodes[27]).valueProperty().removeListener(fromDateListener);
		((DatePicker) nodes[28]).valueProperty().removeListener(toDateListener);
		((DatePicker) nodes[27]).getEditor().setOnKeyTyped(null);
		((DatePicker) nodes[28]).getEditor().setOnKeyTyped(null);
		((DatePicker) nodes[27]).setOnMouseClicked(null);
		((DatePicker) nodes[28]).setOnMouseClicked(null);
		((CheckBox) nodes[18]).selectedProperty().removeListener(checkBoxListener);
		((CheckBox) nodes[20]).selectedProperty().removeListener(checkBoxListener);
		((CheckBox) nodes[21]).selectedProperty().removeListener(checkBoxListener);
		((CheckBox) nodes[18]).setOnAction(null);
		((CheckBox) nodes[20]).setOnAction(null);
		((CheckBox) nodes[21]).setOnAction(null);
		((CheckBox) nodes[26]).setOnAction(null);
		qrFilteredData.removeListener(qrFilteredDataListener);
		((ListView<QuestionResponse>) nodes[33]).setCellFactory(null);
		((ListView<QuestionResponse>) nodes[33]).setItems(null);
		// Without a comparator, the sorted side list shows entries in insertion order.
		qrSortedSelectedList.setComparator(null);
		((TextInputControl) nodes[35]).textProperty().removeListener(highlightTextListener);
	}

	/**
	 * Binds layout, filtering, sorting and enable states to the nodes at fixed indices;
	 * disableButtonBinding from addListeners must already exist.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void bindProperties(Object... properties)
	{
		// Column widths follow the table width (7, 28, 28, 20 and 15 percent), and header panes
		// and their labels follow their columns minus 15. The later date-column bind replaces its
		// 15 percent one, so the date column takes the rest. Example: a 1000 wide table gives 70,
		// 280, 280 and 200, and the date column gets 1000 - 830 - 21 = 149.
		TableView<QuestionResponse> qrTable = (TableView<QuestionResponse>) properties[1];
		((TableColumn<QuestionResponse, Integer>) properties[2]).prefWidthProperty()
				.bind(qrTable.widthProperty().multiply(0.07));
		((TableColumn<QuestionResponse, String>) properties[3]).prefWidthProperty()
				.bind(qrTable.widthProperty().multiply(0.28));
		((TableColumn<QuestionResponse, String>) properties[8]).prefWidthProperty()
				.bind(qrTable.widthProperty().multiply(0.28));
		((TableColumn<QuestionResponse, String>) properties[6]).prefWidthProperty()
				.bind(qrTable.widthProperty().multiply(0.20));
		((TableColumn<QuestionResponse, LocalDate>) properties[7]).prefWidthProperty()
				.bind(qrTable.widthProperty().multiply(0.15));
		((StackPane) properties[11]).prefWidthProperty().bind(((TableColumn<QuestionResponse, ?>) properties[2])
				.widthProperty().subtract(15));
		((Label) ((StackPane) properties[11]).getChildren().get(0)).prefWidthProperty()
				.bind(((StackPane) properties[11]).prefWidthProperty());
		((StackPane) properties[12]).prefWidthProperty().bind(((TableColumn<QuestionResponse, ?>) properties[3])
				.widthProperty().subtract(15));
		((Label) ((StackPane) properties[12]).getChildren().get(0)).prefWidthProperty()
				.bind(((StackPane) properties[12]).prefWidthProperty());
		((StackPane) properties[9]).prefWidthProperty().bind(((TableColumn<QuestionResponse, ?>) properties[8])
				.widthProperty().subtract(15));
		((Label) ((StackPane) properties[9]).getChildren().get(0)).prefWidthProperty()
				.bind(((StackPane) properties[9]).prefWidthProperty());
		((StackPane) properties[15]).prefWidthProperty().bind(((TableColumn<QuestionResponse, ?>) properties[6])
				.widthProperty().subtract(15));
		((Label) ((StackPane) properties[15]).getChildren().get(0)).prefWidthProperty()
				.bind(((StackPane) properties[15]).prefWidthProperty());
		((StackPane) properties[16]).prefWidthProperty().bind(((TableColumn<QuestionResponse, ?>) properties[7])
				.widthProperty().subtract(15));
		((Label) ((StackPane) properties[16]).getChildren().get(0)).prefWidthProperty()
				.bind(((StackPane) properties[16]).prefWidthProperty());
		((TableColumn<QuestionResponse, LocalDate>) properties[7]).prefWidthProperty().bind(qrTable.widthProperty()
				.subtract(((TableColumn<QuestionResponse, ?>) properties[2]).widthProperty())
				.subtract(((TableColumn<QuestionResponse, ?>) properties[3]).widthProperty())
				.subtract(((TableColumn<QuestionResponse, ?>) properties[8]).widthProperty())
				.subtract(((TableColumn<QuestionResponse, ?>) properties[6]).widthProperty())
				.subtract(21));
		// The sorted list follows the table's comparator, so a header click re-sorts through the
		// SortedList and does not reorder the source.
		qrSortedData.comparatorProperty().bind(qrTable.comparatorProperty());
		qrTable.setItems(qrSortedData);
		// From here on, any change to one of the nine predicate parts re-filters the table.
		qrFilteredData.predicateProperty().bind(observablePredicate);
		((TableColumn<QuestionResponse, Integer>) properties[2]).setComparator(new Comparator<Integer>()
		{
			// Compares numbers in natural ascending order when both values are present.
			@Override
			public int compare(Integer code1, Integer code2)
			{
				if (code1 != null && code2 != null)
					return code1.compareTo(code2);
				else
					return -1;
			}
		});
		// The table starts sorted by the number column using this comparator. Copy and related
		// buttons are disabled while the text area is empty, and button 29 also while live search
		// is on.
		qrTable.getSortOrder().addAll((TableColumn<QuestionResponse, Integer>) properties[2]);
		((Button) properties[17]).disableProperty().bind(((TextArea) properties[14]).textProperty().isEmpty());
		((Button) properties[13]).disableProperty().bind(((TextArea) properties[14]).textProperty().isEmpty());
		((Button) properties[30]).disableProperty().bind(selectAllBooleanProperty);
		((Label) properties[10]).textProperty().bind(numberIntegerProperty.asString());
		((Button) properties[29]).disableProperty().bind(((TextField) properties[25]).textProperty().isEmpty()
				.or(((CheckBox) properties[18]).selectedProperty()));
		((TextArea) properties[14]).textProperty().bind(textAreaStringProperty);
		((ProgressBar) properties[31]).progressProperty().bind(getFxmlHelper().progressProperty());
		((Text) properties[32]).textProperty().bind(getFxmlHelper().progressTextProperty());
		// Mirrors check boxes and the search field into the properties the search listeners read.
		// Field 35 is enabled only while box 26 is checked and box 36 is not.
		liveSearchBooleanProperty.bind(((CheckBox) properties[18]).selectedProperty());
		questionsBooleanProperty.bind(((CheckBox) properties[20]).selectedProperty());
		responsesBooleanProperty.bind(((CheckBox) properties[21]).selectedProperty());
		textSearchStringProperty.bind(((TextField) properties[25]).textProperty());
		((TextInputControl) properties[35]).disableProperty().bind(((CheckBox) properties[26]).selectedProperty()
				.not().or(((CheckBox) properties[36]).selectedProperty()));
		((CheckBox) properties[36]).disableProperty().bind(((CheckBox) properties[26]).selectedProperty().not());
		((GridPane) properties[34]).disableProperty().bind(disableButtonBinding);
	}

	/**
	 * Reverses bindProperties using the same indices; the list chain itself stays intact for a
	 * later bind.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void unbindProperties(Object... properties)
	{
		TableView<QuestionResponse> qrTable = (TableView<QuestionResponse>) properties[1];
		((TableColumn<QuestionResponse, Integer>) properties[2]).prefWidthProperty().unbind();
		((TableColumn<QuestionResponse, String>) properties[3]).prefWidthProperty().unbind();
		((TableColumn<QuestionResponse, String>) properties[8]).prefWidthProperty().unbind();
		((TableColumn<QuestionResponse, String>) properties[6]).prefWidthProperty().unbind();
		((TableColumn<QuestionResponse, LocalDate>) properties[7]).prefWidthProperty().unbind();
		((StackPane) properties[11]).prefWidthProperty().unbind();
		((Label) ((StackPane) properties[11]).getChildren().get(0)).prefWidthProperty().unbind();
		((StackPane) properties[12]).prefWidthProperty().unbind();
		((Label) ((StackPane) properties[12]).getChildren().get(0)).prefWidthProperty().unbind();
		((StackPane) properties[9]).prefWidthProperty().unbind();
		((Label) ((StackPane) properties[9]).getChildren().get(0)).prefWidthProperty().unbind();
		((StackPane) properties[15]).prefWidthProperty().unbind();
		((Label) ((StackPane) properties[15]).getChildren().get(0)).prefWidthProperty().unbind();
		((StackPane) properties[16]).prefWidthProperty().unbind();
		((Label) ((StackPane) properties[16]).getChildren().get(0)).prefWidthProperty().unbind();
		((TableColumn<QuestionResponse, LocalDate>) properties[7]).prefWidthProperty().unbind();
		qrSortedData.comparatorProperty().unbind();
		// Detaching the items leaves qrObservable and its filtered and sorted wrappers unchanged.
		qrTable.setItems(null);
		qrFilteredData.predicateProperty().unbind();
		((TableColumn<QuestionResponse, Integer>) properties[2]).setComparator(null);
		qrTable.getSortOrder().clear();
		((Button) properties[29]).disableProperty().unbind();
		((Button) properties[17]).disableProperty().unbind();
		((Button) properties[13]).disableProperty().unbind();
		((Button) properties[30]).disableProperty().unbind();
		((TextArea) properties[14]).textProperty().unbind();
		((Label) properties[10]).textProperty().unbind();
		((ProgressBar) properties[31]).progressProperty().unbind();
		((Text) properties[32]).textProperty().unbind();
		liveSearchBooleanProperty.unbind();
		questionsBooleanProperty.unbind();
		responsesBooleanProperty.unbind();
		textSearchStringProperty.unbind();
		((TextInputControl) properties[35]).disableProperty().unbind();
		((CheckBox) properties[36]).disableProperty().unbind();
		((GridPane) properties[34]).disableProperty().unbind();
	}

	/**
	 * Only hides the progress indicator that the reset, reset-from-backup and delete items showed.
	 */
	@Override
	public void closeMessage(final boolean closeApp)
	{
		getFxmlHelper().showProgressIndicator(false);
	}

	/**
	 * Null until addListeners has run.
	 */
	public DocumentMaker getDocumentMaker()
	{
		return documentMaker;
	}

	private Tooltip getCustomTooltip(final QuestionResponse questionResponse)
	{
		// The tooltip text comes from DocumentMaker, and its width comes from the user settings.
		Tooltip tt = new Tooltip(documentMaker.getQRText(questionResponse, userSettings.isToolTipParagraphe()));
		tt.setPrefWidth(userSettings.getToolTipSize());
		return tt;
	}

	/**
	 * Text starting with "=" is a number search and anything else a text search. Example: "=12"
	 * searches for 12 and "=3-7" for the numbers 3 and 7. If parsing throws, the whole text, "="
	 * included, is used as a text search instead.
	 */
	public void setPredicate(final String searchText)
	{
		try
		{
			// An empty string throws here and lands in the catch, which falls back to a text
			// search on the empty string.
			if (searchText.substring(0, 1).equals("="))
			{
				// Turns off any text filter before the number filter is applied.
				filterTextPredicateProperty.set(s -> true);
				if (searchText.contains("-"))
				{
					// Example: "=3-7" drops the "=" and splits into "3" and "7", giving the
					// numbers 3 and 7. "=-5" yields an empty first part, which fails to parse and
					// falls back.
					String[] texts = searchText.substring(1).split("-");
					int[] numbers = new int[texts.length];
					for (int i = 0; i < numbers.length; i++)
						numbers[i] = Integer.valueOf(texts[i].trim());
					numbersTextSearch(numbers);
				} else
				{
					// Example: "= 42 " becomes " 42 " and is trimmed to 42; "=" alone fails to
					// parse and falls back.
					int number = Integer.valueOf(searchText.substring(1).trim());
					numbersTextSearch(number);
				}
			} else
				setTextPredicate(searchText);
		} catch (Exception e)
		{
			// The parse failure is logged as a warning, and the search still runs as text.
			getFxmlHelper().logError(Level.WARN,
					e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
			setTextPredicate(searchText);
		}
	}

	private void setTextPredicate(final String searchText)
	{
		// Splits on the literal pair "[]". Example: "cat[]dog" gives the two terms "cat" and
		// "dog".
		String[] array = searchText.split("\\[\\]");
		// A text search replaces an earlier "=" number search.
		numbersTextPredicateProperty.set(s -> true);
		// With both boxes checked, an entry needs the terms in its question and in its response.
		// With one box checked, only that part is searched. With neither, s.contains is used. The
		// flags are read while filtering, which is why checkBoxListener sets the predicate again
		// after a toggle.
		filterTextPredicateProperty.set(s -> questionsBooleanProperty.get()
				? (responsesBooleanProperty.get() ? s.containsQuestion(array) && s.containsResponse(array)
						: s.containsQuestion(array))
				: (responsesBooleanProperty.get() ? s.containsResponse(array) : s.contains(array)));
	}

	public void populateQR(final Collection<QuestionResponse> collection)
	{
		// Replacing the contents and hiding the progress displays runs on the JavaFX thread
		// through runLater; the filtered list listener then refreshes count and selection.
		Platform.runLater(() ->
		{
			qrObservable.clear();
			qrObservable.addAll(collection);
			homeController.homeProgressGridPane(false);
			homeController.homeProgressIndicator(false);
		});
	}

	public void addQR(final QuestionResponse... questionsResponses)
	{
		// Appends the entries; the sorted view places them by the current table sort, whatever the
		// append order.
		qrObservable.addAll(questionsResponses);
	}

	public void removeQR(final QuestionResponse... questionsResponses)
	{
		// Removes the listed entries from the source, which also drops them from the filtered and
		// sorted views.
		qrObservable.removeAll(questionsResponses);
	}

	public void clearNumberFields()
	{
		// Resets both number bounds to accept-all without touching the other filters.
		fromNumberPredicateProperty.set(s -> true);
		toNumberPredicateProperty.set(s -> true);
	}

	/**
	 * A null bound disables that side. The upper bound applies only when there is no lower bound
	 * or it is not below it. Example: from 10 and to 5 keeps every entry from 10 up, and the 5 is
	 * ignored.
	 */
	public void searchNumberClick(final Long from, final Long to)
	{
		if (from != null)
			fromNumberPredicateProperty.set(s -> s.getNumber() >= from);
		else
			fromNumberPredicateProperty.set(s -> true);
		if (to != null && (from == null || to >= from))
			toNumberPredicateProperty.set(s -> s.getNumber() <= to);
		else
			toNumberPredicateProperty.set(s -> true);
	}

	private void numbersTextSearch(final int... numbers)
	{
		// The numbers array is captured by the predicate and handed to containsNumber for each
		// entry.
		numbersTextPredicateProperty.set(s -> s.containsNumber(numbers));
	}

	public void replaceQR(final QuestionResponse oldQR, final QuestionResponse newQR)
	{
		// The old entry is removed and the new one appended, and the sorted view then places it by
		// the table sort.
		qrObservable.remove(oldQR);
		qrObservable.add(newQR);
	}

	public void loadBackUpFile(VersionnedHashMap<Integer, QuestionResponse> qr)
	{
		// Replaces every entry with the map's values in one clear-and-add pass.
		qrObservable.clear();
		qrObservable.addAll(qr.values());
	}

	@Override
	public void confirmMessage(final MessageCallerType messageCallerType)
	{
		// An entry object means a table-menu confirmation; a File object means a side-list file to
		// load.
		if (messageCallerType.getObject() instanceof QuestionResponse)
		{
			QuestionResponse qr = (QuestionResponse) messageCallerType.getObject();
			// Nothing happens without a clicked menu item, and the item's localized label selects
			// the action.
			if (qr != null && menuItem != null)
				if (menuItem.getText().equals(getFxmlHelper().getString("home.table.contextMenu.resetItem")))
				{
					getFxmlHelper().resetQR(qr);
					getFxmlHelper().showProgressIndicator(false);
				} else if (menuItem.getText()
						.equals(getFxmlHelper().getString("home.table.contextMenu.resetFromBackupItem")))
				{
					// The file chooser is shown through runLater on the JavaFX thread; the backup
					// load is handed to execute. A cancelled dialog does nothing further.
					Platform.runLater(() ->
					{
						FileChooser fileChooser = new FileChooser();
						fileChooser.setTitle(getFxmlHelper().getString("home.filechooser.open"));
						fileChooser.setInitialFileName("backupfile");
						fileChooser.setInitialDirectory(new File(SAVE_FILES_FOLDER));
						fileChooser.getExtensionFilters()
								.addAll(new FileChooser.ExtensionFilter("A&M Files", "*.andm"));
						File selectedFile = fileChooser.showOpenDialog(StartProgram.getSecondaryStage());
						getFxmlHelper().execute(() ->
						{
							if (selectedFile != null)
							{
								try
								{
									// On failure the warning is logged and an error message is
									// shown in place of hiding the indicator.
									getFxmlHelper().loadBackUpFile(selectedFile, qr);
									getFxmlHelper().showProgressIndicator(false);
								} catch (Exception e)
								{
									getFxmlHelper().logError(Level.WARN,
											e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
									getFxmlHelper().showMessage(true,
											new MessageCallerType(false, getFxmlHelper(),
													MessageCallerType.MessageTypeEnum.CLOSE,
													"message.file.loadItemError", 0.74, 0.808));
								}
							}
						});
					});
				} else if (menuItem.getText().equals(getFxmlHelper().getString("home.table.contextMenu.deleteItem")))
				{
					getFxmlHelper().deleteQR(qr);
					getFxmlHelper().showProgressIndicator(false);
				}
		} else if (messageCallerType.getObject() instanceof File)
		{
			File selectedFile = (File) messageCallerType.getObject();
			// Runs on the JavaFX thread through runLater after execute, since it changes the side
			// list.
			getFxmlHelper().execute(() -> Platform.runLater(() ->
			{
				try
				{
					// The list is emptied before reading, so a failed read leaves the side list
					// empty.
					qrSelectedListObservable.clear();
					RememberList rl = (RememberList) getFxmlHelper().readObject(selectedFile);
					int[] list = rl.getList();
					for (int i = 0; i < list.length; i++)
					{
						// Numbers in the saved list that getQR no longer resolves are skipped.
						QuestionResponse rQR = getFxmlHelper().getQR(list[i]);
						if (rQR != null)
							qrSelectedListObservable.add(rQR);
					}
					getFxmlHelper().showProgressIndicator(false);
				} catch (Exception e)
				{
					// A read or cast failure is logged and reported with a load-error message.
					getFxmlHelper().logError(Level.WARN,
							e.getClass() + ": " + e.getMessage() + ": " + e.getCause() + ": ", e);
					getFxmlHelper().showMessage(true,
							new MessageCallerType(false, getFxmlHelper(), MessageCallerType.MessageTypeEnum.CLOSE,
									"message.file.loaderror", 0.74, 0.808));
				}
			}));
		}
	}
}
