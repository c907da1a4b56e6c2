// Stand-in for the Bukkit API, which no registry serves: only what MelbeBex calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private FileConfiguration config;
	private final Map<String, Command> commands = new HashMap<String, Command>();

	/** Called by the server once it has created the plug-in, before onEnable. */
	public void init(Server server, PluginDescriptionFile description, File dataFolder)
	{
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		for (String name : description.getCommands())
		{
			commands.put(name, new Command(name));
		}
	}

	public abstract void onEnable();

	public abstract void onDisable();

	public Server getServer()
	{
		return server;
	}

	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public Command getCommand(String name)
	{
		return commands.get(name);
	}

	public FileConfiguration getConfig()
	{
		if (config == null)
		{
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig()
	{
		// Bukkit also loads the jar's config.yml as defaults; this stub doesn't, so keys absent
		// from the file read as null, false or 0.
		config = new FileConfiguration(new File(dataFolder, "config.yml"));
	}

	public void saveConfig()
	{
		getConfig().save(new File(dataFolder, "config.yml"));
	}

	/** Copies the config.yml packed in the plug-in's jar into its data folder. */
	public void saveDefaultConfig()
	{
		dataFolder.mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml"))
		{
			// Fails if the file exists; Bukkit skips it.
			Files.copy(in, new File(dataFolder, "config.yml").toPath());
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
