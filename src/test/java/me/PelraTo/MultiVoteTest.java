/*
 * Drives the MultiVote plug-in end to end through the stub Server. start writes an optional
 * config.yml into a temporary plugins folder and enables the plug-in, type and as dispatch command
 * lines from the console or a named player, and ticks advances the scheduler by hand at 20 ticks a
 * second. Each test then checks the plain console lines, a player's coloured messages or the
 * config file on disk.
 */
package me.PelraTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class MultiVoteTest {
	/**
	 * Each default item command ends in "&&say Change in config file". That part reaches the stub
	 * server as a command it does not own, and the server logs it as this line.
	 */
	static final String SECOND_COMMAND = "CONSOLE ran /say Change in config file";
	/**
	 * JUnit gives each test method a new empty folder, but both endOfVote calls in one test share
	 * it.
	 */
	@TempDir
	File plugins;
	Server server;

	/** Loads the plug-in in a new server, with a config.yml of these lines if any. */
	void start(String... config) throws Exception {
		File file = configFile();
		file.getParentFile().mkdirs();
		// With no lines, no file is written, so the plug-in starts from its defaults. Given lines
		// replace any file an earlier start left.
		if (config.length > 0) {
			Files.write(file.toPath(), Arrays.asList(config));
		}
		server = new Server(plugins);
	}

	File configFile() {
		return new File(plugins, "MultiVote/config.yml");
	}

	Map<String, Object> savedConfig() throws Exception {
		// Reads the file from disk, so it shows only what the plug-in has saved, not its in-memory
		// values.
		return new Yaml().load(new String(Files.readAllBytes(configFile().toPath())));
	}

	void type(String line) {
		server.dispatchCommand(server.getConsoleSender(), line);
	}

	Player as(String name, String line) {
		// The first use of a name brings that player online, and the same Player is returned so
		// its messages can be checked.
		server.dispatchCommand(server.player(name), line);
		return server.player(name);
	}

	void ticks(int ticks) {
		for (int i = 0; i < ticks; i++) {
			server.getScheduler().tick();
		}
	}

	String last() {
		return server.console.get(server.console.size() - 1);
	}

	/** Runs a whole vote on "a b c" with that setting, one player a vote, and gives what its end showed. */
	List<String> endOfVote(String setting, String... votes) throws Exception {
		start(setting);
		type("MultiVote a b c");
		for (int i = 0; i < votes.length; i++) {
			as("player" + i, "/mv " + votes[i]);
		}
		// 600 ticks are 30 seconds, the vote length every endOfVote setting here leaves in place.
		ticks(600);
		// indexOf finds the end line. If the vote had not ended it gives -1, and subList throws.
		return server.console.subList(server.console.indexOf("Voteing has ended!"), server.console.size());
	}

	/** Checks that one of these options won at random and that its commands ran. */
	void assertOneOfWon(List<String> end, String... options) {
		List<List<String>> possible = new ArrayList<List<String>>();
		for (String option : options) {
			// " abc".indexOf gives each option's item number: a is 1, b is 2, c is 3.
			possible.add(Arrays.asList(option + " has won", "CONSOLE ran /say This is the Default command for VoteItem # "
					+ " abc".indexOf(option) + ".", SECOND_COMMAND));
		}
		// List equality needs the whole end to match one possibility line for line.
		assertTrue(possible.contains(end), end.toString());
	}

	@Test
	void enableLogsAndWritesTheDefaultConfig() throws Exception {
		start();
		assertTrue(server.console.contains("[MultiVote] MultiVote now Enabled"));
		Map<String, Object> config = savedConfig();
		assertEquals(13, config.size());
		assertEquals(30, config.get("VoteTime"));
		assertEquals("True", config.get("selectRandomOnNoVotes"));
		assertEquals("True", config.get("selectRandomOnTiedVotes"));
		assertEquals("say This is the Default command for VoteItem # 10. &&say Change in config file",
				config.get("VoteItemCommand10"));
	}

	@Test
	void anEditedVoteTimeIsKeptAndCountsDownFromTheNextMultipleOfFive() throws Exception {
		start("VoteTime: 32");
		assertEquals(32, savedConfig().get("VoteTime"));
		type("MultiVote a b");
		// VoteTime 32 is 640 ticks. The 30-second reminder comes at tick 40, and the 5-second one
		// at tick 540 stays the last line through tick 639.
		ticks(39);
		assertEquals("Use /mv with the # or name of your vote", last());
		ticks(1);
		assertEquals("Voteing Ends in 30 seconds!", last());
		ticks(599);
		assertEquals("Voteing Ends in 5 seconds!", last());
		ticks(1);
		assertTrue(server.console.contains("Voteing has ended!"));
	}

	@Test
	void startListsTwoToTenOptionsAndIgnoresOthers() throws Exception {
		start();
		type("multivote a");
		// One option and eleven options both give no output, leaving only the enable line.
		type("MultiVote 1 2 3 4 5 6 7 8 9 10 11");
		assertEquals(1, server.console.size());
		// Alice comes online before the start, so she receives the broadcast with its colour
		// codes, which the console lines have stripped.
		Player alice = server.player("alice");
		type("/MultiVote a b c");
		assertEquals(Arrays.asList("Vote on which you want most!", "1: a", "2: b", "3: c",
				"Use /mv with the # or name of your vote"), server.console.subList(1, 6));
		assertEquals(ChatColor.YELLOW + "2: " + ChatColor.GREEN + "b", alice.messages.get(2));
	}

	@Test
	void countdownComesEveryFiveSecondsInTicksFromTheLatestStart() throws Exception {
		start();
		type("MultiVote a b");
		// After starting again at tick 250, only the new instructions line shows for 99 ticks, and
		// reminders then follow every 100 ticks from the new start.
		ticks(250);
		type("MultiVote a b");
		ticks(99);
		assertEquals("Use /mv with the # or name of your vote", last());
		for (int left = 25; left > 0; left -= 5) {
			ticks(100);
			assertEquals("Voteing Ends in " + left + " seconds!", last());
		}
		ticks(100);
		assertTrue(server.console.contains("Voteing has ended!"));
	}

	@Test
	void playersVoteOnceByNumberOrNameAndErrorsGoToThemAlone() throws Exception {
		start();
		assertEquals(Arrays.asList(ChatColor.RED + "A vote is not currently being held"), as("alice", "/mv 1").messages);
		type("MultiVote a b c");
		as("alice", "/mv 2");
		assertEquals("alice has voted for b !", last());
		List<String> toAlice = as("alice", "/mv 1").messages;
		assertEquals(ChatColor.RED + "You have already voted", toAlice.get(toAlice.size() - 1));
		as("carol", "/mv B");
		assertEquals("carol has voted for b !", last());
		assertEquals(Arrays.asList(ChatColor.RED + "Need something to vote for."), as("dave", "/mv").messages);
		assertEquals(Arrays.asList(ChatColor.RED + "Can't vote on multiple items"), as("erin", "/mv a b").messages);
		// Carol's one message is the broadcast of her own vote, so the errors sent to dave and
		// erin reached no one else.
		assertEquals(1, server.player("carol").messages.size());
		ticks(600);
		assertTrue(server.console.contains("b has won with 2 vote(s)"));
	}

	@Test
	void theTopOptionWinsAndRunsEachCommandSplitAtAmpersands() throws Exception {
		assertEquals(Arrays.asList("Voteing has ended!", "b has won with 2 vote(s)",
				"CONSOLE ran /say This is the Default command for VoteItem # 2.", SECOND_COMMAND),
				endOfVote("VoteTime: 30", "b", "2", "a"));
	}

	@Test
	void aTieIsBrokenAtRandomOnlyWhenSetToTrue() throws Exception {
		List<String> end = endOfVote("selectRandomOnTiedVotes: True", "a", "b", "c", "a", "c");
		assertEquals(Arrays.asList("Voteing has ended!", "We have a tie between", "  a", "  c", "Which have 2 votes!",
				"Selecting one at random!"), end.subList(0, 6));
		assertOneOfWon(end.subList(6, end.size()), "a", "c");
		// The second vote reuses the folder with this single line as config.yml, and a 1-to-1 tie
		// between a and c gives no winner.
		end = endOfVote("selectRandomOnTiedVotes: false", "a", "c");
		assertEquals(Arrays.asList("Which have 1 votes!", "There is no winner."), end.subList(4, end.size()));
	}

	@Test
	void withNoVotesARandomOptionWinsOnlyWhenSetToTrue() throws Exception {
		List<String> end = endOfVote("selectRandomOnNoVotes: True");
		assertEquals(Arrays.asList("Voteing has ended!", "No votes received!", "Selecting one at random!"),
				end.subList(0, 3));
		assertOneOfWon(end.subList(3, end.size()), "a", "b", "c");
		end = endOfVote("selectRandomOnNoVotes: false");
		assertEquals(Arrays.asList("Voteing has ended!", "No votes received!", "There is no winner."), end);
	}

	@Test
	void stoppingTheServerSavesTheConfig() throws Exception {
		start();
		// Deleting the file first shows that stopping writes the config anew.
		configFile().delete();
		server.stop();
		assertEquals(30, savedConfig().get("VoteTime"));
	}
}
