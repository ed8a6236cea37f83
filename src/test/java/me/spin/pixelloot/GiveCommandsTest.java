/*
 * Exercises the op-only give commands givereward, givelevel, giveboss and givemilestone, plus the
 * Unown milestone reached by capturing. The tests check console give lines, messages to the giver
 * and receiver, error replies, refusal for non-op players and tab suggestions. gave matches a
 * regex of acceptable items against the whole console line for Alex, so a random pick from a tier
 * passes when it is any one of the alternatives. The giver is either an op Steve or the console,
 * and the receiver is Alex.
 */
package me.spin.pixelloot;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GiveCommandsTest {
    /**
     * This is the same prefixed form the plugin uses for its messages to players.
     */
    private static final String PREFIX = "\u00a78\u00a7l[\u00a7b\u00a7lPixel Loot\u00a78\u00a7l] ";

    /**
     * The caller's regex is grouped, so alternatives such as "a|b" stay inside "Gave (...) to
     * Alex", and matches needs the whole line to fit.
     */
    private static boolean gave(List<String> out, String regex) {
        return out.stream().anyMatch(line -> line.matches("\\[console] Gave (" + regex + ") to Alex"));
    }

    @Test
    void giveRewardGivesTheTypesRewardOrARandomOneForAnUnknownId() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // Reward id 1 of the legendary type is the nether star, and the receiver is told who
            // gave it.
            List<String> out = server.run("join Steve op", "join Alex", "as Steve pixelloot givereward legendary Alex 1");
            assertTrue(out.contains("[console] Gave nether_star to Alex"));
            assertTrue(out.contains("[to Steve] " + PREFIX + "\u00a7aReward given successfully to Alex."));
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Alex] ") && line.contains("Steve \u00a7ehas given you")));

            // The lower-case name still finds Alex, and id 99 is no raid reward, so one of the two
            // raid rewards is picked at random instead.
            assertTrue(gave(server.run("as Steve pixelloot givereward raid alex 99"), "pixelmon:master_ball|pixelmon:rare_candy 3"));
            // mega is not a reward type, so no give line appears.
            assertTrue(server.run("as Steve pixelloot givereward mega Alex").contains(
                    "[to Steve] " + PREFIX + "\u00a7cInvalid reward type or rewards are disabled for this type."));
            // Bob never joined.
            assertTrue(server.run("as Steve pixelloot givereward raid Bob").contains("[to Steve] " + PREFIX + "\u00a7cPlayer not found."));
            // The gate sits on its own literal, so it holds although the pixelloot root was registered first
            assertTrue(server.run("as Alex pixelloot givereward raid Alex").contains(
                    "[to Alex] Unknown or incomplete command: pixelloot givereward raid Alex"));
            // Only the two types that givereward accepts here are offered.
            assertTrue(server.run("suggest Steve pixelloot givereward ").contains("[suggestions] legendary, raid"));
        }
    }

    @Test
    void giveLevelPicksFromTheTierCoveringTheLevel() throws Exception {
        try (TestServer server = new TestServer(false)) {
            List<String> out = server.run("join Steve op", "join Alex", "as Steve pixelloot givelevel kill Alex 20");
            // Level 20 is the top of the second kill tier and is still covered by it.
            assertTrue(gave(out, "pixelmon:exp_candy_small 5|minecraft:iron_ingot 10|minecraft:potion 1 16385"));
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Alex] " + PREFIX) && line.contains("Steve \u00a7ehas given you")));

            // No shiny tier covers level 101, and raid has no level tiers, so both get the same
            // refusal.
            assertTrue(server.run("as Steve pixelloot givelevel shiny Alex 101").contains(
                    "[to Steve] " + PREFIX + "\u00a7cInvalid reward type or level not applicable."));
            assertTrue(server.run("as Steve pixelloot givelevel raid Alex 5").contains(
                    "[to Steve] " + PREFIX + "\u00a7cInvalid reward type or level not applicable."));
            // Reward id 2 lives in every tier; 7 in none
            assertTrue(server.run("as Steve pixelloot givelevel capture Alex 7 7").contains(
                    "[to Steve] " + PREFIX + "\u00a7cFailed to find a valid reward."));
            assertTrue(server.run("as Steve pixelloot givelevel trainer Bob 7").contains("[to Steve] " + PREFIX + "\u00a7cPlayer not found."));
            assertTrue(server.run("as Alex pixelloot givelevel kill Alex 5").contains(
                    "[to Alex] Unknown or incomplete command: pixelloot givelevel kill Alex 5"));
            // The four types that givelevel accepts are suggested in order.
            assertTrue(server.run("suggest Steve pixelloot givelevel ").contains("[suggestions] capture, kill, shiny, trainer"));
        }
    }

    @Test
    void giveBossGivesFromTheTierAndTheConsoleMayUseIt() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // $1 keeps the matched "common:" and "enabled:" lines, so only the common tier's flag
            // in config.yml flips to false.
            server.edit("config.yml", "(?m)^(      common:\\n        enabled:) true", "$1 false");
            // The console gives reward id 2 of the Rare tier, and the receiver's message names the
            // giver as Console.
            List<String> out = server.run("join Alex", "pixelloot reload", "pixelloot giveboss Rare Alex 2");
            assertTrue(out.contains("[console] Gave minecraft:heart_of_the_sea 1 to Alex"));
            assertTrue(out.contains("[to Alex] " + PREFIX + "\u00a7a\u00a7lConsole \u00a7ehas given you \u00a7a\u00a7l\u00a7bHeart of the Sea"));

            // The common tier was just disabled, so it is refused.
            assertTrue(server.run("pixelloot giveboss common Alex").contains(
                    "[console] " + PREFIX + "\u00a7cInvalid boss tier or boss tier is disabled."));
            // epic is a valid tier, but it has no reward with id 5.
            assertTrue(server.run("pixelloot giveboss epic Alex 5").contains("[console] " + PREFIX + "\u00a7cFailed to find a valid reward."));
            // Even the console-style giveboss stays closed to a non-op player.
            assertTrue(server.run("as Alex pixelloot giveboss epic Alex").contains(
                    "[to Alex] Unknown or incomplete command: pixelloot giveboss epic Alex"));
            // Only tiers starting with the typed "e" are suggested.
            assertTrue(server.run("suggest console pixelloot giveboss e").contains("[suggestions] epic, equal"));
        }
    }

    @Test
    void giveMilestoneRunsTheRewardAsTheConsole() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // Milestone 1, reward 0, gives a diamond. The giver gets a line naming the reward and
            // himself, and the receiver gets a milestone message.
            List<String> out = server.run("join Steve op", "join Alex", "as Steve pixelloot givemilestone 1 Alex 0");
            assertTrue(out.contains("[console] Gave diamond to Alex"));
            assertTrue(out.contains("[to Steve] " + PREFIX + "\u00a7eYou got a \u00a7a\u00a7l\u00a7bDiamond for catching 10 Unown \u00a7emilestone reward from \u00a7a\u00a7lSteve"));
            assertTrue(out.contains("[to Alex] " + PREFIX + "\u00a7eYou have received a milestone reward: \u00a7bDiamond for catching 10 Unown!"));

            // These error replies carry the prefix with no colour code after it.
            assertTrue(server.run("as Steve pixelloot givemilestone 7 Alex").contains("[to Steve] " + PREFIX + "Invalid milestone ID."));
            assertTrue(server.run("as Steve pixelloot givemilestone 1 Alex 9").contains("[to Steve] " + PREFIX + "Reward not found."));
            // Bob never joined, and the console gets the reply.
            assertTrue(server.run("pixelloot givemilestone 1 Bob").contains("[console] " + PREFIX + "Player not found."));
            List<String> denied = server.run("as Alex pixelloot givemilestone 1 Alex");
            assertTrue(denied.contains("[to Alex] Unknown or incomplete command: pixelloot givemilestone 1 Alex"));
            // ".*" accepts any item, so this asserts that no give line appeared at all.
            assertFalse(gave(denied, ".*"));
            // The player argument is completed from the names of the online players.
            assertTrue(server.run("suggest console pixelloot givemilestone 1 ").contains("[suggestions] Alex, Steve"));
        }
    }

    @Test
    void unownMilestoneIsGivenOnceWhenTheDistinctFormsReachIt() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // The forms a, a, b, c and d give only four distinct forms, because the repeated a
            // counts once.
            List<String> before = server.run("join Alex", "capture Alex Unown form=a", "capture Alex Unown form=a",
                    "capture Alex Unown form=b", "capture Alex Unown form=c", "capture Alex Unown form=d");
            assertFalse(before.stream().anyMatch(line -> line.contains("Milestone")));

            // The fifth distinct form reaches the milestone, and a reward from the first kill
            // tier's items is given.
            List<String> reached = server.run("capture Alex Unown form=e");
            assertTrue(gave(reached, "diamond|emerald|book"));
            assertTrue(reached.stream().anyMatch(line -> line.startsWith("[to Alex] " + PREFIX
                    + "\u00a7eCongratulations on reaching a Milestone (5) you received ")));

            // A sixth form gives nothing more, so the milestone is paid once.
            assertFalse(server.run("capture Alex Unown form=f").stream().anyMatch(line -> line.contains("Milestone")));
        }
    }
}
