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
    public String[] line1Number = new String[2];
    public String[] subscriberId = new String[2];
    public String[] deviceId = new String[2];
    public String[] networkOperatorName = new String[2];
    /** State of the data connection, which runs on the preferred data subscription. */
    public int dataState = TelephonyManager.DATA_DISCONNECTED;
    public int preferredDataSubscription;
    public int preferredVoiceSubscription;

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

    public String getLine1Number(int slot) {
        return line1Number[slot];
    }

    public String getSubscriberId(int slot) {
        return subscriberId[slot];
    }

    public String getDeviceId(int slot) {
        return deviceId[slot];
    }

    public String getNetworkOperatorName(int slot) {
        return networkOperatorName[slot];
    }

    public int getDataState() {
        return dataState;
    }

    public int getPreferredDataSubscription() {
        return preferredDataSubscription;
    }

    public int getPreferredVoiceSubscription() {
        return preferredVoiceSubscription;
    }

    /** Moves data to a slot that holds a card; refused for any other slot. */
    public boolean setPreferredDataSubscription(int slot) {
        if (slot < 0 || slot >= phoneCount || !iccCard[slot]) {
            return false;
        }
        preferredDataSubscription = slot;
        return true;
    }
}
