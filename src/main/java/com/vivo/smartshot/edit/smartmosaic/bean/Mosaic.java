/*
 * Plain data holder that pairs an integer keyid with an array of RectRet values, exposed only
 * through getters and setters.
 */
package com.vivo.smartshot.edit.smartmosaic.bean;

public class Mosaic {
    private int keyid;
    private RectRet[] rects;

    public int getKeyid() {
        return this.keyid;
    }

    public RectRet[] getRects() {
        return this.rects;
    }

    public void setKeyid(int keyid) {
        this.keyid = keyid;
    }

    public void setRects(RectRet[] rects) {
        this.rects = rects;
    }
}
