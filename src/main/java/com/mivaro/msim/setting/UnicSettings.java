package com.mivaro.msim.setting;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mivaro.msim.arch.MSimDeviceManager;

public class UnicSettings {
	public static final String SINGLE_CARD_MODE = "pref_key_single_card_mode" ;
	public static final String WHICH_CARD_SELECTED = "pref_key_which_sim_card_selected" ;

	/**
	 * SIM slot states in normal dual SIM mode.
	 */
	public static enum MSIM_NORMAL_MODE {
		ONLY_SLOT_0_READY,
		ONLY_SLOT_1_READY,
		BOTH_READY,
		BOTH_DISABLE,
		ERROR_STATE;
	}
	
	/**
	 * Smart single card mode and the slot it uses.
	 */
	public static enum MSIM_SMART_MODE {
		SLOT_0_SMART,
		SLOT_1_SMART,
		SMART_MODE_OFF;
	}
	
	private static int SLOT_0 = 0;  
	private static int SLOT_1 = 1;
	/**
	 * These fields are overwritten on every dual-card call to getSmartMode and are left unchanged
	 * when a single card is inserted.
	 */
	private static boolean mIsSmartSingleCardMode = false;
	private static int mSmartCardId = 0;
	
	/**=====================  isSingleCardInserted for MSIM_NORMAL_MODE   ======================
	 * @return
	 * True:  only one card is ready; False: otherwise
	 */
	public static boolean isSingleCardInserted(){
		return MSimDeviceManager.isOnlyOneCardReady();
	}
	


	/**=====================  getNormalMSimMode for MSIM_NORMAL_MODE   ======================
	 * Maps the states of both slots to a mode:
	 *  1. both slots ready: BOTH_READY
	 *  2. only slot 0 ready: ONLY_SLOT_0_READY
	 *  3. only slot 1 ready: ONLY_SLOT_1_READY
	 *  4. no slot ready: BOTH_DISABLE
	 *  5. single card inserted or any other combination: ERROR_STATE
	 */
	public static MSIM_NORMAL_MODE getNormalMSimMode(Context context){
		// Runs before isSingleCardInserted(), so the ready-card check reads the device as it is
		// now detected.
		MSimDeviceManager.detectMSimDevice(context);
		
		// Both branches read the slots only when isSingleCardInserted() is false; with one card
		// ready the result is always ERROR_STATE.
		if(!isSingleCardInserted()){
			int slot0_state = MSimDeviceManager.getSimState(context, SLOT_0);
			int slot1_state =  MSimDeviceManager.getSimState(context, SLOT_1);
			
			if( (slot0_state == TelephonyManager.SIM_STATE_READY) && (slot1_state == TelephonyManager.SIM_STATE_READY) ){
				return MSIM_NORMAL_MODE.BOTH_READY;
			}else if( (slot0_state == TelephonyManager.SIM_STATE_READY) && (slot1_state == TelephonyManager.SIM_STATE_UNKNOWN) ){
				return MSIM_NORMAL_MODE.ONLY_SLOT_0_READY;
			}else if( (slot0_state == TelephonyManager.SIM_STATE_UNKNOWN) && (slot1_state == TelephonyManager.SIM_STATE_READY) ){
				return MSIM_NORMAL_MODE.ONLY_SLOT_1_READY;
			}else if( (slot0_state == TelephonyManager.SIM_STATE_UNKNOWN) && (slot1_state == TelephonyManager.SIM_STATE_UNKNOWN) ){
				return MSIM_NORMAL_MODE.BOTH_DISABLE;
			}
		}
		return MSIM_NORMAL_MODE.ERROR_STATE;
	}

	/**=====================  getSmartMode for MSIM_SMART_MODE  ======================
	 * Reads the smart single card mode from system settings:
	  1. mode off or no card selected: SMART_MODE_OFF
	  2. slot 0 selected: SLOT_0_SMART
	  3. slot 1 selected: SLOT_1_SMART
	 */
	public static MSIM_SMART_MODE getSmartMode(Context context){
		MSimDeviceManager.detectMSimDevice(context);
		
		// just for Dual SIM mode
		if(!isSingleCardInserted()){
			int cardmode = Settings.System.getInt(context.getContentResolver(), SINGLE_CARD_MODE, -1);
			// A missing setting reads as -1, which the check below treats as mode off.
			mSmartCardId = Settings.System.getInt(context.getContentResolver(), WHICH_CARD_SELECTED, -1);
			// Only the value 1 turns smart mode on; missing (-1) or any other value leaves it off.
			if ( cardmode == 1){
				mIsSmartSingleCardMode = true;
			} else {
				mIsSmartSingleCardMode = false;
			}
			// A selected card id other than -1, 0 or 1 also falls through to SMART_MODE_OFF.
			if ( !mIsSmartSingleCardMode || mSmartCardId == -1)
				return MSIM_SMART_MODE.SMART_MODE_OFF;
			else if ( mSmartCardId == 0)
				return MSIM_SMART_MODE.SLOT_0_SMART;
			else if ( mSmartCardId == 1)
				return MSIM_SMART_MODE.SLOT_1_SMART;
		}
		
		return MSIM_SMART_MODE.SMART_MODE_OFF;
	}
	
}
