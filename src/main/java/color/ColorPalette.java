/*
 * Static color helpers: a brightness test that picks black or white for contrast, and a factory
 * that resolves the default ten-entry ColorItem palette through the given Context.
 */
package color;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class ColorPalette {
    // Black for bright colors, white otherwise.
    public static int contrastColor(int color) {
        // The test uses the plain RGB sum (0 to 765) and ignores alpha: white (765) gives
        // -16777216, opaque black, while pure yellow (255+255+0 = 510) gives -1, opaque white.
        return (Color.red(color) + Color.green(color) + Color.blue(color)) >= 600 ? -16777216 : -1;
    }

    public static List createDefaultPalette(Context context) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new ColorItem(1, 1, 2131231250, context.getColor(2131099718)));
        arrayList.add(new ColorItem(2, 1, 2131231259, context.getColor(2131099735)));
        arrayList.add(new ColorItem(3, 1, 2131231256, context.getColor(2131099733)));
        arrayList.add(new ColorItem(4, 1, 2131231260, context.getColor(2131099729)));
        arrayList.add(new ColorItem(5, 1, 2131231254, context.getColor(2131099728)));
        arrayList.add(new ColorItem(6, 1, 2131231251, context.getColor(2131099719)));
        arrayList.add(new ColorItem(7, 1, 2131231255, context.getColor(2131099732)));
        // Ids 8 to 10 are type 5 with two colors each, so isGradient is true for them; ids 1 to 7
        // are type 1 and count as solid.
        arrayList.add(new ColorItem(8, 5, 2131231314, new int[]{context.getColor(2131099723), context.getColor(2131099722)}));
        arrayList.add(new ColorItem(9, 5, 2131231315, new int[]{context.getColor(2131099725), context.getColor(2131099724)}));
        arrayList.add(new ColorItem(10, 5, 2131231316, new int[]{context.getColor(2131099727), context.getColor(2131099726)}));
        return arrayList;
    }
}
