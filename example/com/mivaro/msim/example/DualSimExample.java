package com.mivaro.msim.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.MSimTelephonyManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.providers.telephony.TelephonyProvider;
import com.mivaro.msim.arch.MSimDeviceBase;
import com.mivaro.msim.arch.MSimDeviceManager;
import com.mivaro.msim.setting.UnicSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * What an app does with the library, on a Qualcomm dual-SIM phone played by the stand-ins of
 * stubs/ under Robolectric. It prints what the library returns and asserts nothing; it is run by
 * the README's example command only, never by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class DualSimExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // Detection and every answer below read what this sets up, so the provider rows and card
        // states must be in place first.
        insertSimCards(context);

        // The app's own code.
        MSimDeviceManager.DEVICE_TYPE type = MSimDeviceManager.getDeviceType(context);
        int phones = MSimDeviceManager.getPhoneCount();
        System.out.println("device type: " + type + ", phone count: " + phones);
        for (int slot = 0; slot < phones; slot++) {
            System.out.println("slot " + slot + ": " + MSimDeviceManager.getDisplayBySlotId(context, slot)
                    + ", SIM state " + MSimDeviceManager.getSimState(context, slot));
        }
        System.out.println("only one card ready: " + MSimDeviceManager.isOnlyOneCardReady());
        System.out.println("normal dual-SIM mode: " + UnicSettings.getNormalMSimMode(context));

        MSimDeviceBase device = MSimDeviceManager.getMSimDevice(context);
        String text = "The library sends this text on the second SIM. It is longer than one SMS can carry, "
                + "so the platform divides it into parts and the device sends them all on slot 1.";
        // Two parts are expected here, and the example prints each one as sent on slot 1.
        ArrayList<String> parts = new ArrayList<>(device.divideMessage(text));
        // The last argument is the slot, and subscription 1's SmsManager below is where that send
        // shows up.
        device.sendMultipartTextMessage("5551234", null, parts, null, null, 1);

        // What the platform received on slot 1's subscription.
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams();
        System.out.println("slot 1 sent " + sent.getParts().size() + " parts to " + sent.getDestinationAddress());
        for (String part : sent.getParts()) {
            System.out.println("  [" + part + "]");
        }
    }

    /** The phone's side: its telephony provider and Qualcomm framework with two SIM cards. */
    private static void insertSimCards(Context context) {
        // Both authorities are served by one provider class. Without the sms table a Qualcomm
        // phone reports NONE_DEVICE, as QcManagerTest shows.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
        String[] names = {"Work", "Home"};
        for (int slot = 0; slot < names.length; slot++) {
            ContentValues values = new ContentValues();
            // The sim ids are 1 and 2, one more than each slot.
            values.put("_id", slot + 1);
            values.put("slot", slot);
            values.put("display_name", names[slot]);
            context.getContentResolver().insert(Uri.parse("content://telephony/siminfo"), values);
        }
        MSimTelephonyManager phone = MSimTelephonyManager.getDefault();
        // With both cards inserted and ready, "only one card ready" prints false and the normal
        // mode prints BOTH_READY.
        phone.iccCard = new boolean[]{true, true};
        phone.simState = new int[]{TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY};
    }
}
