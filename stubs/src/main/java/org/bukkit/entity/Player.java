// Stand-in for the Bukkit API, which no registry serves: only what MelbeBex calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	void kickPlayer(String message);
}
