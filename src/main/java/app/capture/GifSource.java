/*
 * Mutable holder that pairs a Bitmap with a long timestamp; both stay unset (null and 0) until
 * their setters run, and nothing here checks or copies them.
 */
package app.capture;

import android.graphics.Bitmap;

public class GifSource {

    private Bitmap mBitmap;
    private long mTimeStamp;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public long getTimestamp() {
        return mTimeStamp;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void  setTimestamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "GifSource{" +
                "mTimeStamp=" + mTimeStamp +
                ", mBitmap=" + mBitmap +
                '}';
    }

}
