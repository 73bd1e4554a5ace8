/* Stands in for the Bukkit server API, which these machines cannot fetch. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static Collection<Player> getOnlinePlayers() {
		return server.players.values();
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}
}
