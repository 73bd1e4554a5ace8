/*
 * Runs a timed chat vote among 2 to 10 options and, when it ends, runs the configured console
 * commands for the winning option. /MultiVote stores the options, resets every online player's
 * voted flag and schedules sync tasks: countdown broadcasts, then one end task after VoteTime
 * seconds. /mv from a player adds one vote per round, checked by voteCoolDown. The scheduled tasks
 * share activeVote, voteItems, voteCount and voteItemCommand with the command handler, and the end
 * task reads them after the delay.
 */
package me.PelraTo;

import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class MultiVote extends JavaPlugin {
	/**
	 * Gates /mv: set true when a vote starts and set false only by the end task.
	 */
	private boolean activeVote = false;
	private String[] voteItems;
	/**
	 * Ten slots, matching the ten-option limit; only the first totalVoteItems are reset and read
	 * each round.
	 */
	private int[] voteCount = new int[10];
	private int totalVoteItems;
	/**
	 * Command strings for option positions 1 to 10, reloaded from config at every vote start.
	 */
	private String[] voteItemCommand = new String[10];
	/**
	 * True means the player has voted this round. Players who joined after the vote started have
	 * no entry and may still vote.
	 */
	private HashMap<String, Boolean> voteCoolDown = new HashMap<String, Boolean>();

	public void onEnable() {
		getLogger().info("MultiVote now Enabled");
		getConfig().addDefault("VoteTime", 30);
		getConfig().addDefault("selectRandomOnNoVotes", "True");
		getConfig().addDefault("selectRandomOnTiedVotes", "True");
		for (int i = 1; i <= 10; i++) {
			getConfig().addDefault("VoteItemCommand" + i,
					"say This is the Default command for VoteItem # " + i
							+ ". &&say Change in config file");
		}
		// Writes any missing default keys into the saved config while keeping values already set
		// there.
		getConfig().options().copyDefaults(true);
		this.saveConfig();
	}

	public void onDisable() {
		this.saveConfig();
	}

	/**************** /MULTIVOTE COMMAND ************************************************/
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			final String[] args) {
		if (cmd.getName().equalsIgnoreCase("MultiVote")) { // If the player typed /MultiVote then do the following...
			// With one option or more than ten, nothing starts and no message is sent, yet the
			// method still returns true.
			if (args.length > 1 && args.length <= 10) { // Make sure that the vote has more than one option and at most 10
				for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
					voteCoolDown.put(onlinePlayer.getName(), false); // Reset
																		// everyone's
																		// vote
																		// option
				}
				activeVote = true; // Set that a Vote are active
				// VoteTime is in seconds and is turned into server ticks by multiplying by 20.
				final long voteTime = getConfig().getInt("VoteTime");
				final String selectRandomOnNoVotes = getConfig().getString("selectRandomOnNoVotes");
				final String selectRandomOnTiedVotes = getConfig().getString("selectRandomOnTiedVotes");
				for (int i = 0; i < 10; i++) {
					voteItemCommand[i] = getConfig().getString("VoteItemCommand" + (i + 1));
					// Get/Set the prefilled commands into an array that gets read and transformed when needed
				}
				totalVoteItems = args.length; // Set the total vote
														// items
				voteItems = args; // Set a array for vote options with command passed options
				for (int i = 0; i < totalVoteItems; i++) {
					voteCount[i] = 0; // Reset vote count
				}
				Bukkit.broadcastMessage(ChatColor.GREEN + "Vote on which you want most!");
				for (int i = 1; i <= totalVoteItems; i++) {
					Bukkit.broadcastMessage(ChatColor.YELLOW + "" + i + ": "
							+ ChatColor.GREEN + args[i - 1]);
					// Broadcast the number and the related word option for the vote
				}

				Bukkit.broadcastMessage(ChatColor.GREEN + "Use /mv with the # or name of your vote");

				// Create the scheduler
				BukkitScheduler scheduler = getServer().getScheduler();
				// Cancels the pending countdown and end tasks of an earlier vote, so starting a
				// new vote drops that round without announcing a winner.
				scheduler.cancelTasks(this); // Drop the timers of a vote still running

				long remainder = 0; // Reset the remainder in order to run the
									// numbers
				if (voteTime % 5 != 0) { // See if there is a remainder
					remainder = 5; // Set the remainder to 5
					for (long i = voteTime; i % 5 != 0; i--) { // While there is
																// still a
																// remainder
						remainder = remainder - 1; // Defreasse remainder by one
					}
					remainder = remainder * 20; // Multiply the remainder by 20
				}
				// Loop as many times as asked for the time
				for (long i = 100 - remainder; i < voteTime * 20; i = i + 100) {
					final long timePassed = i;
					scheduler.scheduleSyncDelayedTask(this, new Runnable() {
						public void run() {
							Bukkit.broadcastMessage(ChatColor.GREEN
									+ "Voteing Ends in "
									+ (voteTime - (timePassed / 20))
									+ " seconds!");
						}
					}, i);
				}

				// Waiting for the voting to Expire
				scheduler.scheduleSyncDelayedTask(this, new Runnable() {
					// Runs on the main thread after voteTime * 20 ticks. It finds the top-scoring
					// options and dispatches the winner's commands.
					@SuppressWarnings("deprecation")
					public void run() {
						Bukkit.broadcastMessage(ChatColor.GREEN + "Voteing has ended!");
						activeVote = false; // Diactivate voting
						// Clears every flag so that all known players may vote in the next round.
						for (String key : voteCoolDown.keySet()) {
							voteCoolDown.put(key, false); // Re-enable the voting
														// mechanics
						}
						// Zeroes each option that has fewer votes than some other option, so only
						// options tied at the top count stay nonzero. For example, [3, 1, 3]
						// becomes [3, 0, 3].
						for (int j = 0; j < totalVoteItems; j++) {
							for (int i = 0; i < totalVoteItems; i++) {
								if (voteCount[j] > voteCount[i]) {
									voteCount[i] = 0;
								}
							}
						}
						// Counts the options still above zero. This is 0 when no one voted, and
						// more than 1 on a tie.
						int totalWinners = 0;
						for (int i = 0; i < totalVoteItems; i++) {
							if (voteCount[i] > 0) {
								totalWinners++;
							}
						}
						if (totalWinners == 0) {
							Bukkit.broadcastMessage(ChatColor.RED + "No votes received!");
							// Only the text "True", in any case, turns the random pick on; any
							// other value ends with no winner.
							if (selectRandomOnNoVotes.equalsIgnoreCase("True")) {
								Bukkit.broadcastMessage(ChatColor.GREEN
										+ "Selecting one at random!");
								Random rand = new Random();
								final int min = 0;
								final int max = totalVoteItems - 1;
								int randomNum = rand.nextInt((max - min) + 1)
										+ min;
								// Holds each option's own index, so the loop below picks option
								// randomNum directly.
								int[] voteWinners = new int[totalVoteItems];
								for (int i = 0; i < totalVoteItems; i++) {
									voteWinners[i] = i;
								}
								for (int i = 0; i < totalVoteItems; i++) {
									if (voteWinners[i] == randomNum) {
										Bukkit.broadcastMessage(ChatColor.YELLOW
												+ voteItems[i] + ChatColor.GREEN + " has won");
										// Pattern.quote makes "&&" a literal separator. Each part
										// runs as its own console command.
										String[] cmds = voteItemCommand[i].split(Pattern.quote("&&"));
										for (String command : cmds) {
											getServer().dispatchCommand(getServer().getConsoleSender(), command);
										}
									}
								}
							} else {
								Bukkit.broadcastMessage(ChatColor.RED + "There is no winner.");
							}
						} else if (totalWinners == 1) {
							// Exactly one option is nonzero here, so the loop dispatches commands
							// once.
							for (int i = 0; i < totalVoteItems; i++) {
								if (voteCount[i] > 0) {
									Bukkit.broadcastMessage(ChatColor.YELLOW
											+ voteItems[i] + ChatColor.GREEN
											+ " has won with "
											+ voteCount[i] + " vote(s)");
									String[] cmds = voteItemCommand[i].split(Pattern.quote("&&"));
									for (String command : cmds) {
										getServer().dispatchCommand(getServer().getConsoleSender(), command);
									}
								}
							}
						} else if (totalWinners > 1) {
							int tiedVoteAmount = 0;
							Bukkit.broadcastMessage(ChatColor.GREEN + "We have a tie between");
							for (int i = 0; i < totalVoteItems; i++) {
								if (voteCount[i] > 0) {
									Bukkit.broadcastMessage(ChatColor.YELLOW + "  " + voteItems[i]);
									// All nonzero counts are equal after the elimination step, so
									// the last one read is the shared tied count.
									tiedVoteAmount = voteCount[i];
								}
							}
							Bukkit.broadcastMessage(ChatColor.GREEN + "Which have "
									+ tiedVoteAmount + " votes!");
							if (selectRandomOnTiedVotes.equalsIgnoreCase("True")) {
								Bukkit.broadcastMessage(ChatColor.GREEN
										+ "Selecting one at random!");
								Random rand = new Random();
								final int min = 0;
								final int max = totalWinners - 1;
								int randomNum = rand.nextInt((max - min) + 1)
										+ min;
								// Indexes of the tied vote items
								int[] voteWinners = new int[totalWinners];
								// Packs the indexes of the tied options, so randomNum, which
								// ranges from 0 to totalWinners - 1, picks among them only. For
								// example, counts [3, 0, 3] give voteWinners [0, 2].
								int winnerIndex = 0;
								for (int i = 0; i < totalVoteItems; i++) {
									if (voteCount[i] > 0) {
										voteWinners[winnerIndex++] = i;
									}
								}
								for (int i = 0; i < totalVoteItems; i++) {
									if (voteWinners[randomNum] == i) {
										Bukkit.broadcastMessage(ChatColor.YELLOW
												+ voteItems[i] + ChatColor.GREEN + " has won");
										String[] cmds = voteItemCommand[i].split(Pattern.quote("&&"));
										for (String command : cmds) {
											getServer().dispatchCommand(getServer().getConsoleSender(), command);
										}
									}
								}
							} else {
								Bukkit.broadcastMessage(ChatColor.RED + "There is no winner.");
							}
						}
					}
				}, voteTime * 20);
			}

		} else if (cmd.getName().equalsIgnoreCase("mv") && sender instanceof Player) { // If
																		// the
																		// player
																		// typed
																		// /mv
																		// then
																		// do
																		// the
																		// following...
			Player player = (Player) sender;

			if (args.length == 1) {
				if (activeVote) {
					// Boolean.TRUE.equals treats a missing entry like false, so a player without a
					// flag can vote.
					if (!Boolean.TRUE.equals(voteCoolDown.get(player.getName()))) {
						// /MV <option # or name>
						for (int i = 0; i < totalVoteItems; i++) {
							// Matches the option's text or its 1-based number, ignoring case; the
							// first match takes the vote. An argument that matches nothing records
							// no vote and gets no reply.
							if (args[0].equalsIgnoreCase(voteItems[i])
									|| args[0].equalsIgnoreCase(String.valueOf(i + 1))) {
								Bukkit.broadcastMessage(ChatColor.GREEN
										+ player.getName() + " has voted for "
										+ voteItems[i] + " !");
								voteCount[i]++;
								voteCoolDown.put(player.getName(), true);
								break;
							}
						}
					} else {
						player.sendMessage(ChatColor.RED + "You have already voted");
					}
				} else {
					player.sendMessage(ChatColor.RED + "A vote is not currently being held");
				}
			} else if (args.length == 0) {
				player.sendMessage(ChatColor.RED + "Need something to vote for.");
			} else {
				player.sendMessage(ChatColor.RED + "Can't vote on multiple items");
			}
		}
		// Returning true in every case means Bukkit never shows the command's usage text.
		return true;
	}
	/**************** END OF /MV COMMAND ************************************************/
}
