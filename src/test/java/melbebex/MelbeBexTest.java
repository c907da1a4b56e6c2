package melbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.PasteServer;

/** Runs MelbeBex in the stand-in server against the MariaDB that .ci/run starts. */
public class MelbeBexTest {
	/**
	 * Config with whitelisting on and the SQL block aimed at the local database; tests derive
	 * variants from it by string replacement, such as swapping 3306 for port 1 to make the
	 * connection fail.
	 */
	private static final String CONFIG = "Enabled: true\nSQL: {hostname: localhost, port: 3306, database: melbebex, username: melbebex, password: melbebex}\nkickMessage: Not whitelisted\n";
	/**
	 * Collects everything the server prints, console replies, player messages and kicks alike; run
	 * resets it before each line so its result holds only that line's output.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * A copy-on-write list because waitFor reads it while log messages may still be arriving.
	 */
	private final List<String> logged = new CopyOnWriteArrayList<String>();
	/**
	 * Attached to the Minecraft logger in setUp and removed in tearDown, so each test sees only
	 * its own messages; formatMessage keeps just the message text with its parameters filled in,
	 * without level or time.
	 */
	private final Handler handler = new Handler() {
		public void publish(LogRecord record)
		{
			logged.add(new SimpleFormatter().formatMessage(record));
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};
	/**
	 * Fresh temporary plugins folder per test; start writes the plug-in's config under its
	 * MelbeBex subfolder.
	 */
	private Path folder;
	private Server server;
	private JavaPlugin plugin;

	@BeforeClass
	public static void startPaste() throws Exception
	{
		// Port 0 lets the system pick a free port. PastebinPoster reads this property on every
		// post, so setting it once here reroutes every listall to the local server.
		System.setProperty("pastebin.url", "http://localhost:" + PasteServer.start(0).getAddress().getPort() + "/api/api_post.php");
	}

	@Before
	public void setUp() throws Exception
	{
		folder = Files.createTempDirectory("plugins");
		// Set again before each test because listallPastesTheTrueNames clears it to make the paste
		// server refuse the post.
		System.setProperty("pastebin.key", "test");
		Logger.getLogger("Minecraft").addHandler(handler);
	}

	@After
	public void tearDown()
	{
		if (server != null)
		{
			// Stop runs the plug-in's onDisable, which closes SQL.conn (see
			// stopClosesTheConnection), before the next test loads a new plug-in.
			server.handle("stop");
		}
		Logger.getLogger("Minecraft").removeHandler(handler);
	}

	private void start(String config) throws Exception
	{
		// A null config leaves the folder as it is, so the plug-in writes or keeps its own
		// config.yml.
		if (config != null)
		{
			Files.createDirectories(folder.resolve("MelbeBex"));
			Files.writeString(folder.resolve("MelbeBex/config.yml"), config);
		}
		// Cleared before loading so waitFor sees only messages from this start, not from an
		// earlier start in the same test.
		logged.clear();
		server = new Server(new PrintStream(out, true));
		plugin = server.load(new File("target/classes"), folder.toFile());
	}

	private void startEnabled() throws Exception
	{
		start(CONFIG);
		// Enabling may finish after load returns, so this waits for the last start-up message
		// before touching SQL.conn; the table is then emptied because the database outlives each
		// test.
		waitFor(() -> logged.contains("[MelbeBex] | All systems are now enabled."));
		SQL.conn.createStatement().executeUpdate("DELETE FROM whitelist_users");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so a timeout
		// fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private String run(String line)
	{
		// Reset first so the result is only what this line printed; output from other threads,
		// such as a listall reply, lands in out after run returns.
		out.reset();
		server.handle(line);
		return out.toString();
	}

	private String config() throws Exception
	{
		return Files.readString(folder.resolve("MelbeBex/config.yml"));
	}

	private static String row(String name) throws Exception
	{
		// Gives the whitelisted column as text, "true" or "false", or null when no row has that
		// name.
		PreparedStatement ps = SQL.conn.prepareStatement("SELECT whitelisted FROM whitelist_users WHERE name = ?");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	public void startWritesDefaultConfigKeepsEditsAndRegistersNothingWhileDisabled() throws Exception
	{
		// First start with no config: the plug-in writes its default with Enabled: false and
		// leaves whitelist unhandled, so the server reports it as unknown.
		start(null);
		assertTrue(config().contains("Enabled: false"));
		assertTrue(logged.contains("[MelbeBex] Plugin disabled - To enable set 'Enabled' to 'true' in config."));
		assertEquals("Unknown command: whitelist\n", run("whitelist"));
		server.handle("stop");
		// Edits the default kick message to check that a second start keeps an existing config.yml
		// rather than overwriting it.
		Files.writeString(folder.resolve("MelbeBex/config.yml"), config().replace("You are not on the whitelist!", "Edited"));
		start(null);
		assertTrue(config().contains("kickMessage: Edited"));
	}

	@Test
	public void startConnectsOnTheConfiguredPort() throws Exception
	{
		// Nothing serves a database on port 1, so the connection fails, which shows the port is
		// taken from the config.
		start(CONFIG.replace("3306", "1"));
		waitFor(() -> logged.stream().anyMatch(message -> message.contains("Communications link failure")));
		assertFalse(logged.contains("[MelbeBex] | All systems are now enabled."));
	}

	@Test
	public void stopClosesTheConnection() throws Exception
	{
		startEnabled();
		// Kept before stopping so the closed state is checked on the same connection object.
		Connection conn = SQL.conn;
		server.handle("stop");
		assertTrue(logged.contains("[MelbeBex] | Version 1.0 is now disabled."));
		assertTrue(conn.isClosed());
	}

	@Test
	public void menuWithNoOrThreeArguments() throws Exception
	{
		startEnabled();
		assertTrue(run("whitelist").startsWith("[MelbeBex] Menu\n| /whitelist remove [NAME] | Remove a player from the whitelist\n"));
		// Three arguments fall back to the same menu as none.
		assertEquals(run("whitelist"), run("whitelist a b c"));
	}

	@Test
	public void addInsertsOrReenables() throws Exception
	{
		startEnabled();
		assertEquals("[MelbeBex] Added Alice to the whitelist.\n", run("whitelist add Alice"));
		assertEquals("true", row("Alice"));
		run("whitelist remove Alice");
		// A row left false by remove is switched back to true.
		assertEquals("[MelbeBex] Alice is already on the whitelist!\n[MelbeBex]  We've enabled him, so now he can enter without problems.\n", run("whitelist add Alice"));
		assertEquals("true", row("Alice"));
	}

	@Test
	public void removeMarksTheRowFalse() throws Exception
	{
		startEnabled();
		run("whitelist add Bob");
		assertEquals("[MelbeBex] Removed Bob from the whitelist.\n", run("whitelist remove Bob"));
		assertEquals("false", row("Bob"));
		assertEquals("[MelbeBex] Zed is not on the whitelist!\n", run("whitelist remove Zed"));
	}

	@Test
	public void checkCountsOnlyTrueRows() throws Exception
	{
		startEnabled();
		run("whitelist add Ann");
		assertEquals("[MelbeBex] Ann is on the whitelist!\n", run("whitelist check Ann"));
		run("whitelist remove Ann");
		assertEquals("[MelbeBex] Ann is not on the whitelist!\n", run("whitelist check Ann"));
		assertEquals("[MelbeBex] Zed is not on the whitelist!\n", run("whitelist check Zed"));
	}

	@Test
	public void listallPastesTheTrueNames() throws Exception
	{
		startEnabled();
		run("whitelist add Ann");
		run("whitelist add Bob");
		run("whitelist remove Bob");
		assertEquals("[MelbeBex] Uploading list to pastebin......\n", run("whitelist listall"));
		// The upload runs on its own thread, so the reply with the paste address arrives after run
		// returns; the address follows "here:" on the next line.
		waitFor(() -> out.toString().contains("here:\n"));
		String url = out.toString().split("here:\n")[1].trim();
		// Reads the paste back from the local paste server: only Ann, because Bob's row is false.
		assertEquals("------ WHITELIST ------\nAnn\n", new String(new URL(url).openStream().readAllBytes()));
		// With no key the paste server answers an error text, which PastebinPoster passes to the
		// error callback.
		System.clearProperty("pastebin.key");
		run("whitelist listall");
		waitFor(() -> out.toString().contains("[MelbeBex] An error was thrown while uploading to PasteBin"));
	}

	@Test
	public void enableAndDisableFlipTheConfig() throws Exception
	{
		startEnabled();
		assertEquals("[MelbeBex] Disabled whitelisting!\n", run("whitelist disable"));
		assertTrue(config().contains("Enabled: false"));
		assertEquals("[MelbeBex] WhiteListing is already disabled!\n", run("whitelist disable"));
		// With whitelisting off, a join is neither kicked nor recorded.
		assertEquals("", run("join Zed"));
		assertNull(row("Zed"));
		assertEquals("[MelbeBex] Enabled whitelisting!\n", run("whitelist enable"));
		assertTrue(config().contains("Enabled: true"));
		assertEquals("[MelbeBex] WhiteListing is already enabled!\n", run("whitelist enable"));
		// Changes the hostname in memory only; any non-empty hostname still lets enable succeed,
		// while an empty one is refused below.
		plugin.getConfig().set("SQL.hostname", "db.example");
		run("whitelist disable");
		assertEquals("[MelbeBex] Enabled whitelisting!\n", run("whitelist enable"));
		plugin.getConfig().set("SQL.hostname", "");
		run("whitelist disable");
		assertEquals("[MelbeBex] Please configure this plugin before attempting to enable it!\n", run("whitelist enable"));
	}

	@Test
	public void syntaxHelpAndUnknownWords() throws Exception
	{
		startEnabled();
		for (String word : new String[] { "add", "remove", "check" })
		{
			assertEquals("[MelbeBex] Syntax: /whitelist " + word + " [NAME]\n", run("whitelist " + word));
		}
		assertEquals("[MelbeBex] Unknown command: Type /whitelist for a list of commands\n", run("whitelist foo"));
	}

	@Test
	public void onlyOpsGetAReply() throws Exception
	{
		startEnabled();
		// A non-op player gets no reply and no row is written.
		assertEquals("", run("as Bob whitelist add Bob"));
		assertNull(row("Bob"));
		run("op Olga");
		assertEquals("(to Olga) [MelbeBex] Bob is not on the whitelist!\n", run("as Olga whitelist check Bob"));
	}

	@Test
	public void joinKicksAllButTrueRowsAndOps() throws Exception
	{
		startEnabled();
		assertEquals("Carl was kicked: Not whitelisted\n", run("join Carl"));
		// A kicked stranger is recorded with a false row, and a second join kicks again.
		assertEquals("false", row("Carl"));
		assertEquals("Carl was kicked: Not whitelisted\n", run("join Carl"));
		run("whitelist add Dana");
		assertEquals("", run("join Dana"));
		run("op Olga");
		// Ops get in without any row being written.
		assertEquals("", run("join Olga"));
		assertNull(row("Olga"));
	}

	@Test
	public void quitDropsTheCachedName() throws Exception
	{
		startEnabled();
		run("whitelist add Dana");
		// Dana's join caches her as allowed, so after remove she still gets in until she quits.
		run("join Dana");
		run("whitelist remove Dana");
		assertEquals("", run("join Dana"));
		run("quit Dana");
		assertEquals("Dana was kicked: Not whitelisted\n", run("join Dana"));
		run("whitelist add Dana");
		run("join Dana");
		// A quit while whitelisting is disabled still drops the cached name, so Dana is kicked
		// once it is enabled again.
		run("whitelist disable");
		run("quit Dana");
		run("whitelist remove Dana");
		run("whitelist enable");
		assertEquals("Dana was kicked: Not whitelisted\n", run("join Dana"));
	}

	@Test
	public void isIntegerAcceptsOnlyInts()
	{
		for (String s : new String[] { "42", "-7" })
		{
			// Both classes have their own isInteger, and the two must agree.
			assertTrue(MainCommandHandler.isInteger(s) && MainPlayerListener.isInteger(s));
		}
		// 2147483648 is one past Integer.MAX_VALUE, so it does not parse as an int; null must be
		// refused without throwing.
		for (String s : new String[] { "4.2", "", null, "2147483648" })
		{
			assertFalse(MainCommandHandler.isInteger(s) || MainPlayerListener.isInteger(s));
		}
	}
}
