package com.mivaro.msim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.mivaro.msim.arch.MSimDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A phone with no vendor framework: run where no vendor stand-in of stubs/ is on the classpath. */
@RunWith(RobolectricTestRunner.class)
public class NoDeviceTest {
    @Test
    public void singleSimPhoneGivesNoDeviceAnswers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(MSimDeviceManager.DEVICE_TYPE.NONE_DEVICE, MSimDeviceManager.getDeviceType(context));
        assertFalse(MSimDeviceManager.isMSimDevice(context));
        assertEquals(1, MSimDeviceManager.getPhoneCount());
        assertNull(MSimDeviceManager.getMSimDevice(context));
        assertEquals(-1, MSimDeviceManager.getSlotIdBySimId(context, 1));
        assertEquals("", MSimDeviceManager.getDisplayBySlotId(context, 0));
        assertEquals(0, MSimDeviceManager.getSimState(context, 0));
        assertEquals("", MSimDeviceManager.getSimSerialNumber(context, 0));
    }
}
