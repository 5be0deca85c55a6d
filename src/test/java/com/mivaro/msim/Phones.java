package com.mivaro.msim;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.providers.telephony.TelephonyProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's telephony provider with the same two SIM cards for every test, so that the
 * manager's caches, shared by all tests of a run, always hold the same answers.
 */
final class Phones {
    static final int SIM_0 = 3;
    static final int SIM_1 = 7;
    static final Uri SIMINFO = Uri.parse("content://telephony/siminfo");

    /** Registers siminfo with both cards and, when asked, the sms and mms tables. */
    static Context provider(boolean messages) {
        Context context = RuntimeEnvironment.getApplication();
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
}
