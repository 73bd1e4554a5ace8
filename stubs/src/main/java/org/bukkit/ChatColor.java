/* Stands in for the Bukkit server API, which these machines cannot fetch. */
package org.bukkit;

public enum ChatColor {
	GREEN('a'), YELLOW('e'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
