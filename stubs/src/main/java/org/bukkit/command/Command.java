// Stand-in for the Bukkit API, which no registry serves: only what MelbeBex calls.
package org.bukkit.command;

public class Command {
	private final String label;
	private CommandExecutor executor;

	public Command(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public CommandExecutor getExecutor()
	{
		return executor;
	}

	public void setExecutor(CommandExecutor executor)
	{
		this.executor = executor;
	}
}
