/*
 * Tests the sets menu. By default the server opens a chest menu and says the custom screen is
 * unavailable. A client that sends a hello with protocol 4 gets a custom-screen payload instead,
 * or the chest menu when it asks for "chest". The menu is read from "menu Steve" lines of the form
 * "slot <cell> (position <key>): <item> ...", where the key is the gui.yml slot and the cell is
 * the chest cell. at extracts what a key shows, and click builds a click command for the cell
 * behind a key. The tests cover the main and set menus, page buttons, and that no click kind moves
 * a display item into the player's inventory.
 */
package me.spin.pixelloot;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MenuTest {
    private static final String FALLBACK = "[to Steve] Custom Pixelloot GUI unavailable; opened chest fallback.";
    private static final String SET_ITEM = "\"Galaxy Set\" lore: Galaxy Lore";

    /**
     * What the printed menu shows at a config slot key: a named item's name and lore, an unnamed item's id, "" when nothing.
     */
    private static String at(List<String> menu, int position) {
        // Takes the first menu line containing the key and keeps what follows it. A quoted name
        // after the id drops the id, so "minecraft:diamond \"Galaxy Set\" lore: X" gives "\"Galaxy
        // Set\" lore: X". An unnamed item gives just its id, and a key on no line gives "".
        String key = " (position " + position + "): ";
        String shown = menu.stream().filter(line -> line.startsWith("[menu to ") && line.contains(key))
                .map(line -> line.substring(line.indexOf(key) + key.length())).findFirst().orElse("");
        return shown.contains(" \"") ? shown.substring(shown.indexOf(" \"") + 1) : shown;
    }

    /**
     * The click line for the menu slot id shown at a config slot key.
     */
    private static String click(List<String> menu, int position, String kind) {
        String key = " (position " + position + "): ";
        // orElseThrow fails the test when no slot line carries the key.
        String line = menu.stream().filter(shown -> shown.startsWith("[menu to Steve] slot ") && shown.contains(key)).findFirst().orElseThrow();
        // Splitting "[menu to Steve] slot 4 (position 5): ..." on spaces puts the cell id "4" at
        // index 4. trim drops the trailing space when the kind is empty.
        return ("click Steve " + line.split(" ")[4] + " " + kind).trim();
    }

    private static List<String> menuLines(List<String> out) {
        return out.stream().filter(line -> line.startsWith("[menu to Steve] ")).toList();
    }

    @Test
    void setsOpensTheChestMenuUnlessTheClientHasTheCustomScreen() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // A second set item in cell 5 leaves cells 3 and 4 empty; a hex code after an & code colours its own text
            server.edit("gui.yml", "'2': set0", "'2': set0\n        '5': set0");
            server.edit("sets.yml", "&5&lGalaxy Lore", "&5&lGalaxy #ff0000Lore");
            List<String> fallback = server.run("pixelloot reload", "join Steve op", "as Steve pixelloot sets", "menu Steve");
            assertTrue(fallback.contains(FALLBACK));
            assertTrue(fallback.contains("[menu to Steve] Pixelloot (6 rows)"));
            // Key 2 is where gui.yml places set0.
            assertEquals(SET_ITEM, at(fallback, 2));
            // Menu slot ids are the chest cells the client draws
            assertTrue(fallback.contains("[menu to Steve] slot 4 (position 5): minecraft:diamond " + SET_ITEM));
            // Asking for custom without a hello still falls back to the chest.
            assertTrue(server.run("as Steve pixelloot sets custom").contains(FALLBACK));

            // After the rejoin and a protocol 4 hello, "chest" still opens the chest menu, and no
            // payload is sent.
            List<String> chest = server.run("leave Steve", "join Steve op", "hello Steve 4", "as Steve pixelloot sets chest", "menu Steve");
            assertTrue(chest.contains("[to Steve] Opened the Pixelloot GUI."));
            assertEquals(SET_ITEM, at(chest, 2));
            assertFalse(chest.stream().anyMatch(line -> line.startsWith("[payload to Steve]")));

            // With the hello, plain, custom and client each send the payload, and none of them
            // leaves a chest menu open.
            List<String> custom = server.run("leave Steve", "join Steve op", "hello Steve 4", "as Steve pixelloot sets",
                    "as Steve pixelloot sets custom", "as Steve pixelloot sets client", "menu Steve");
            assertEquals(3, custom.stream().filter(line -> line.startsWith("[payload to Steve] OpenDexPayload[")).count());
            assertEquals(3, custom.stream().filter("[to Steve] Opened the Pixelloot GUI."::equals).count());
            assertTrue(custom.contains("[menu to Steve] no menu open"));
        }
    }

    @Test
    void helloWithAnotherProtocolKeepsTheChestFallback() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // Protocol 3 is not accepted, so the chest fallback stays.
            List<String> out = server.run("join Steve op", "hello Steve 3", "as Steve pixelloot sets");
            assertTrue(out.contains(FALLBACK));
            assertFalse(out.stream().anyMatch(line -> line.startsWith("[payload to Steve]")));
        }
    }

    @Test
    void theSetItemOpensTheSetMenuWithProgressRewardsInfoAndTheWayBack() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // Keys 6 to 8 become the rewards, info and main-menu buttons, which the set menu shows
            // below.
            server.edit("gui.yml", "'6': MINECRAFT:GREEN_STAINED_GLASS_PANE", "'6': rewards");
            server.edit("gui.yml", "'7': MINECRAFT:GREEN_STAINED_GLASS_PANE", "'7': info");
            server.edit("gui.yml", "'8': MINECRAFT:GREEN_STAINED_GLASS_PANE", "'8': mainMenu");
            // The captured galaxy Pikachu is what makes the set menu mark it as True.
            List<String> main = server.run("pixelloot reload", "join Steve op", "capture Steve Pikachu form=galaxy",
                    "as Steve pixelloot sets chest", "menu Steve");
            assertEquals(SET_ITEM, at(main, 2));

            // A plain click on the set item opens the set menu.
            List<String> set = server.run(click(main, 2, ""));
            assertTrue(set.contains("[menu to Steve] Pixelloot GUI (2 rows)"));
            assertTrue(set.contains("[menu to Steve] slot 0 (position 1): pixelmon:pixelmon_sprite \"Galaxy Pikachu\" lore: Captured: True"));
            assertEquals("\"Galaxy Pikachu\" lore: Captured: True", at(set, 1));
            assertEquals("\"Shiny Galaxy Charmander\" lore: Captured: False", at(set, 2));
            assertEquals("\"Jirachi\" lore: Captured: False", at(set, 4));
            assertTrue(at(set, 6).startsWith("\"Rewards\" lore: "));
            // Lore lines print joined by " | ". The tail lists the completion reward with its
            // chance.
            assertTrue(at(set, 6).endsWith(" | Rewards upon completion: (1) | * Diamond (40%)"));
            assertEquals("\"Galaxy Set\" lore: Capture all of the pokemon to complete the galaxy set!", at(set, 7));
            // The double space after "lore:" comes from an empty first lore line.
            assertEquals("\"Main Menu\" lore:  | Click here to return to the Main Menu", at(set, 8));

            // The main-menu button reopens the main menu with the set item still at key 2.
            List<String> back = server.run(click(set, 8, ""));
            assertTrue(back.contains("[menu to Steve] Main GUI (6 rows)"));
            assertEquals(SET_ITEM, at(back, 2));
        }
    }

    @Test
    void setPagesShowNextOnlyBeforeTheLastAndBackOnlyAfterTheFirst() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // Both buttons on both pages: page 1 lists nextButton at 18, page 2 backButton at 9
            server.edit("gui.yml", "'9': MINECRAFT:GREEN_STAINED_GLASS_PANE", "'9': backButton");
            server.edit("gui.yml", "'18': MINECRAFT:GREEN_STAINED_GLASS_PANE", "'18': nextButton");
            List<String> main = server.run("pixelloot reload", "join Steve op", "as Steve pixelloot sets chest", "menu Steve");

            // The first page shows Next and leaves key 9 empty.
            List<String> first = server.run(click(main, 2, ""));
            assertEquals("\"Next Page\"", at(first, 18));
            assertEquals("", at(first, 9));

            List<String> second = server.run(click(first, 18, ""));
            // The second page takes the set's name as its title. It shows Previous and not Next,
            // and nothing is at key 1.
            assertTrue(second.contains("[menu to Steve] Galaxy Set (2 rows)"));
            assertEquals("\"Previous Page\"", at(second, 9));
            assertEquals("", at(second, 18));
            assertEquals("", at(second, 1));

            // Going back restores the first page's items and buttons.
            List<String> again = server.run(click(second, 9, ""));
            assertEquals("\"Galaxy Pikachu\" lore: Captured: False", at(again, 1));
            assertEquals("\"Next Page\"", at(again, 18));
            assertEquals("", at(again, 9));
        }
    }

    @Test
    void noClickTakesADisplayItemOut() throws Exception {
        try (TestServer server = new TestServer(false)) {
            // The default main page names its pane without the colon, so it shows nothing
            server.edit("gui.yml", "MINECRAFT_GREEN_STAINED_GLASS_PANE", "MINECRAFT:GREEN_STAINED_GLASS_PANE");
            List<String> main = menuLines(server.run("pixelloot reload", "join Steve op", "as Steve pixelloot sets chest", "menu Steve"));
            // The pane has no name, so only its id shows.
            assertEquals("minecraft:green_stained_glass_pane", at(main, 1));
            // A plain click on a pane leaves the printed menu exactly as it was.
            assertEquals(main, menuLines(server.run(click(main, 1, ""))));
            // Only a plain click opens the set menu, and the other four kinds leave the main menu
            // unchanged.
            for (String kind : List.of("quick", "throw", "clone", "swap")) {
                assertEquals(main, menuLines(server.run(click(main, 2, kind))), kind);
            }

            List<String> set = menuLines(server.run(click(main, 2, "")));
            for (String kind : List.of("", "quick", "throw", "clone", "swap")) {
                for (int position : new int[] {1, 6}) {
                    List<String> after = menuLines(server.run(click(set, position, kind)));
                    // The set menu closes on quick, throw and clone; reopened, it shows the same items
                    if (after.equals(List.of("[menu to Steve] no menu open"))) {
                        // Reopening the main menu and clicking key 2 rebuilds the set menu, and it
                        // must match the menu from before the click.
                        after = menuLines(server.run("as Steve pixelloot sets chest", click(main, 2, "")));
                    }
                    assertEquals(set, after, kind + " on " + position);
                }
            }
            Inventory inventory = server.main.server().getPlayerList().getPlayerByName("Steve").getInventory();
            // After every click kind the whole player inventory is still empty, so no display item
            // reached it.
            assertTrue(IntStream.range(0, inventory.getContainerSize()).allMatch(slot -> inventory.getItem(slot).isEmpty()));

            // The player's own item, picked up below the 54 menu cells, stays carried over a cell and is put down again
            inventory.setItem(9, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("paper"))));
            // Cells 0 to 53 are the menu, so cell 54 is inventory slot 9 and cell 55 is slot 10.
            // The paper is picked up at 54, carried over menu cell 0 and put down at 55.
            server.run("as Steve pixelloot sets chest", "click Steve 54", "click Steve 0", "click Steve 55");
            assertEquals("minecraft:paper", inventory.getItem(10).getItem().toString());
        }
    }
}
