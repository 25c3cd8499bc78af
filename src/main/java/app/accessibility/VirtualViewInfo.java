/*
 * Holds the screen bounds and accessibility texts of one virtual view; update refreshes them all
 * together and the getters read them back.
 */
package app.accessibility;

import com.vivo.smartshot.talkback.VirtualEnum;

public final class VirtualViewInfo {
    private int bottom;
    private int left;
    private int right;
    private int top;
    private String description;
    /**
     * className starts as an empty string, while the other texts stay null and the bounds stay
     * zero until the first update.
     */
    private String className = "";
    private String longClickDesc;
    private String clickDesc;

    public final int getBottom() {
        return this.bottom;
    }

    public final String getClassName() {
        return this.className;
    }

    public final String getClickDesc() {
        return this.clickDesc;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getLeft() {
        return this.left;
    }

    public final String getLongClickDesc() {
        return this.longClickDesc;
    }

    public final int getRight() {
        return this.right;
    }

    public final int getTop() {
        return this.top;
    }

    /**
     * Edges arrive in left, top, right, bottom order and the texts are copied from virtualEnum; a
     * null virtualEnum throws only after the bounds were already stored.
     */
    public final void update(int l, int t, int r, int b, VirtualEnum virtualEnum) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
        this.description = virtualEnum.getDescription();
        this.longClickDesc = virtualEnum.getLongClickDesc();
        this.clickDesc = virtualEnum.getClickDesc();
        this.className = virtualEnum.getClassName();
    }
}
