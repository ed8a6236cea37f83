/*
 * Checks which reward each game event gives. Each test boots a server with the event chances
 * forced to 100, fires simulated events and reads the "Gave ... to player" console lines. given
 * pulls the item text out of those lines for one player. assertRewarded requires exactly one item
 * from an expected tier plus a prefixed message to that player, and assertNothingGiven requires no
 * give line and no prefixed message for anyone. Config changes are regex substitutions on the yml
 * files, and every test that makes one runs "pixelloot reload" before firing events.
 */
package me.spin.pixelloot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventRewardsTest {
    /**
     * Messages the plugin sends to a player start with this chat prefix and its formatting codes.
     * assertNothingGiven also treats any line containing it as a reward message.
     */
    private static final String PREFIX = "\u00a78\u00a7l[\u00a7b\u00a7lPixel Loot\u00a78\u00a7l] ";

    // The items each default tier gives, as the give command prints them
    private static final Set<String> KILL_1_10 = Set.of("diamond", "emerald", "book");
    private static final Set<String> KILL_11_20 = Set.of("pixelmon:exp_candy_small 5", "minecraft:iron_ingot 10",
            "minecraft:potion 1 16385");
    private static final Set<String> CAPTURE_21_100 = Set.of("pixelmon:ultra_ball 5", "pixelmon:max_potion 5",
            "pixelmon:exp_candy_medium 5");
    private static final Set<String> TRAINER_21_100 = Set.of("enchanted_book{ench:[{id:looting,lvl:3}]} 1",
            "pixelmon:tm{move:\"hyper beam\"} 1", "minecraft:netherite_ingot 1");
    private static final Set<String> BOSS_RARE = Set.of("minecraft:blaze_rod 4", "minecraft:ghast_tear 2",
            "minecraft:heart_of_the_sea 1");
    private static final Set<String> BOSS_HAUNTED = Set.of("minecraft:phantom_membrane 3", "minecraft:echo_shard 1",
            "pixelmon:rare_candy 5");
    /**
     * Unlike most tiers, these entries and the master ball in RAID are printed as bare ids with no
     * count.
     */
    private static final Set<String> LEGENDARY = Set.of("diamond_sword", "nether_star", "elytra");
    private static final Set<String> SHINY_11_20 = Set.of("pixelmon:rare_candy 10", "pixelmon:great_ball 5",
            "enchanted_golden_apple 1");
    private static final Set<String> RAID = Set.of("pixelmon:master_ball", "pixelmon:rare_candy 3");

    /**
     * Boots the server with every event's chance at 100 and Steve and Alex online.
     */
    private static TestServer start() throws Exception {
        TestServer server = new TestServer(false);
        for (String event : List.of("kill", "capture", "trainer", "shiny", "legendary", "raid")) {
            // In multiline mode ^ and $ match at each line, so every "chance:" line indented by
            // exactly two spaces becomes 100.0. More deeply indented chance lines, such as those
            // inside reward entries, are left as they are.
            server.edit("events/" + event + ".yml", "(?m)^  chance: .*$", "  chance: 100.0");
        }
        // The reload runs before anyone joins, so every test starts with the edited chances
        // loaded.
        server.run("pixelloot reload", "join Steve", "join Alex");
        return server;
    }

    /**
     * Keeps only console give lines ending in " to <player>" and strips that suffix and the fixed
     * head. For example "[console] Gave diamond to Steve" yields "diamond", and lines ending in "
     * to Alex" are not counted for Steve.
     */
    private static List<String> given(List<String> out, String player) {
        String suffix = " to " + player;
        return out.stream().filter(line -> line.startsWith("[console] Gave ") && line.endsWith(suffix))
                .map(line -> line.substring("[console] Gave ".length(), line.length() - suffix.length())).toList();
    }

    /**
     * Exactly one item was given to the player, from the tier, and the player was told.
     */
    private static void assertRewarded(List<String> out, String player, Set<String> tier, String message) {
        // Requiring exactly one give line also proves that no second event, such as a kill beside
        // a boss reward, was rewarded as well.
        List<String> given = given(out, player);
        assertEquals(1, given.size(), () -> "one reward expected in " + out);
        assertTrue(tier.contains(given.get(0)), () -> given.get(0) + " is not in " + tier);
        // The message may sit anywhere after the prefix, so a caller can pass a fragment of it.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[to " + player + "] " + PREFIX) && line.contains(message)),
                () -> "no message '" + message + "' in " + out);
    }

    private static void assertNothingGiven(List<String> out) {
        // This checks lines for every player, not just one.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[console] Gave ") || line.contains(PREFIX)), out::toString);
    }

    @Test
    void beatingAWildPokemonGivesAKillRewardOfItsLevelTier() throws Exception {
        try (TestServer server = start()) {
            // Level 15 falls inside the 11 to 20 kill tier.
            assertRewarded(server.run("beat Steve Eevee level=15"), "Steve", KILL_11_20,
                    "\u00a7eCongratulations on beating a wild pokemon and finding");
        }
    }

    @Test
    void capturingAPlainPokemonGivesACaptureRewardOfItsLevelTier() throws Exception {
        try (TestServer server = start()) {
            assertRewarded(server.run("capture Steve Eevee level=25"), "Steve", CAPTURE_21_100, "capturing a wild pokemon");
        }
    }

    @Test
    void beatingATrainerRewardsByTheNpcAverageLevelAndLosingGivesNothing() throws Exception {
        try (TestServer server = start()) {
            assertRewarded(server.run("trainer Steve 25"), "Steve", TRAINER_21_100, "defeating a trainer");
            // The trailing "lose" marks the battle as lost.
            assertNothingGiven(server.run("trainer Steve 25 lose"));
        }
    }

    @Test
    void beatingABossGivesItsTierRewardWithTheTierNamedAndNoKillReward() throws Exception {
        try (TestServer server = start()) {
            // The "exactly one" rule in assertRewarded is what rules out an extra kill reward for
            // the same beat.
            assertRewarded(server.run("beat Steve Charizard boss=rare"), "Steve", BOSS_RARE,
                    "Congratulations on defeating a Rare boss and finding");
        }
    }

    @Test
    void capturingALegendaryGivesTheLegendaryRewardAndNoCaptureReward() throws Exception {
        try (TestServer server = start()) {
            // The same single-reward rule rules out an extra capture reward for a legendary.
            assertRewarded(server.run("capture Steve Mewtwo"), "Steve", LEGENDARY, "capturing a legendary pokemon");
        }
    }

    @Test
    void capturingAShinyGivesTheShinyRewardOfItsLevelTierAndNoCaptureReward() throws Exception {
        try (TestServer server = start()) {
            assertRewarded(server.run("capture Steve Eevee palette=shiny level=15"), "Steve", SHINY_11_20,
                    "capturing a shiny pokemon");
        }
    }

    @Test
    void winningARaidRewardsEveryAllyAndLosingGivesNothing() throws Exception {
        try (TestServer server = start()) {
            // Allies are comma-separated, and each of them must get a separate give line and
            // message.
            List<String> won = server.run("raid Steve,Alex");
            assertRewarded(won, "Steve", RAID, "winning the raid");
            assertRewarded(won, "Alex", RAID, "winning the raid");
            assertNothingGiven(server.run("raid Steve lose"));
        }
    }

    @Test
    void levelTierBoundsAreInclusive() throws Exception {
        try (TestServer server = start()) {
            // Levels 10 and 11 sit on either side of the boundary between the first two kill
            // tiers.
            assertRewarded(server.run("beat Steve Eevee level=10"), "Steve", KILL_1_10, "beating a wild pokemon");
            assertRewarded(server.run("beat Steve Eevee level=11"), "Steve", KILL_11_20, "beating a wild pokemon");
        }
    }

    @Test
    void aLevelOutsideEveryTierGetsNothing() throws Exception {
        try (TestServer server = start()) {
            assertNothingGiven(server.run("capture Steve Eevee level=150"));
        }
    }

    @Test
    void aDisabledEventGivesNothing() throws Exception {
        try (TestServer server = start()) {
            // $1 keeps the matched "  rare:" and "enabled:" lines, so only the rare tier's flag
            // flips to false.
            server.edit("events/boss.yml", "(?m)^(  rare:\\n    enabled:) true$", "$1 false");
            server.run("pixelloot reload");
            assertNothingGiven(server.run("beat Steve Charizard boss=rare"));
        }
    }

    @Test
    void aRewardWithAPermissionIsGivenOnlyOnceThePlayerDataListsIt() throws Exception {
        try (TestServer server = start()) {
            // The trainer rewards now need vip, and Steve's data starts with an empty permissions
            // list, so nothing is given.
            server.edit("events/trainer.yml", "permission: none", "permission: vip");
            server.run("pixelloot reload");
            assertNothingGiven(server.run("trainer Steve 25"));

            Path data = TestServer.playerFile("Steve");
            // The data file is edited on disk, and the next event sees the vip permission without
            // the player rejoining.
            Files.writeString(data, Files.readString(data).replace("\"permissions\": []", "\"permissions\": [\"vip\"]"));
            assertRewarded(server.run("trainer Steve 25"), "Steve", TRAINER_21_100, "defeating a trainer");
        }
    }

    @Test
    void aRewardTheWinnerMayNotHaveLeavesTheWeightToTheOthers() throws Exception {
        try (TestServer server = start()) {
            // (?s) lets . cross line breaks, so the "permission: none" that comes within 80
            // characters before master_ball becomes vip; $1 and $2 keep the text around it.
            server.edit("events/raid.yml", "(?s)(permission: )none(.{0,80}master_ball)", "$1vip$2");
            server.edit("events/raid.yml", "chance: 30.0", "chance: 1000.0");
            List<String> out = server.run("pixelloot reload", "raid Steve", "raid Steve", "raid Steve");
            // With the master ball closed to Steve, each of the three raids must fall to the only
            // other raid reward.
            assertEquals(List.of("pixelmon:rare_candy 3", "pixelmon:rare_candy 3", "pixelmon:rare_candy 3"), given(out, "Steve"));

            // Here the legendary entry with chance 50.0 gets a weight of 1000.0 and needs vip.
            // Every capture must still land on one of the other two legendary items.
            server.edit("events/legendary.yml", "chance: 50.0\n      permission: none", "chance: 1000.0\n      permission: vip");
            List<String> legendary = server.run("pixelloot reload", "capture Steve Mewtwo", "capture Steve Mewtwo", "capture Steve Mewtwo");
            assertEquals(3, given(legendary, "Steve").stream().filter(Set.of("diamond_sword", "nether_star")::contains).count());
        }
    }

    @Test
    void oneBossDefeatIsRewardedOnceAndAnotherDefeatAgain() throws Exception {
        try (TestServer server = start()) {
            // Each beat line reports its defeat twice: as a beaten wild Pokémon and as a battle end
            assertEquals(1, given(server.run("beat Steve Charizard boss=rare"), "Steve").size());
            assertEquals(1, given(server.run("beat Steve Charizard boss=rare"), "Steve").size());
        }
    }

    @Test
    void bossTiersMapToTheirConfigTierAndAnUnknownTierIsOnlyWarnedAbout() throws Exception {
        try (TestServer server = start()) {
            // The event tier name differs from the config tier, and boss=spooky is paid from the
            // Haunted tier and named in the message.
            assertRewarded(server.run("beat Steve Charizard boss=spooky"), "Steve", BOSS_HAUNTED, "defeating a Haunted boss");

            // The tier mega matches no config tier, so nothing is given and a warning that names
            // boss.yml is logged.
            List<String> unknown = server.run("beat Steve Charizard boss=mega");
            assertNothingGiven(unknown);
            assertTrue(unknown.stream().anyMatch(line -> line.startsWith("[WARN] [pixelloot] ")
                    && line.contains("no matching boss tier exists in boss.yml")), unknown::toString);
        }
    }
}
