/*
 * Detects at runtime which multi-SIM telephony API the platform offers, by probing via reflection
 * for a Qualcomm class and then a MediaTek class, and keeps one backend object behind static
 * helpers. detectMSimDevice must run first: it sets sIsDetected, sType, sIsMSimDevice and sDevice,
 * and getMSimDevice returns null until it has. The static helpers forward to sDevice, memoizing
 * SIM/slot conversions and display names in maps that nothing in this class clears. All state is
 * static; only the two id conversions are synchronized.
 */
package com.mivaro.msim.arch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class MSimDeviceManager {
    public enum DEVICE_TYPE  {
        QC_DEVICE,
        MTK_DEVICE,
        NONE_DEVICE
    }
    private static final String TAG = "MSimDeviceManager";
    /**
     * Null until detection runs, so getDeviceType() without a context returns null before the
     * first detectMSimDevice.
     */
    private static DEVICE_TYPE sType;
    
    private static MSimDeviceBase sDevice;
    public static boolean sIsMSimDevice;
    private static boolean sIsDetected = false;   
    private static HashMap<Integer, Integer> sSlotMap = new HashMap<Integer, Integer>();
    private static HashMap<Integer, Integer> sSimMap = new HashMap<Integer, Integer>();
    private static HashMap<Integer, String> sDisplayMap = new HashMap<Integer, String>();  
    /**
     * Index 0 and 1 hold whether slot 0 and slot 1 have an ICC card; both start false and only
     * isOnlyOneCardReady refreshes them.
     */
    private static boolean[] sSlotStatus = new boolean[2];
    /* Slot id of the SIM card whose state changed, -1 by default */
    public static int serialChangedSlotId = -1;
    private static String SMS_COL_NAME = "";

    public static  DEVICE_TYPE getDeviceType() {
        return sType;
    }
    
    public static  DEVICE_TYPE getDeviceType(Context context) {
    	detectMSimDevice(context);
    	return sType;
    }
    
    public static  boolean isMSimDevice(){
        return sIsMSimDevice;
    }
    
    public static  boolean isMSimDevice(Context context){
    	detectMSimDevice(context);
        return sIsMSimDevice;
    }
    
    
    /**
     * Returns 1 whenever detection did not confirm a multi-SIM device, even if sDevice was built.
     */
    public static int getPhoneCount() {
        if(sIsMSimDevice) {
            return sDevice.getPhoneCount();
        }
         return 1 ;
    }
    
    /**
     * Each call rebuilds the backend and overwrites the type and flag. The Qualcomm check wins:
     * once its class loads, the method returns without trying MediaTek. Qualcomm needs
     * checkDatabase to pass and more than one phone; MediaTek needs only checkDatabase.
     */
    public static void detectMSimDevice(Context context) {
        Log.w(TAG, "detectMSimDevice");
        sIsDetected = true;
        try
        {
            Class<?> clazz = Class.forName("android.telephony.MSimSmsManager");
            if(clazz != null) {
                Log.w(TAG,"QC MSim API found");
                // The backend is built before the type is decided, so it receives the previous
                // sType, which is null on the first run.
                sDevice = new QCMSimDevice(sType);
                if(sDevice.checkDatabase(context) && sDevice.getPhoneCount() > 1)
                {
                    Log.i(TAG,"QC MSim device found");
                    sType = DEVICE_TYPE.QC_DEVICE;
                    sIsMSimDevice = true;
                }
                else
                {
                    Log.w(TAG,"checkDatabase failed");
                    sIsMSimDevice = false;
                    sType = DEVICE_TYPE.NONE_DEVICE;
                }
                // On failure sDevice stays assigned, but sIsMSimDevice is false, so getMSimDevice
                // still returns null.
                return;
            }
        }catch (ClassNotFoundException e) {
            Log.w(TAG,"not qc msim");
        }
        // Reached only when the Qualcomm class could not be loaded.
        try {
            Class<?> clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            if(clazz != null) {
                Log.w(TAG,"MTK MSim API found");
                sDevice = new MTKMSimDevice(sType);
                if(!sDevice.checkDatabase(context)){
                    Log.w(TAG,"checkDatabase failed");
                    sIsMSimDevice = false;
                    sType = DEVICE_TYPE.NONE_DEVICE;
                    return;
                } else {
                    Log.i(TAG,"MTK device found");
                    sType = DEVICE_TYPE.MTK_DEVICE;
                    sIsMSimDevice = true;
                }
            } else {              
                sType = DEVICE_TYPE.NONE_DEVICE;
                sIsMSimDevice = false;               
            }
        } catch (ClassNotFoundException e) {
            sIsMSimDevice = false;
            sType = DEVICE_TYPE.NONE_DEVICE;
        }
    }
    
    public static MSimDeviceBase getMSimDevice() {
        if(!sIsDetected)
        {
            Log.w(TAG, "must detectMSimDevice first");
            return null;
        }
        if(!sIsMSimDevice)
            return null;
        else {
            Log.w(TAG, "geMSimDevice " + sType);
            // Detection already assigns sDevice, so the switch below runs only when sDevice is
            // null.
            if(sDevice != null)
            {
                return sDevice;
            }
            switch(sType)
            {
                case QC_DEVICE:
                     sDevice = new QCMSimDevice(sType);
                     break;
                case MTK_DEVICE:
                    sDevice = new MTKMSimDevice(sType);
                    break;
                default:
                    sDevice = null;
                    break;      
            }         
            return sDevice;
        } 
    }
    
    /**
     * Repeats full detection on every call, replacing the backend object each time.
     */
    public  static MSimDeviceBase getMSimDevice(Context context)
    {
    	detectMSimDevice(context);
        return getMSimDevice();
    }

    /**
     * Converts a SIM id to the slot id on the device, caching the result.
     */
    public static synchronized int getSlotIdBySimId(Context context, int simId) {
        // The cache outlives backend replacement: if simId 5 first maps to slot 1, later calls
        // return 1 without asking the backend again.
        if(sDevice == null) {
            return -1;
        } else if (sSlotMap.containsKey(simId)){
            return sSlotMap.get(simId);
        }
        else {
            int slotId = sDevice.getSlotIdBySimId(context, simId);
            // Whatever the backend returns is cached, including any failure value.
            sSlotMap.put(simId, slotId);
            return slotId;
        }
    }
    
    /*
     * Converts a slot id on the device to its SIM id, caching the result.
     */
    public static synchronized int getSimIdBySlotId(Context context, int slotId){
        if(sDevice == null) {
            return -1;
        } else if (sSimMap.containsKey(slotId)){
            return sSimMap.get(slotId);
        }
        else {
            int simId = sDevice.getSimIdBySlotId(context, slotId);
            sSimMap.put(slotId, simId);
            return simId;
        }
    }
    
    /*Get display name for a slot id, caching non-empty results*/
    public static String getDisplayBySlotId(Context context, int slotId) {
        if(sDevice == null) {
            return "";
        } else if (sDisplayMap.containsKey(slotId)){
            return sDisplayMap.get(slotId);
        }
        else {
            String display = sDevice.getDisplayBySlotId(context, slotId);
            // Empty names are not cached, so a slot whose name is not yet available is asked again
            // next time.
            if(!TextUtils.isEmpty(display)) {
                sDisplayMap.put(slotId, display);
                return display;
            } else {
               return "";
            }
        }
    }
    
    /**
     * Refreshes the slot status and checks whether both slots hold an ICC card.
     * 
     * @return false only when both slots have an ICC card
     */
    public static boolean isOnlyOneCardReady() {
    	// Without a multi-SIM backend the previous values are kept; with the initial false/false
    	// this returns true.
    	if(sIsMSimDevice && sDevice != null) {
    		 sSlotStatus[0] = sDevice.hasIccCard(0);
             sSlotStatus[1] = sDevice.hasIccCard(1);
             Log.d(TAG,"DS: sSlotStatus[0] = "+ sSlotStatus[0] + ", sSlotStatus[1] = " +sSlotStatus[1]);
    	}
    	
    	
    	if(sSlotStatus[0] && sSlotStatus[1]) {
    		return false;
    	} else {
    		return true;
    	}
    	
	}
	/**
	 * Returns the live array rather than a copy, so its contents change with the next
	 * isOnlyOneCardReady call.
	 */
	public  static boolean[] getSlotStatus() {
	        return sSlotStatus;
	}
	
	/**
	 * get SIM Card Status
	 * 
	 * @param slotId
	 * @return the SIM state, 0 when no multi-SIM device is available
	 */
	public static int getSimState(Context context,int slotId) {
		// Defaults to 0 when no multi-SIM backend is available.
		int simState = 0;
		if( sIsMSimDevice && sDevice != null) {
			simState = sDevice.getSimState(context,slotId);
        }
		return simState;
	}
	
    /**
     * get SIM Serial by slot id
     * @param slotId
     * @return the serial num
     */
    public static String getSimSerialNumber(Context context,int slotId){
        String serialnum = "";
        if( sIsMSimDevice && sDevice != null) {
            serialnum = sDevice.getSimSerialNumber(context,slotId);
        }
        // Normalizes a null serial from the backend to the empty string so callers need no null
        // check.
        serialnum = (serialnum == null) ?"": serialnum;
        return serialnum;
    }
	
	public static String getSmsColumnName(){
		return SMS_COL_NAME;
	}
	
	/**
	 * Exposes serialChangedSlotId, which stays -1 until setIccCardChangedState changes it.
	 */
	public static int getIccCardChangedState(){
	    return serialChangedSlotId;
	}
	
	public static void setIccCardChangedState(int state){
	    serialChangedSlotId = state;
	}

	
  
}
