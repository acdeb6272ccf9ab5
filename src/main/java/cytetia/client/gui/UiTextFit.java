/*
 * Shortens text to a width using the caller's measure. The "..." suffix is first trimmed until it
 * fits on its own, then code points are dropped from the end until the text plus suffix fits, so
 * the result can be just the suffix or an empty string.
 */
package cytetia.client.gui;

import java.util.function.ToIntFunction;

public final class UiTextFit {
    private UiTextFit() {
    }

    public static String ellipsize(String text, int maxWidth, ToIntFunction<String> measure) {
        if (text == null || maxWidth <= 0) {
            return "";
        }
        if (measure.applyAsInt(text) <= maxWidth) {
            return text;
        }

        String suffix = "...";
        while (!suffix.isEmpty() && measure.applyAsInt(suffix) > maxWidth) {
            suffix = suffix.substring(0, suffix.length() - 1);
        }

        int end = text.length();
        while (end > 0 && measure.applyAsInt(text.substring(0, end) + suffix) > maxWidth) {
            // Steps back by code point so a surrogate pair is never split.
            end = text.offsetByCodePoints(end, -1);
        }
        return text.substring(0, end) + suffix;
    }
}
