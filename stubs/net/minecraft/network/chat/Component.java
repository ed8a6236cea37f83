// Stand-in for Minecraft's chat component: literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }

    /**
     * The plain text of this component and its siblings; a translatable one shows its key.
     */
    String getString();
}
