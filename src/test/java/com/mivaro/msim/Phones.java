package com.mivaro.msim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.android.providers.telephony.TelephonyProvider;
import com.mivaro.msim.arch.MSimDeviceBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's telephony provider with the same two SIM cards for every test, so that the
 * manager's caches, shared by all tests of a run, always hold the same answers; and the checks
 * that the Qualcomm and MediaTek devices share.
 */
final class Phones {
    /**
     * Ids 3 and 7 differ from slots 0 and 1, so a test that confuses a sim id with a slot fails.
     */
    static final int SIM_0 = 3;
    static final int SIM_1 = 7;
    static final Uri SIMINFO = Uri.parse("content://telephony/siminfo");

    /** Registers siminfo with both cards and, when asked, the sms and mms tables. */
    static Context provider(boolean messages) {
        Context context = RuntimeEnvironment.getApplication();
        // Registering again replaces any earlier provider with empty tables, so these two rows are
        // the only ones.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        if (messages) {
            Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
            Robolectric.setupContentProvider(TelephonyProvider.class, "mms");
        }
        addSim(context, SIM_0, 0, "Work");
        addSim(context, SIM_1, 1, "Home");
        return context;
    }

    static void addSim(Context context, int simId, int slot, String name) {
        ContentValues values = new ContentValues();
        values.put("_id", simId);
        values.put("slot", slot);
        values.put("display_name", name);
        context.getContentResolver().insert(SIMINFO, values);
    }

    /** Sends a text of two parts on slot 1 and returns what slot 1's SmsManager got. */
    static ShadowSmsManager.TextMultipartParams sendTwoParts(MSimDeviceBase device) {
        // 70 characters times 3 is 210. That is more than one SMS, and it fits two GSM 7-bit parts
        // of at most 153 each.
        String text = "Meet at the station at six, by the north entrance; bring the tickets. ".repeat(3);
        List<String> parts = device.divideMessage(text);
        assertEquals(2, parts.size());
        // The parts joined give back the text, so nothing is lost or added where they meet.
        assertEquals(text, String.join("", parts));
        device.sendMultipartTextMessage("5551234", null, new ArrayList<>(parts), null, null, 1);
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams();
        assertEquals(parts, sent.getParts());
        // Nothing reached subscription 0, so the slot argument chose the SmsManager.
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(0)).getLastSentMultipartTextMessageParams());
        return sent;
    }

    /** Adds a row with and without date and thread id, and checks the stored columns. */
    static void addsMessageRowsWithSim(MSimDeviceBase device, Context context) {
        ContentResolver resolver = context.getContentResolver();
        String[] columns = {"sim_id", "address", "body", "subject", "date", "read", "status", "thread_id"};
        // The arguments are address, body, subject, date, read, delivery report, thread id and
        // slot.
        Uri row = device.addMessageToUri(resolver, Telephony.Sms.CONTENT_URI, "5551234", "Hello", "Hi",
                1000L, true, true, 42L, 1);
        try (Cursor c = resolver.query(row, columns, null, null, null)) {
            assertTrue(c.moveToFirst());
            // sim_id holds the slot 1 as passed, not its siminfo id 7. Status 32 is
            // Telephony.Sms.STATUS_PENDING, from the delivery report asked for.
            assertEquals("1 5551234 Hello Hi 1000 1 32 42", String.join(" ", rowOf(c)));
        }
        row = device.addMessageToUri(resolver, Telephony.Sms.CONTENT_URI, "5551234", "Hello", null,
                null, false, false, -1L, 0);
        try (Cursor c = resolver.query(row, columns, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("0 5551234 Hello null null 0 null null", String.join(" ", rowOf(c)));
        }
    }

    /** Checks slot 1's identity, set by the test to these values on the vendor's manager. */
    static void readsIdentityOfSlot1(MSimDeviceBase device, Context context) {
        assertTrue(device.hasIccCard(1));
        assertEquals("+8613800000001", device.getLine1Number(context, 1));
        assertEquals("460001234567891", device.getSubscriberId(context, 1));
        assertEquals("867530900000001", device.getDeviceId(context, 1));
        assertEquals("Carrier B", device.getNetworkOperatorName(context, 1));
    }

    private static List<String> rowOf(Cursor c) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            // A null column gives null, which String.join writes as "null".
            values.add(c.getString(i));
        }
        return values;
    }
}
