/*
 * Checks what the manager answers when no vendor framework is detected, and that each device,
 * built directly instead of through the manager, answers from a fallback when its vendor manager
 * is absent. The first test reads only the manager's no-device answers; the second builds a
 * Qualcomm and a MediaTek device by hand.
 */
package com.mivaro.msim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.GeminiTelephonyManager;
import android.telephony.TelephonyManager;

import com.mivaro.msim.arch.MSimDeviceManager;
import com.mivaro.msim.arch.MSimDeviceManager.DEVICE_TYPE;
import com.mivaro.msim.arch.MTKMSimDevice;
import com.mivaro.msim.arch.QCMSimDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A phone with no vendor framework: run where no vendor manager of stubs/ is on the classpath. */
@RunWith(RobolectricTestRunner.class)
public class NoDeviceTest {
    @Test
    public void singleSimPhoneGivesNoDeviceAnswers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(MSimDeviceManager.DEVICE_TYPE.NONE_DEVICE, MSimDeviceManager.getDeviceType(context));
        assertFalse(MSimDeviceManager.isMSimDevice(context));
        assertEquals(1, MSimDeviceManager.getPhoneCount());
        assertNull(MSimDeviceManager.getMSimDevice(context));
        // With no device, an unknown sim id maps to -1, name and serial are empty strings and the
        // SIM state is 0.
        assertEquals(-1, MSimDeviceManager.getSlotIdBySimId(context, 1));
        assertEquals("", MSimDeviceManager.getDisplayBySlotId(context, 0));
        assertEquals(0, MSimDeviceManager.getSimState(context, 0));
        assertEquals("", MSimDeviceManager.getSimSerialNumber(context, 0));
    }

    /** Where a vendor manager is missing, each device answers from its fallback and not from a made-up value. */
    @Test
    public void devicesFallBackWhenTheVendorManagerIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        // Built directly, bypassing detection; with no Qualcomm manager the subscriber id is null.
        assertNull(new QCMSimDevice(DEVICE_TYPE.QC_DEVICE).getSubscriberId(app, 0));

        GeminiTelephonyManager platform = new GeminiTelephonyManager(app);
        platform.callState[1] = TelephonyManager.CALL_STATE_OFFHOOK;
        shadowOf(app).setSystemService(Context.TELEPHONY_SERVICE, platform);
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, new MTKMSimDevice(DEVICE_TYPE.MTK_DEVICE).getCallState(app, 1));
    }
}
