/*
 * Hands out blocks of accessibility ids from a shared static counter that starts at the id of
 * VirtualEnum.CanvasViewRightBottom; the three offset helpers address the slots after a block's
 * base.
 */
package app.accessibility;

import com.vivo.smartshot.talkback.VirtualEnum;

public abstract class ViewIdAllocator {
    private static int currentId = VirtualEnum.CanvasViewRightBottom.getId();

    public static final int offsetByTwo(int parentId) {
        return parentId + 2;
    }

    public static final void reset() {
        currentId = VirtualEnum.CanvasViewRightBottom.getId();
    }

    public static final int offsetByOne(int parentId) {
        return parentId + 1;
    }

    public static final int offsetByThree(int parentId) {
        return parentId + 3;
    }

    // Reserves a block of four ids and returns the new base id.
    public static final int advance() {
        // The first call after reset returns that starting id plus four.
        currentId += 4;
        return currentId;
    }
}
