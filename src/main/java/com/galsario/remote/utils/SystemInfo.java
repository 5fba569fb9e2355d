/*
 * Gathers device and app facts: a per-app hashed device id, the app version name, OS and SDK
 * versions, CPU count and a phone-or-tablet screen class. refresh must run with a Context before
 * getScreenType is useful, since that getter only returns the value refresh cached and gives 0
 * before then. The other shown getters compute their result on each call.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.galsario.remote.crypto.Digest;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public static final int SCREEN_PHONE = 1;
    public static final int SCREEN_TABLET = 2;

    public static native String getProperty(String name);

    private static String cachedDeviceId = null;

    private static String appVersionName = null;
    private static String uniqueId = null;
    private static String cachedDeviceSerial = null;
    private static String emptyValue = "";

    private static int screenType = 0;

    private static int cachedCount = 0;
    private static int defaultScreenType = SCREEN_PHONE;

    private static int cachedState = 0;

    private static String[] chipsetGroupOne = {"msm8225", "msm8625", "msm8210", "msm8610", "msm8212", "msm8612", "msm8227", "msm8627"};
    private static String[] chipsetGroupTwo = {"msm8026", "msm8226", "msm8228", "msm8626", "msm8628", "msm8926", "msm8928", "msm8230", "msm8630", "msm8930", "msm8030", "msm8916", "msm8260a", "msm8660a", "msm8960", "apq8060a", "apq8064", "msm8936", "msm8939"};
    private static String[] chipsetGroupThree = {"msm8074", "msm8274", "msm8674", "msm8974", "apq8084", "msm8992", "msm8994"};

    private static String[] armAbis = { "arm", "aarch32", "aarch64" };
    private static String[] x86Abis = { "x86", "i686" };
    private static String[] mipsAbis = { "mips" };

    /**
     * Overwrites the three cached static fields on each call.
     */
    public static void refresh(Context context) {
        uniqueId = getUniqueId(context);
        appVersionName = getVersionName(context);
        screenType = computeScreenType(context);
    }

    /**
     * Combines ANDROID_ID with the package name before hashing, so the same device gives different
     * ids to different packages. Returns null on any failure; a null ANDROID_ID is logged, then
     * makes getBytes throw, and the catch turns that into the null result.
     */
    public static String getUniqueId(Context context) {
    	String id = null;

    	try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null)
                logger.error("Android id is null");

    		byte[] b1 = androidId.getBytes();
    		int l1 = b1.length;

    		byte[] b2 = context.getPackageName().getBytes();
    		int l2 = b2.length;

    		// The two byte arrays are copied end to end into one buffer, ANDROID_ID first and the
    		// package name after it.
    		byte[] b = new byte[l1 + l2];
    		int pos = 0;
    		if (l1 > 0) { System.arraycopy(b1, 0, b, pos, l1); pos += l1; }
    		if (l2 > 0) { System.arraycopy(b2, 0, b, pos, l2); pos += l2; }

    		byte[] hashedAndroidId = Digest.md5(b);

    		StringBuffer hexString = new StringBuffer();
    		// Each byte becomes two lowercase hex digits: -1 prints as ff and 15 as 0f, so the id
    		// is twice as long as the hash in bytes.
    		for (int i = 0; i < hashedAndroidId.length; i++)
    			hexString.append(String.format(Locale.US, "%02x", hashedAndroidId[i]));

    		id = hexString.toString();
    	}
        catch (Exception e) {
        	logger.error("SystemInfo::getUniqueId:\n", e);
        	id = null;
    	}

    	return id;
    }

    /**
     * Returns null when the package manager cannot find this app's own package.
     */
    public static String getVersionName(Context context) {
        String version = null;

    	try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    	}
        catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}

    	return version;
    }

    public static String getDeviceName() {
        return "Android-" + Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Layout size large or xlarge counts as a tablet; small and normal count as a phone.
     */
    private static int computeScreenType(Context context) {
        int r = context.getResources().getConfiguration().screenLayout;
        boolean largeScreen = (r & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return largeScreen ? SCREEN_TABLET : SCREEN_PHONE;
    }

    public static int getScreenType() {
        return screenType;
    }

    /**
     * Counts the processors available to the VM at this moment, which can be fewer than the device
     * has.
     */
    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

}
