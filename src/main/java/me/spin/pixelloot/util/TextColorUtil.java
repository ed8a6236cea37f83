/*
 * Turns text that uses '&' colour codes and '&#RRGGBB' hex markers into a styled text component.
 * parseText first rewrites each '&' code to a '§' code. It then splits the text at the hex
 * markers. Each plain or hex-coloured piece goes through convertToMinecraftFormatting, which turns
 * its '§' codes into styles by way of applyTextFormatting.
 */
package me.spin.pixelloot.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.util.text.Color;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.Style;
import net.minecraft.util.text.TextFormatting;

public class TextColorUtil {
    private static final Pattern hexPattern = Pattern.compile("&#([0-9a-fA-F]{6})");
    /**
     * The '#' is not in this character class, so the first pass leaves '&#' hex markers intact for
     * hexPattern to find later.
     */
    private static final Pattern colorCodePattern = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    /**
     * Example: "&#FF0000Hot &lday" becomes "&#FF0000Hot §lday". The hex match at 0 colours "Hot"
     * (indices 8 to 10, up to the space at 11). The tail " §lday" then yields a plain " " and a
     * bold "day".
     */
    public static IFormattableTextComponent parseText(String textWithColorCodes) {
        Matcher colorCodeMatcher = colorCodePattern.matcher(textWithColorCodes);
        StringBuffer sb = new StringBuffer();
        while (colorCodeMatcher.find()) {
            String replacement = "§" + colorCodeMatcher.group(1);
            colorCodeMatcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        colorCodeMatcher.appendTail(sb);
        String updatedText = sb.toString();

        IFormattableTextComponent result = StringTextComponent.field_240750_d_.func_230532_e_();
        Matcher hexMatcher = hexPattern.matcher(updatedText);

        int lastEnd = 0;
        while (hexMatcher.find()) {
            String colorCode = hexMatcher.group(1);
            int start = hexMatcher.start();
            // Text between the previous piece's end and this marker is kept as its own piece, so
            // it gets no hex colour.
            if (start > lastEnd) {
                String precedingText = updatedText.substring(lastEnd, start);
                result.func_230529_a_(convertToMinecraftFormatting(new StringTextComponent(precedingText)));
            }

            Style style = Style.field_240709_b_.func_240718_a_(
                    Color.func_240743_a_(Integer.parseInt(colorCode, 16))
            );

            // A hex colour covers only the text up to the next space, or to the end if there is
            // none. A later word needs its own marker.
            int nextSpace = updatedText.indexOf(" ", hexMatcher.end());
            if (nextSpace == -1) nextSpace = updatedText.length();
            // The colored word is consumed here, so plain text resumes after it
            lastEnd = nextSpace;

            IFormattableTextComponent coloredText = convertToMinecraftFormatting(new StringTextComponent(updatedText.substring(hexMatcher.end(), nextSpace)))
                    .func_230530_a_(style);
            result.func_230529_a_(coloredText);
        }

        // Whatever follows the last coloured word, or the whole text if there was no hex marker,
        // is added as one final piece.
        if (lastEnd < updatedText.length()) {
            result.func_230529_a_(convertToMinecraftFormatting(new StringTextComponent(updatedText.substring(lastEnd))));
        }

        // Each piece had its '§' codes turned into styles above, so the hex styles stay.
        return result;
    }

    /**
     * Only the component's plain string is read. Any style it already carried is not kept, and
     * pieces are rebuilt from '§' pairs starting from an empty style.
     */
    private static IFormattableTextComponent convertToMinecraftFormatting(IFormattableTextComponent component) {
        String text = component.getString();
        IFormattableTextComponent result = new StringTextComponent("");
        Style currentStyle = Style.field_240709_b_;

        StringBuilder currentText = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A '§' as the last character fails the bounds check and is kept as literal text.
            if (c == '§' && i + 1 < text.length()) {
                // Text gathered so far is flushed before the style changes, so it keeps the style
                // it was written under.
                if (currentText.length() > 0) {
                    result.func_230529_a_(new StringTextComponent(currentText.toString()).func_230530_a_(currentStyle));
                    currentText = new StringBuilder();
                }

                char code = text.charAt(i + 1);
                TextFormatting format = TextFormatting.func_211165_a(code);
                // When the lookup gives null, the '§' is dropped but i is not advanced, so the
                // code character is kept as ordinary text.
                if (format != null) {
                    currentStyle = applyTextFormatting(currentStyle, format);
                    i++; // Skip the format character
                }
            } else {
                currentText.append(c);
            }
        }

        if (currentText.length() > 0) {
            result.func_230529_a_(new StringTextComponent(currentText.toString()).func_230530_a_(currentStyle));
        }

        return result;
    }

    /**
     * Styles build up from left to right. Decorations are only ever switched on here; the reset
     * code switches everything off.
     */
    private static Style applyTextFormatting(Style style, TextFormatting format) {
        // The first branch maps the format straight to a Color and replaces only the colour,
        // keeping any decorations set earlier.
        if (format.func_96302_c()) {
            return style.func_240718_a_(Color.func_240744_a_(format));
        } else {
            switch (format) {
                case BOLD:
                    return style.func_240713_a_(true);
                case ITALIC:
                    return style.func_240722_b_(true);
                case UNDERLINE:
                    return style.func_244282_c(true);
                case STRIKETHROUGH:
                    return style.setStrikethrough(true);
                case OBFUSCATED:
                    return style.setObfuscated(true);
                case RESET:
                    return Style.field_240709_b_;
                // Codes that are neither colors, reset nor these five decorations leave the style
                // unchanged.
                default:
                    return style;
            }
        }
    }
}
