// Stand-in for the Bukkit API, which no registry serves: only what MelbeBex calls.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args);
}
