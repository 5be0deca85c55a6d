/*
 * Stand-in for the Qualcomm multi-SIM SMS manager of the vendor framework (part of the device).
 * Its presence is what marks a Qualcomm platform. Sending and dividing are handed on to Android's
 * own SmsManager of the chosen subscription; the preferred SMS subscription is a plain field.
 */
package android.telephony;

import android.app.PendingIntent;

import java.util.ArrayList;

public class MSimSmsManager {
    private static final MSimSmsManager sDefault = new MSimSmsManager();

    public int preferredSmsSubscription;

    public static MSimSmsManager getDefault() {
        return sDefault;
    }

    public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int subscription) {
        SmsManager.getSmsManagerForSubscriptionId(subscription)
                .sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
    }

    public ArrayList<String> divideMessage(String text) {
        return SmsManager.getSmsManagerForSubscriptionId(preferredSmsSubscription).divideMessage(text);
    }

    public int getPreferredSmsSubscription() {
        return preferredSmsSubscription;
    }
}
