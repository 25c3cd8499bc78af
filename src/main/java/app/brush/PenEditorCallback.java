/*
 * Operations an editor exposes to the pen: word colour, eraser mode, the current stroke snapshot
 * and enabling the pen.
 */
package app.brush;

import com.vivo.smartshot.editor.bean.WordColor;

public interface PenEditorCallback {
    void setWordColor3(WordColor wordColor);

    WordColor getWordColor2();

    boolean isEraserMode();

    void setEraserMode(boolean eraserMode);

    void setSnapshot(StrokeSnapshot snapshot);

    void setPenEnabled(boolean enabled);
}
