/*
 * Shares one running program among all test classes through static state. start builds the program
 * once, and every helper reaches its controllers through StartProgram's private static fxmlHelper
 * field. fx and waitFor carry each read or action onto the JavaFX thread and block the test thread
 * until it returns; onCell, message and reset build on them. reset reloads the shipped entries and
 * closes messages, and each test class calls it before every test.
 */
package gui;

import gui.helpers.FxmlHelper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import main.QuestionResponse;

import org.apache.logging.log4j.LogManager;

import com.sun.net.httpserver.HttpServer;

import services.ProgramSounds;

/**
 * Starts the program once for all tests, as its launcher does (init, then start on the JavaFX
 * thread), in target/test-run on a copy of resources/, with its own version server.
 */
public final class ProgramRun {
	/**
	 * The reply the version server sends; a test may change it.
	 */
	public static volatile String reply = "close=false\ncloseVersions=\nlastVersion=12\n";
	/**
	 * Listens on a free local port chosen at start. Each /version request is answered with reply
	 * as it stands at that moment.
	 */
	public static HttpServer server;
	public static StartProgram program;
	/**
	 * The text of the welcome message from the first start, kept after start closes that message.
	 */
	public static String firstMessage;

	private ProgramRun() {
	}

	public static synchronized void start() throws Exception {
		// Every test class reaches start through reset, and this check under synchronized starts
		// the program once per JVM, which matters because Platform.startup may run only once.
		if (program != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/version", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Writes the version URL with the server's actual port, so the program's version check
		// reaches this server.
		Files.writeString(Path.of("resources/settings/version.properties"), "url=http://localhost:" + server.getAddress().getPort() + "/version\n");
		// Removing the user settings makes this run a first start, which ends with the welcome
		// message waited for below.
		Files.deleteIfExists(Path.of("resources/settings/usersettings.sets"));
		// The program makes the (empty) backup folder of its file choosers itself.
		Files.deleteIfExists(Path.of("backup"));
		Preferences preferences = Preferences.userNodeForPackage(StartProgram.class);
		preferences.putDouble("x", 20);
		preferences.putDouble("y", 30);
		preferences.putDouble("width", 900);
		preferences.putDouble("height", 700);
		// The configuration property is set before the logger is made. The logger is then put into
		// StartProgram's private static field by reflection.
		System.setProperty("log4j.configurationFile", "resources/settings/log4j2.xml");
		Field logger = StartProgram.class.getDeclaredField("logger");
		logger.setAccessible(true);
		logger.set(null, LogManager.getLogger("Logger"));
		CountDownLatch started = new CountDownLatch(1);
		// Platform.startup calls the callback on the JavaFX thread once the toolkit is up; the
		// latch holds this thread until then.
		Platform.startup(started::countDown);
		started.await();
		ProgramSounds.initializeSounds();
		program = new StartProgram();
		// init runs on this thread and start runs on the JavaFX thread, the same split the JavaFX
		// launcher uses.
		program.init();
		fx(() -> {
			program.start(new Stage());
			return null;
		});
		// The first start ends with the welcome message, once the entries are loaded.
		waitFor(() -> StartProgram.getMessageStage().isShowing() && fxmlHelper().getMessageFxmlHelper().getMessageCallerType() != null);
		firstMessage = fxmlHelper().getMessageFxmlHelper().getMessageCallerType().getMessage();
		closeMessage();
	}

	public static FxmlHelper fxmlHelper() {
		try {
			Field field = StartProgram.class.getDeclaredField("fxmlHelper");
			field.setAccessible(true);
			// The field is static, so get takes null. Reflection errors become unchecked, so
			// callers need no handling.
			return (FxmlHelper) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static HomeController home() {
		return fxmlHelper().getHomeController();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Node> T node(Node parent, String id) {
		// The cast is unchecked and fits whatever type the caller assigns to. An unknown id yields
		// null, and a wrong type fails at the caller's assignment.
		return (T) parent.lookup("#" + id);
	}

	public static <T> T fx(Callable<T> callable) throws Exception {
		// Must not be called on the JavaFX thread, because the task would wait in the queue behind
		// the blocked caller and time out after 20 seconds. An exception from the callable arrives
		// wrapped in an ExecutionException.
		FutureTask<T> task = new FutureTask<>(callable);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is tested at least once, each time on the JavaFX thread, every 50 ms.
		// After 20 seconds without success the wait fails with an AssertionError.
		while (!fx(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Lays the parent out, then acts on its first visible cell (table row or list cell) whose item
	 * the test accepts, in the same step on the JavaFX thread, so that no layout hands the cell
	 * another item in between; waits until there is one.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void onCell(Parent parent, String cells, Predicate<T> item, Consumer<IndexedCell<T>> action) throws Exception {
		waitFor(() -> {
			// Laying out first lets the visible cells show the current items before they are
			// matched.
			parent.layout();
			Optional<IndexedCell<T>> cell = parent.lookupAll(cells).stream().map(c -> (IndexedCell<T>) c)
					.filter(c -> c.isVisible() && c.getItem() != null && item.test(c.getItem())).findFirst();
			cell.ifPresent(action);
			return cell.isPresent();
		});
	}

	/**
	 * The numbers of the rows the table shows, in their order.
	 */
	public static List<Integer> shown() throws Exception {
		TableView<QuestionResponse> table = node(home(), "qrTable");
		return fx(() -> table.getItems().stream().map(QuestionResponse::getNumber).collect(Collectors.toList()));
	}

	/**
	 * The text of the message shown.
	 */
	public static String message() throws Exception {
		waitFor(() -> StartProgram.getMessageStage().isShowing());
		// The caller type is read on the test thread, once the stage shows.
		return fxmlHelper().getMessageFxmlHelper().getMessageCallerType().getMessage();
	}

	public static void closeMessage() throws Exception {
		fx(() -> {
			StartProgram.getMessageStage().hide();
			return null;
		});
	}

	/**
	 * Restores the shipped entries and clears the search controls.
	 */
	public static void reset() throws Exception {
		start();
		// The reload replaces all entries with new objects from the shipped backup, which is why
		// tests find rows by identity with getQR.
		fxmlHelper().loadBackUpFile(new java.io.File("resources/EA/object/data.backup"));
		fx(() -> {
			home().clearPane();
			return null;
		});
		// One empty round trip through the JavaFX queue lets work already queued by the reload and
		// clearPane run before the message is closed.
		waitFor(() -> true);
		closeMessage();
	}
}
