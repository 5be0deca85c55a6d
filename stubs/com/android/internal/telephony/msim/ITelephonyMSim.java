/*
 * Stand-in for the Qualcomm multi-SIM phone service "phone_msim" of the vendor framework (part of
 * the device). Stub is the service itself: each slot's call in plain fields, and the listener
 * registered last. A test serves it with ShadowServiceManager.addBinderService.
 */
package com.android.internal.telephony.msim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public interface ITelephonyMSim extends IInterface {
    int getCallState(int subscription);

    boolean endCall(int subscription);

    void call(String number, int subscription);

    void listen(PhoneStateListener listener, int events);

    class Stub extends Binder implements ITelephonyMSim {
        public final int[] callState = new int[2];
        public final String[] number = new String[2];
        public PhoneStateListener listener;
        public int events;

        public Stub() {
            attachInterface(this, ITelephonyMSim.class.getName());
        }

        public static ITelephonyMSim asInterface(IBinder binder) {
            // A binder from another process gives null here, unlike an AIDL-generated asInterface,
            // which wraps it in a proxy.
            return binder == null ? null : (ITelephonyMSim) binder.queryLocalInterface(ITelephonyMSim.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int getCallState(int subscription) {
            return callState[subscription];
        }

        /** Ends the slot's call; false when it had none. */
        @Override
        public boolean endCall(int subscription) {
            boolean inCall = callState[subscription] != TelephonyManager.CALL_STATE_IDLE;
            callState[subscription] = TelephonyManager.CALL_STATE_IDLE;
            return inCall;
        }

        @Override
        public void call(String number, int subscription) {
            this.number[subscription] = number;
            callState[subscription] = TelephonyManager.CALL_STATE_OFFHOOK;
        }

        @Override
        public void listen(PhoneStateListener listener, int events) {
            this.listener = listener;
            this.events = events;
        }
    }
}
