package com.evsaro.twinsnake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Every broadcast delivered here is ignored, because the body is empty.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}
}
