/*
 * Tests startup and reload: building PixelLoot directly writes every default config file, and
 * later constructions or "pixelloot reload" read the edited files back. One test checks that the
 * record of custom clients, made by a player's hello, is cleared when the player leaves and when
 * the server stops. It does this by seeing a chest fallback, or no payload, where a payload was
 * sent before.
 */
package me.spin.pixelloot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @Test
    void constructionWritesEveryDefaultConfigAndLoadsEditsOnTheNextStart() throws IOException {
        Path dir = Path.of("config", "pixelloot");
        // Sorting in reverse puts each path before its parent directory, so every directory is
        // already empty when it is deleted.
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }

        // Constructing PixelLoot with a new event bus writes the default files. The kill chance of
        // 25.0 and the nine boss tiers checked below come from those defaults.
        new PixelLoot(BusBuilder.builder().build());
        for (String file : List.of("lang.yml", "sets.yml", "gui.yml", "events/kill.yml", "events/capture.yml",
                "events/trainer.yml", "events/legendary.yml", "events/shiny.yml", "events/raid.yml", "events/boss.yml", "config.yml")) {
            assertTrue(Files.exists(dir.resolve(file)), file);
        }
        assertEquals(25.0, PixelLoot.getKillEvent().kill.chance);
        assertEquals(9, PixelLoot.getBossEvent().tiers.size());
        assertTrue(Files.readString(dir.resolve("events/trainer.yml")).contains("give %player% diamond_block"));

        Path lang = dir.resolve("lang.yml");
        Files.writeString(lang, Files.readString(lang).replace("Pixel Loot", "Edited Loot"));
        // The second construction reads the edited lang.yml instead of overwriting it, so the
        // prefix shows the edit with its raw & codes.
        new PixelLoot(BusBuilder.builder().build());
        assertEquals("&8&l[&b&lEdited Loot&8&l]", PixelLoot.getLang().prefix);
    }

    @Test
    void serverStartRegistersTheModAndForgetsCustomClientsOnLogoutAndStop() throws Exception {
        try (TestServer server = new TestServer(false)) {
            List<String> boot = server.run();
            // The server was started with false, so StellarAura is reported as not installed.
            assertTrue(boot.contains("[INFO] [pixelloot] StellarAura is not installed; Aura-aware set entries are dormant."));
            assertTrue(server.run("pixelloot reload").contains("[console] PixelLoot configurations reloaded successfully!"));
            // The sets node defaults to false, so a player below op level 2 cannot see the command
            assertTrue(server.run("join Alex", "as Alex pixelloot sets").contains("[to Alex] Unknown or incomplete command: pixelloot sets"));

            // "op" gives Steve op level, so he can see the sets command. After his hello, the
            // command sends an OpenDexPayload instead of opening a chest.
            List<String> custom = server.run("join Steve op", "hello Steve 4", "as Steve pixelloot sets");
            assertTrue(custom.stream().anyMatch(line -> line.startsWith("[payload to Steve] OpenDexPayload")));
            // Rejoining without a new hello falls back to the chest, which shows that leaving
            // forgot Steve as a custom client.
            List<String> afterLogout = server.run("leave Steve", "join Steve op", "as Steve pixelloot sets");
            assertTrue(afterLogout.contains("[to Steve] Custom Pixelloot GUI unavailable; opened chest fallback."));

            server.run("hello Steve 4");
            // The second server below runs in the same JVM. Its lack of payloads after a fresh
            // join shows that stopping cleared Steve's hello.
            server.main.stop();
        }
        try (TestServer server = new TestServer(false)) {
            List<String> afterStop = server.run("join Steve op", "as Steve pixelloot sets");
            assertFalse(afterStop.stream().anyMatch(line -> line.startsWith("[payload to Steve]")));
        }
    }

    @Test
    void reloadReadsEveryEditedFile() throws Exception {
        try (TestServer server = new TestServer(false)) {
            server.edit("lang.yml", "Pixel Loot", "Reloaded Loot");
            // (?m) makes ^ and $ match per line, so only the top-level two-space chance line is
            // set to 100.0. This makes the trainer reward happen on every win.
            server.edit("events/trainer.yml", "(?m)^  chance: .*$", "  chance: 100.0");
            server.edit("events/trainer.yml", "give %player% \\w+_block", "give %player% reloaded_block");
            server.edit("events/kill.yml", "(?m)^  enabled: true$", "  enabled: false");
            // Kill is disabled and its chance is also raised to 100.0, so a missing message can
            // only come from enabled: false.
            server.edit("events/kill.yml", "(?m)^  chance: .*$", "  chance: 100.0");
            // The edits only take effect through the reload that comes before the trainer and
            // battle lines.
            List<String> out = server.run("join Steve op", "pixelloot reload", "trainer Steve 5", "beat Steve Eevee level=5");
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[to Steve] \u00a78\u00a7l[\u00a7b\u00a7lReloaded Loot")
                    && line.contains("defeating a trainer")));
            assertTrue(out.contains("[console] Gave reloaded_block to Steve"));
            assertFalse(out.stream().anyMatch(line -> line.contains("beating a wild pokemon")));
        }
    }
}
