/*
 * One step in a doubly linked undo chain of handwriting states: parent is the step before and
 * child the step after. The image can be held in memory, in a file at filePath, or both. Each
 * setter links only one side, so callers must set parent and child on both snapshots themselves.
 * The visible and locked flags start false.
 */
package app.brush;

import android.graphics.Bitmap;

/**
 * handwriting snapshot
 */

public class StrokeSnapshot {
    private StrokeSnapshot child;
    private Bitmap bitmap;
    private StrokeSnapshot parent;
    private boolean locked = false;
    private boolean visible = false;
    /**
     * HandWritingManager writes and deletes the file at this path; a null path is skipped by both.
     */
    private String filePath;

    /**
     * Gets the bitmap of this snapshot.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 获取文件路径（如果有）。
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取父快照（上一步）。
     */
    public StrokeSnapshot getParent() {
        return parent;
    }

    /**
     * 获取下一步实例（快照）。
     */
    public StrokeSnapshot getChild() {
        return child;
    }

    /**
     * 获取当前快照是否可见
     *
     * @return {@code true} if the snapshot visible
     *         {@code false} if the snapshot invisible
     */
    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * 设置快照位图。
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 设置快照的文件路径。
     */
    public void setFilePath(String string) {
        filePath = string;
    }

    /**
     * 设置当前快照是否可见
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 设置父级快照实例（上一步）。
     */
    public void setParent(StrokeSnapshot parent) {
        this.parent = parent;
    }

    /**
     * 设置子数据快照实例（下一步）。
     */
    public void setChild(StrokeSnapshot child) {
        this.child = child;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
