/*
 * Drives the admin set-progress commands through a TestServer, whose run method takes command
 * lines and returns the lines they print. Each test checks that printed output and never reads
 * stored state. Players join before any command targets them. The tests cover the add, view,
 * remove, complete, reset and purge cycle on set 0, and refusals for unknown set ids, offline
 * players and an unreadable data file. They also cover which entries add and remove accept, and
 * that only an op player can run the admin branch or be offered it.
 */
package me.spin.pixelloot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdminTest {

    @Test
    void consoleAddsViewsRemovesCompletesResetsAndPurgesAPlayersSet() throws Exception {
        // The try-with-resources block closes the server even when an assertion in it fails.
        try (TestServer server = new TestServer(false)) {
            server.run("join Steve");
            // The view after an add reports progress out of the five entries set 0 holds, and
            // lists each captured entry with its form.
            List<String> added = server.run("pixelloot admin sets add Steve 0 Pikachu galaxy", "pixelloot admin sets view Steve 0");
            assertTrue(added.contains("[console] Added Pikachu (form=galaxy) to Steve for set Galaxy Set (ID: 0)"));
            assertTrue(added.contains("[console] Captured: 1/5"));
            assertTrue(added.contains("[console] - Pikachu (form=galaxy)"));

            List<String> removed = server.run("pixelloot admin sets remove Steve 0 Pikachu galaxy", "pixelloot admin sets view Steve 0");
            assertTrue(removed.contains("[console] Removed Pikachu (form=galaxy) from Steve in set Galaxy Set (ID: 0)"));
            assertTrue(removed.contains("[console] Captured: 0/5"));

            // Force-completing gives the set's reward and fills all five entries, so status then
            // counts one complete set out of the one configured.
            List<String> completed = server.run("pixelloot admin sets complete Steve 0", "pixelloot admin sets view Steve 0",
                    "pixelloot admin status");
            assertTrue(completed.contains("[console] Gave diamond 1 to Steve"));
            assertTrue(completed.contains("[console] Force-completed set Galaxy Set (ID: 0) for Steve"));
            assertTrue(completed.contains("[console] Captured: 5/5"));
            assertTrue(completed.contains("[console] Steve: 1/1 sets complete"));

            // Reset clears both the captured entries and the completion that status counted.
            List<String> reset = server.run("pixelloot admin sets reset Steve 0", "pixelloot admin sets view Steve 0",
                    "pixelloot admin status");
            assertTrue(reset.contains("[console] Captured: 0/5"));
            assertTrue(reset.contains("[console] Steve: 0/1 sets complete"));

            // Jirachi is added first so that the purge has real progress to clear; the view
            // afterwards falls back to the empty-set message.
            List<String> purged = server.run("pixelloot admin sets add Steve 0 Jirachi", "pixelloot admin sets purge Steve",
                    "pixelloot admin sets view Steve 0");
            assertTrue(purged.contains("[console] Purged all set progress for Steve"));
            assertTrue(purged.contains("[console] Captured: 0/5"));
            assertTrue(purged.contains("[console] No Pokémon captured yet."));

            // List and health report on the whole server, here one configured set and one online
            // player.
            List<String> overview = server.run("pixelloot admin sets list", "pixelloot admin health");
            assertTrue(overview.contains("[console] - Galaxy Set (0)"));
            assertTrue(overview.contains("[console] Online players: 1"));
            assertTrue(overview.contains("[console] Total sets: 1"));
        }
    }

    @Test
    void unknownSetIdsAndOfflinePlayersAreRefusedAndChangeNothing() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // Steve starts with one entry, so each refusal below can be checked to leave the count
            // at 1/5.
            server.run("join Steve", "join Alex", "pixelloot admin sets add Steve 0 Jirachi");
            // Set 7 does not exist, so complete must neither give the diamond nor touch set 0.
            List<String> unknownSet = server.run("pixelloot admin sets complete Steve 7", "pixelloot admin sets view Steve 0");
            assertTrue(unknownSet.contains("[console] Invalid set ID: 7"));
            assertFalse(unknownSet.stream().anyMatch(line -> line.contains("Gave diamond")));
            assertTrue(unknownSet.contains("[console] Captured: 1/5"));

            // The purge is sent while Steve is offline, and the rejoin afterwards lets the view
            // show that the progress survived.
            List<String> offline = server.run("leave Steve", "pixelloot admin sets purge Steve", "join Steve",
                    "pixelloot admin sets view Steve 0");
            assertTrue(offline.contains("[console] No player was found"));
            assertFalse(offline.stream().anyMatch(line -> line.startsWith("[console] Purged")));
            assertTrue(offline.contains("[console] Captured: 1/5"));

            // An unreadable data file is left as it is
            Path data = TestServer.playerFile("Steve");
            // The file is cut off inside a string, so it no longer parses as JSON.
            Files.writeString(data, "{\"playerName\": \"Ste");
            // Neither an admin add nor a capture of a set entry may report success, and the
            // exact-content comparison below shows the file was not rewritten.
            List<String> unreadable = server.run("pixelloot admin sets add Steve 0 Pikachu galaxy", "capture Steve Pikachu form=galaxy");
            assertFalse(unreadable.stream().anyMatch(line -> line.startsWith("[console] Added")));
            assertEquals("{\"playerName\": \"Ste", Files.readString(data));
        }
    }

    @Test
    void addAndRemoveTakeOnlyEntriesOfTheSetThatApply() throws Exception {
        try (TestServer server = new TestServer(false)) {
            server.run("join Steve");
            // Before anything was added, remove reports that there is no progress at all, which is
            // a different message from an entry not yet captured.
            List<String> noProgress = server.run("pixelloot admin sets remove Steve 0 Jirachi");
            assertTrue(noProgress.contains("[console] Player has no progress for that set."));

            // Pikachu creates the progress and Eevee is refused as outside the set. Jirachi
            // belongs to the set but was never captured, so remove refuses it, and only Pikachu
            // stays.
            List<String> notInSet = server.run("pixelloot admin sets add Steve 0 Pikachu galaxy", "pixelloot admin sets add Steve 0 Eevee",
                    "pixelloot admin sets remove Steve 0 Jirachi", "pixelloot admin sets view Steve 0");
            assertTrue(notInSet.contains("[console] That Pokémon is not in set Galaxy Set (ID: 0)"));
            assertTrue(notInSet.contains("[console] That entry was not captured in their set."));
            assertTrue(notInSet.contains("[console] Captured: 1/5"));
            assertTrue(notInSet.contains("[console] - Pikachu (form=galaxy)"));
        }
    }

    @Test
    void onlyAnOpPlayerCanSeeAndRunAdminCommands() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // Alex joins as an op and Steve does not.
            server.run("join Steve", "join Alex op");
            // For the non-op the admin branch behaves as if absent. The command is reported
            // unknown, the suggestions after "pixelloot " leave out admin, and set 0 stays empty.
            List<String> player = server.run("as Steve pixelloot admin sets add Steve 0 Jirachi", "suggest Steve pixelloot ",
                    "pixelloot admin sets view Steve 0");
            assertTrue(player.contains("[to Steve] Unknown or incomplete command: pixelloot admin sets add Steve 0 Jirachi"));
            assertFalse(player.stream().anyMatch(line -> line.startsWith("[suggestions]") && line.contains("admin")));
            assertTrue(player.contains("[console] Captured: 0/5"));

            // The same add succeeds for the op, the reply goes to the op rather than the console,
            // and admin is suggested.
            List<String> op = server.run("as Alex pixelloot admin sets add Steve 0 Jirachi", "suggest Alex pixelloot ");
            assertTrue(op.contains("[to Alex] Added Jirachi to Steve for set Galaxy Set (ID: 0)"));
            assertTrue(op.stream().anyMatch(line -> line.startsWith("[suggestions]") && line.contains("admin")));
        }
    }
}
