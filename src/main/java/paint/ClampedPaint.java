/*
 * A Paint that ignores text-locale changes and clamps alpha into 0..255; its constructors can also
 * set flags and a PorterDuff transfer mode.
 */
package paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class ClampedPaint extends Paint {
    // Locale changes are ignored.
    @Override
    public void setTextLocales(LocaleList locales) {
    }

    public ClampedPaint() {
    }

    public ClampedPaint(int flags) {
        super(flags);
    }

    public ClampedPaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    public ClampedPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }


    /**
     * setAlpha(300) stores 255 and setAlpha(-5) stores 0, instead of passing the raw value on.
     */
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(MathUtils.clamp(alpha, 0, 255));
    }
}
