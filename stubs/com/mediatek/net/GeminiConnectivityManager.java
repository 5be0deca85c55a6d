/*
 * Stand-in for a MediaTek phone's ConnectivityManager (part of the device), which starts and
 * stops network features per SIM slot. The caller passes it in where the library takes a
 * ConnectivityManager. It keeps the features active on each slot.
 */
package com.mediatek.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.os.Binder;

import com.android.internal.telephony.PhoneConstants;

import java.util.HashSet;
import java.util.Set;

public class GeminiConnectivityManager extends ConnectivityManager {
    private final Set<String> mActive = new HashSet<String>();

    public GeminiConnectivityManager(Context context) {
        super(context, IConnectivityManager.Stub.asInterface(new Binder()));
    }

    public int startUsingNetworkFeatureGemini(int networkType, String feature, int slot) {
        if (slot != 0 && slot != 1) {
            return PhoneConstants.APN_REQUEST_FAILED;
        }
        return mActive.add(feature + "@" + slot) ? PhoneConstants.APN_REQUEST_STARTED : PhoneConstants.APN_ALREADY_ACTIVE;
    }

    public int stopUsingNetworkFeatureGemini(int networkType, String feature, int slot) {
        return mActive.remove(feature + "@" + slot) ? PhoneConstants.APN_REQUEST_STARTED : PhoneConstants.APN_ALREADY_INACTIVE;
    }
}
