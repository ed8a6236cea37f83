/*
 * Tests set entries that need a StellarAura aura. TestServer(true) starts with StellarAura present
 * and TestServer(false) without it. Without StellarAura, an aura entry never counts and a warning
 * is logged. With it, only a catch carrying that exact aura counts. Unknown aura ids are warned of
 * at start, and menus and dex payloads show the aura's display name.
 */
package me.spin.pixelloot;

import java.util.List;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StellarAuraTest {

    /** Gives the Galaxy Set's Jirachi entry the aura. */
    private static void requireEmberForJirachi(TestServer server) throws Exception {
        // (?s) lets .*? cross lines, and the lazy match stops at the first "aura: " after
        // Jirachi's name, which is the one in Jirachi's own entry. $1 puts the matched text back
        // before the new value.
        server.edit("sets.yml", "(?s)(name: Jirachi.*?aura: )none", "$1ember");
    }

    @Test
    void withoutStellarAuraAnAuraEntryStaysPendingAndIsWarnedOf() throws Exception {
        try (TestServer server = new TestServer(false)) {
            requireEmberForJirachi(server);
            List<String> out = server.run("pixelloot reload", "join Steve op", "capture Steve Jirachi",
                    "capture Steve Pikachu form=galaxy", "pixelloot admin sets view Steve 0");
            // Logged once per JVM; no other test of this class reaches it
            assertTrue(out.contains("[WARN] [pixelloot] Aura-based set entries are configured, but StellarAura is not loaded;"
                    + " those entries will remain pending."));
            // Pikachu counts but the Jirachi catch does not, so one of the five entries is
            // captured and Jirachi is not listed.
            assertTrue(out.contains("[console] Captured: 1/5"));
            assertFalse(out.contains("[console] - Jirachi (form=base) (palette=none)"));
        }
    }

    @Test
    void withStellarAuraAnAuraEntryCountsOnlyForAPokemonCarryingThatAura() throws Exception {
        try (TestServer server = new TestServer(true)) {
            List<String> boot = server.run();
            assertTrue(boot.contains("[INFO] [pixelloot] StellarAura public API linked successfully; Aura-aware set entries are enabled."));

            requireEmberForJirachi(server);
            List<String> without = server.run("pixelloot reload", "join Steve op", "capture Steve Jirachi",
                    "capture Steve Jirachi aura=frost", "pixelloot admin sets view Steve 0");
            assertTrue(without.contains("[console] Captured: 0/5"));

            List<String> with = server.run("capture Steve Jirachi aura=ember", "pixelloot admin sets view Steve 0");
            assertTrue(with.contains("[console] Captured: 1/5"));
            assertTrue(with.contains("[console] - Jirachi (form=base) (palette=none)"));
        }
    }

    @Test
    void startWarnsOfUnknownAuraIdsInTheSets() throws Exception {
        try (TestServer server = new TestServer(true)) {
            requireEmberForJirachi(server);
            // Charizard gets an aura id the tests expect to be unknown, while ember stays valid.
            // The next start should warn only about nebula.
            server.edit("sets.yml", "(?s)(name: Charizard.*?aura: )none", "$1nebula");
            server.main.stop();
            // run() here only empties the buffer of what the stop printed. Main.start then boots a
            // second server, whose output goes into the same buffer because System.out is still
            // redirected.
            server.run();
            Main restarted = Main.start(true);
            try {
                List<String> boot = server.run();
                assertTrue(boot.contains("[WARN] [pixelloot] PixelLoot set '0' references unknown or disabled StellarAura id 'nebula'."
                        + " That entry will remain pending."));
                // Ember is a known id, so it draws no warning.
                assertFalse(boot.stream().anyMatch(line -> line.contains("StellarAura id 'ember'")));
            } finally {
                // The restarted server is stopped here, separately from server.main, which the
                // enclosing close stops.
                restarted.stop();
            }
        }
    }

    @Test
    void setMenuAndDexPayloadNameTheAuraByItsDisplayName() throws Exception {
        try (TestServer server = new TestServer(true)) {
            requireEmberForJirachi(server);
            // The chest menu lore ends with the aura's display name, not its id.
            List<String> chest = server.run("pixelloot reload", "join Steve op", "as Steve pixelloot sets chest", "click Steve 1");
            assertTrue(chest.stream().anyMatch(line -> line.startsWith("[menu to Steve] slot ")
                    && line.contains("\"Jirachi\" lore: ") && line.endsWith(" | Aura: Ember Glow")));

            List<String> custom = server.run("hello Steve 4", "as Steve pixelloot sets");
            // After the hello, the dex payload carries both the aura id and its display name.
            assertTrue(custom.stream().anyMatch(line -> line.startsWith("[payload to Steve] OpenDexPayload")
                    && line.contains("name=Jirachi, ") && line.contains("aura=ember, auraDisplayName=Ember Glow")));
        }
    }
}
