/*
 * Contract for reading and setting a pen's colour and size ratio, plus confirming or cancelling
 * the edit.
 */
package app.screenrecord2;

public interface PenConfig {
    void setColor(int color);

    int getColor();

    void setPenSizeRatio(float ratio);

    float getPenSizeRatio();

    void onCancel();

    void onConfirm();
}
