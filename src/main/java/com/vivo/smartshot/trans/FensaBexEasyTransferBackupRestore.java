/*
 * Connects the transfer framework's callbacks to the settings bean shared in TransUtils. onInit
 * stores the mode; for mode 4 it snapshots the current settings into the bean and serializes them
 * as JSON into an in-memory stream that onRead then drains. onWrite appends incoming chunks to a
 * buffer that onRestore parses into the bean and applies through setData. onBackup only refreshes
 * the snapshot and reports progress, and onClose releases the read stream only in mode 2.
 */
package com.vivo.smartshot.trans;

import android.content.Context;

import com.google.gson.Gson;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.smartshot.utils.LogUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Backup serializes the settings snapshot as JSON for onRead. Restore collects the bytes from
 * onWrite, and onRestore then parses and applies them.
 */
public class FensaBexEasyTransferBackupRestore extends DataBackupRestore {
    public final String TAG = "FensaBexEasyTransferBackupRestore";
    /**
     * Holds the result of the latest onRead, a byte count or -1 at end of data.
     */
    private int readCount;
    /**
     * Set by onInit and consulted only by onClose.
     */
    private int mode;
    /**
     * Stays null until buildBackupStream runs; while it is null, onRead reports -1 as if no data
     * existed.
     */
    private InputStream inputStream = null;
    /**
     * Accumulates every chunk passed to onWrite on this instance, in arrival order.
     */
    private final ByteArrayOutputStream restoredData = new ByteArrayOutputStream();

    public FensaBexEasyTransferBackupRestore() {
    }

    /**
     * onInit calls TransUtils.setInTransBean just before this, so the bean being serialized is a
     * fresh snapshot. getBytes uses the platform default charset, the same one TransUtils uses
     * with new String when decoding.
     */
    private void buildBackupStream() {
        String result = new Gson().toJson(TransUtils.INSTANCE.getTransBean());
        inputStream = new ByteArrayInputStream(result.getBytes());
    }

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        LogUtils2.debug(TAG, "onBackup() called with: progressCallBack = [" + progressCallBack + "]");
        TransUtils.INSTANCE.setInTransBean();
        progressCallBack.onStart(0);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public void onClose() {
        LogUtils2.debug(TAG, "onClose: started");

        // The stream is closed only in mode 2; in other modes it stays open and referenced.
        if (mode == 2) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogUtils2.error(TAG, toString());
                } finally {
                    // Clearing the field even when close fails makes later onRead calls return -1.
                    inputStream = null;
                }
            }
        }
    }

    @Override
    public boolean onInit(Context context, int mode) {
        LogUtils2.debug(TAG, "onInit() called with: mode = [" + mode + "]");
        this.mode = mode;
        // Mode 4 is the one case that prepares data; modes 0, 1, 2, 3 and 5 are accepted with no
        // setup, and any other value returns false.
        switch (mode) {
            case 4:
                TransUtils.INSTANCE.setInTransBean();
                buildBackupStream();
                return true;
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int onRead(byte[] bytes) {
        LogUtils2.debug(TAG, "onRead: start");
        if (inputStream == null) {
            return -1;
        }

        try {
            // ByteArrayInputStream.read fills at most bytes.length per call and returns -1 once
            // drained; a 3000-byte JSON read into a 1024-byte buffer yields 1024, 1024, 952, then
            // -1.
            readCount = inputStream.read(bytes);
        } catch (Exception e) {
            LogUtils2.error(TAG, e.toString());
            return -1;
        }

        LogUtils2.debug(TAG, "onRead: length = " + readCount);
        return readCount;
    }

    @Override
    public void onReadFinish(int i) {
        LogUtils2.debug(TAG, "onReadFinish() called with: code = [" + i + "]");
        // Only logs, then defers to the framework's default handling.
        super.onReadFinish(i);
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        LogUtils2.debug(TAG, "onRestore() called with: progressCallBack = [" + progressCallBack + "]");
        // Applies the bean parsed from the written bytes. If nothing was written, local settings
        // stay unchanged.
        TransUtils.INSTANCE.setOutTransBean(restoredData.toByteArray());
        // Malformed JSON makes Gson throw inside setOutTransBean, so this call is not reached and
        // the exception leaves onRestore.
        TransUtils.INSTANCE.setData();
        progressCallBack.onStart(0);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public void onWrite(byte[] bytes, int off, int len) {
        LogUtils2.debug(TAG, "onWrite() called with: bytes = [" + bytes + "], off = [" + off + "], len = [" + len + "]");
        // The JSON may arrive over several calls, each valid from off for len bytes.
        restoredData.write(bytes, off, len);
    }

    @Override
    public void onWriteFinish(int i) {
        LogUtils2.debug(TAG, "onWriteFinish() called with: code = [" + i + "]");
        // Only logs, then defers to the framework's default handling.
        super.onWriteFinish(i);
    }
}
