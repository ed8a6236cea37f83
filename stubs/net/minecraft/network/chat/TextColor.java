// Stand-in for Minecraft's text colour: an RGB value, parsed from #RRGGBB or a colour name.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    public static DataResult<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // A value past six hex digits is cut to its low 24 bits here, where Minecraft
                // returns an out-of-range error.
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error("Invalid color value: " + text);
            }
        }
        for (ChatFormatting format : ChatFormatting.values()) {
            if (format.isColor() && format.name().toLowerCase(Locale.ROOT).equals(text)) {
                return DataResult.success(fromRgb(format.getColor()));
            }
        }
        return DataResult.error("Invalid color name: " + text);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.format("#%06X", value);
    }
}
