// Stand-in for WeakHandler of the TSL ASCII protocol SDK (com.uk.tsl.rfid), which no registry serves.
package com.uk.tsl.rfid;

import java.lang.ref.WeakReference;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that holds its target weakly and passes each message on while the target
 * is still alive.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> mTarget;

    public WeakHandler(T target) {
        super(Looper.getMainLooper());
        mTarget = new WeakReference<T>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = mTarget.get();
        if (target != null) {
            handleMessage(msg, target);
        }
    }

    public abstract void handleMessage(Message msg, T target);
}
