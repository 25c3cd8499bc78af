/*
 * Carries a search result's launch intent plus three hash maps across process boundaries as a
 * Parcelable. writeToParcel writes the intent and then the result, index and extra maps. The
 * private parcel constructor reads them back in that same order, so the two must change together.
 */
package com.vivo.smartshot.search;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ResultPayload implements Parcelable {
    /**
     * Required by the Parcelable contract; it rebuilds instances through the private parcel
     * constructor and allocates typed arrays.
     */
    public static final Parcelable.Creator<ResultPayload> CREATOR = new Parcelable.Creator<ResultPayload>() {

        public ResultPayload createFromParcel(Parcel parcel) {
            return new ResultPayload(parcel);
        }

        public ResultPayload[] newArray(int i) {
            return new ResultPayload[i];
        }
    };
    protected HashMap extraMap = new HashMap();
    protected HashMap indexMap = new HashMap();
    protected final Intent intent;
    protected HashMap resultMap = new HashMap();

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    public ResultPayload(Intent intent) {
        this.intent = intent;
    }

    public ResultPayload(Intent intent, HashMap resultMap, HashMap indexMap, HashMap extraMap) {
        this.intent = intent;
        this.resultMap = resultMap;
        this.indexMap = indexMap;
        this.extraMap = extraMap;
    }

    private ResultPayload(Parcel parcel) {
        // Rewinds to the start before reading, so the payload must be the first thing written into
        // the parcel.
        parcel.setDataPosition(0);
        this.intent = (Intent) parcel.readParcelable(ResultPayload.class.getClassLoader());
        this.resultMap = parcel.readHashMap(HashMap.class.getClassLoader());
        this.indexMap = parcel.readHashMap(HashMap.class.getClassLoader());
        this.extraMap = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.intent, i);
        parcel.writeMap(this.resultMap);
        parcel.writeMap(this.indexMap);
        parcel.writeMap(this.extraMap);
    }
}
