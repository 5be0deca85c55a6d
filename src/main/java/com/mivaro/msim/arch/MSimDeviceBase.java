/*
 * Declares the abstract contract for a multi-SIM telephony backend: messaging, calls, data
 * connections, SIM state and subscriber identifiers, nearly all addressed by a slot id or a SIM
 * id. MSimDeviceManager builds one concrete subclass during detection and forwards its static
 * helpers to it. The two protected fields name the backend and are exposed by the getters; this
 * class never assigns them, so they stay null unless a subclass sets them.
 */
package com.mivaro.msim.arch;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class MSimDeviceBase {
    protected String mDeviceClass;
    protected MSimDeviceManager.DEVICE_TYPE mDeviceType;
    
    public abstract void sendMultipartTextMessage(String destinationAddress,String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int simId);
    public abstract int getPhoneCount();
    /**
     * Two ways to learn the receiving slot of an SMS, from the broadcast intent or from an already
     * parsed message.
     */
    public abstract int getSmsSlotId(Intent intent);
    public abstract int getSmsSlotId(SmsMessage msg);
    public abstract int getMmsSlotId(Intent intent);
    public abstract  int getReceivedMmsSlotId(Context context,Intent intent);
    /**
     * These two methods translate between the SIM id and the slot id numbering; MSimDeviceManager
     * caches the first answer it gets for each id, so a later change in what these return is not
     * seen through the manager.
     */
    public abstract int getSimIdBySlotId( Context context,int slotId);
    public abstract int getSlotIdBySimId( Context context,int simId);
    public abstract int getPreferredDataConnectionSim(Context context);
    public abstract boolean isDataConnected(int slotId);
    public abstract String getSimConstantKey();
    /**
     * MSimDeviceManager.isOnlyOneCardReady calls this with slots 0 and 1 only.
     */
    public abstract boolean hasIccCard(int slotId);
    /**
     * The manager caches only non-empty results of this method and retries it whenever the result
     * is empty.
     */
    public abstract String getDisplayBySlotId(Context context, int slotId);
    public abstract String getExtraKeyforCall();
    public abstract int startDataConnectionOnSlotId(ConnectivityManager cm, int slotId);
    public abstract int stopDataConnectionOnSlotId(ConnectivityManager cm, int slotId);
    public abstract boolean checkAPN();
    public abstract int getSimState(Context context,int slotId);
    public abstract String getSimSerialNumber(Context context,int slotId);
    public abstract String getMmsColumnName(Context context);
    public abstract String getSmsColumnName(Context context);
    /**
     * Detection treats false as not a multi-SIM device, even when the vendor API class exists.
     */
    public abstract boolean checkDatabase(Context context);
    public abstract String getDeviceId(Context context, int slotId); 
    public abstract int getPreferredSmsSim(Context context);
    public abstract String getSubscriberId(Context context,int slotId);
    public abstract int endCall(Context context, int slotId);
    public abstract void call(Context context, String number, int slot);
    public abstract int getCallState(Context context, int slotId);
    public abstract int getPreferredCallSim(Context context);    
    public abstract String getLine1Number(Context context,int slotId);
    public abstract String getNetworkOperatorName(Context context,int slotId);
    public abstract String getSimCardName(Context context,int slotId);
    
    public abstract List<String> divideMessage(String text);
    public abstract void listen(Context context, PhoneStateListener listener, int events , int slotId);
        
    public  String getDeviceClass() {
        return mDeviceClass;
    }
    public  MSimDeviceManager.DEVICE_TYPE getDeviceType() {
        return mDeviceType;
    }    
    public abstract Uri addMessageToUri(ContentResolver resolver, Uri uri,String address,
            String body, String subject, Long date, boolean read, boolean deliveryReport, long threadId, int simId);
}
