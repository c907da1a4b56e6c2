// Stand-in for the Bukkit API, which no registry serves: only what MelbeBex calls.
package org.bukkit;

public enum ChatColor {
	DARK_BLUE('1'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), LIGHT_PURPLE('d'), WHITE('f'), RESET('r');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	public String toString()
	{
		return "\u00a7" + code;
	}
}
