// Stand-in for the Minecraft server, which can't be had here: it loads each plug-in jar in plugins/
// as a server does, then turns typed lines into commands, joins and quits, and does nothing more.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Set<String> ops = new HashSet<String>();

	public Server(PrintStream out)
	{
		this.out = out;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	/** Creates the plug-in that a jar (or class folder) names in its plugin.yml, then enables it. */
	public JavaPlugin load(File jar, File pluginsFolder) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/** Runs one typed line; returns false once the server has stopped. */
	public boolean handle(String line)
	{
		String[] words = line.trim().split(" +");
		try
		{
			switch (words[0])
			{
			case "join":
				pluginManager.callEvent(new PlayerJoinEvent(new Person(words[1])));
				break;
			case "quit":
				pluginManager.callEvent(new PlayerQuitEvent(new Person(words[1])));
				break;
			case "op":
				ops.add(words[1]);
				break;
			case "as":
				dispatch(new Person(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			case "stop":
				// Only calls onDisable, so plug-ins and their listeners stay registered and a
				// second stop disables again; Bukkit's disabling also unregisters the plug-in's
				// listeners and cancels its tasks.
				plugins.forEach(JavaPlugin::onDisable);
				return false;
			default:
				dispatch(new Console(), words);
			}
		} catch (Exception ex) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not run: " + line, ex);
		}
		return true;
	}

	private void dispatch(CommandSender sender, String[] words)
	{
		for (JavaPlugin plugin : plugins)
		{
			Command cmd = plugin.getCommand(words[0]);
			if (cmd != null && cmd.getExecutor() != null)
			{
				// The boolean that onCommand returns is ignored here; Bukkit sends the command's
				// usage text from plugin.yml when it is false.
				cmd.getExecutor().onCommand(sender, cmd, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		out.println("Unknown command: " + words[0]);
	}

	private class Console implements CommandSender {
		public void sendMessage(String message)
		{
			out.println(message.replaceAll("\u00a7.", ""));
		}

		public boolean hasPermission(String permission)
		{
			return isOp();
		}

		public boolean isOp()
		{
			return true;
		}
	}

	private class Person extends Console implements Player {
		private final String name;

		Person(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public boolean isOp()
		{
			return ops.contains(name);
		}

		public void sendMessage(String message)
		{
			super.sendMessage("(to " + name + ") " + message);
		}

		public void kickPlayer(String message)
		{
			out.println(name + " was kicked: " + message);
		}
	}

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Server server = new Server(System.out);
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars)
		{
			server.load(jar, jar.getParentFile());
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do
		{
			line = in.readLine();
		} while (server.handle(line == null ? "stop" : line));
		System.exit(0);
	}
}
