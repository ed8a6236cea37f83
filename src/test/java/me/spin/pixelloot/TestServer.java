package me.spin.pixelloot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.Main;

/**
 * Boots the stand-in server in a clean working directory and runs console lines, giving back what
 * the console printed for them (log lines included).
 */
final class TestServer implements AutoCloseable {
    static final Path CONFIG = Path.of("config", "pixelloot");

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    final Main main;

    TestServer(boolean stellarAura) throws Exception {
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.walk(CONFIG)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        main = Main.start(stellarAura);
    }

    /**
     * What booting printed, then each call: the lines printed since the last call.
     */
    List<String> run(String... lines) {
        for (String line : lines) {
            main.run(line);
        }
        List<String> out = printed.toString(StandardCharsets.UTF_8).lines().toList();
        printed.reset();
        return out;
    }

    /**
     * Replaces every match of the regex in a file under config/pixelloot.
     */
    void edit(String file, String regex, String replacement) throws IOException {
        Path path = CONFIG.resolve(file);
        Files.writeString(path, Files.readString(path).replaceAll(regex, replacement));
    }

    static Path playerFile(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return CONFIG.resolve("players").resolve(uuid + ".json");
    }

    @Override
    public void close() {
        main.stop();
        System.setOut(console);
    }
}
