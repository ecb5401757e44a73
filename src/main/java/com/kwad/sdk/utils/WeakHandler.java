/*
 * Dispatches Handler messages to a target held only through a WeakReference, so a pending message
 * does not keep the target alive.
 */
package com.kwad.sdk.utils;

import android.os.Handler;
import android.os.Message;

import com.kwad.sdk.log.ExceptionLogger;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<IWeakHandleMsg> target;

    public WeakHandler(IWeakHandleMsg target) {
        this.target = new WeakReference<IWeakHandleMsg>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (target == null) {
                return;
            }
            // Once the target has been collected the message is dropped, and these early returns
            // also skip super.handleMessage.
            IWeakHandleMsg handler = target.get();
            if (handler == null) {
                return;
            }
            handler.handleMsg(msg);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        super.handleMessage(msg);
    }

    public interface IWeakHandleMsg {
        void handleMsg(Message msg);
    }
}
