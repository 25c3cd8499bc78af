/*
 * Wraps the array of Mosaic entries that sits inside a MosaicResults object.
 */
package com.vivo.smartshot.edit.smartmosaic.bean;

public class MosaicResult {
    private Mosaic[] mosaic;

    public Mosaic[] getMosaic() {
        return this.mosaic;
    }

    public void setMosaic(Mosaic[] mosaic) {
        this.mosaic = mosaic;
    }
}
