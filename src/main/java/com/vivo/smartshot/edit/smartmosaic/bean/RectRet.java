package com.vivo.smartshot.edit.smartmosaic.bean;

/**
 * One region found by smart mosaic: a polygon as flat x,y pairs in image pixels (for example the
 * four corners of a box as [x0,y0,x1,y1,x2,y2,x3,y3]). Filled from JSON by Gson.
 */
public class RectRet {
    private int[] rect;

    public int[] getRect() {
        return rect;
    }
}
