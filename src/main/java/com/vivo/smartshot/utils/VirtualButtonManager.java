/*
 * Singleton that binds to the virtual button package's service and caches its MutexModel. It also
 * holds a margin computed by FensaBexUtil.multiplyRound from the display density and 14. init must
 * run before bind or unbind, since both use the stored context.
 */
package com.vivo.smartshot.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.virtualbutton.service.MutexModel;
import v3.IVirtualButtonService;

public class VirtualButtonManager {
    private Context mContext;
    private int mMarginPx = 0;
    private boolean mBound;
    private boolean mBindRequested;
    private IVirtualButtonService mService;
    private MutexModel mMutexModel;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IVirtualButtonService.Stub.asInterface(service);
            try {
                if (mService != null) {
                    mMutexModel = mService.getMutexModel();
                }
                LogUtils2.debugTag("VirtualButtonManager", "mMutexModel:" + (mMutexModel == null ? "null" : mMutexModel.mode));
            } catch (RemoteException e) {
                LogUtils2.errorTag("VirtualButtonManager", e.toString());
            }
            // Set even when getMutexModel fails, so unbind still releases the binding.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The cached MutexModel is kept after a disconnect; getMutexModel returns the last
            // value read.
            if (mService != null) {
                mService = null;
            }
            mBound = false;
        }
    };

    private VirtualButtonManager() {
    }

    public static VirtualButtonManager getInstance() {
        return VirtualButtonManager.InstanceHolder.INSTANCE;
    }

    public void bind() {
        if (!FensaBexUtil.isPackageEnabled(mContext, "com.vivo.virtualbutton")) {
            return;
        }
        // Skips when already connected, or after unbind has cleared the connection. Once unbound,
        // this instance never binds again.
        if (mServiceConnection == null || mService != null) {
            return;
        }
        Intent intent = new Intent("com.vivo.virtualbutton.service.VirtualButtonManagerService");
        intent.setPackage("com.vivo.virtualbutton");
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    public MutexModel getMutexModel() {
        return mMutexModel;
    }

    public int getMargin() {
        return mMarginPx;
    }

    public void init(Context context) {
        mContext = context;
        mMarginPx = FensaBexUtil.multiplyRound(context.getResources().getDisplayMetrics().density, 14f);
    }

    public void unbind() {
        // mBindRequested covers a bind that has not yet connected, so the binding is released in
        // either state.
        if (mBound || mBindRequested) {
            mContext.unbindService(mServiceConnection);
        }
        mBindRequested = false;
        mService = null;
        mServiceConnection = null;
    }

    /**
     * The instance is created when getInstance first loads this holder, and class initialization
     * makes that happen once.
     */
    private static abstract class InstanceHolder {
        private static final VirtualButtonManager INSTANCE = new VirtualButtonManager();
    }
}
