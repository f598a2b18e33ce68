/*
 * Hosts a Cocos2d-x game on Android and bridges it to platform services: device and app facts
 * gathered at startup, orientation, network state, vibration, email and URL intents, local
 * notifications through AlarmManager, launcher badge broadcasts, runtime storage permission and an
 * AdMob banner. Lifecycle callbacks are forwarded both to native Cocos2dxHelperEx hooks and to
 * Chartboost, in the order the platform calls them. onCreate must finish first, because it fills
 * the system-service and PackageManager fields that initVariables and the later bridge methods
 * read. Most bridge methods post their work with runOnUiThread, so they can be called from the
 * game thread and their effects happen later.
 */
package com.telrerio.telrerioSDK;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.MessageForwardingService;
import com.telrerio.telrerioSDK.sns.telrerioSnsHandler;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;

/**
 * 메인 액티비티.
 */
public class telrerioCocos2dxActivity extends Cocos2dxActivity {
	private static final String		TAG = telrerioCocos2dxActivity.class.getSimpleName();

	// main activity
	public static telrerioCocos2dxActivity m_mainActivity;

	// Cocos2dxWebViewHelper
	private Cocos2dxWebViewHelper 	m_WebViewHelper = null;

	// Cocos2dxVideoHelperEx
	private Cocos2dxHelperEx 		m_Cocos2dxVideoHelperEx = null;

	// device orientation
	private boolean 	m_bPortraitOnDevice = true;
	/**
	 * Orientation most recently requested through setPortraitOnDevice; the UI-thread runnable
	 * reads it, while m_bPortraitOnDevice only changes once the device actually reports a
	 * rotation.
	 */
	private boolean 	m_bChangingPortraitOnDevice = true;

	// device locale country
	private String 		m_sCountryLocale = null;
	private String 		m_sCountryLocaleLanguage = null;

	// device uid
	private String 		m_sDeviceId = null;

	// app version
	private String		m_sVersionName = null;

	// app name
	private String 		m_sAppName = null;

	// app bundle id
	private String 		m_sAppBundleID = null;

	// http user agent
	private String		m_sHttpUserAgent = null;

	// Vibrator
	private Vibrator 	m_Vibrator = null;

	// alarm manager
	private AlarmManager 	m_AlarmManager = null;
	/**
	 * Class name of the broadcast receiver targeted by the local-notification alarm intents; it
	 * must be set before setLocalNotification or clearLocalNotification run.
	 */
	protected String 		m_sAlarmReceiverName = null;

	private NotificationManager	m_NotificationManager = null;

	// network state monitor
	private NetworkStateMonitor m_NetworkStateMonitor = null;
	private boolean 			m_bRegistNetworkStateMonitor = false;

	// analytics tracking id
	private String 			m_sTrackingID = null;

	// google play service
	protected static boolean m_bUseGameCenter = true;
	private Object			mWaitForNotify = new Object();

	// package manager
	private PackageManager 	m_PackageManager = null;

	// Admob
	private AdView m_AdView ;
	/**
	 * Last show or hide request for the banner, kept so a banner that finishes loading later still
	 * honors a request made before the load.
	 */
	private boolean bAdsShowFlag = false ;


	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the static reference is already in place while the base
		// activity sets itself up.
		telrerioCocos2dxActivity.m_mainActivity = this;

		super.onCreate(savedInstanceState);

		// initialize web view helper
		if(this.m_WebViewHelper == null)
			this.m_WebViewHelper = new Cocos2dxWebViewHelper(mFrameLayout);

		// initialize variables
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			// The Vibrator is kept only if hasVibrator exists (API 11 and up, hence the version
			// guard and reflection) and reports true; otherwise it stays null and playVibration
			// does nothing.
			this.m_Vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			if (this.m_Vibrator != null) {
				try {
					final String methodName = "hasVibrator";
					Method method = Vibrator.class.getMethod(methodName);
					if (method == null) this.m_Vibrator = null;
					else {
						boolean hasVibrator = this.m_Vibrator.hasVibrator();
						if (hasVibrator == false) this.m_Vibrator = null;
					}
				}
				catch(NoSuchMethodError e) {
					e.printStackTrace();
				}
				catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		this.m_AlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		this.m_NotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver is only created here; registNetworkStateReceiver attaches it to
		// connectivity broadcasts.
		this.m_NetworkStateMonitor = new NetworkStateMonitor(this);

		// set internal path
		Cocos2dxHelperEx.nativeSetInternalPath(Cocos2dxHelperEx.getInternalPath());

		// initialize package manager
		this.m_PackageManager = this.getPackageManager();
		
		// expansion file path
        try {
            // Builds the standard APK expansion path from versionCode, e.g. version 12 of package
            // com.example.game gives
            // <external>/Android/obb/com.example.game/main.12.com.example.game.obb.
            PackageInfo pInfo = this.m_PackageManager.getPackageInfo(this.getPackageName(), 0);
            int versionNumber = pInfo.versionCode;

            String strPath = Environment.getExternalStorageDirectory().getPath();
            if (strPath != null) {
                strPath += "/Android/obb/" + this.getPackageName() + "/main." + versionNumber + "." + this.getPackageName() + ".obb";
                Cocos2dxHelperEx.nativeApkExpansionFilePath(strPath);
            }
        } catch (UnsatisfiedLinkError e) {
            // Thrown if the native library has not bound the method yet; startup carries on
            // without an expansion path.
            e.printStackTrace();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

		// Must run after m_PackageManager is assigned above, since initVariables reads the app
		// version through it.
		this.initVariables();

		// google play service
		Cocos2dxHelperEx.nativeGpgsOnActivityCreated(this, savedInstanceState);
	}

	@Override
    protected void onStart() {
            super.onStart();

            // google play service
            Cocos2dxHelperEx.nativeGpgsOnActivityStarted(this);
            
            // Chartboost gets the same start, stop, resume, pause and destroy events as the native
            // hooks, each after the matching super call.
            Chartboost.onStart(this);
    }

    @Override
    protected void onStop() {
            super.onStop();

            // google play service
            Cocos2dxHelperEx.nativeGpgsOnActivityStopped(this);
            
            Chartboost.onStop(this);
    }
    
	@Override
	public void onResume()
	{
		super.onResume();

		// google play service
		Cocos2dxHelperEx.nativeGpgsOnActivityResumed(this);
		
		Chartboost.onResume(this);

	}

	@Override
	public void onPause()
	{
		super.onPause();

		// google play service
		Cocos2dxHelperEx.nativeGpgsOnActivityPaused(this);
		
		Chartboost.onPause(this);
	}
	
	
    @Override
    protected void onDestroy() {
            super.onDestroy();

            // google play service
            Cocos2dxHelperEx.nativeGpgsOnActivityDestroyed(this);
            
            Chartboost.onDestroy(this);

            // Unregistering is posted to the UI thread and does nothing if the receiver was never
            // registered.
            unregistNetworkStateReceiver();
    }

    @Override
    public void onBackPressed() {

        // If an interstitial is on screen, close it.
        if (Chartboost.onBackPressed())
        	return;  
        else
        	super.onBackPressed(); 
             // If not, OS handles the option.
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            // google play service
            Cocos2dxHelperEx.nativeGpgsOnActivitySaveInstanceState(this, outState);
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		// receive google cloud messaging
		Intent forwardIntent = new Intent(this, MessageForwardingService.class);
		// Re-sends the new intent's extras and data to Firebase's MessageForwardingService under
		// the C2DM receive action, so a message that relaunched the activity still reaches
		// Firebase messaging.
		forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
		forwardIntent.putExtras(intent);
		forwardIntent.setData(intent.getData());
		this.startService(forwardIntent);

		super.onNewIntent(intent);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Only portrait and landscape change the flags; any other orientation value keeps the
		// previous state, yet native code is still told the current value below.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			m_bPortraitOnDevice = true;
			m_bChangingPortraitOnDevice = true;

			LOG.d(TAG, "onConfigurationChanged newConfig == Configuration.ORIENTATION_PORTRAIT");
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_bPortraitOnDevice = false;
			m_bChangingPortraitOnDevice = true;

			LOG.d(TAG, "onConfigurationChanged newConfig == Configuration.ORIENTATION_LANDSCAPE");
		}

		Cocos2dxHelperEx.nativePerformDeviceOrientation(m_bPortraitOnDevice);

		LOG.d(TAG, "onConfigurationChanged " + newConfig.orientation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		Cocos2dxHelperEx.nativeGpgsOnActivityResult(this, requestCode, resultCode, data);
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume keys adjust the music stream, which the game audio uses, show the system volume
		// UI and consume the event; every other key goes to the base handler.
		AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume( AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void initVariables()
	{
		// initialize country locale
		m_sCountryLocale = this.getResources().getConfiguration().locale.getCountry();
		m_sCountryLocaleLanguage = this.getResources().getConfiguration().locale.getLanguage();

		// initialize device uid
		try {
			TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenating with "" turns a null identifier into the text "null", so each hashCode
			// call below always has a string.
			String tmDevice = "" + tm.getDeviceId();
			String tmSerial = "" + tm.getSimSerialNumber();
			String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// The mask stops a negative serial hash from sign-extending over the high half: device
			// hash 1 and serial hash -1 give 0x1_FFFFFFFF, whereas without the mask the OR would
			// be all ones.
			UUID deviceUuid = new UUID(androidId.hashCode(), ( (long)tmDevice.hashCode() << 32 ) | ( tmSerial.hashCode() & 0xffffffffL ) );

			this.m_sDeviceId = deviceUuid.toString();
		}
		catch (RuntimeException e) { }

		// initialize app version
		try {
			Context context = this.getContext();
			String packageName = context.getPackageName();
			PackageInfo info = this.m_PackageManager.getPackageInfo(packageName, 0);
			m_sVersionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// initialize app name
		int ai = this.getApplicationInfo().labelRes;
		// labelRes is the resource id of the application label, so this yields the localized
		// display name.
		this.m_sAppName = this.getString(ai);

		// initialize app bundle id
		Context context = this.getApplicationContext();
		this.m_sAppBundleID = context.getPackageName();

		// initialize http user agent
		try {
			// A throwaway WebView gives the system browser's user agent; it is built here because
			// onCreate runs on the UI thread. On failure the agent stays null.
			WebView webView = new WebView(this);
			this.m_sHttpUserAgent = webView.getSettings().getUserAgentString();
		}
		catch (RuntimeException e) {
			e.printStackTrace();
		}		
	}

	public void setPortraitOnDevice(boolean newPortraitOnDevice)
	{
		LOG.d(TAG, "setPortraitOnDevice " + newPortraitOnDevice);
		// No request is made when the device already reports the wanted orientation; the flag is
		// updated later by onConfigurationChanged, which also notifies native code.
		if (m_bPortraitOnDevice == newPortraitOnDevice) return;

		this.m_bChangingPortraitOnDevice = newPortraitOnDevice;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LOG.d(TAG, "setPortraitOnDevice 2 " + m_bChangingPortraitOnDevice);
				if (true == m_bChangingPortraitOnDevice) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else {
					// Sensor landscape lets the device turn to either landscape side.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			}
		});
	}

	public boolean getPortraitOnDevice()
	{
		LOG.d(TAG, "getPortraitOnDevice : " + m_bPortraitOnDevice);
		return m_bPortraitOnDevice;
	}

	public String getDeviceCountryCode()
	{
		LOG.d(TAG, "getDeviceCountryCode");
		// Country from the locale at startup, e.g. "US"; a later locale change is not picked up.
		return m_sCountryLocale;
	}

	public String getDeviceLanguageCode()
	{
		LOG.d(TAG, "getDeviceLanguageCode");
		return m_sCountryLocaleLanguage;
	}

	public String getDeviceUID()
	{
		LOG.d(TAG, "getDeviceUID");
		return this.m_sDeviceId;
	}

	public String getDeviceModel()
	{
		LOG.d(TAG, "getDeviceModel");
		return Build.MODEL;
	}

	public String getDeviceOSVersion()
	{
		// Returns the API level as text, e.g. "23", not the release name.
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public String getAppVersion()
	{
		LOG.d(TAG, "getAppVersion");
		return this.m_sVersionName;
	}

	public String getAppDisplayName()
	{
		LOG.d(TAG, "getAppDisplayName");
		return this.m_sAppName;
	}

	public String getAppBundleID()
	{
		LOG.d(TAG, "getAppBundleID");
		return this.m_sAppBundleID;
	}

	public float getDeviceTimeZone()
	{
		GregorianCalendar calendar = new GregorianCalendar();
		TimeZone timezone = calendar.getTimeZone();

		// getRawOffset is in milliseconds and excludes daylight saving, so 32400000 gives 9.0 and
		// -12600000 gives -3.5 hours.
		return timezone.getRawOffset() / 1000.0f / 3600.0f;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		boolean bResult = false;
		// No active network yields null, which counts as not connected.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			bResult = true;
		}

		LOG.d(TAG, "isNetworkAvailable : " + bResult);

		return bResult;
	}

	public boolean isNetworkReachability3G() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// TYPE_MOBILE covers any mobile data connection, not only 3G.
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean bResult = false;
		if (info != null) bResult = info.isConnected();

		LOG.d(TAG, "isNetworkReachability3G : " + bResult);

		return bResult;
	}

	public void registNetworkStateReceiver() {
		LOG.d(TAG, "registNetworkStateReceiver");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				registerReceiver(m_NetworkStateMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				// The flag is set on the UI thread so unregistNetworkStateReceiver, also on the UI
				// thread, sees registration in order.
				m_bRegistNetworkStateMonitor = true;
			}
		});
	}

	public void unregistNetworkStateReceiver() {
		LOG.d(TAG, "unregistNetworkStateReceiver");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (true == m_bRegistNetworkStateMonitor) {
					unregisterReceiver(m_NetworkStateMonitor);
					m_bRegistNetworkStateMonitor = false;
				}
			}
		});
	}

	public void openIntent(final String newIntent) {
		LOG.d(TAG, "openIntent");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Any URI scheme goes to whichever app handles ACTION_VIEW; if none does, the
				// exception is only logged.
				intent.setData(Uri.parse(newIntent));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void sendInviteEmail(final String newRecipient, final String newSubject, final String newMsg, final String newExtra) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{newRecipient});
				intent.putExtra(Intent.EXTRA_SUBJECT, newSubject);
				// Html.fromHtml turns the HTML message into styled text so mail apps can keep its
				// formatting.
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(newMsg));
				telrerioCocos2dxActivity.this.startActivity(Intent.createChooser(intent, "Invite Email"));
			}
		});
	}

	public void sendFeedbackEmail(final String newRecipient, final String newSubject, final String newMsg, final String newExtra) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{newRecipient});
				intent.putExtra(Intent.EXTRA_SUBJECT, newSubject);
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(newMsg));
				// This second setType replaces text/html, so the intent is sent as message/rfc822,
				// a type that mail clients register for.
				intent.setType("message/rfc822");
				telrerioCocos2dxActivity.this.startActivity(Intent.createChooser(intent, "Feedback Email"));
			}
		});
	}

	public void sendEmail(final String newRecipient, final String newSubject, final String newMsg, final String newExtra1, final String newExtra2) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{newRecipient});
				intent.putExtra(Intent.EXTRA_SUBJECT, newSubject);
				intent.putExtra(Intent.EXTRA_TEXT, newMsg);
				telrerioCocos2dxActivity.this.startActivity(Intent.createChooser(intent, "Send Email"));
			}
		});
	}

	public void playVibration(final int newMilliseconds) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_Vibrator != null) {
					try {
						// Duration is in milliseconds.
						m_Vibrator.vibrate(newMilliseconds);	
					} catch (NullPointerException e) {
						// Dropping the Vibrator makes every later playVibration call skip
						// vibrating.
						m_Vibrator = null;
					}
				}
			}
		});
	}

	public void setBadgeIconCount(final int copyBadgeCount) {
		LOG.d(TAG, "setBadgeIconCount");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Broadcast for launchers that listen for this badge action; it names this
				// activity's package and class so the count lands on its icon.
				Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				intent.putExtra("badge_count_package_name", telrerioCocos2dxActivity.this.getComponentName().getPackageName());
				intent.putExtra("badge_count_class_name", telrerioCocos2dxActivity.this.getComponentName().getClassName());

				// normal
				intent.putExtra("badge_count", copyBadgeCount);

				telrerioCocos2dxActivity.this.sendBroadcast(intent);

			}
		});
	}

	public void clearAllLocalNotification() {
		LOG.d(TAG, "clearAllLocalNotification");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cancels notifications already posted by this app; alarms scheduled with
				// setLocalNotification still fire.
				m_NotificationManager.cancelAll();
			}
		});
	}

	public void clearLocalNotification(int copyAlarmID, String newTitle, String newMsg, int copySeconds, int copyBadgeCount) {
		LOG.d(TAG, "clearLocalNotification");

		// Must match the string built in setLocalNotification exactly, because the alarm is found
		// by request code and intent data, e.g. "Notification?title=Hi&msg=Come back&badge=3".
		final String sumMessage = "Notification?title=" + newTitle + "&msg=" + newMsg + "&badge=" + copyBadgeCount;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClassName(telrerioCocos2dxActivity.this, m_sAlarmReceiverName);
				intent.setData(Uri.parse(sumMessage));

				// With the same receiver class, data and request code, this PendingIntent matches
				// the one scheduled earlier, so cancel removes that alarm.
				PendingIntent operation = PendingIntent.getBroadcast(telrerioCocos2dxActivity.this, copyAlarmID, intent, 0);
				m_AlarmManager.cancel(operation);
			}
		});
	}

	public void setLocalNotification(int copyAlarmID, String newTitle, String newMsg, int copySeconds, final int copyBadgeCount) {
		LOG.d(TAG, "setLocalNotification");

		// title, message
		final String sumMessage = "Notification?title=" + newTitle + "&msg=" + newMsg + "&badge=" + copyBadgeCount;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				intent.putExtra("badge_count_package_name", telrerioCocos2dxActivity.this.getComponentName().getPackageName());
				intent.putExtra("badge_count_class_name", telrerioCocos2dxActivity.this.getComponentName().getClassName());

				// normal
				if (copyBadgeCount >= 0) {
					intent.putExtra("badge_count", copyBadgeCount);
				}

				telrerioCocos2dxActivity.this.sendBroadcast(intent);

				// alarm component
				Intent alarmIntent = new Intent();
				alarmIntent.setClassName(telrerioCocos2dxActivity.this, m_sAlarmReceiverName);
				alarmIntent.setData(Uri.parse(sumMessage));

				// copyAlarmID is the PendingIntent request code; reusing an id with the same
				// message data replaces the earlier alarm rather than adding another.
				PendingIntent operation = PendingIntent.getBroadcast(telrerioCocos2dxActivity.this, copyAlarmID, alarmIntent, 0);	

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// Fire time is now plus copySeconds, e.g. 3600 schedules it one hour ahead.
				calendar.add(Calendar.SECOND, copySeconds);

				// RTC uses wall-clock time and does not wake a sleeping device; the alarm is
				// delivered when the device next wakes.
				m_AlarmManager.set(
						AlarmManager.RTC, 
						calendar.getTimeInMillis(), 
						operation);	
			}
		});

	}

	public String getHttpUserAgent() {
		return this.m_sHttpUserAgent;
	}

	public void runSystemGC() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requests a collection on the UI thread; the VM may treat it only as a hint.
				System.gc();
			}
		});
	}

	public boolean isAppInstalled(String packageName) {
        boolean bExist = false;

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // absence is detected.
            this.m_PackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            bExist = true;
        } catch (NameNotFoundException e) {
            bExist = false;
        }

        return bExist;
    }


    // telrerioSnsHandler
    public boolean grantExternalStoragePermission() {
        // Below Android 6.0 the permission is granted at install, so true is returned without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = telrerioCocos2dxActivity.this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Request code 1; the user's answer arrives in onRequestPermissionsResult, and
                // this call returns false right away.
                ActivityCompat.requestPermissions(telrerioCocos2dxActivity.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        1);
                return false;
            }
            return true;
        }
        return true;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission request was interrupted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(telrerioSnsHandler.getInstance().m_callback != null)
                telrerioSnsHandler.getInstance().m_callback.callbackMethod();
        }
    }

    
    public void connectAdmobAds(final String newAdsID)
    {
    	this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The banner is built, laid out and attached on the UI thread as view code
            	// requires; it spans the width and sits at the bottom center over the game view.
            	telrerioCocos2dxActivity.this.m_AdView = new AdView(telrerioCocos2dxActivity.m_mainActivity);
            	telrerioCocos2dxActivity.this.m_AdView.setAdSize(AdSize.SMART_BANNER);
            	telrerioCocos2dxActivity.this.m_AdView.setAdUnitId(newAdsID);
            	telrerioCocos2dxActivity.this.m_AdView.loadAd(new AdRequest.Builder().build());

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                telrerioCocos2dxActivity.m_mainActivity.addContentView(telrerioCocos2dxActivity.this.m_AdView, layoutParams);
                telrerioCocos2dxActivity.this.m_AdView.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdOpened()
                        {
                        }

                        @Override
                        public void onAdLoaded()
                        {
                			// Reapplies the stored flag once an ad arrives, so a hide requested
                			// before loading keeps the banner hidden.
                			telrerioCocos2dxActivity.this.showAdmobBannerAds(bAdsShowFlag);
                        }

                        @Override
                        public void onAdFailedToLoad(int reason)
                        {
                        }

                        @Override
                        public void onAdClosed()
                        {
                        }
                        @Override
                        public void onAdLeftApplication()
                        {
                        }
                    }
                );
            }
        });
    }

    public void showAdmobBannerAds(boolean bFlag)
    {
    	// The flag is stored before posting, and the runnable reads the field, so when calls come
    	// in quick succession every queued runnable applies the newest value.
    	bAdsShowFlag = bFlag ;
        this.runOnUiThread(new Runnable() {
            @Override
           public void run() {
            	// Needs connectAdmobAds to have run first, since m_AdView is assigned only there;
            	// hiding first and then showing only if the flag is set leaves one final
            	// visibility state.
            	telrerioCocos2dxActivity.this.m_AdView.setVisibility(View.GONE);
            	if(bAdsShowFlag)
            		telrerioCocos2dxActivity.this.m_AdView.setVisibility(View.VISIBLE);
            }
        });
    }

 }
