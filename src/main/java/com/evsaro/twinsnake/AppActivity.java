/*
 * Sets the alarm receiver's class name and turns debug logging on for debuggable builds, both
 * before the base activity's own onCreate runs.
 */
package com.evsaro.twinsnake;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.telrerio.telrerioSDK.LOG;
import com.telrerio.telrerioSDK.telrerioCocos2dxActivity;

public class AppActivity extends telrerioCocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_sAlarmReceiverName = AlarmReceiver.class.getName();
		LOG.DEBUG = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

		super.onCreate(savedInstanceState);
	}
}
