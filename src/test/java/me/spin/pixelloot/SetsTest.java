/*
 * Tests how a five-entry collection set rewards players, using a running TestServer whose config
 * starts fresh. Each test edits sets.yml with regex replacements, sends "pixelloot reload" so the
 * edit takes effect, then sends console lines and checks the lines the server printed for them.
 * galaxySet builds the capture lines for the default set "0". addSet adds a one-entry set "1", and
 * count counts lines that match exactly.
 */
package me.spin.pixelloot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SetsTest {
    /**
     * The refusal message exactly as a player receives it, with its formatting codes. Tests
     * compare it against whole "[to Name] " lines.
     */
    private static final String NO_PERMISSION = "\u00a78\u00a7l(\u00a74\u00a7l!\u00a78\u00a7l) \u00a7cYou do not have permission for this set!";

    /**
     * One capture line per entry of the default set "0".
     */
    private static String[] galaxySet(String player) {
        // The order matters: tests send the first four lines and then the Charizard line on its
        // own, to check that the set completes on the fifth catch only.
        return Stream.of("Pikachu form=galaxy", "Charmander form=galaxy palette=shiny", "Rayquaza palette=shiny", "Jirachi",
                "Charizard form=galaxy").map(pokemon -> "capture " + player + " " + pokemon).toArray(String[]::new);
    }

    private static long count(List<String> out, String line) {
        // Uses exact equality, so a line with any extra text around the expected one is not
        // counted.
        return out.stream().filter(line::equals).count();
    }

    /**
     * Adds set "1", one entry of the species, with a reward per item: "emerald 5" gives an emerald, weight 5.
     */
    private static void addSet(TestServer server, String species, boolean repeatable, int rewardAmount, String... rewards)
            throws IOException {
        // The YAML indentation has to match the default file's: the set sits under the two-space "
        // sets:" key, and rewards sit under "rewards:". The {setName} and {rewardName}
        // placeholders give lines such as "Test Set gave emerald".
        StringBuilder set = new StringBuilder("  sets:\n    '1':\n      name: Test Set\n      message: '{setName} gave {rewardName}'\n"
                + "      permission: none\n      pokemon:\n      - id: 0\n        name: " + species + "\n      repeatable: " + repeatable
                + "\n      rewardAmount: " + rewardAmount + "\n      rewards:\n");
        for (String reward : rewards) {
            // Each reward must be an item and a weight separated by one space. For example,
            // "emerald 5" becomes the key 'emerald' with chance 5 and the command "give {player}
            // emerald 1". A reward with no space has no index 1 and throws.
            String[] itemAndWeight = reward.split(" ");
            set.append("        '").append(itemAndWeight[0]).append("':\n          name: ").append(itemAndWeight[0])
                    .append("\n          chance: ").append(itemAndWeight[1]).append("\n          command:\n          - give {player} ")
                    .append(itemAndWeight[0]).append(" 1\n");
        }
        // (?m) lets ^ match at any line start. The heading is replaced by itself plus the new set,
        // so set "1" comes first. The text is used as a replaceAll replacement, so species and
        // item names must not contain $ or backslash.
        server.edit("sets.yml", "(?m)^  sets:\\n", set.toString());
        server.run("pixelloot reload");
    }

    @Test
    void catchingEveryEntryCompletesTheSetAndAnimatesItForCustomClients() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // "standard" names the default form, as "none" does
            server.edit("sets.yml", "(name: Jirachi\\n.*\\n        form:) none", "$1 standard");
            // Only Steve sends the hello, and payloads go only to him.
            server.run("pixelloot reload", "join Steve", "hello Steve 4", "join Alex");
            String[] steve = galaxySet("Steve");
            // The first four catches give no reward. Each one still sends Steve an animation
            // payload marked setCompleted=false.
            List<String> firstFour = server.run(Arrays.copyOf(steve, 4));
            assertFalse(firstFour.stream().anyMatch(line -> line.startsWith("[console] Gave diamond")));
            assertEquals(4, firstFour.stream().filter(line -> line.startsWith("[payload to Steve] SetCaptureAnimationPayload[")
                    && line.endsWith("setCompleted=false]")).count());

            // Alex's catch is in the same batch to show that progress is kept per player: it
            // neither completes Steve's set nor rewards Alex.
            List<String> last = server.run(steve[4], "capture Alex Pikachu form=galaxy");
            assertEquals(1, count(last, "[console] Gave diamond 1 to Steve"));
            assertTrue(last.stream().anyMatch(line -> line.startsWith(
                    "[to Steve] \u00a78\u00a7l[\u00a7b\u00a7lPixel Loot\u00a78\u00a7l] \u00a75\u00a7lCongratulations on completeing the Galaxy set!")));
            // The payload carries the set and Pokémon names with raw & codes, while the chat
            // message arrives already formatted.
            assertTrue(last.stream().anyMatch(line -> line.startsWith("[payload to Steve] SetCaptureAnimationPayload[animationType=fireworks, "
                    + "setName=&5&lGalaxy Set, pokemonName=&5&lGalaxy &6&lCharizard</b>, ") && line.endsWith("setCompleted=true]")));
            // Alex never said hello, so his catch is recorded without an animation
            assertTrue(last.contains("[INFO] [pixelloot] [PixelLoot] Progress +1 for set 0 entry 0: Pikachu [galaxy / none] aura=none"));
            assertFalse(last.stream().anyMatch(line -> line.startsWith("[payload to Alex]")));
        }
    }

    @Test
    void aSetWithAPermissionRewardsOnlyPlayersWhoseDataListsIt() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // replaceAll changes every "permission: none" in sets.yml, so every set that had no
            // permission now needs this one.
            server.edit("sets.yml", "permission: none", "permission: pixelloot.galaxy");
            server.run("pixelloot reload", "join Alex", "join Steve");

            List<String> alex = server.run(galaxySet("Alex"));
            assertTrue(alex.contains("[to Alex] " + NO_PERMISSION));
            assertEquals(0, count(alex, "[console] Gave diamond 1 to Alex"));

            String[] steve = galaxySet("Steve");
            // Steve's first four catches are refused too. Yet the fifth catch completes the set
            // once he holds the permission, so refused catches still recorded progress.
            assertTrue(server.run(Arrays.copyOf(steve, 4)).contains("[to Steve] " + NO_PERMISSION));
            Path data = TestServer.playerFile("Steve");
            // Permissions are read from the player's JSON data file while the server runs, with no
            // reload. The replace needs the exact text "\"permissions\": []"; if the file differs,
            // nothing changes and the test fails.
            Files.writeString(data, Files.readString(data).replace("\"permissions\": []", "\"permissions\": [\"pixelloot.galaxy\"]"));
            List<String> last = server.run(steve[4]);
            assertEquals(1, count(last, "[console] Gave diamond 1 to Steve"));
            assertFalse(last.contains("[to Steve] " + NO_PERMISSION));
        }
    }

    @Test
    void aCompletedSetGivesNothingMoreUnlessRepeatableThenStartsOverOnTheNextCatch() throws Exception {
        try (TestServer server = new TestServer(false)) {
            server.run("join Steve");
            assertEquals(1, count(server.run(galaxySet("Steve")), "[console] Gave diamond 1 to Steve"));
            // A second full run of a set that is not repeatable gives no reward.
            assertEquals(0, count(server.run(galaxySet("Steve")), "[console] Gave diamond 1 to Steve"));

            // After the set is made repeatable, the already completed set is not rewarded again at
            // once. The next catch starts a new round, so four catches give nothing and the fifth
            // pays.
            server.edit("sets.yml", "repeatable: false", "repeatable: true");
            server.run("pixelloot reload");
            String[] again = galaxySet("Steve");
            assertEquals(0, count(server.run(Arrays.copyOf(again, 4)), "[console] Gave diamond 1 to Steve"));
            assertEquals(1, count(server.run(again[4]), "[console] Gave diamond 1 to Steve"));
        }
    }

    @Test
    void theBallCaptureAndDexRegistrationOfOneCatchCountOnce() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // The set is repeatable and has one entry with one reward, so every counted catch pays
            // an emerald. A catch counted twice would show as two emeralds.
            addSet(server, "Magikarp", true, 1, "emerald 1");
            server.run("join Steve");
            // Each line posts the capture and its dex registration; a repeatable one-entry set would complete on both
            assertEquals(1, count(server.run("capture Steve Magikarp"), "[console] Gave emerald 1 to Steve"));
            // The window is per Pokémon: another Magikarp caught at once still counts
            assertEquals(1, count(server.run("capture Steve Magikarp"), "[console] Gave emerald 1 to Steve"));
        }
    }

    @Test
    void rewardAmountGivesThatManyDistinctRewards() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // Weights so uneven that picking with replacement would give the emerald twice
            addSet(server, "Eevee", false, 2, "emerald 1000", "amethyst_shard 1");
            List<String> out = server.run("join Steve", "capture Steve Eevee");
            assertEquals(1, count(out, "[console] Gave emerald 1 to Steve"));
            assertEquals(1, count(out, "[console] Gave amethyst_shard 1 to Steve"));
            // The configured message is sent once per reward given, with both placeholders filled
            // in.
            assertEquals(1, out.stream().filter(line -> line.endsWith("] Test Set gave emerald")).count());
            assertEquals(1, out.stream().filter(line -> line.endsWith("] Test Set gave amethyst_shard")).count());
        }
    }
}
