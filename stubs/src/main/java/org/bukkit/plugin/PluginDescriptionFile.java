// Stand-in for the Bukkit API, which no registry serves: only what MelbeBex calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml. */
public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in)
	{
		this.yaml = new Yaml().load(in);
	}

	public String getName()
	{
		return (String) yaml.get("name");
	}

	public String getVersion()
	{
		return String.valueOf(yaml.get("version"));
	}

	public String getMain()
	{
		return (String) yaml.get("main");
	}

	public Set<String> getCommands()
	{
		return ((Map<String, ?>) yaml.getOrDefault("commands", Map.of())).keySet();
	}
}
