package com.vivo.imageprocess.codec;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Compares two bitmaps through a native difference score and treats them as a repeat when the
 * score is below a threshold.
 */
public class RepeatFrameCheck {
 
 
    /**
     * 判断bitmap2是否是bitmap1数据的重复
     * @return true 是重复帧 false 不是重复帧
     */
    public static boolean isRepeatFrame(Bitmap bitmap1,Bitmap bitmap2){
        int sum = ImageCodecJni.checkRepeatFrame(bitmap1, bitmap2);
        Log.d("RepeatCheck", "value = " + sum);
        // Default threshold 50, strictly less than, so a score of exactly 50 is not a repeat.
        return sum < 50;
    }
    
    public static boolean isRepeatFrame(Bitmap bitmap1,Bitmap bitmap2, int coss){
        int sum = ImageCodecJni.checkRepeatFrame(bitmap1, bitmap2);
        Log.d("RepeatCheck", "value = " + sum + " level = " + coss);
        // Caller-set threshold; e.g. coss 100 makes a score of 80 a repeat.
        return sum < coss;
    }
}
