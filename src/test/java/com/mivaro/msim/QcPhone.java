package com.mivaro.msim;

import android.content.Context;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;

/** A Qualcomm dual-SIM phone with both cards in and ready, and its phone_msim service. */
final class QcPhone {
    /**
     * Replaced on each dualSim call, so it always holds the current test's service.
     */
    static ITelephonyMSim.Stub service;

    static Context dualSim(boolean messages) {
        Context context = Phones.provider(messages);
        MSimTelephonyManager phone = MSimTelephonyManager.getDefault();
        phone.phoneCount = 2;
        phone.iccCard = new boolean[]{true, true};
        phone.simState = new int[]{TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY};
        phone.simSerialNumber = new String[]{"8986000", "8986001"};
        service = new ITelephonyMSim.Stub();
        // Registered as a binder under phone_msim, where the device finds the service it places
        // calls and listeners on.
        ShadowServiceManager.addBinderService("phone_msim", ITelephonyMSim.class, service);
        ShadowContextImpl contextImpl = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        contextImpl.setSystemService("phone_msim", phone);
        return context;
    }
}
