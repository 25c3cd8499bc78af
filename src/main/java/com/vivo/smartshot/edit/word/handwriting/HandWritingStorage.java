/*
 * Holds a handwriting state, a path and two flags, and moves it through a Parcel. writeToParcel
 * writes visible, writing and path in that order, and CREATOR reads them back in the same order,
 * with booleans carried as 1 or 0.
 */
package com.vivo.smartshot.edit.word.handwriting;

import android.os.Parcel;
import android.os.Parcelable;

public class HandWritingStorage implements Parcelable {
    private String path;
    private boolean writing;
    private boolean visible;

    public String getPath() {
        return path;
    }

    public boolean isWriting() {
        return writing;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setWriting(boolean writing) {
        this.writing = writing;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel, or the fields are read into the wrong slots.
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(writing ? 1 : 0);
        dest.writeString(path);
    }

    public static final Creator<HandWritingStorage> CREATOR = new Creator<HandWritingStorage>() {
        @Override
        public HandWritingStorage createFromParcel(Parcel source) {
            HandWritingStorage storage = new HandWritingStorage();
            // Any value other than 1 reads as false.
            storage.setVisible(source.readInt() == 1);
            storage.setWriting(source.readInt() == 1);
            storage.setPath(source.readString());
            return storage;
        }

        @Override
        public HandWritingStorage[] newArray(int size) {
            return new HandWritingStorage[size];
        }
    };
}
