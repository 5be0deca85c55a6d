package com.mivaro.msim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.providers.telephony.TelephonyProvider;
import com.mediatek.net.GeminiConnectivityManager;
import com.mediatek.telephony.TelephonyManagerEx;
import com.mivaro.msim.arch.MSimDeviceBase;
import com.mivaro.msim.arch.MSimDeviceManager;
import com.mivaro.msim.arch.MSimDeviceManager.DEVICE_TYPE;
import com.mivaro.msim.arch.MTKMSimDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1 on a MediaTek phone, and jobs 2, 3, 5 and 8 to 15 on its device: run without the Qualcomm stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MtkDeviceTest {
    /**
     * The TelephonyManagerEx.getDefault() instance whose per-slot arrays the tests write and whose
     * answers the device is expected to return.
     */
    private final TelephonyManagerEx phone = TelephonyManagerEx.getDefault();

    /** A MediaTek phone with both cards ready; returns the device that the manager hands out. */
    private MSimDeviceBase device(Context context) {
        // New arrays, not edits, so a test's change such as simState[1] in
        // mapsSimIdsSlotsNamesStatesAndSerials must come after this call or it is overwritten.
        phone.iccCard = new boolean[]{true, true};
        phone.simState = new int[]{TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY};
        phone.simSerialNumber = new String[]{"8986000", "8986001"};
        return MSimDeviceManager.getMSimDevice(context);
    }

    @Test
    public void detectsMediaTekOnlyWhenSiminfoAnswers() {
        Context context = RuntimeEnvironment.getApplication();
        // No provider is registered yet, so detection gives NONE_DEVICE and no device.
        assertEquals(DEVICE_TYPE.NONE_DEVICE, MSimDeviceManager.getDeviceType(context));
        assertNull(MSimDeviceManager.getMSimDevice(context));

        // Only the telephony authority is registered here, with no sms table, and that is enough
        // for MediaTek detection.
        Phones.provider(false);
        assertEquals(DEVICE_TYPE.MTK_DEVICE, MSimDeviceManager.getDeviceType(context));
        assertTrue(MSimDeviceManager.getMSimDevice(context) instanceof MTKMSimDevice);
        assertEquals(2, MSimDeviceManager.getPhoneCount());
    }

    @Test
    public void mapsSimIdsSlotsNamesStatesAndSerials() {
        Context context = Phones.provider(false);
        device(context);
        // Set after device(), which would otherwise reset slot 1 to ready.
        phone.simState[1] = TelephonyManager.SIM_STATE_ABSENT;
        // Sim ids are the _id values of the siminfo rows: 7 is slot 1's row and 3 is slot 0's.
        assertEquals(1, MSimDeviceManager.getSlotIdBySimId(context, Phones.SIM_1));
        assertEquals(Phones.SIM_0, MSimDeviceManager.getSimIdBySlotId(context, 0));
        assertEquals("Home", MSimDeviceManager.getDisplayBySlotId(context, 1));
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, MSimDeviceManager.getSimState(context, 1));
        assertEquals("8986001", MSimDeviceManager.getSimSerialNumber(context, 1));
    }

    @Test
    public void dividesSendsAndStoresMessages() {
        // Passing true also registers sms and mms, which the stored-row checks query.
        Context context = Phones.provider(true);
        MSimDeviceBase device = device(context);
        assertEquals("5551234", Phones.sendTwoParts(device).getDestinationAddress());
        Phones.addsMessageRowsWithSim(device, context);
    }

    @Test
    public void tellsWhichSimAMessageCameInOn() {
        Context context = Phones.provider(false);
        MSimDeviceBase device = device(context);
        assertEquals("simId", device.getSimConstantKey());
        assertEquals("com.android.phone.extra.slot", device.getExtraKeyforCall());
        assertEquals("sim_id", device.getSmsColumnName(context));
        assertEquals("sim_id", device.getMmsColumnName(context));
        // The extra is put under the device's own key, so each slot reader must read 1 back from
        // it.
        Intent intent = new Intent().putExtra(device.getSimConstantKey(), 1);
        assertEquals(1, device.getSmsSlotId(intent));
        assertEquals(1, device.getMmsSlotId(intent));
        assertEquals(1, device.getReceivedMmsSlotId(context, intent));
    }

    @Test
    public void readsPreferredDataAndCallSimFromSettingsThroughSiminfo() {
        Context context = Phones.provider(false);
        MSimDeviceBase device = device(context);
        // With neither setting written the answer is -1.
        assertEquals(-1, device.getPreferredDataConnectionSim(context));
        // The settings hold sim ids, not slots; through siminfo, 7 maps to slot 1 and 3 maps to
        // slot 0, which is what the next two asserts expect.
        Settings.System.putInt(context.getContentResolver(), "gprs_connection_sim_setting", Phones.SIM_1);
        Settings.System.putInt(context.getContentResolver(), "voice_call_sim_setting", Phones.SIM_0);
        assertEquals(1, device.getPreferredDataConnectionSim(context));
        assertEquals(0, device.getPreferredCallSim(context));
    }

    @Test
    public void startsAndStopsDataOnASlotAndTellsWhetherItIsConnected() {
        Context context = Phones.provider(false);
        MSimDeviceBase device = device(context);
        GeminiConnectivityManager connectivity = new GeminiConnectivityManager(context);
        // Starting slot 1 twice gives 1 both times, slot 2 gives 0, and a second stop on slot 1
        // gives 4 rather than 1.
        assertEquals(1, device.startDataConnectionOnSlotId(connectivity, 1));
        assertEquals(1, device.startDataConnectionOnSlotId(connectivity, 1));
        assertEquals(0, device.startDataConnectionOnSlotId(connectivity, 2));
        assertEquals(1, device.stopDataConnectionOnSlotId(connectivity, 1));
        assertEquals(4, device.stopDataConnectionOnSlotId(connectivity, 1));

        // Data state is per slot here; suspended still counts as connected, disconnected does not.
        phone.dataState[1] = TelephonyManager.DATA_SUSPENDED;
        assertTrue(device.isDataConnected(1));
        phone.dataState[1] = TelephonyManager.DATA_DISCONNECTED;
        assertFalse(device.isDataConnected(1));
    }

    @Test
    public void readsTheIdentityOfASlot() {
        Context context = Phones.provider(false);
        MSimDeviceBase device = device(context);
        phone.line1Number[1] = "+8613800000001";
        phone.subscriberId[1] = "460001234567891";
        phone.deviceId[1] = "867530900000001";
        phone.networkOperatorName[1] = "Carrier B";
        // Slot 1's line number, subscriber id, device id and operator name are set above, after
        // device().
        Phones.readsIdentityOfSlot1(device, context);
        // While siminfo has slot 1's row, the card name is its display name.
        assertEquals("Home", device.getSimCardName(context, 1));
        // Registering the provider again leaves siminfo without rows, so the name falls back to
        // slot 1's operator name.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        assertEquals("Carrier B", device.getSimCardName(context, 1));
    }

    @Test
    public void readsASlotsCallStateAndListensToIt() {
        Context context = Phones.provider(false);
        MSimDeviceBase device = device(context);
        phone.callState[1] = TelephonyManager.CALL_STATE_RINGING;
        assertEquals(TelephonyManager.CALL_STATE_RINGING, device.getCallState(context, 1));

        PhoneStateListener listener = new PhoneStateListener();
        device.listen(context, listener, PhoneStateListener.LISTEN_CALL_STATE, 1);
        assertSame(listener, phone.listener[1]);
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, phone.events[1]);
    }

    /** What the platform's own TelephonyManager would answer here falls back to its defaults. */
    @Test
    public void pathsThroughTheGeminiPlatformFallBack() {
        Context context = Phones.provider(false);
        MSimDeviceBase device = device(context);
        // The call is only expected to return without throwing; the asserts below check the
        // fallback answers of 0.
        device.call(context, "5551234", 1);
        assertEquals(0, device.endCall(context, 1));
        assertEquals(0, device.getPreferredSmsSim(context));
    }
}
