/*
 * Process-wide relay between a share dialog, a copy-file operation and whoever registered for
 * their events. One StepListener receives the dialog's back, cancel and next events, and one
 * UriCallback receives the URI of a deleted copy. Setting a listener replaces the previous one.
 * Each on* call is only logged while its listener is null.
 */
package com.vivo.smartshot.utils;

import android.net.Uri;

import app.listener.StepListener;
import app.listener.UriCallback;

public class ListenerUtils {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches InstanceHolder, and class
     * initialisation guarantees a single instance.
     */
    private static class InstanceHolder {
        private static final ListenerUtils INSTANCE = new ListenerUtils();
    }

    public static ListenerUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String TAG = ListenerUtils.class.getSimpleName();

    private ListenerUtils() {
    }

    private StepListener shareAutoDialogListener;
    private UriCallback copyFileListener;

    /**
     * Back is forwarded as the listener's onStart; StepListener gets no separate back callback.
     */
    public void onShareDialogBack() {
        LogUtils2.debug(TAG, "setShareAutoDialogClickInterface.back()");
        if (shareAutoDialogListener != null) {
            shareAutoDialogListener.onStart();
        }
    }

    public void onShareDialogCancel() {
        LogUtils2.debug(TAG, "setShareAutoDialogClickInterface.cancel()");
        if (shareAutoDialogListener != null) {
            shareAutoDialogListener.cancel();
        }
    }

    /**
     * A null uri is dropped rather than forwarded.
     */
    public void onCopyFileDeleted(Uri uri) {
        LogUtils2.debug(TAG, "setCopyFileOperationInterface.deleteSucess()");
        if (copyFileListener != null && uri != null) {
            copyFileListener.onUriResult(uri);
        }
    }

    public void onShareDialogNext() {
        LogUtils2.debug(TAG, "setShareAutoDialogClickInterface.next()");
        if (shareAutoDialogListener != null) {
            shareAutoDialogListener.next();
        }
    }

    public void setCopyFileListener(UriCallback copyFileListener) {
        LogUtils2.debug(TAG, "setCopyFileOperationInterface");
        this.copyFileListener = copyFileListener;
    }

    public void setShareAutoDialogListener(StepListener shareAutoDialogListener) {
        LogUtils2.debug(TAG, "setShareAutoDialogClickInterface");
        this.shareAutoDialogListener = shareAutoDialogListener;
    }
}
