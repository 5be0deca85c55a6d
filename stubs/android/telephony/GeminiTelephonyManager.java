/*
 * Stand-in for the platform TelephonyManager of a MediaTek phone whose TelephonyManagerEx does not
 * answer (part of the device): that manager serves each slot through its "Gemini" members. It
 * holds each slot's call state in a plain field that a test sets, and has only the member that
 * MTKMSimDevice's fallback looks up.
 */
package android.telephony;

import android.content.Context;

public class GeminiTelephonyManager extends TelephonyManager {
    public int[] callState = new int[2];

    public GeminiTelephonyManager(Context context) {
        super(context);
    }

    public int getCallStateGemini(int slot) {
        return callState[slot];
    }
}
