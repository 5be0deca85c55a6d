/*
 * Stand-in for MediaTek's per-slot SMS manager of the vendor framework (part of the device).
 * Sending is handed on to Android's own SmsManager of the chosen slot's subscription; dividing,
 * which does not depend on the SIM, to slot 0's.
 */
package com.mediatek.telephony;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsManagerEx {
    private static final SmsManagerEx sDefault = new SmsManagerEx();

    public static SmsManagerEx getDefault() {
        return sDefault;
    }

    public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slot) {
        SmsManager.getSmsManagerForSubscriptionId(slot)
                .sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
    }

    public ArrayList<String> divideMessage(String text) {
        return SmsManager.getSmsManagerForSubscriptionId(0).divideMessage(text);
    }
}
