/* Stands in for the Bukkit server API, which these machines cannot fetch. */
package org.bukkit.scheduler;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs each task on the server's thread once its ticks have passed; the server calls tick(). */
public class BukkitScheduler {
	private final List<Entry<Long, Runnable>> tasks = new ArrayList<Entry<Long, Runnable>>();
	private long now;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long ticks) {
		tasks.add(new SimpleEntry<Long, Runnable>(now + ticks, task));
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.clear();
	}

	public void tick() {
		now++;
		for (Entry<Long, Runnable> task : new ArrayList<Entry<Long, Runnable>>(tasks)) {
			if (task.getKey() <= now) {
				tasks.remove(task);
				task.getValue().run();
			}
		}
	}
}
