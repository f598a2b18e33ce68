/*
 * Takes a local notification through its whole life under Robolectric. Scheduling through
 * Cocos2dxHelperEx creates an RTC alarm 60 seconds ahead. Firing the alarm's pending intent and
 * idling the main looper shows a notification with the given title, text and count, which opens
 * AppActivity when tapped. The clear calls then remove the alarm and the shown notification.
 */
package com.evsaro.twinsnake;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.telrerio.telrerioSDK.Cocos2dxHelperEx;
import com.telrerio.telrerioSDK.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiverTest extends GameTestBase {

	@Test
	public void localNotificationIsScheduledShownAndCleared() throws Exception {
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Cocos2dxHelperEx.setLocalNotification(3, "Hi", "Come back", 60, 2);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// Robolectric's clock stands still unless advanced, so 60 seconds requested gives exactly
		// the current time plus 60000 ms.
		assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.getTriggerAtMs());

		alarm.operation.send();
		// The broadcast is delivered through the main looper, which only runs here when idled.
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Hi", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, shown.number);
		assertEquals(AppActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		Cocos2dxHelperEx.clearLocalNotification(3, "Hi", "Come back", 60, 2);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		Cocos2dxHelperEx.clearAllLocalNotification();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
