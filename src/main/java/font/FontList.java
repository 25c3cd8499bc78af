package font;

import android.content.Context;
import android.graphics.Typeface;

import com.vivo.smartshot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a text box can use, from the system typefaces; the first is the default (id 100) and
 * the last entry switches to handwriting (id 0).
 */
public class FontList {
    private final List<FontItem> fonts = new ArrayList<>();

    public FontList(Context context) {
        fonts.add(new FontItem(FontItem.TYPE_FONT, context.getString(R.string.font_default), Typeface.DEFAULT, 100));
        fonts.add(new FontItem(FontItem.TYPE_FONT, context.getString(R.string.font_serif), Typeface.SERIF, 101));
        fonts.add(new FontItem(FontItem.TYPE_FONT, context.getString(R.string.font_monospace), Typeface.MONOSPACE, 102));
        fonts.add(new FontItem(FontItem.TYPE_HANDWRITING, context.getString(R.string.ai_name_diy), Typeface.DEFAULT, 0));
    }

    public List<FontItem> getFonts() {
        return fonts;
    }
}
