/*
 * Turns strings with color codes into chat components, and strips those codes back out.
 * translateToComponent scans the text with one combined pattern and matches each hit again against
 * its own pattern to read the groups. It appends one styled piece per code and keeps the plain
 * text between codes. Gradient codes go through handleGradient, which compacts the parsed colors
 * and passes them to createGradientComponent, where interpolateColors and lerp pick one color per
 * character. stripColor stands apart and only runs regex removals on the raw string.
 */
package me.spin.pixelloot.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.Nullable;

public class ColorTranslator {

    /**
     * Six hex digits, then the text up to the next # or &, so one hex code colors only the text
     * before the next code.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("#([\\da-fA-F]{6})([^#&]*)");
    /**
     * Two to four colors joined by :#, an optional colon and b, i or u flags, then the text up to
     * the next & or #; for example &#FF0000:#0000FF:b Hi gives Hi in bold, fading from red to
     * blue.
     */
    private static final Pattern GRADIENT_PATTERN = Pattern.compile("&#([\\da-fA-F]{6}):#([\\da-fA-F]{6})(?::#([\\da-fA-F]{6}))?(?::#([\\da-fA-F]{6}))?\\s*(:[biu]*)?\\s*([^&#]*)");
    /**
     * One legacy code character (a digit, a-f, k-o or r, either case), then the text it covers.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("&([0-9a-fA-Fk-oK-OrR])([^&#]*)");
    /**
     * Gradient comes first in the alternation so that &#... is not split into a lone & and a hex
     * code; the outer groups shift the inner group numbers, which is why each token is matched
     * again below.
     */
    private static final Pattern MASTER = Pattern.compile("(" + GRADIENT_PATTERN.pattern() + ")|(" + HEX_PATTERN.pattern() + ")|(" + COLOR_PATTERN.pattern() + ")");

    /**
     * Gives null instead of throwing when the string does not parse; callers then fall back to
     * unstyled text or drop that color.
     */
    private static TextColor parseHex(String hex) {
        return TextColor.parseColor(hex).result().orElse(null);
    }

    public static Component translateToComponent(@Nullable String text) {
        if (text == null || text.isEmpty()) return Component.literal("");
        MutableComponent out = Component.literal("");
        Matcher m = MASTER.matcher(text);
        // End of the previous token, used to copy the uncolored text between matches.
        int last = 0;

        while (m.find()) {
            if (m.start() > last) out.append(Component.literal(text.substring(last, m.start())));
            String token = m.group();
            // The &# case is tested before the & case because a gradient token also starts with &.
            if (token.startsWith("&#")) {
                Matcher gm = GRADIENT_PATTERN.matcher(token);
                if (gm.matches()) out.append(handleGradient(gm));
                else out.append(Component.literal(token));
            } else if (token.startsWith("#")) {
                Matcher hm = HEX_PATTERN.matcher(token);
                if (hm.matches()) {
                    String hex = hm.group(1);
                    String coloredText = hm.group(2);
                    TextColor color = parseHex("#" + hex);
                    if (color != null) out.append(Component.literal(coloredText).setStyle(Style.EMPTY.withColor(color)));
                    else out.append(Component.literal(coloredText));
                } else out.append(Component.literal(token));
            } else if (token.startsWith("&")) {
                // The text of an & code runs up to the next & or #, so a #RRGGBB that follows it
                // starts a token of its own.
                Matcher cm = COLOR_PATTERN.matcher(token);
                if (cm.matches()) {
                    // Each & code styles only its own text, starting from Style.EMPTY, so codes do
                    // not stack: in &l&cHi the bold code covers an empty string and Hi is only
                    // red.
                    char code = cm.group(1).charAt(0);
                    String coloredText = cm.group(2);
                    ChatFormatting fmt = ChatFormatting.getByCode(code);
                    if (fmt != null) out.append(Component.literal(coloredText).setStyle(Style.EMPTY.applyFormat(fmt)));
                    else out.append(Component.literal(coloredText));
                } else out.append(Component.literal(token));
            } else out.append(Component.literal(token));
            last = m.end();
        }

        // Text after the last code, or the whole string when nothing matched, is kept unstyled.
        if (last < text.length()) out.append(Component.literal(text.substring(last)));
        return out;
    }

    private static Component handleGradient(Matcher gradientMatcher) {
        String colorStart = gradientMatcher.group(1);
        String colorMid1 = gradientMatcher.group(2);
        String colorMid2 = gradientMatcher.group(3);
        String colorEnd = gradientMatcher.group(4);
        // The style group keeps its leading colon, so :bu becomes bu.
        String styles = (gradientMatcher.group(5) != null) ? gradientMatcher.group(5).replace(":", "") : "";
        String gradientText = (gradientMatcher.group(6) != null) ? gradientMatcher.group(6) : "";

        TextColor[] parsed = new TextColor[4];
        int n = 0;
        if (colorStart != null) parsed[n++] = parseHex("#" + colorStart);
        if (colorMid1 != null) parsed[n++] = parseHex("#" + colorMid1);
        if (colorMid2 != null) parsed[n++] = parseHex("#" + colorMid2);
        if (colorEnd != null) parsed[n++] = parseHex("#" + colorEnd);

        // Colors that failed to parse are skipped, so the gradient runs over the rest; if none
        // parsed, the text is drawn in plain white.
        int count = 0;
        for (int i = 0; i < n; i++) if (parsed[i] != null) count++;

        TextColor[] colors = new TextColor[Math.max(1, count)];
        if (count == 0) colors[0] = TextColor.fromRgb(0xFFFFFF);
        else {
            int j = 0;
            for (int i = 0; i < n; i++) if (parsed[i] != null) colors[j++] = parsed[i];
        }

        return createGradientComponent(gradientText, colors, styles);
    }

    public static Component createGradientComponent(String text, TextColor[] colors, String styles) {
        if (text == null || text.isEmpty()) return Component.literal("");
        int len = text.length();
        MutableComponent out = Component.literal("");

        for (int i = 0; i < len; i++) {
            // Maps the position to 0..1 across the text, so for Hey the ratios are 0, 0.5 and 1; a
            // single character takes the first color.
            float ratio = (len == 1) ? 0f : ((float) i / (len - 1));
            TextColor c = interpolateColors(colors, ratio);
            Style style = Style.EMPTY.withColor(c);
            // Flags are found anywhere in the string, so their order and any repeats make no
            // difference.
            if (styles != null) {
                if (styles.contains("b")) style = style.withBold(true);
                if (styles.contains("i")) style = style.withItalic(true);
                if (styles.contains("u")) style = style.withUnderlined(true);
            }
            // One component per char value, each with its own color and the same style flags.
            out.append(Component.literal(String.valueOf(text.charAt(i))).setStyle(style));
        }
        return out;
    }

    private static TextColor interpolateColors(TextColor[] colors, float ratio) {
        if (colors == null || colors.length == 0) return TextColor.fromRgb(0xFFFFFF);
        if (colors.length == 1 || ratio <= 0f) return colors[0];
        if (ratio >= 1f) return colors[colors.length - 1];

        // Splits the range into colors.length - 1 equal segments; with three colors and ratio
        // 0.75, segment is 0.5, idx is 1 and local is 0.5, halfway from the second color to the
        // third.
        float segment = 1f / (colors.length - 1);
        // The min keeps idx + 1 inside the array if float rounding pushes ratio / segment up to
        // the last index.
        int idx = Math.min(colors.length - 2, (int) (ratio / segment));
        float local = (ratio - (segment * idx)) / segment;

        int start = colors[idx].getValue();
        int end = colors[idx + 1].getValue();

        // Splits each channel out of the packed 0xRRGGBB value so it can be blended on its own.
        int rs = (start >> 16) & 0xFF, gs = (start >> 8) & 0xFF, bs = start & 0xFF;
        int re = (end >> 16) & 0xFF, ge = (end >> 8) & 0xFF, be = end & 0xFF;

        int r = lerp(rs, re, local);
        int g = lerp(gs, ge, local);
        int b = lerp(bs, be, local);
        return TextColor.fromRgb((r << 16) | (g << 8) | b);
    }

    private static int lerp(int a, int b, float t) {
        // Rounded blend; from 255 to 0 at t = 0.5 this gives 255 + round(-127.5) = 128.
        return a + Math.round((b - a) * t);
    }

    /**
     * Returns the text with all codes removed, and an empty string for null or empty input.
     */
    public static String stripColor(String input) {
        if (input == null || input.isEmpty()) return "";
        // Gradient codes go first, the plain hex pass would otherwise break them apart
        return input.replaceAll("&#([\\da-fA-F]{6})(?::#[\\da-fA-F]{6}){1,3}\\s*(:[biu]*)?", "")
            .replaceAll("&[0-9a-fA-Fk-oK-OrR]", "")
            .replaceAll("#[0-9a-fA-F]{6}", "");
    }
}
