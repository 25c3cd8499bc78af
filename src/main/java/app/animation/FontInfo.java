/*
 * Describes a font by family, name, style and size, plus a typeface slot.
 */
package app.animation;

import android.graphics.Typeface;

public class FontInfo {
    private final String family;
    private final float fontSize;
    private final String name;
    private final String style;
    /**
     * The constructor leaves typeface null, so getTypeface returns null until something assigns
     * it.
     */
    private Typeface typeface;

    public FontInfo(String family, String name, String style, float fontSize) {
        this.family = family;
        this.name = name;
        this.style = style;
        this.fontSize = fontSize;
    }

    public String getFamily() {
        return this.family;
    }

    public String getStyle() {
        return this.style;
    }

    public String getName() {
        return this.name;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }
}
