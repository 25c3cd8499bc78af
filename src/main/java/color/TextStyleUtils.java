/*
 * Maps alignment codes to names and margins, and picks text colors for a WordColor, optionally
 * forcing the black-or-white contrast color from ColorPalette.
 */
package color;

import com.vivo.smartshot.editor.bean.WordColor;

public abstract class TextStyleUtils {
    public static String alignmentName(int alignment) {
        // 11 and 12 give the bare HORIZONTAL and VERTICAL names, 1 to 6 give the specific ones,
        // and any other code gives an empty string.
        if (alignment != 11) {
            if (alignment != 12) {
                switch (alignment) {
                    case 1:
                        return "HORIZONTAL_START";
                    case 2:
                        return "HORIZONTAL_CENTER";
                    case 3:
                        return "HORIZONTAL_END";
                    case 4:
                        return "VERTICAL_TOP";
                    case 5:
                        return "VERTICAL_CENTER";
                    case 6:
                        return "VERTICAL_BOTTOM";
                    default:
                        return "";
                }
            }
            return "VERTICAL";
        }
        return "HORIZONTAL";
    }

    public static int resolveMargin(int alignment, int margin, boolean enabled, int extra) {
        // Codes 2 to 5 keep the margin only when enabled is true, 6 and 7 keep it either way, and
        // every other code gives 0.
        switch (alignment) {
            case 2:
            case 3:
            case 4:
            case 5:
                return enabled ? margin : 0;
            case 6:
            case 7:
                return margin;
            default:
                return 0;
        }
    }

    public static int resolveTextColor(int color, boolean useContrast) {
        return useContrast ? ColorPalette.contrastColor(color) : color;
    }

    public static int[] resolveTextColors(WordColor textColor, boolean useContrast) {
        // A two-color array is returned only for a gradient with contrast off; with contrast on, a
        // gradient collapses to the contrast color of its primary color alone.
        return (!textColor.isGradient() || useContrast) ? new int[]{resolveTextColor(textColor.getPrimaryColor(), useContrast)} : new int[]{textColor.getPrimaryColor(), textColor.getSecondaryColor()};
    }

    public static final int[] iconIds = {2131231664, 2131231665, 2131231666, 2131231667, 2131231668, 2131231669};
}
