/*
 * Stand-in for the Qualcomm multi-SIM telephony manager of the vendor framework (part of the
 * device). It holds each slot's state in plain fields that a test or the example sets, and has
 * only the members that QCMSimDevice looks up.
 */
package android.telephony;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager sDefault = new MSimTelephonyManager();

    public int phoneCount = 2;
    public boolean[] iccCard = new boolean[2];
    public int[] simState = new int[2];
    public String[] simSerialNumber = new String[2];

    public static MSimTelephonyManager getDefault() {
        return sDefault;
    }

    public int getPhoneCount() {
        return phoneCount;
    }

    public boolean hasIccCard(int slot) {
        return iccCard[slot];
    }

    public int getSimState(int slot) {
        return simState[slot];
    }

    public String getSimSerialNumber(int slot) {
        return simSerialNumber[slot];
    }
}
