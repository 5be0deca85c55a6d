/*
 * Adapts a dual-SIM interface to phones whose extra telephony calls are reachable only through
 * reflection. Most queries load the TelephonyManagerEx or SmsManagerEx class by name, fetch its
 * singleton through a static getDefault call, and invoke a per-slot method on it. When that path
 * throws, a per-slot "Gemini" method on the platform TelephonyManager or on GeminiSmsManager is
 * tried instead, and a second failure ends in a logged error and a default result. Singletons and
 * looked-up Method objects are cached in instance fields that all methods share, with no locking.
 * SIM ids and slot numbers are mapped both ways through rows of the siminfo content provider.
 */
package com.mivaro.msim.arch;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflective failures are caught and logged rather than thrown, so a missing vendor method shows
 * up only as a default result (null, 0, -1, false or an empty string) and a log line.
 */
public class MTKMSimDevice extends MSimDeviceBase {
	private static final String TAG = "MTKMSimDevice";
	//com.mediatek.telephony.TelephonyManagerEx
	public static final String DEVICE_CLASS = "com.mediatek.telephony.TelephonyManagerEx";

	/**
	 * Same string as DEVICE_CLASS; it is the class loaded by name before each TelephonyManagerEx
	 * call.
	 */
	private static final String MTK_TELEPHONY_M = "com.mediatek.telephony.TelephonyManagerEx";

	private static final String GETDEFAULT_METHOD = "getDefault";

	/**
	 * Table queried to map between sim ids (the row _id) and slot numbers, and to read display
	 * names.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://telephony/siminfo");

	private static String SLOT = "slot";

	private static String DISPLAY_NAME = "display_name";

	private static final String EXTRA_SLOT_ID = "com.android.phone.extra.slot";

	/**
	 * Intent extra read by the slot-id getters, which yield 0 when it is absent; getSimConstantKey
	 * hands the same key to callers.
	 */
	private static final String SUBSCRIPTION_KEY = "simId";

	/**
	 * Column written on new sms rows in addMessageToUri and reported as both the sms and the mms
	 * column name.
	 */
	private static final String SUB_ID = "sim_id";

	/**
	 * The Method fields are resolved on first use and reused. A failed lookup leaves the field
	 * null, so the next call retries the lookup.
	 */
	private Method mGetMessageSimId;

	private Method mGetLine1Number;

	private Method mStartUsingNetworkFeatureGemini;

	private Method mStopUsingNetworkFeatureGemini;

	private Method mSendMultipartTextMessageWithExtraParams;

	private Method mHasIccCard;

	private Method mGetDataState;

	private Method mGetSimState;

	private Method mGetSimSerialNumber;

	private Method mGetSubscriberId;

	private Method mGetDeviceId;

	private Method mGetCallState;

	private Method mDivideMessage;

	/**
	 * Singleton returned by TelephonyManagerEx.getDefault and shared by every
	 * TelephonyManagerEx-based method. While it is null, each such call reloads the class and
	 * retries getDefault.
	 */
	private Object TelephonyManagerExObj;

	/**
	 * Set together with the singleton. If the class loads but getDefault throws, the class stays
	 * set while the object stays null, and the next call reloads both.
	 */
	private Class<?> TelephonyManagerExClass;

	/**
	 * SmsManagerEx singleton. Loading is keyed on SmsManagerExClass being null rather than on this
	 * object, so it is attempted only until the class has loaded once.
	 */
	private Object SmsManagerExObj;

	private Class<?> SmsManagerExClass;

	ConnectivityManager mConnectivityManager;

	/**
	 * Reads the simId extra; 0 when the extra is missing.
	 */
	@Override
	public int getSmsSlotId(Intent intent) {
		return intent.getIntExtra(SUBSCRIPTION_KEY, 0);
	}

	/**
	 * Asks the message for its sim id through getMessageSimId, looked up on SmsMessage. If the
	 * method is absent or the call throws, 0 is returned.
	 */
	@Override
	public int getSmsSlotId(SmsMessage smsMessage) {
		try {
			if (null == mGetMessageSimId)
				mGetMessageSimId = SmsMessage.class.getMethod("getMessageSimId");
			// The lookup is cached only after it succeeds, so an absent method is looked up again
			// for every message.
			return (Integer) mGetMessageSimId.invoke(smsMessage);
		} catch (Exception e) {
			Log.w(TAG, "getSubId not found");
		}

		return 0;
	}

	@Override
	public int getMmsSlotId(Intent intent) {
		return intent.getIntExtra(SUBSCRIPTION_KEY, 0);
	}

	/**
	 * The device class name is fixed; only the type comes from the caller.
	 */
	public MTKMSimDevice(MSimDeviceManager.DEVICE_TYPE type) {
		mDeviceClass = DEVICE_CLASS;
		mDeviceType = type;
	}

	/**
	 * Fallback for getLine1Number: calls getLine1NumberGemini(int) on the system TelephonyManager,
	 * and returns null when that method is missing or fails.
	 */
	private String getLine1Number1(final Context context, int slotId) {
		String result = null;

		final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Resolves the manager's runtime class by name. getDeclaredMethod then sees only
			// methods declared on that exact class, not inherited ones.
			Class<?> gm = Class.forName(manager.getClass().getName());
			Method mm = gm.getDeclaredMethod("getLine1NumberGemini", new Class[]{int.class});
			result = (String) mm.invoke(manager, new Object[]{slotId});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Primary path: on first use, loads TelephonyManagerEx and its getDefault singleton, then
	 * calls getLine1Number(slot) on it. Any exception, including a missing class, hands the same
	 * arguments to getLine1Number1.
	 */
	@Override
	public String getLine1Number(final Context context, int slotId) {
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}

			if (null == mGetLine1Number) {
				mGetLine1Number = TelephonyManagerExClass.getMethod("getLine1Number", new Class[]{int.class});
			}

			return (String) mGetLine1Number.invoke(TelephonyManagerExObj, new Object[]{slotId});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return getLine1Number1(context, slotId);
		}
	}


	/**
	 * Reads the stored data-connection sim id from system settings (-1 when unset) and converts it
	 * to a slot with getSlotIdBySimId. The result is -1 when no siminfo row has that id.
	 */
	@Override
	public int getPreferredDataConnectionSim(Context context) {
		String prefDataKey = "gprs_connection_sim_setting";
		int prefData = Settings.System.getInt(context.getContentResolver(), prefDataKey, -1);
		return getSlotIdBySimId(context, prefData);

	}

	@Override
	public String getSimConstantKey() {
		return SUBSCRIPTION_KEY;
	}

	/**
	 * Builds an sms row for the given provider uri and inserts it; subId goes into the sim_id
	 * column.
	 */
	@Override
	public Uri addMessageToUri(ContentResolver resolver,
							   Uri uri, String address, String body,
							   String subject, Long date, boolean read,
							   boolean deliveryReport, long threadId, int subId) {
		ContentValues values = new ContentValues(8);
		values.put(SUB_ID, subId);

		values.put("address", address);
		// When date is null the date column is omitted, not stored as null.
		if (date != null) {
			values.put("date", date);
		}
		// The read flag is stored as the integer 1 or 0.
		values.put("read", read ? Integer.valueOf(1) : Integer.valueOf(0));
		values.put("subject", subject);
		values.put("body", body);
		if (deliveryReport) {
			// With a delivery report requested, the row starts as pending.
			values.put("status", Telephony.Sms.STATUS_PENDING);
		}
		// -1 means no thread, so the thread_id column is omitted rather than stored as -1.
		if (threadId != -1L) {
			values.put("thread_id", Long.valueOf(threadId));
		}

		return resolver.insert(uri, values);
	}

	/**
	 * Fallback sender: calls sendMultipartTextMessageGemini on GeminiSmsManager, with the slot as
	 * the fourth argument, between the parts and the sent intents. The parameter types of the list
	 * arguments come from the arguments' runtime classes, so a null list throws and the send is
	 * only logged.
	 */
	private void sendMultipartTextMessage1(String destinationAddress,
										   String scAddress, ArrayList<String> smsDivs,
										   ArrayList<PendingIntent> sentIntents,
										   ArrayList<PendingIntent> deliveryIntents, int subid) {
		try {
			Class<?> gm = Class.forName("android.telephony.gemini.GeminiSmsManager");
			Class cc[] = new Class[6];
			cc[0] = String.class;
			cc[1] = String.class;
			cc[2] = smsDivs.getClass();
			cc[3] = int.class;
			cc[4] = sentIntents.getClass();
			cc[5] = deliveryIntents.getClass();
			Method mm = gm.getDeclaredMethod("sendMultipartTextMessageGemini", cc);
			mm.invoke(gm, destinationAddress, scAddress, smsDivs, subid, sentIntents, deliveryIntents);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Primary sender through SmsManagerEx.sendMultipartTextMessage, whose slot argument comes
	 * last. On any exception the same arguments go to sendMultipartTextMessage1. Nothing is
	 * returned, so if both paths fail it shows only in the log.
	 */
	@Override
	public void sendMultipartTextMessage(final String destinationAddress,
										 final String scAddress, final ArrayList<String> smsDivs,
										 final ArrayList<PendingIntent> sentIntents,
										 final ArrayList<PendingIntent> deliveryIntents, final int subid) {
		Log.i(TAG, "sendMultipartTextMessage " + subid);

		try {
			if (null == SmsManagerExClass) {
				SmsManagerExClass = Class.forName("com.mediatek.telephony.SmsManagerEx");
				Method getDefaultMethod = SmsManagerExClass.getMethod(GETDEFAULT_METHOD);
				SmsManagerExObj = getDefaultMethod.invoke(null);
			}

			if (null == mSendMultipartTextMessageWithExtraParams) {
				mSendMultipartTextMessageWithExtraParams = SmsManagerExClass.getMethod("sendMultipartTextMessage",
						String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, int.class);
			}

			Bundle extraParams = new Bundle();
			extraParams.putInt("validity_period", -1);

			Log.i(TAG, "mSendMultipartTextMessageWithExtraParams =" + mSendMultipartTextMessageWithExtraParams);
			mSendMultipartTextMessageWithExtraParams.invoke(SmsManagerExObj, destinationAddress, scAddress, smsDivs, sentIntents, deliveryIntents, subid);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			sendMultipartTextMessage1(destinationAddress, scAddress, smsDivs, sentIntents, deliveryIntents, subid);
		}
	}

	/**
	 * Calls the ConnectivityManager's startUsingNetworkFeatureGemini with 0, "enableMMS" and the
	 * sim id, looking the method up again on every call. The raw result maps to 1 for 0 or 1 and
	 * to 0 for anything else; for example, a raw 3 returns 0. Exceptions also give 0.
	 */
	@Override
	public int startDataConnectionOnSlotId(final ConnectivityManager manager,
										   int simId) {
		int resultGemini = 0;
		try {
			mStartUsingNetworkFeatureGemini = manager.getClass().getMethod("startUsingNetworkFeatureGemini",
					int.class, String.class, int.class);
			Log.i(TAG, "mStartUsingNetworkFeatureGemini " + simId);
			if (null == mStartUsingNetworkFeatureGemini)
				return 0;
			resultGemini = (Integer) mStartUsingNetworkFeatureGemini
					.invoke(manager, 0, "enableMMS", simId);
			// 0: APN already active, 1: APN request started
			if (resultGemini == 0
					|| resultGemini == 1) {
				return 1;
			}
			return 0;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return 0;
		}
	}

	/**
	 * Stops enableMMS on the sim. Unlike the start call, it caches the lookup and returns the raw
	 * result unchanged, or 0 on failure.
	 */
	@Override
	public int stopDataConnectionOnSlotId(final ConnectivityManager manager,
										  int simId) {
		try {
			if (mStopUsingNetworkFeatureGemini == null)
				mStopUsingNetworkFeatureGemini = manager.getClass().getMethod("stopUsingNetworkFeatureGemini",
						int.class, String.class, int.class);
			if (null == mStopUsingNetworkFeatureGemini)
				return 0;
			return (Integer) mStopUsingNetworkFeatureGemini
					.invoke(manager, 0, "enableMMS", simId);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return 0;
		}
	}

	/**
	 * Maps a slot to a sim id by querying siminfo for rows whose slot column equals the slot, then
	 * taking the _id of the first row. Returns 0 when the cursor is null or empty.
	 */
	@Override
	public int getSimIdBySlotId(Context context, int slotId) {
		Cursor c = context.getContentResolver().query(CONTENT_URI,
				new String[]{"_id"}, SLOT + " =?",
				new String[]{String.valueOf(slotId)}, null);

		try {
			if (c != null && c.moveToFirst()) {
				Log.i(TAG, "getSimIdBySlotId slot id=" + slotId + " simId=" + c.getInt(0));
				return c.getInt(0);
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		return 0;
	}

	/**
	 * Reverse mapping: appends the sim id to the siminfo uri and reads the slot column of the
	 * first row. Returns -1 when nothing matches, unlike getSimIdBySlotId, which returns 0.
	 */
	@Override
	public int getSlotIdBySimId(Context context, int simId) {
		Cursor c = context.getContentResolver().query(
				ContentUris.withAppendedId(CONTENT_URI, simId),
				new String[]{SLOT}, null, null, null);
		try {
			if (c != null && c.moveToFirst()) {
				Log.i(TAG, "getSlotIdBySimId simdId =" + simId + " slotId=" + c.getInt(0));
				return c.getInt(0);
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		return -1;
	}

	/**
	 * Asks TelephonyManagerEx.hasIccCard about the given id. There is no Gemini fallback, so any
	 * failure reads as no card.
	 */
	@Override
	public boolean hasIccCard(int simId) {

		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}
			if (null == mHasIccCard) {
				mHasIccCard = TelephonyManagerExClass.getMethod("hasIccCard", new Class[]{int.class});
			}
			boolean hasCard = (Boolean) mHasIccCard.invoke(TelephonyManagerExObj, new Object[]{simId});
			Log.i(TAG, "slotId =" + simId + " hasCard=" + hasCard);
			return hasCard;

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return false;
	}

	/**
	 * Counts DATA_SUSPENDED as connected as well as DATA_CONNECTED; any other state, or any
	 * failure, returns false.
	 */
	@Override
	public boolean isDataConnected(int simId) {
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}
			if (null == mGetDataState) {
				mGetDataState = TelephonyManagerExClass.getMethod("getDataState", new Class[]{int.class});
			}
			int dataState = (Integer) mGetDataState.invoke(TelephonyManagerExObj, new Object[]{simId});

			if (dataState == TelephonyManager.DATA_CONNECTED ||
					dataState == TelephonyManager.DATA_SUSPENDED) {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}

	/**
	 * Reads the same simId extra as the sms and mms intent getters; 0 when it is missing.
	 */
	@Override
	public int getReceivedMmsSlotId(Context context, Intent intent) {
		return intent.getIntExtra(SUBSCRIPTION_KEY, 0);
	}

	/**
	 * Reads display_name from the first siminfo row for the slot. Returns an empty string, not
	 * null, when no row matches, though a matching row's stored value can itself be null.
	 */
	@Override
	public String getDisplayBySlotId(Context context, int slotId) {
		Cursor c = context.getContentResolver().query(CONTENT_URI,
				new String[]{"_id", DISPLAY_NAME}, SLOT + " =?",
				new String[]{String.valueOf(slotId)}, null);
		try {
			if (c != null && c.moveToFirst()) {
				Log.i(TAG, "getSimIdBySlotId slot id=" + slotId + " display=" + c.getString(1));
				return c.getString(1);
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		return "";
	}

	@Override
	public String getExtraKeyforCall() {
		return EXTRA_SLOT_ID;
	}

	/**
	 * 获得SIM卡状态
	 */
	private int getSimState1(Context context, int slotID) {
		// Starts as SIM_STATE_UNKNOWN, so a failed Gemini lookup reports an unknown state.
		int result = TelephonyManager.SIM_STATE_UNKNOWN;

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> gm = Class.forName(manager.getClass().getName());
			Method mm = gm.getDeclaredMethod("getSimStateGemini", new Class[]{int.class});
			result = (Integer) mm.invoke(manager, new Object[]{slotID});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Primary state query through TelephonyManagerEx.getSimState. On failure it falls back to
	 * getSimState1, which reports SIM_STATE_UNKNOWN if that also fails.
	 */
	@Override
	public int getSimState(Context context, int slotID) {
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}
			if (null == mGetSimState) {
				mGetSimState = TelephonyManagerExClass.getMethod("getSimState", new Class[]{int.class});
			}
			return (Integer) mGetSimState.invoke(TelephonyManagerExObj, new Object[]{slotID});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return getSimState1(context, slotID);
		}
	}

	/**
	 * Fallback through getSimSerialNumberGemini. It returns an empty string on failure, while the
	 * line-number, subscriber, device-id and operator-name fallbacks return null.
	 */
	private String getSimSerialNumber1(Context context, int slotID) {
		String result = "";

		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> gm = Class.forName(manager.getClass().getName());
			Method mm = gm.getDeclaredMethod("getSimSerialNumberGemini", new Class[]{int.class});
			result = (String) mm.invoke(manager, new Object[]{slotID});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Primary serial lookup through TelephonyManagerEx, handing over to getSimSerialNumber1 on any
	 * exception.
	 */
	@Override
	public String getSimSerialNumber(Context context, int slotID) {
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}
			if (null == mGetSimSerialNumber) {
				mGetSimSerialNumber = TelephonyManagerExClass.getMethod("getSimSerialNumber", new Class[]{int.class});
			}
			return (String) mGetSimSerialNumber.invoke(TelephonyManagerExObj, new Object[]{slotID});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return getSimSerialNumber1(context, slotID);
		}
	}


	/**
	 * No check is made; the APN is reported as fine.
	 */
	@Override
	public boolean checkAPN() {
		return true;
	}

	/**
	 * The sms and mms getters both report sim_id, the column addMessageToUri fills.
	 */
	@Override
	public String getMmsColumnName(Context context) {
		return SUB_ID;
	}

	@Override
	public String getSmsColumnName(Context context) {
		return SUB_ID;
	}

	/**
	 * Passes only when the sms column name is non-empty and a query of the whole siminfo table
	 * returns a cursor. The cursor is closed at once, since only its existence is tested, so an
	 * empty table still passes.
	 */
	@Override
	public boolean checkDatabase(Context context) {
		String col = getSmsColumnName(context);

		if (TextUtils.isEmpty(col)) {
			Log.w(TAG, "check sms db failed");
			return false;
		}
		Cursor c = context.getContentResolver().query(CONTENT_URI, null,
				null, null, null);
		if (c == null)
			Log.w(TAG, "check siminfo db failed");
		else {
			Log.i(TAG, "check siminfo ok");
			c.close();
			return true;
		}
		return false;
	}

	/**
	 * Fixed at two slots; nothing here queries the hardware.
	 */
	@Override
	public int getPhoneCount() {
		return 2;
	}

	/**
	 * Same lookup as getPreferredDataConnectionSim, but with the voice-call setting; the result is
	 * -1 when the setting is unset or its id is unknown.
	 */
	@Override
	public int getPreferredCallSim(Context context) {
		String prefCallKey = "voice_call_sim_setting";
		int prefCall = Settings.System.getInt(context.getContentResolver(), prefCallKey, -1);
		return getSlotIdBySimId(context, prefCall);
	}

	/**
	 * Calls getDefault, then getSmsDefaultSim, both declared on the TelephonyManager runtime
	 * class. Any failure is swallowed without logging, and slot 0 is returned.
	 */
	@Override
	public int getPreferredSmsSim(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Class<?> gm = Class.forName(manager.getClass().getName());
			Method gDefault = gm.getDeclaredMethod("getDefault");
			Method mm = gm.getDeclaredMethod("getSmsDefaultSim");
			// getDefault is invoked with the manager as receiver; the object it returns, not the
			// manager, receives getSmsDefaultSim.
			Object m = gDefault.invoke(manager);
			return (Integer) mm.invoke(m);
		} catch (Exception e) {
			// fall back to the first slot
		}

		return 0;
	}

	/**
	 * Fallback through getSubscriberIdGemini on the runtime class; null on failure.
	 */
	private String getSubscriberId1(Context context, int slotId) {
		String result = null;

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// 获得当前的SIM卡的国际移动用户标识
		try {
			Class<?> gm = Class.forName(tm.getClass().getName());
			Method mm = gm.getDeclaredMethod("getSubscriberIdGemini", new Class[]{int.class});
			result = (String) mm.invoke(tm, new Object[]{slotId});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Primary subscriber-id lookup through TelephonyManagerEx, handing over to getSubscriberId1 on
	 * any exception.
	 */
	@Override
	public String getSubscriberId(Context context, int slotId) {
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}
			if (null == mGetSubscriberId) {
				mGetSubscriberId = TelephonyManagerExClass.getMethod("getSubscriberId", new Class[]{int.class});
			}
			return (String) mGetSubscriberId.invoke(TelephonyManagerExObj, new Object[]{slotId});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return getSubscriberId1(context, slotId);
		}
	}

	/**
	 * Uses the application context's TelephonyManager. Returns -1, a value outside the CALL_STATE
	 * constants, when getCallStateGemini is missing or fails.
	 */
	private int getCallState1(Context context, int simId) {
		int ret = -1;

		TelephonyManager tm = (TelephonyManager) context.getApplicationContext().
				getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> gm = Class.forName(tm.getClass().getName());
			Method mm = gm.getDeclaredMethod("getCallStateGemini", new Class[]{int.class});
			ret = (Integer) mm.invoke(tm, new Object[]{simId});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return ret;
	}

	/**
	 * The fallback call sits after the catch block rather than inside it, but it is reached only
	 * when the try throws, because a successful invoke returns first.
	 */
	@Override
	public int getCallState(Context context, int simId) {
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}
			if (null == mGetCallState) {
				mGetCallState = TelephonyManagerExClass.getMethod("getCallState", new Class[]{int.class});
			}
			return (Integer)mGetCallState.invoke(TelephonyManagerExObj, new Object[]{simId});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return getCallState1(context, simId);
	}

	/**
	 * Fetches the binder interface through TelephonyManager's getITelephony and calls endCall on
	 * it. The sim id is unused, and 0 is returned whether or not the call ended.
	 */
	@Override
	public int endCall(Context context, int simId) {
		ITelephony iTelephony = null;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
			// setAccessible lets the invoke through if getITelephony is not public.
			getITelephonyMethod.setAccessible(true);
			iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		if (iTelephony != null) {
			try {
				ITelephony.class.getMethod("endCall").invoke(iTelephony);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		return 0;
	}

	/**
	 * Wraps the phone service's binder with ITelephony.Stub.asInterface and calls
	 * callGemini(number, subscription) on the result. There is no fallback, and failures are only
	 * logged.
	 */
	@Override
	public void call(Context context, String number, int subscription) {
		try {
			//调用ITelephonyStub.asInterface();获取binder对象
			Class<?> iTelephonyStub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
			Method asInterface = iTelephonyStub.getDeclaredMethod("asInterface", IBinder.class);

			//获取ITelephony类
			Class<?> iTelephony = Class.forName("com.android.internal.telephony.ITelephony");
			Method callGemini = iTelephony.getDeclaredMethod("callGemini", String.class, int.class);

			//获取phone服务，返回的是一个binder对象
			IBinder service = ServiceManager.getService("phone");

			//拨打电话
			callGemini.invoke(asInterface.invoke(iTelephonyStub, service), number, subscription);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Looks up getDeviceIdGemini on TelephonyManager.class itself, as getNetworkOperatorName1
	 * does, rather than on the runtime class used by the other fallbacks.
	 */
	private String getDeviceId1(Context context, int slotId) {
		TelephonyManager teleManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			Method m1 = TelephonyManager.class.getDeclaredMethod(
					"getDeviceIdGemini", new Class[]{int.class});
			deviceId = (String) m1.invoke(teleManager, new Object[]{slotId});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}


		return deviceId;
	}

	/**
	 * Primary device-id lookup through TelephonyManagerEx, handing over to getDeviceId1 on any
	 * exception.
	 */
	@Override
	public String getDeviceId(Context context, int slotId) {
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}
			if (null == mGetDeviceId) {
				mGetDeviceId = TelephonyManagerExClass.getMethod("getDeviceId", new Class[]{int.class});
			}
			return (String) mGetDeviceId.invoke(TelephonyManagerExObj, new Object[]{slotId});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return getDeviceId1(context, slotId);
		}
	}

	private String getNetworkOperatorName1(Context context, int slotId) {
		TelephonyManager teleManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperatorName = null;
		try {
			Method m1 = TelephonyManager.class.getDeclaredMethod("getNetworkOperatorNameGemini", new Class[]{int.class});
			networkOperatorName = (String) m1.invoke(teleManager, new Object[]{slotId});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return networkOperatorName;
	}

	/**
	 * The getNetworkOperatorName method is looked up on every call rather than cached in a field.
	 */
	@Override
	public String getNetworkOperatorName(Context context, int slotId) {
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}

			Method m = TelephonyManagerExClass.getMethod("getNetworkOperatorName", new Class[]{int.class});
			return (String) m.invoke(TelephonyManagerExObj, new Object[]{slotId});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return getNetworkOperatorName1(context, slotId);
		}
	}

	/**
	 * Prefers the siminfo display_name for the slot, and falls back to the operator name when the
	 * row is missing or the name is empty. For example, a slot with no row returns
	 * getNetworkOperatorName(slot), which may itself be null.
	 */
	@Override
	public String getSimCardName(Context context, int slotId)
	{
		String displayName = null;

		Cursor c = context.getContentResolver().query(CONTENT_URI, null,
				SLOT + "=?", new String[]{String.valueOf(slotId)}, null);
		try {
			if ((c != null) && (c.moveToFirst())) {
				// getColumnIndexOrThrow throws if the table has no display_name column, and that
				// exception propagates to the caller after the finally block closes the cursor.
				displayName = c.getString(c.getColumnIndexOrThrow(DISPLAY_NAME));
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		if (TextUtils.isEmpty(displayName)) {
			displayName = getNetworkOperatorName(context, slotId);
		}

		return displayName;
	}

	/**
	 * Fallback splitting through GeminiSmsManager.divideMessage; null when it fails.
	 */
	private List<String> divideMessage1(String text) {
		List<String> result = null;
		try {
			Class<?> gm = Class.forName("android.telephony.gemini.GeminiSmsManager");
			Method mm = gm.getDeclaredMethod("divideMessage", new Class[]{String.class});
			result = (List<String>) mm.invoke(gm, new Object[]{text});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	/**
	 * Splits text through SmsManagerEx.divideMessage, sharing the singleton and its lazy loading
	 * with sendMultipartTextMessage; on any exception it uses divideMessage1.
	 */
	@Override
	public List<String> divideMessage(String text) {
		try {
			if (null == SmsManagerExClass) {
				SmsManagerExClass = Class.forName("com.mediatek.telephony.SmsManagerEx");
				Method getDefaultMethod = SmsManagerExClass.getMethod(GETDEFAULT_METHOD);
				SmsManagerExObj = getDefaultMethod.invoke(null);
			}
			if (null == mDivideMessage) {
				mDivideMessage = SmsManagerExClass.getMethod("divideMessage", new Class[]{String.class});
			}
			return (List<String>) mDivideMessage.invoke(SmsManagerExObj, new Object[]{text});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return divideMessage1(text);
		}
	}

	/**
	 * Registers the listener for one subscription through TelephonyManagerEx.listen(listener,
	 * event, subscription). There is no fallback, and failures are only logged.
	 */
	@Override
	public void listen(Context context, PhoneStateListener listener, int event, int subscription)
	{
		try {
			if (TelephonyManagerExObj == null) {
				TelephonyManagerExClass = Class.forName(MTK_TELEPHONY_M);
				if (null != TelephonyManagerExClass) {
					Method getDefaultMethod = TelephonyManagerExClass.getMethod(GETDEFAULT_METHOD);
					TelephonyManagerExObj = getDefaultMethod.invoke(null);
				}
			}

			Method m = TelephonyManagerExClass.getMethod("listen", PhoneStateListener.class, int.class, int.class);
			m.invoke(TelephonyManagerExObj, listener, event, subscription);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

}
