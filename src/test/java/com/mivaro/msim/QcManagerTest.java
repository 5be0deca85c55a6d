/*
 * Checks the manager's detection, slot mapping, card readiness, SIM state and serial on a Qualcomm
 * phone, and the normal and smart modes that UnicSettings derives. Most tests start from
 * QcPhone.dualSim; detected() also asserts that the phone counts as dual-SIM before the test goes
 * on. Because the manager caches mapping answers, one test replaces the provider and checks that
 * cached answers stay while uncached ones are read again.
 */
package com.mivaro.msim;

import static android.telephony.TelephonyManager.SIM_STATE_ABSENT;
import static android.telephony.TelephonyManager.SIM_STATE_READY;
import static android.telephony.TelephonyManager.SIM_STATE_UNKNOWN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.MSimTelephonyManager;

import com.android.providers.telephony.TelephonyProvider;
import com.mivaro.msim.arch.MSimDeviceManager;
import com.mivaro.msim.arch.MSimDeviceManager.DEVICE_TYPE;
import com.mivaro.msim.arch.QCMSimDevice;
import com.mivaro.msim.setting.UnicSettings;
import com.mivaro.msim.setting.UnicSettings.MSIM_NORMAL_MODE;
import com.mivaro.msim.setting.UnicSettings.MSIM_SMART_MODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 7 on a Qualcomm phone, through MSimDeviceManager and UnicSettings. */
@RunWith(RobolectricTestRunner.class)
public class QcManagerTest {
    private final MSimTelephonyManager phone = MSimTelephonyManager.getDefault();

    /**
     * dualSim(true) registers the sms table, which detection needs.
     */
    private Context detected() {
        Context context = QcPhone.dualSim(true);
        assertTrue(MSimDeviceManager.isMSimDevice(context));
        return context;
    }

    @Test
    public void detectsQualcommOnlyWithSimColumnAndTwoPhones() {
        // Without the sms table, the phone is not detected even with two phones.
        Context context = QcPhone.dualSim(false);
        assertEquals(DEVICE_TYPE.NONE_DEVICE, MSimDeviceManager.getDeviceType(context));
        assertNull(MSimDeviceManager.getMSimDevice(context));

        Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
        assertEquals(DEVICE_TYPE.QC_DEVICE, MSimDeviceManager.getDeviceType(context));
        assertTrue(MSimDeviceManager.getMSimDevice(context) instanceof QCMSimDevice);
        assertEquals(2, MSimDeviceManager.getPhoneCount());

        // One phone turns detection off even though the sms table is now there.
        phone.phoneCount = 1;
        assertFalse(MSimDeviceManager.isMSimDevice(context));
        assertNull(MSimDeviceManager.getMSimDevice(context));
        assertEquals(1, MSimDeviceManager.getPhoneCount());
    }

    @Test
    public void mapsSimIdsSlotsAndNamesThroughCaches() {
        Context context = detected();
        assertEquals(1, MSimDeviceManager.getSlotIdBySimId(context, Phones.SIM_1));
        assertEquals(Phones.SIM_0, MSimDeviceManager.getSimIdBySlotId(context, 0));
        assertEquals(Phones.SIM_1, MSimDeviceManager.getSimIdBySlotId(context, 1));
        assertEquals("Work", MSimDeviceManager.getDisplayBySlotId(context, 0));
        assertEquals("Home", MSimDeviceManager.getDisplayBySlotId(context, 1));
        // Slot 2 has no siminfo row, so its name is empty.
        assertEquals("", MSimDeviceManager.getDisplayBySlotId(context, 2));

        // A provider that has lost its rows changes no cached answer; an empty name was not cached.
        Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
        // Sim id 9 in slot 2 exists only in the new provider.
        Phones.addSim(context, 9, 2, "Spare");
        assertEquals(1, MSimDeviceManager.getSlotIdBySimId(context, Phones.SIM_1));
        assertEquals(Phones.SIM_1, MSimDeviceManager.getSimIdBySlotId(context, 1));
        assertEquals("Home", MSimDeviceManager.getDisplayBySlotId(context, 1));
        assertEquals("Spare", MSimDeviceManager.getDisplayBySlotId(context, 2));
    }

    @Test
    public void tellsWhetherOnlyOneCardIsReady() {
        detected();
        assertFalse(MSimDeviceManager.isOnlyOneCardReady());
        assertArrayEquals(new boolean[]{true, true}, MSimDeviceManager.getSlotStatus());
        assertFalse(UnicSettings.isSingleCardInserted());

        // With slot 0's card out, both the manager and UnicSettings must report a single card.
        phone.iccCard[0] = false;
        assertTrue(MSimDeviceManager.isOnlyOneCardReady());
        assertTrue(UnicSettings.isSingleCardInserted());
    }

    @Test
    public void readsEachSlotsSimStateAndSerial() {
        Context context = detected();
        phone.simState[1] = SIM_STATE_ABSENT;
        assertEquals(SIM_STATE_READY, MSimDeviceManager.getSimState(context, 0));
        assertEquals(SIM_STATE_ABSENT, MSimDeviceManager.getSimState(context, 1));
        assertEquals("8986001", MSimDeviceManager.getSimSerialNumber(context, 1));
        // A null serial comes back as an empty string.
        phone.simSerialNumber[1] = null;
        assertEquals("", MSimDeviceManager.getSimSerialNumber(context, 1));
    }

    @Test
    public void mapsSlotStatesToNormalMode() {
        Context context = QcPhone.dualSim(true);
        assertEquals(MSIM_NORMAL_MODE.BOTH_READY, UnicSettings.getNormalMSimMode(context));
        // Unknown counts as not ready: ready and unknown gives slot 0 only, unknown and ready
        // gives slot 1 only, both unknown gives BOTH_DISABLE.
        phone.simState = new int[]{SIM_STATE_READY, SIM_STATE_UNKNOWN};
        assertEquals(MSIM_NORMAL_MODE.ONLY_SLOT_0_READY, UnicSettings.getNormalMSimMode(context));
        phone.simState = new int[]{SIM_STATE_UNKNOWN, SIM_STATE_READY};
        assertEquals(MSIM_NORMAL_MODE.ONLY_SLOT_1_READY, UnicSettings.getNormalMSimMode(context));
        phone.simState = new int[]{SIM_STATE_UNKNOWN, SIM_STATE_UNKNOWN};
        assertEquals(MSIM_NORMAL_MODE.BOTH_DISABLE, UnicSettings.getNormalMSimMode(context));
        // Absent is not treated as unknown: ready and absent gives ERROR_STATE, as does ready with
        // no card in slot 1.
        phone.simState = new int[]{SIM_STATE_READY, SIM_STATE_ABSENT};
        assertEquals(MSIM_NORMAL_MODE.ERROR_STATE, UnicSettings.getNormalMSimMode(context));
        phone.simState = new int[]{SIM_STATE_READY, SIM_STATE_READY};
        phone.iccCard[1] = false;
        assertEquals(MSIM_NORMAL_MODE.ERROR_STATE, UnicSettings.getNormalMSimMode(context));
    }

    @Test
    public void readsSmartModeFromSystemSettings() {
        Context context = QcPhone.dualSim(true);
        ContentResolver resolver = context.getContentResolver();
        assertEquals(MSIM_SMART_MODE.SMART_MODE_OFF, UnicSettings.getSmartMode(context));
        // Smart mode needs SINGLE_CARD_MODE 1; WHICH_CARD_SELECTED 0 or 1 then picks the slot, and
        // SINGLE_CARD_MODE 0 turns it off whatever the selection.
        Settings.System.putInt(resolver, UnicSettings.SINGLE_CARD_MODE, 1);
        Settings.System.putInt(resolver, UnicSettings.WHICH_CARD_SELECTED, 0);
        assertEquals(MSIM_SMART_MODE.SLOT_0_SMART, UnicSettings.getSmartMode(context));
        Settings.System.putInt(resolver, UnicSettings.WHICH_CARD_SELECTED, 1);
        assertEquals(MSIM_SMART_MODE.SLOT_1_SMART, UnicSettings.getSmartMode(context));
        Settings.System.putInt(resolver, UnicSettings.SINGLE_CARD_MODE, 0);
        assertEquals(MSIM_SMART_MODE.SMART_MODE_OFF, UnicSettings.getSmartMode(context));
    }
}
