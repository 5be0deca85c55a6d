/*
 * Adapts a multi-SIM telephony layer to the MSimDeviceBase contract by calling
 * MSimTelephonyManager, MSimSmsManager and the ITelephonyMSim binder interface through reflection,
 * and by reading and writing the telephony content provider. The methods for line number, data
 * subscription, card presence, data state, SIM state, serial number and phone count share one
 * lazily created telephony manager instance and its class, and SMS sending keeps its own SMS
 * manager instance the same way. Each Method they need is cached in a field on first use. The
 * preferred-SIM, subscriber, operator, device id, call, listen and message-splitting methods
 * instead resolve classes and methods afresh on each call. Every reflective path catches
 * exceptions and logs them, and where it returns a value it falls back to a fixed one such as 0,
 * -1, false, null or an empty string.
 */
package com.mivaro.msim.arch;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class QCMSimDevice extends MSimDeviceBase {

    private static final String TAG = QCMSimDevice.class.getSimpleName();

    /**
     * Same class name as QC_SIMSMS_M; the constructor stores it as this device's class identifier.
     */
    public static final String DEVICE_CLASS = "android.telephony.MSimSmsManager";

    /**
     * Column name written by addMessageToUri for the slot of a stored message, whichever column
     * name getSmsColumnName detects.
     */
    public static final String SUB_ID = "sim_id";

    public static final String ADDRESS = "address";

    /**
     * Intent extra key read by getSmsSlotId(Intent) and getMmsSlotId, and returned by
     * getSimConstantKey and getExtraKeyforCall, so all four agree on one name.
     */
    private static final String SUBSCRIPTION_KEY = "subscription";

    /**
     * Table of SIM records: rows are addressed by _id (appended to this URI), and the code here
     * reads their slot and display_name columns.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://telephony/siminfo");

    // Candidate projections used to detect the SIM id column name
    private static final String[][] SMS_COL_PROJS = {
            {"_id", "sim_id"},
            {"_id", "sub_id"}
    };

    /**
     * Tried in order by getMmsColumnName against the MMS table, mirroring SMS_COL_PROJS.
     */
    private static final String[][] MMS_COL_PROJS = {
            {"_id", "sim_id"},
            {"_id", "sub_id"}
    };

    private static final String QC_SIMSMS_M = "android.telephony.MSimSmsManager";

    private static final String QC_SIMTELEPHONY_M = "android.telephony.MSimTelephonyManager";

    private static final String GETDEFAULT_METHOD = "getDefault";

    /**
     * Result of MSimTelephonyManager.getDefault, created on the first call of any method that
     * needs it and assigned together with MSimTelephonyManagerClass, which the cached Method
     * lookups below depend on.
     */
    private Object MSimTelephonyManagerObj;

    private Class<?> MSimTelephonyManagerClass;

    /**
     * Result of MSimSmsManager.getDefault, created on the first sendMultipartTextMessage call and
     * reused afterwards.
     */
    private Object MSimSmsManagerObj;

    private Class<?> MSimSmsManagerClass;

    /**
     * Each Method field from here down is looked up once, on the first call of the method that
     * uses it, then reused; none is ever cleared.
     */
    private Method mGetLine1Number;

    private Method mSendMultipartTextMessage;

    private Method mGetPreferredDataSubscription;

    private Method mSetPreferredDataSubscription;

    private Method mHasIccCard;

    private Method mGetDataState;

    private Method mGetSubId;

    private Method mGetSimSerialNumber;

    private Method mGetPhoneCount;

    private Method mGetSimState;

    @Override
    public int getSmsSlotId(SmsMessage smsMessage) {
        try {
            if (mGetSubId == null){
                mGetSubId = SmsMessage.class.getMethod("getSubId");
            }
            // invoke returns a boxed Integer, which the cast unboxes to int.
            return (int) mGetSubId.invoke(smsMessage);
        } catch (Exception e) {
            Log.w(TAG, "getSubId not found");
        }
        return 0;
    }

    /**
     * Only records the class identifier and the given type; no reflection is done until a method
     * needs it.
     */
    public QCMSimDevice(MSimDeviceManager.DEVICE_TYPE mDeviceType) {
        this.mDeviceClass = DEVICE_CLASS;
        this.mDeviceType = mDeviceType;
    }

    @Override
    public String getLine1Number(Context context, int slotId) {
        try {
            // Manager creation is skipped once the instance exists; if getDefault returned null,
            // the lookup is repeated on the next call.
            if (MSimTelephonyManagerObj == null) {
                MSimTelephonyManagerClass = Class.forName(QC_SIMTELEPHONY_M);
                if (MSimTelephonyManagerClass != null) {
                    Method getDefault = MSimTelephonyManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimTelephonyManagerObj = getDefault.invoke(null);
                }
            }
            if (mGetLine1Number == null) {
                mGetLine1Number = MSimTelephonyManagerClass.getMethod("getLine1Number", new Class[]{int.class});
            }
            // slotId is passed as the int argument; any exception from lookup or invocation is
            // caught below and null is returned.
            return (String) mGetLine1Number.invoke(MSimTelephonyManagerObj, slotId);
        } catch (Exception e) {
            Log.w(TAG, "getLine1Number exception");
        }
        return null;
    }

    @Override
    public int getPreferredDataConnectionSim(Context context) {
        // Holds the subscription reported by the manager, or 0 when any reflective step throws.
        int preferredDataSlot;
        try {
            if (MSimTelephonyManagerObj == null) {
                MSimTelephonyManagerClass = Class.forName(QC_SIMTELEPHONY_M);
                if (MSimTelephonyManagerClass != null) {
                    Method getDefault = MSimTelephonyManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimTelephonyManagerObj = getDefault.invoke(null);
                }
            }

            if (mGetPreferredDataSubscription == null) {
                mGetPreferredDataSubscription = MSimTelephonyManagerClass.getMethod("getPreferredDataSubscription");
            }

            // The Integer result is unboxed; a null result would throw here and also fall back to
            // 0.
            preferredDataSlot = (Integer) mGetPreferredDataSubscription.invoke(MSimTelephonyManagerObj);
        } catch (Exception e) {
            Log.w(TAG, "getPreferedDataConnectionSim exception");
            preferredDataSlot = 0;
        }
        return preferredDataSlot;
    }


    @Override
    public String getSimConstantKey() {
        return SUBSCRIPTION_KEY;
    }

    @Override
    public Uri addMessageToUri(
            ContentResolver resolver, Uri uri, String address, String body,
            String subject, Long date, boolean read, boolean deliveryReport, long threadId, int slotId) {
        // Capacity 8 matches the most keys this method can put: sim_id, address, date, read,
        // subject, body, status and thread_id.
        ContentValues msgMap = new ContentValues(8);
        msgMap.put(SUB_ID, slotId);
        msgMap.put(ADDRESS, address);
        // A null date leaves the column out of the insert rather than storing null.
        if (date != null) {
            msgMap.put("date", date);
        }
        // The provider stores the read flag as an integer, so true becomes 1 and false 0.
        msgMap.put("read", read ? Integer.valueOf(1) : Integer.valueOf(0));
        msgMap.put("subject", subject);
        msgMap.put("body", body);
        if (deliveryReport) {
            // Requested delivery reports start the row as pending.
            msgMap.put("status", Telephony.Sms.STATUS_PENDING);
        }
        // -1 means no thread was given, so thread_id is left out of the values.
        if (threadId != -1L) {
            msgMap.put("thread_id", Long.valueOf(threadId));
        }
        // Returns whatever the resolver returns for the new row.
        return resolver.insert(uri, msgMap);
    }

    @Override
    public void sendMultipartTextMessage(String destinationAddress, String scAddress,
                                         ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
                                         ArrayList<PendingIntent> deliveryIntents, int slotId) {
        try {
            // The SMS manager is resolved once and kept in MSimSmsManagerObj for later sends.
            if (MSimSmsManagerObj == null) {
                MSimSmsManagerClass = Class.forName(QC_SIMSMS_M);
                if (MSimSmsManagerClass != null) {
                    Method getDefault = MSimSmsManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimSmsManagerObj = getDefault.invoke(null);
                }
            }

            if (mSendMultipartTextMessage == null) {
                // The signature must match exactly: three Strings or lists in the platform's order
                // followed by an int slot, or getMethod throws and nothing is sent.
                mSendMultipartTextMessage = MSimSmsManagerClass.getMethod("sendMultipartTextMessage",
                        String.class,
                        String.class,
                        ArrayList.class,
                        ArrayList.class,
                        ArrayList.class,
                        int.class);
            }
            Log.i(TAG, "send via slotId " + slotId);
            // Failures are only logged, so the sent and delivery intents are never handed to the
            // platform on that path and the caller gets no error.
            mSendMultipartTextMessage.invoke(MSimSmsManagerObj,
                    destinationAddress, scAddress, parts, sentIntents, deliveryIntents, slotId);
        } catch (Exception e) {
            Log.w(TAG, "sendMultipartTextMessage exception");
        }
    }

    @Override
    public int startDataConnectionOnSlotId(ConnectivityManager connectivityManager, int slotId) {
        boolean isSetDataconnection;
        try {
            if (MSimTelephonyManagerObj == null) {
                MSimTelephonyManagerClass = Class.forName(QC_SIMTELEPHONY_M);
                if (MSimTelephonyManagerClass != null) {
                    Method getDefault = MSimTelephonyManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimTelephonyManagerObj = getDefault.invoke(null);
                }
            }
            Log.i(TAG, "MSimTelephonyManagerObj =" + MSimTelephonyManagerObj);
            if (mSetPreferredDataSubscription == null) {
                mSetPreferredDataSubscription = MSimTelephonyManagerClass.getMethod("setPreferredDataSubscription", int.class);
            }
            Log.i(TAG, "mSetPreferredDataSubscription =" + mSetPreferredDataSubscription + " slotid=" + slotId);
            // The platform's boolean result is mapped to 1 for success and 0 for refusal;
            // exceptions also give 0.
            isSetDataconnection = (Boolean) mSetPreferredDataSubscription.invoke(MSimTelephonyManagerObj, slotId);
            Log.i(TAG, "ok =" + isSetDataconnection);
            return isSetDataconnection ? 1 : 0;
        } catch (Exception e) {
            Log.w(TAG, "setDataconnection exception");
        }
        return 0;
    }

    @Override
    public int stopDataConnectionOnSlotId(ConnectivityManager connectivityManager, int slotId) {
        return 0;
    }

    @Override
    public int getSimIdBySlotId(Context context, int slotId) {
        // Looks up the siminfo row whose slot column equals slotId and returns its _id; for
        // example, slot 1 stored in a row with _id 3 returns 3.
        String[] proj = {"_id"};
        final String selection = "slot =?";
        final String[] selectionValue = {String.valueOf(slotId)};
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, proj, selection, selectionValue, null);
        int simId = -1;
        try {
            // A null cursor or no matching row gives -1, which is not a valid row id.
            if (cursor == null || !cursor.moveToFirst()) {
                return simId;
            }
            Log.i(TAG, "getSimIdBySlotId slot id=" + slotId + " simId=" + cursor.getInt(0));
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int getSlotIdBySimId(Context context, int simId) {
        String[] proj = {"slot"};
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, simId), proj, null, null, null);
        int slotId = 0;
        try {
            // When no row matches, 0 is returned, which cannot be told apart from a real slot 0.
            if (cursor == null || !cursor.moveToFirst()) {
                return slotId;
            }
            Log.i(TAG, "getSlotIdBySimId simdId =" + simId + " slotId=" + cursor.getInt(0));
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean hasIccCard(int slotId) {
        // Reports whether the slot holds a card; any reflective failure, including an absent
        // manager instance at the toString call, yields false.
        boolean hasCard;
        try {
            if (MSimTelephonyManagerObj == null) {
                MSimTelephonyManagerClass = Class.forName(QC_SIMTELEPHONY_M);
                if (MSimTelephonyManagerClass != null) {
                    Method getDefault = MSimTelephonyManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimTelephonyManagerObj = getDefault.invoke(null);
                }
            }
            Log.i(TAG, "MSimTelephonyManagerObj " + MSimTelephonyManagerObj.toString());
            if (mHasIccCard == null) {
                Log.i(TAG, "will get mHasIccCard");
                mHasIccCard = MSimTelephonyManagerClass.getMethod("hasIccCard", int.class);
            }
            Log.i(TAG, "mHasIccCard =" + mHasIccCard.toString());
            hasCard = (Boolean) mHasIccCard.invoke(MSimTelephonyManagerObj, slotId);
            Log.i(TAG, "slotId =" + slotId + " hasCard=" + hasCard);
        } catch (Exception e) {
            Log.w(TAG, "hasIccCard exception");
            hasCard = false;
        }
        return hasCard;
    }

    @Override
    public boolean isDataConnected(int slotId) {
        boolean connect;
        try {
            if (MSimTelephonyManagerObj == null) {
                MSimTelephonyManagerClass = Class.forName(QC_SIMTELEPHONY_M);
                if (MSimTelephonyManagerClass != null) {
                    Method getDefault = MSimTelephonyManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimTelephonyManagerObj = getDefault.invoke(null);
                }
            }
            Log.i(TAG, "MSimTelephonyManagerObj " + MSimTelephonyManagerObj.toString());
            if (mGetDataState == null) {
                Log.i(TAG, "will get mHasIccCard");
                // getDataState takes no slot argument, so the state is the manager's overall data
                // state and slotId only appears in the log.
                mGetDataState = MSimTelephonyManagerClass.getMethod("getDataState");
            }
            Log.i(TAG, "getDataState =" + mGetDataState.toString());
            int state = (Integer) mGetDataState.invoke(MSimTelephonyManagerObj);
            Log.i(TAG, "slotId =" + slotId + " getDataState=" + state);
            // Both connected and suspended count as connected, so a data link paused during a
            // voice call still reports true.
            connect = state == TelephonyManager.DATA_CONNECTED || state == TelephonyManager.DATA_SUSPENDED;
        } catch (Exception e) {
            Log.w(TAG, "isDataConnected exception");
            connect = false;
        }
        return connect;
    }

    @Override
    public int getReceivedMmsSlotId(Context context, Intent intent) {
        return getPreferredDataConnectionSim(context);
    }

    @Override
    public int getMmsSlotId(Intent intent) {
        Log.i(TAG, "getMmsSlotId " + intent.toString());
        // Missing extra gives slot 0.
        return intent.getIntExtra(SUBSCRIPTION_KEY, 0);
    }

    @Override
    public String getDisplayBySlotId(Context context, int slotId) {
        Log.i(TAG, "getDisplayBySlotId " + slotId);
        String[] proj = {"display_name", "slot"};
        Log.i(TAG, "call getSimIdBySlotId");
        // When the slot has no row this is -1, which is appended to the URI as is.
        int simId = getSimIdBySlotId(context, slotId);
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, simId), proj, null, null, null);
        Log.i(TAG, "cursor =" + cursor);
        String display = "";
        try {
            // No cursor or no row gives an empty string rather than null.
            if (cursor == null || !cursor.moveToFirst()) {
                return display;
            }
            Log.i(TAG, "getSimIdBySlotId slot id=" + slotId + " display=" + cursor.getString(0));
            // Column 0 is display_name; the slot column in the projection is not read.
            return cursor.getString(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int getSmsSlotId(Intent intent) {
        return intent.getIntExtra(SUBSCRIPTION_KEY, 0);
    }

    @Override
    public String getExtraKeyforCall() {
        return SUBSCRIPTION_KEY;
    }

    @Override
    public int getSimState(Context context, int slotId) {
        int simState = 0;
        try {
            if (MSimTelephonyManagerObj == null) {
                MSimTelephonyManagerClass = Class.forName(QC_SIMTELEPHONY_M);
                if (MSimTelephonyManagerClass != null) {
                    Method getDefault = MSimTelephonyManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimTelephonyManagerObj = getDefault.invoke(null);
                }
            }
            if (mGetSimState == null) {
                mGetSimState = MSimTelephonyManagerClass.getMethod("getSimState", new Class[]{int.class});
            }
            simState = (Integer)mGetSimState.invoke(MSimTelephonyManagerObj, slotId);
        } catch (Exception e) {
            Log.w(TAG, "Qcom getSimState exception");
        }
        return simState;
    }

    @Override
    public String getSimSerialNumber(Context context, int slotId) {
        // Empty string is returned only when reflection throws; a null result from the platform is
        // passed through unchanged.
        String simSerialNumber = "";

        try {
            if (MSimTelephonyManagerObj == null) {
                MSimTelephonyManagerClass = Class.forName(QC_SIMTELEPHONY_M);
                if (MSimTelephonyManagerClass != null) {
                    Method getDefault = MSimTelephonyManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimTelephonyManagerObj = getDefault.invoke(null);
                }
            }
            if (mGetSimSerialNumber == null) {
                mGetSimSerialNumber = MSimTelephonyManagerClass.getMethod("getSimSerialNumber", new Class[]{int.class});
            }
            simSerialNumber = (String) mGetSimSerialNumber.invoke(MSimTelephonyManagerObj, slotId);
        } catch (Exception e) {
            Log.w(TAG, "Qcom getSimSerialNumber exception");
        }
        return simSerialNumber;
    }

    @Override
    public boolean checkAPN() {
        return false;
    }


    @Override
    public String getSmsColumnName(Context context) {
        String smsColName = "";

        // The loop does not stop at the first success, so if both projections work the last one,
        // sub_id, wins; if neither works the result is empty.
        for (int i = 0; i < SMS_COL_PROJS.length; i++) {
            try {
                // Only SQLiteException is caught, so other exceptions from the query, such as a
                // permission error, reach the caller.
                Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, SMS_COL_PROJS[i], null, null, null);
                if (cursor != null) {
                    Log.w(TAG, "sms column name: " + SMS_COL_PROJS[i][1]);
                    smsColName = SMS_COL_PROJS[i][1];
                    cursor.close();
                }
            } catch (SQLiteException ex) {
                Log.i(TAG, "not " + SMS_COL_PROJS[i][1]);
            }
        }
        return smsColName;
    }


    @Override
    public String getMmsColumnName(Context context) {
        String mmsColName = "";

        for (int i = 0; i < MMS_COL_PROJS.length; i++) {
            try {
                Cursor cursor = context.getContentResolver().query(Telephony.Mms.CONTENT_URI, MMS_COL_PROJS[i], null, null, null);
                if (cursor != null) {
                    Log.w(TAG, "sms column name: " + MMS_COL_PROJS[i][1]);
                    mmsColName = MMS_COL_PROJS[i][1];
                    cursor.close();
                }
            } catch (SQLiteException ex) {
                Log.i(TAG, "not " + MMS_COL_PROJS[i][1]);
            }
        }
        return mmsColName;
    }


    @Override
    public boolean checkDatabase(Context context) {
        String smsColName = getSmsColumnName(context);
        if (TextUtils.isEmpty(smsColName)) {
            Log.w(TAG, "check sms db failed");
            return false;
        }

        // A cursor with zero rows still counts as success here; only a null cursor fails the
        // check.
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, 1), new String[]{"slot"}, null, null, null);

        if (cursor == null) {
            Log.w(TAG, "check siminfo db failed");
            return false;
        }
        Log.i(TAG, "check siminfo ok");
        cursor.close();
        return true;
    }

    @Override
    public int getPhoneCount() {
        int simCount;
        try {
            if (MSimTelephonyManagerObj == null) {
                MSimTelephonyManagerClass = Class.forName(QC_SIMTELEPHONY_M);
                if (MSimTelephonyManagerClass != null) {
                    Method getDefault = MSimTelephonyManagerClass.getMethod(GETDEFAULT_METHOD);
                    MSimTelephonyManagerObj = getDefault.invoke(null);
                }
            }
            if (mGetPhoneCount == null) {
                mGetPhoneCount = MSimTelephonyManagerClass.getMethod("getPhoneCount");
            }
            simCount = (Integer) mGetPhoneCount.invoke(MSimTelephonyManagerObj);
        } catch (Exception e) {
            Log.w(TAG, "Qcom getSimSerialNumber exception");
            simCount = 0;
        }
        return simCount;
    }

    @Override
    public int getPreferredCallSim(Context context) {
        int defaultSimId= 0;
        try{
            Class<?> clzMSimTMgr= Class.forName(QC_SIMTELEPHONY_M);

            Method getDefault= clzMSimTMgr.getDeclaredMethod("getDefault");
            Method getPreferredVoiceSubscription= clzMSimTMgr.getDeclaredMethod("getPreferredVoiceSubscription");

            // getDefault is static, so the class object passed as the receiver is ignored by
            // invoke.
            Object manager= getDefault.invoke(clzMSimTMgr);
            // 0 is kept when any step throws, the same value as slot 0.
            defaultSimId=(Integer) getPreferredVoiceSubscription.invoke(manager);

        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
        return defaultSimId;
    }

    @Override
    public int getPreferredSmsSim(Context context) {

        int defaultSimId= 0;
        try{
            Class<?> msim= Class.forName(QC_SIMSMS_M);

            Method getDefault= msim.getDeclaredMethod("getDefault");
            Method getPreferredSmsSubscription= msim.getDeclaredMethod("getPreferredSmsSubscription");

            Object manager= getDefault.invoke(msim);
            defaultSimId=(Integer) getPreferredSmsSubscription.invoke(manager);

        }catch (Exception ex){
            defaultSimId= 0;
            Log.e(TAG, ex.toString());
        }
        return defaultSimId;
    }

    @Override
    public String getSubscriberId(Context context, int slotId) {
        String subscriberId= null;
        try{
            Class<?> clzMSimTMgr= Class.forName(QC_SIMTELEPHONY_M);

            Method getDefault= clzMSimTMgr.getDeclaredMethod("getDefault");
            Method getSubscriberId= clzMSimTMgr.getDeclaredMethod("getSubscriberId", int.class);

            Object manager= getDefault.invoke(clzMSimTMgr);

            subscriberId = (String)getSubscriberId.invoke(manager, slotId);
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            subscriberId= null;
        }
        return subscriberId;
    }

    @Override
    public void call(Context context, String phoneNumber, int slotId) {
        try{
            Class<?> clz= Class.forName("com.android.internal.telephony.msim.ITelephonyMSim");
            Class<?> clzStub= Class.forName("com.android.internal.telephony.msim.ITelephonyMSim$Stub");

            Method asInterface= clzStub.getDeclaredMethod("asInterface", IBinder.class);
            // checkService does not wait for the service; a missing service surfaces as a failure
            // in the invoke below and is only logged.
            IBinder iBinder= ServiceManager.checkService("phone_msim");

            Method call= clz.getMethod("call", String.class, int.class);
            call.invoke(asInterface.invoke(clzStub, iBinder), phoneNumber, slotId);
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public int getCallState(Context context, int slotId) {
        // -1 is returned when the state cannot be read, outside the TelephonyManager call-state
        // values 0, 1 and 2.
        int callState= -1;
        try{
            Class<?> clz= Class.forName("com.android.internal.telephony.msim.ITelephonyMSim");
            Class<?> clzStub= Class.forName("com.android.internal.telephony.msim.ITelephonyMSim$Stub");

            Method asInterface= clzStub.getDeclaredMethod("asInterface", IBinder.class);
            IBinder iBinder= ServiceManager.checkService("phone_msim");

            Method getCallState= clz.getMethod("getCallState", int.class);
            Object result= asInterface.invoke(clzStub, iBinder);
            // The remote result is unboxed from Integer into the slot's call state.
            callState= (Integer) getCallState.invoke(result, slotId);
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
        return callState;
    }

    @Override
    public int endCall(Context context, int slotId) {

        // Uses the same binder path as call; the value returned is -1 on both the success and the
        // failure path, since the remote call's result is not read.
        int callState= -1;
        try{
            Class<?> clz= Class.forName("com.android.internal.telephony.msim.ITelephonyMSim");
            Class<?> clzStub= Class.forName("com.android.internal.telephony.msim.ITelephonyMSim$Stub");

            Method asInterface= clzStub.getDeclaredMethod("asInterface", IBinder.class);
            IBinder iBinder= ServiceManager.checkService("phone_msim");

            Method endCall= clz.getMethod("endCall", int.class);
            Object result= asInterface.invoke(clzStub, iBinder);
            endCall.invoke(result, slotId);
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }
        return callState;
    }

    @Override
    public String getDeviceId(Context context, int slotId) {
        // Unlike the other methods, the manager object here comes from the phone_msim system
        // service rather than getDefault.
        String deviceId= "";

        try{
            Class<?> clzTMgr= Class.forName(QC_SIMTELEPHONY_M);
            Method getDeviceId= clzTMgr.getMethod("getDeviceId", int.class);

            Object manager= context.getSystemService("phone_msim");

            // When that service is absent, the empty string is returned without invoking anything.
            if (manager!=null) {
                deviceId = (String) getDeviceId.invoke(manager, slotId);
            }
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }

        return deviceId;
    }

    @Override
    public String getNetworkOperatorName(Context context, int slotId) {

        // Returns the operator name reported for the slot; an exception gives an empty string,
        // while a null from the platform is passed through.
        String networkOperatorName=null;

        try{
            Class<?> clzMSimTMgr= Class.forName(QC_SIMTELEPHONY_M);

            Method getDefault= clzMSimTMgr.getDeclaredMethod("getDefault");
            Method getNetworkOperatorName= clzMSimTMgr.getDeclaredMethod("getNetworkOperatorName", int.class);

            Object manager= getDefault.invoke(clzMSimTMgr);
            networkOperatorName= (String) getNetworkOperatorName.invoke(manager, slotId);
        }catch (Exception ex){
            networkOperatorName= "";
            Log.e(TAG, ex.toString());
        }
        return networkOperatorName;
    }

    @Override
    public String getSimCardName(Context context, int slotId) {
        // The card name is taken to be the slot's network operator name, so it has the same
        // fallbacks.
        return this.getNetworkOperatorName(context, slotId);
    }

    @Override
    public List<String> divideMessage(String text) {
        List<String> result= null;
        try{
            Class<?> clz= Class.forName(QC_SIMSMS_M);
            Method getDefault= clz.getDeclaredMethod("getDefault");
            Method method=clz.getDeclaredMethod("divideMessage", String.class);

            Object manager= getDefault.invoke(clz);
            // The cast is unchecked; the list is returned as produced by the platform.
            result= (List<String>) method.invoke(manager, text);

        }catch(Exception ex){
            Log.e(TAG, ex.toString());
        }
        return result;
    }

    @Override
    public void listen(Context context, PhoneStateListener phoneStateListener, int events, int slotId) {
        try {
            // The listener's private "mSubscription" field is set first so callbacks are bound to
            // the given slot before registration. The field is looked for on the listener's class
            // and then on each superclass; when no class declares it, nothing is registered.
            Field field= null;
            // The loop ends as soon as a class declaring the field is found; reaching
            // PhoneStateListener without it rethrows, which the outer catch logs.
            for (Class<?> clz= phoneStateListener.getClass(); field == null; clz= clz.getSuperclass()) {
                try {
                    field= clz.getDeclaredField("mSubscription");
                } catch (NoSuchFieldException ex) {
                    if (clz == PhoneStateListener.class) {
                        throw ex;
                    }
                }
            }
            field.setAccessible(true);
            // setInt requires the field to be an int; otherwise it throws and registration is
            // skipped.
            field.setInt(phoneStateListener, slotId);

            Class<?> clz= Class.forName("com.android.internal.telephony.msim.ITelephonyMSim");
            Class<?> clzStub= Class.forName("com.android.internal.telephony.msim.ITelephonyMSim$Stub");

            Method asInterface= clzStub.getDeclaredMethod("asInterface", IBinder.class);
            IBinder iBinder= ServiceManager.checkService("phone_msim");

            // Builds the ITelephonyMSim proxy from the phone_msim binder, as in call and
            // getCallState.
            Object obj= asInterface.invoke(clzStub, iBinder);

            Method listen= clz.getMethod("listen", PhoneStateListener.class,int.class);

            // Registers the listener for the events bit mask; the slot is not passed here and
            // travels only in the field set above.
            listen.invoke(obj, phoneStateListener, events);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }
}
