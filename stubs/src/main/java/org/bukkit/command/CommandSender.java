// Stand-in for the Bukkit API, which no registry serves: only what MelbeBex calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);

	boolean isOp();
}
