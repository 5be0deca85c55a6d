/*
 * Stand-in for MediaTek's per-slot telephony manager of the vendor framework (part of the device).
 * Its presence marks a MediaTek platform. It holds each slot's state in plain fields that a test
 * sets, and has only the members that MTKMSimDevice looks up.
 */
package com.mediatek.telephony;

import android.telephony.PhoneStateListener;

public class TelephonyManagerEx {
    private static final TelephonyManagerEx sDefault = new TelephonyManagerEx();

    public boolean[] iccCard = new boolean[2];
    public int[] simState = new int[2];
    public int[] dataState = new int[2];
    public int[] callState = new int[2];
    public String[] simSerialNumber = new String[2];
    public String[] line1Number = new String[2];
    public String[] subscriberId = new String[2];
    public String[] deviceId = new String[2];
    public String[] networkOperatorName = new String[2];
    /** The listener registered last on each slot, with its events. */
    public PhoneStateListener[] listener = new PhoneStateListener[2];
    public int[] events = new int[2];

    public static TelephonyManagerEx getDefault() {
        return sDefault;
    }

    public boolean hasIccCard(int slot) {
        return iccCard[slot];
    }

    public int getSimState(int slot) {
        return simState[slot];
    }

    public int getDataState(int slot) {
        return dataState[slot];
    }

    public int getCallState(int slot) {
        return callState[slot];
    }

    public String getSimSerialNumber(int slot) {
        return simSerialNumber[slot];
    }

    public String getLine1Number(int slot) {
        return line1Number[slot];
    }

    public String getSubscriberId(int slot) {
        return subscriberId[slot];
    }

    public String getDeviceId(int slot) {
        return deviceId[slot];
    }

    public String getNetworkOperatorName(int slot) {
        return networkOperatorName[slot];
    }

    public void listen(PhoneStateListener listener, int events, int slot) {
        this.listener[slot] = listener;
        this.events[slot] = events;
    }
}
