/* Stands in for the Bukkit server API, which these machines cannot fetch. */
package org.bukkit.command;

public class CommandSender {
	private final String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
