/* Stands in for the Bukkit server API, which these machines cannot fetch. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	/** Everything this player was sent, colour codes included. */
	public final List<String> messages = new ArrayList<String>();

	public Player(String name) {
		super(name);
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("(to " + getName() + ") " + Server.plain(message));
	}
}
