/*
 * Serializable top-level holder that pairs a requestId string with one MosaicResult, giving the
 * nesting MosaicResults, then MosaicResult, then a Mosaic array, then RectRet arrays.
 */
package com.vivo.smartshot.edit.smartmosaic.bean;

import java.io.Serializable;

public class MosaicResults implements Serializable {
    private MosaicResult mosaicResults;
    private String requestId;

    public MosaicResult getMosaicResults() {
        return this.mosaicResults;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setMosaicResults(MosaicResult mosaicResults) {
        this.mosaicResults = mosaicResults;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
