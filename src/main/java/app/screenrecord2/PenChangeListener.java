/*
 * Callback notified when the pen colour or the pen-size ratio changes.
 */
package app.screenrecord2;

public interface PenChangeListener {
    void onColorChanged(int color);

    void onPenSizeRatioChanged(float ratio);
}
