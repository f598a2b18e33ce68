/*
 * Gives native game code static entry points into the Android side. Most getters and actions
 * forward straight to the activity held in telrerioCocos2dxActivity.m_mainActivity. The native
 * declarations carry data the other way: paths, orientation, network changes and Google Play Games
 * lifecycle events. getMacAddress and getExternalPath read system APIs directly, so they work even
 * before that static is assigned. initGDPR sets consent for several ad SDKs in one call, and the
 * AdMob methods hand ad setup and banner visibility to the activity.
 */
package com.telrerio.telrerioSDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Static bridge for native code. Nearly every method forwards to
 * telrerioCocos2dxActivity.m_mainActivity, so that static must be set before any call; otherwise the
 * call throws NullPointerException.
 */
public class Cocos2dxHelperEx {
	
	private FrameLayout mLayout = null;
	
	/**
	 * These are implemented in a native library; calling one before that library is loaded throws
	 * UnsatisfiedLinkError. nativeChangedNetworkState is the one NetworkStateMonitor calls when
	 * the connection type changes.
	 */
	public static native void nativeSetExternalPath(final String strPath);
	public static native void nativeSetInternalPath(final String strPath);	
	public static native void nativePerformDeviceOrientation(final boolean bPortraitOnDevice);	
	public static native void nativeChangedNetworkState();	
	public static native void nativeApkExpansionFilePath(final String strPath);
	
	public static void setKeepScreenOn(boolean bKeepScreenOn){
		telrerioCocos2dxActivity.m_mainActivity.setKeepScreenOn(bKeepScreenOn);
	}
		
	public static void setPortraitOnDevice(boolean bPortraitOnDevice){
		telrerioCocos2dxActivity.m_mainActivity.setPortraitOnDevice(bPortraitOnDevice);
	}	
	
	public static boolean getPortraitOnDevice(){
		return telrerioCocos2dxActivity.m_mainActivity.getPortraitOnDevice();
	}	

	public static String getDeviceCountryCode(){
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceCountryCode();
	}
	
	public static String getDeviceLanguageCode(){
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceLanguageCode();
	}	

	// Hex string of the wlan0 hardware address, or "" if unavailable
	public static String getMacAddress(){
        try
        {
            // Collections.list turns the enumeration into a list. If the enumeration is null, the
            // resulting NullPointerException is caught below and the method returns "".
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all)
            {
                // Only the first interface named wlan0, in any letter case, is used. The method
                // returns from inside the loop, so later interfaces are never examined.
                if (!nif.getName().equalsIgnoreCase("wlan0")) 
                	continue;
 
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                {
                    return "";
                }
 
                // For a six-byte address the builder ends as 17 characters after trimming, for
                // example 00:1A:2B:3C:4D:5E.
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes)
                {
                	// Each byte becomes two uppercase hex digits and a colon; the last colon is
                	// stripped below. %X prints a negative byte as unsigned, so -85 becomes "AB".
                	res1.append(String.format("%02X:",b));
                }
 
                // This guard handles an empty address array: zero bytes leave the builder empty,
                // so nothing is deleted and "" is returned.
                if (res1.length() > 0)
                {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } 
        catch (Exception ex) 
        {
        }
        // Reached when no interface is named wlan0, or when an exception such as SocketException
        // was swallowed above.
        return "";
	}

	public static String getAppVersion(){
		return telrerioCocos2dxActivity.m_mainActivity.getAppVersion();
	}
	
	public static String getAppDisplayName(){
		return telrerioCocos2dxActivity.m_mainActivity.getAppDisplayName();
	}
	
    
	public static String getAppBundleID(){
		return telrerioCocos2dxActivity.m_mainActivity.getAppBundleID();
	}
	
	
	public static float getDeviceTimeZone(){
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceTimeZone();
	}

	public static String getDeviceUID(){
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceUID();
	}

	public static String getDeviceModel(){
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceModel();
	}	
		
	public static String getDeviceOSVersion(){
		return telrerioCocos2dxActivity.m_mainActivity.getDeviceOSVersion();
	}	
	
	public static String getDocumentPath(){
		// getFilesDir and getCacheDir come from the Context and are turned into absolute paths so
		// native code can open files there directly.
		return telrerioCocos2dxActivity.m_mainActivity.getFilesDir().getAbsolutePath();
	}
	
	public static String getCachePath(){
		return telrerioCocos2dxActivity.m_mainActivity.getCacheDir().getAbsolutePath();
	}
	public static String getInternalPath(){
		// This path is built by joining a fixed prefix with the package name, unlike the two
		// methods above, which ask the Context for their directory.
		return "/data/data/"+telrerioCocos2dxActivity.m_mainActivity.getPackageName();
	}
	public static String getExternalPath(){
		// Returns the root of shared external storage, not a directory specific to this app.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	

	public static boolean isNetworkAvailable() {
		return telrerioCocos2dxActivity.m_mainActivity.isNetworkAvailable();
	}
	
	public static boolean isNetworkReachability3G() {
		return telrerioCocos2dxActivity.m_mainActivity.isNetworkReachability3G();		
	}
	
	public static void registNetworkStateReceiver() {
		telrerioCocos2dxActivity.m_mainActivity.registNetworkStateReceiver();
	}

	public static void unregistNetworkStateReceiver() {
		telrerioCocos2dxActivity.m_mainActivity.unregistNetworkStateReceiver();
	}
	
	public static void openIntent(String strUrl) {
		telrerioCocos2dxActivity.m_mainActivity.openIntent(strUrl);
	}
	
	public static void sendInviteEmail( String strAddress, String strSubject, String strMsg, String strAttach){    
		telrerioCocos2dxActivity.m_mainActivity.sendInviteEmail(strAddress,  strSubject,  strMsg,  strAttach);  
	}
	
	public static void sendFeedbackEmail( String strAddress, String strSubject, String strMsg, String strAttach){    
		telrerioCocos2dxActivity.m_mainActivity.sendFeedbackEmail(strAddress,  strSubject,  strMsg,  strAttach);  
	}
	
	public static  void sendEmail( String strAddress, String strSubject, String strMsg,String strCcAddress, String strAttach ) {   
		telrerioCocos2dxActivity.m_mainActivity.sendEmail(strAddress,  strSubject,  strMsg, strCcAddress,  strAttach);  
	}   	
	
	public static void playVibration(final int millisecond) {
		telrerioCocos2dxActivity.m_mainActivity.playVibration(millisecond);
	}
	
	public static void setBadgeIconCount(final int count) {
		telrerioCocos2dxActivity.m_mainActivity.setBadgeIconCount(count);
	}
	
	public static void clearAllLocalNotification() {
		telrerioCocos2dxActivity.m_mainActivity.clearAllLocalNotification();
	}	
	
	public static void clearLocalNotification(final int alarmID, final String strTitle, final String strMessage, final int timeInterval, final int badgeCount) {
		telrerioCocos2dxActivity.m_mainActivity.clearLocalNotification(alarmID, strTitle, strMessage, timeInterval, badgeCount);
	}	
	
	/**
	 * clearLocalNotification above takes the same five parameters in the same order.
	 */
	public static void setLocalNotification(final int alarmID, final String strTitle, final String strMessage, final int timeInterval, final int badgeCount) {
		telrerioCocos2dxActivity.m_mainActivity.setLocalNotification(alarmID, strTitle, strMessage, timeInterval, badgeCount);
	}
	
	/**
	 * Marks consent for each mediated ad network in turn: AdColony through its bundle builder's
	 * static settings, then Tapjoy, Chartboost and Unity Ads.
	 */
	public static void initGDPR() {
		/*AdMob - AdColony mediation*/
		AdColonyBundleBuilder.setGdprConsentString("1");
		AdColonyBundleBuilder.setGdprRequired(true);
		// The extras bundle is built from the static settings made just above, so those two
		// setters must run before build.
		Bundle extras = AdColonyBundleBuilder.build();
		AdRequest request = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdColonyAdapter.class, extras)
				.build();
		
		// Tapjoy
		Tapjoy.setUserConsent("1");
		// Chartboost
		Chartboost.restrictDataCollection(telrerioCocos2dxActivity.getContext(), true);
		// Unity
		MetaData gdprMetaData = new MetaData(telrerioCocos2dxActivity.m_mainActivity);
		gdprMetaData.set("gdpr.consent", true);
		// Unity Ads MetaData stores the values set on it only when commit is called, so without
		// this line the consent flag would not be saved.
		gdprMetaData.commit();		
	}
	
	public static String getHttpUserAgent(){
		return telrerioCocos2dxActivity.m_mainActivity.getHttpUserAgent();
	}
	
	public static void runSystemGC() {
		telrerioCocos2dxActivity.m_mainActivity.runSystemGC();
	}
	
	
	public static boolean isAppInstalled(final String strPackageName){
		return telrerioCocos2dxActivity.m_mainActivity.isAppInstalled(strPackageName);
	}	
	
	//GPGS
	public static native void nativeGpgsInit(final Activity cocosActivity) ; 
	/**
	 * Each lifecycle native takes the activity, plus the Bundle or result data that the matching
	 * Activity callback receives.
	 */
	public static native void nativeGpgsOnActivityCreated(final Activity cocosActivity, final Bundle savedInstanceState) ; 
	public static native void nativeGpgsOnActivityStarted(final Activity cocosActivity) ;
	public static native void nativeGpgsOnActivityStopped(final Activity cocosActivity) ; 
	public static native void nativeGpgsOnActivityResumed(final Activity cocosActivity) ; 
	public static native void nativeGpgsOnActivityPaused(final Activity cocosActivity) ; 
	public static native void nativeGpgsOnActivityDestroyed(final Activity cocosActivity) ; 	
	public static native void nativeGpgsOnActivitySaveInstanceState(final Activity cocosActivity, final Bundle outState) ; 
	public static native void nativeGpgsOnActivityResult(final Activity cocosActivity,final int requestCode, final int resultCode, final Intent data) ; 

	//ADMOB
	public static void Java_connectAdmobAds(final String strAdsId){
		telrerioCocos2dxActivity.m_mainActivity.connectAdmobAds(strAdsId);
	}

	public static void Java_showAdmobAds(final boolean bShow){
		// Forwards to the activity's showAdmobBannerAds, so this controls the banner ad;
		// connectAdmobAds above passes the ad id on its own.
		telrerioCocos2dxActivity.m_mainActivity.showAdmobBannerAds(bShow);
	}

}
