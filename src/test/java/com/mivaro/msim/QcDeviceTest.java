package com.mivaro.msim;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.MSimSmsManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.mivaro.msim.arch.MSimDeviceBase;
import com.mivaro.msim.arch.MSimDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8 to 15 on the device that MSimDeviceManager hands out on a Qualcomm phone. */
@RunWith(RobolectricTestRunner.class)
public class QcDeviceTest {
    /**
     * The MSimTelephonyManager.getDefault() instance that dualSim configures and the tests write
     * to.
     */
    private final MSimTelephonyManager phone = MSimTelephonyManager.getDefault();
    private Context context;
    private MSimDeviceBase device;

    @Before
    public void setUp() {
        // Messages are on because Qualcomm detection needs the sms table, and the stored-row test
        // queries it.
        context = QcPhone.dualSim(true);
        device = MSimDeviceManager.getMSimDevice(context);
    }

    @Test
    public void dividesAndSendsATextOnTheChosenSim() {
        assertEquals("5551234", Phones.sendTwoParts(device).getDestinationAddress());
    }

    @Test
    public void storesMessageRowsTaggedWithTheSim() {
        Phones.addsMessageRowsWithSim(device, context);
    }

    @Test
    public void tellsWhichSimAMessageCameInOn() throws Exception {
        // Qualcomm uses "subscription" both as the intent extra and as the call extra.
        assertEquals("subscription", device.getSimConstantKey());
        assertEquals("subscription", device.getExtraKeyforCall());
        assertEquals("sim_id", device.getSmsColumnName(context));
        assertEquals("sim_id", device.getMmsColumnName(context));
        Intent intent = new Intent().putExtra(device.getSimConstantKey(), 1);
        assertEquals(1, device.getSmsSlotId(intent));
        assertEquals(1, device.getMmsSlotId(intent));

        SmsMessage message = SmsMessage.createFromPdu(hex(
                "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07"), "3gpp");
        // The message's sub id is set to 1, so getSmsSlotId must take the slot from the message
        // itself.
        message.setSubId(1);
        assertEquals(1, device.getSmsSlotId(message));

        phone.preferredDataSubscription = 1;
        // The intent carries no extra, and the expected slot equals the preferred data
        // subscription set just above.
        assertEquals(1, device.getReceivedMmsSlotId(context, new Intent()));
    }

    /**
     * Reads each pair of hex digits as one byte, so "F0" becomes 240 and, cast to byte, -16; a
     * trailing odd digit is dropped because the length is halved.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void readsThePreferredSimForDataCallsAndSms() {
        phone.preferredDataSubscription = 1;
        phone.preferredVoiceSubscription = 1;
        MSimSmsManager.getDefault().preferredSmsSubscription = 1;
        assertEquals(1, device.getPreferredDataConnectionSim(context));
        assertEquals(1, device.getPreferredCallSim(context));
        assertEquals(1, device.getPreferredSmsSim(context));
    }

    @Test
    public void startsDataOnASlotAndTellsWhetherItIsConnected() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        phone.preferredDataSubscription = 0;
        // Starting data on slot 1 must move the preferred data subscription from 0 to 1.
        assertEquals(1, device.startDataConnectionOnSlotId(connectivity, 1));
        assertEquals(1, phone.preferredDataSubscription);
        // With slot 0's card removed, starting data there must give 0.
        phone.iccCard[0] = false;
        assertEquals(0, device.startDataConnectionOnSlotId(connectivity, 0));

        // Data state is one value for the phone here, not per slot, so isDataConnected(1) reads
        // that value; suspended counts as connected.
        phone.dataState = TelephonyManager.DATA_CONNECTED;
        assertTrue(device.isDataConnected(1));
        phone.dataState = TelephonyManager.DATA_SUSPENDED;
        assertTrue(device.isDataConnected(1));
        phone.dataState = TelephonyManager.DATA_DISCONNECTED;
        assertFalse(device.isDataConnected(1));
    }

    @Test
    public void readsTheIdentityOfASlot() {
        phone.line1Number[1] = "+8613800000001";
        phone.subscriberId[1] = "460001234567891";
        phone.deviceId[1] = "867530900000001";
        phone.networkOperatorName[1] = "Carrier B";
        Phones.readsIdentityOfSlot1(device, context);
        // On Qualcomm the card name is the operator name even though siminfo holds "Home" for slot
        // 1.
        assertEquals("Carrier B", device.getSimCardName(context, 1));
    }

    @Test
    public void placesEndsAndReadsACallOnASlot() {
        device.call(context, "5551234", 1);
        assertEquals("5551234", QcPhone.service.number[1]);
        assertEquals(CALL_STATE_OFFHOOK, device.getCallState(context, 1));
        // Slot 0 was never called, so it stays idle while slot 1 is off-hook.
        assertEquals(CALL_STATE_IDLE, device.getCallState(context, 0));
        device.endCall(context, 1);
        assertEquals(CALL_STATE_IDLE, device.getCallState(context, 1));
    }

    /**
     * The device binds a listener to its slot through the mSubscription field that the platform's
     * listener class declares; this class stands for that base of the app's listeners.
     */
    static class SlotListener extends PhoneStateListener {
        /**
         * Starts at -1 so the asserts prove listen wrote the slot.
         */
        int mSubscription = -1;
    }

    @Test
    public void listensToASlotsPhoneState() {
        SlotListener listener = new SlotListener();
        device.listen(context, listener, PhoneStateListener.LISTEN_CALL_STATE, 1);
        assertEquals(1, listener.mSubscription);
        assertSame(listener, QcPhone.service.listener);
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, QcPhone.service.events);

        // An anonymous subclass, so mSubscription is only inherited by the listener's runtime
        // class and must still be found and set.
        SlotListener appListener = new SlotListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
            }
        };
        device.listen(context, appListener, PhoneStateListener.LISTEN_CALL_STATE, 0);
        assertEquals(0, appListener.mSubscription);
        assertSame(appListener, QcPhone.service.listener);
    }
}
