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
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {

    @Test
    void constructionWritesEveryDefaultConfigAndLoadsEditsOnTheNextStart() throws IOException {
        Path dir = Path.of("config", "pixelloot");
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }

        new PixelLoot(BusBuilder.builder().build());
        for (String file : List.of("lang.yml", "sets.yml", "gui.yml", "events/kill.yml", "events/capture.yml",
                "events/trainer.yml", "events/legendary.yml", "events/shiny.yml", "events/raid.yml", "events/boss.yml")) {
            assertTrue(Files.exists(dir.resolve(file)), file);
        }
        assertEquals(25.0, PixelLoot.getKillEvent().kill.chance);
        assertEquals(9, PixelLoot.getBossEvent().tiers.size());
        assertTrue(Files.readString(dir.resolve("events/trainer.yml")).contains("give %player% diamond_block"));

        Path lang = dir.resolve("lang.yml");
        Files.writeString(lang, Files.readString(lang).replace("Pixel Loot", "Edited Loot"));
        new PixelLoot(BusBuilder.builder().build());
        assertEquals("&8&l[&b&lEdited Loot&8&l]", PixelLoot.getLang().prefix);
    }
}
