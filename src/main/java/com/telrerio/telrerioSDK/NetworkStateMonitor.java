/*
 * Tracks the connection as offline, WIFI or cellular, and notifies native code through
 * Cocos2dxHelperEx.nativeChangedNetworkState only when the type differs from the last one seen.
 * Every type check reads telrerioCocos2dxActivity.m_mainActivity, so that must be set before
 * construction and before any broadcast arrives.
 */
package com.telrerio.telrerioSDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class NetworkStateMonitor extends BroadcastReceiver  {

	private static final String TAG = NetworkStateMonitor.class.getName();
	private static final int NETWORK_TYPE_OFFLINE = 0;
	private static final int NETWORK_TYPE_WIFI = 1;
	private static final int NETWORK_TYPE_CELLULAR = 2;	

	private int m_nCurrentNetworkType = NETWORK_TYPE_OFFLINE;
	final Handler m_handlerDelayed =new Handler();
	
	public NetworkStateMonitor(Context context) {
		// Seeds the last-seen type here so that the first broadcast reports only a real change.
		m_nCurrentNetworkType = getCurrentNetworkType(context);
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {

		int nNetworkType = getCurrentNetworkType(context);
	
		// A repeated type, for example WIFI followed by WIFI, is ignored, so native code hears
		// about each change once.
		if(m_nCurrentNetworkType != nNetworkType) 
		{
			LOG.d(TAG, "Change Network Type : " + m_nCurrentNetworkType + " -> " + nNetworkType);
			
			m_nCurrentNetworkType = nNetworkType;

			// Drops anything still queued on this handler so nothing posted earlier fires after
			// this immediate notification.
			m_handlerDelayed.removeCallbacksAndMessages(null);			
			
			LOG.d(TAG, "nativeChangedNetworkState : " + m_nCurrentNetworkType);
			Cocos2dxHelperEx.nativeChangedNetworkState();
		}

	}

	/**
	 * Cellular wins whenever isNetworkReachability3G is true, even when isNetworkAvailable is
	 * false. Otherwise available maps to WIFI and unavailable to OFFLINE.
	 */
	private int getCurrentNetworkType(Context context) 
	{
		if(telrerioCocos2dxActivity.m_mainActivity.isNetworkAvailable()) {
			if(true == telrerioCocos2dxActivity.m_mainActivity.isNetworkReachability3G()) {
				return NETWORK_TYPE_CELLULAR;
			} else {
				return NETWORK_TYPE_WIFI;
			}
		} else {
			if(true == telrerioCocos2dxActivity.m_mainActivity.isNetworkReachability3G()) {
				return NETWORK_TYPE_CELLULAR;
			} else {
				return NETWORK_TYPE_OFFLINE;
			}
		}
	}


	private Runnable m_runnableChangedNetworkState = new Runnable() {
		@Override
		public void run() {
			LOG.d(TAG, "nativeChangedNetworkState(Runable) : " + m_nCurrentNetworkType);			
			Cocos2dxHelperEx.nativeChangedNetworkState();
		}
	};	
}
