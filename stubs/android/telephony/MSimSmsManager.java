/*
 * Stand-in for the Qualcomm multi-SIM SMS manager of the vendor framework (part of the device).
 * Its presence is what marks a Qualcomm platform.
 */
package android.telephony;

public class MSimSmsManager {
    private static final MSimSmsManager sDefault = new MSimSmsManager();

    public static MSimSmsManager getDefault() {
        return sDefault;
    }
}
