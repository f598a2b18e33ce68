/*
 * Stand-in for Firebase's message forwarding service (the messaging service is not here): a plain
 * Service that does nothing with what it is sent.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
