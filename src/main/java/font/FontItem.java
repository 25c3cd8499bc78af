package font;

import android.graphics.Typeface;

/**
 * One entry of the text editor's font list: a typeface with its id, or (type TYPE_HANDWRITING)
 * the entry that switches to handwriting.
 */
public class FontItem {
    public static final int TYPE_FONT = 1;
    public static final int TYPE_HANDWRITING = 4;

    private final int type;
    private final String name;
    private final Typeface typeface;
    private final int typefaceId;

    public FontItem(int type, String name, Typeface typeface, int typefaceId) {
        this.type = type;
        this.name = name;
        this.typeface = typeface;
        this.typefaceId = typefaceId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getTypefaceId() {
        return typefaceId;
    }
}
