/*
 * Runs the staff chat plug-in end to end on the stub server and checks what it prints. Each test
 * passes console lines to run, which feeds them to Server.main through System.in and returns
 * everything written to System.out as one string. Players' messages show up prefixed with "[name]
 * " and console output bare. The assertions match substrings, so only the usage test depends on
 * where in the output a line falls.
 */
package net.belvoria.staffchatlite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Server;
import org.junit.Test;

public class StaffChatLiteTest {

	// Runs the stand-in server with ops alice and bob and player carl online, on these console lines
	private static String run(String... lines) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Server.main reads until the input runs out, because none of these lines is "stop";
		// System.in is replaced on each run and never restored.
		System.setIn(new ByteArrayInputStream(("join alice op\njoin bob op\njoin carl\n" + String.join("\n", lines)).getBytes("UTF-8")));
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Server.main(new String[0]);
		} finally {
			// Restored in finally so that a failing run does not leave later output going into
			// this buffer.
			System.setOut(stdout);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void staffMessageReachesOpsAndConsole() throws Exception {
		String out = run("alice: /staff hi team", "/staff hello");
		assertTrue(out.contains("[bob] §cStaff > §ralice§f: hi team \n"));
		// The bare "[STAFF]" line carries no "[name] " prefix, so it is console output, not a
		// message to a player.
		assertTrue(out.contains("[STAFF]<alice> hi team \n"));
		assertTrue(out.contains("[bob] §cStaff > §r§4[CONSOLE]§7: hello \n"));
		// carl is not an op, so no red staff line may reach him.
		assertFalse(out.contains("[carl] §c"));
	}

	@Test
	public void channelStaffTakesChatToStaff() throws Exception {
		// The second "/channel staff" switches alice back, so "plan" goes to staff and "open" to
		// normal chat.
		String out = run("alice: /channel staff", "alice: plan", "alice: /channel staff", "alice: open");
		assertTrue(out.contains("[alice] §cStaff > §ralice§f: plan\n"));
		// Normal chat shows as "[name] <alice> text"; no player may get "plan" that way.
		assertFalse(out.contains("] <alice> plan"));
		assertTrue(out.contains("[carl] <alice> open\n"));
	}

	@Test
	public void pauseLeavesStaffChatToThePauser() throws Exception {
		// alice pauses, bob is refused, alice can still send, bob cannot unpause, alice unpauses,
		// and then bob's "back" reaches alice.
		String out = run("alice: /channel pause", "bob: /staff hi", "alice: /staff mine",
				"bob: /channel pause", "alice: /channel pause", "bob: /staff back");
		assertTrue(out.contains("[bob] §cStaff chat is currently paused by alice\n"));
		assertTrue(out.contains("[bob] §cStaff > §ralice§f: mine \n"));
		assertTrue(out.contains("[bob] §cOnly alice can unpause chat!\n"));
		assertTrue(out.contains("[alice] §cStaff > §rbob§f: back \n"));
	}

	@Test
	public void pauserQuitUnpauses() throws Exception {
		String out = run("alice: /channel pause", "quit alice", "bob: /staff free");
		assertTrue(out.contains("[bob] §cStaff > §r§4[ALERT]§7: alice left, chat unpaused.\n"));
		assertTrue(out.contains("[bob] §cStaff > §rbob§f: free \n"));
	}

	@Test
	public void wrongUseGetsUsage() throws Exception {
		// carl's "/staff hi" makes onCommand return false, so the stub server answers with the
		// bare "/staff" checked below.
		String out = run("/staff", "/channel staff", "alice: /staff", "alice: /channel", "carl: /staff hi");
		// The three joins print nothing, so the console's reply to the bare "/staff" must be the
		// very first output.
		assertTrue(out.startsWith("Correct usage: /staff <message>\n"));
		assertTrue(out.contains("\nCorrect usage: /channel pause\n"));
		assertTrue(out.contains("[alice] §cCorrect usage: /staff <message>\n"));
		assertTrue(out.contains("[alice] §cCorrect usage: /channel <staff|pause>\n"));
		assertTrue(out.contains("[carl] /staff\n"));
	}
}
