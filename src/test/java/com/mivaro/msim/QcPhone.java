package com.mivaro.msim;

import android.content.Context;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

/** A Qualcomm dual-SIM phone with both cards in and ready. */
final class QcPhone {
    static Context dualSim(boolean messages) {
        Context context = Phones.provider(messages);
        MSimTelephonyManager phone = MSimTelephonyManager.getDefault();
        phone.phoneCount = 2;
        phone.iccCard = new boolean[]{true, true};
        phone.simState = new int[]{TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY};
        phone.simSerialNumber = new String[]{"8986000", "8986001"};
        return context;
    }
}
