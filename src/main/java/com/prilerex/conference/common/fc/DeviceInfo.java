/*
 * Collects identifying data about the phone, its build and its locale into one lazily created
 * shared instance, and renders it as text or JSON. GetInstance only constructs an empty object;
 * Init must be called with a Context to read the telephony ids, ANDROID_ID, locale, OS version and
 * app version, and to derive the UDID and the North America flag. Until Init runs, locale and udid
 * stay null, so getLanguage and toString throw and toJSON returns null. The static Build getters
 * read system constants and need no Init, and isInternetOn ignores the stored state and only
 * queries the connectivity service.
 */
package com.prilerex.conference.common.fc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.aldanor.common.v10.util.DiagnosticsLog;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Structure for holding identifying device information.
 */
public class DeviceInfo {
    /**
     * TelephonyManager getDeviceId
     */
    private String deviceId = null;

    /**
     * Derived in Init from the hash codes of androidId, deviceId and SIMserialNumber, so it stays
     * the same across calls while those three strings do not change.
     */
    private UUID udid = null;

    /**
     * Settings.Secure ANDROID_ID
     */
    private String androidId = null;

    /**
     * TelephonyManager getSimSerialNumber
     */
    private String SIMserialNumber = null;

    /**
     * context.getResources().getConfiguration().locale
     */
    private Locale locale = null;

    /**
     * Based on the current locale
     */
    private boolean isNorthAmerica = true;

    /**
     * Android version info
     * android.os.build.Build.VERSION.RELEASE
     * android.os.build.Build.VERSION.INCREMENTAL
     * android.os.build.Build.VERSION.SDK_INT
     * android.os.build.Build.VERSION.CODENAME
     */
    private String version = null;

    /**
     * Copied from ApplicationInfo during Init; null before then.
     */
    private String _appVersion = null;

    public final String getDeviceId() {
        return deviceId;
    }

    public final UUID getUDID() {
        return udid;
    }

    public final String getAndroidId() {
        return androidId;
    }

    public final String getSIMSerialNumber() {
        return SIMserialNumber;
    }

    public final Locale getLocale() {
        return locale;
    }

    public final String getLanguage() {
        // Throws NullPointerException if Init has not set locale yet.
        return locale.getLanguage();
    }

    public final boolean getIsNorthAmerica() {
        return isNorthAmerica;
    }

    public final String getVersion() {
        return version;
    }
    
    public final String getAppVersion() {
    	return _appVersion;
    }

    public final int getAPILevel(){
    	return Build.VERSION.SDK_INT;
    }

    public static final String getHardwareName(){
        return Build.HARDWARE;
    }

    public static final String getBrand(){
        return Build.BRAND;
    }

    public static final String getDeviceName(){
        return Build.DEVICE;
    }

    public static final String getBuildId(){
        return Build.DISPLAY;
    }

    public static final String getManufacturer(){
        return Build.MANUFACTURER;
    }

    public static final String getModel(){
        return Build.MODEL;
    }

    public static final String getProduct(){
        return Build.PRODUCT;
    }

    public static final String getTags(){
        return Build.TAGS;
    }

    public static final String getBuildTime(){
        // Build.TIME is epoch milliseconds; Date.toString renders it in the default time zone.
        return new Date(Build.TIME).toString();
    }

    public static final String getUser(){
        return Build.USER;
    }


    public static final String SystemName="Android";

    /**
     * Shared instance created on the first GetInstance call; every caller sees the values written
     * by the most recent Init.
     */
    private static DeviceInfo _instance = null;

    /**
     * Method will create singleton instance of the DeviceInfo object.
     * @return Valid DeviceInfo object.
     */
    public static DeviceInfo GetInstance() {
        if (_instance == null) {
            _instance = new DeviceInfo();
        }
        return _instance;
    }

    /**
     * Overwrites every stored field each time it is called, so calling Init again after a locale
     * or SIM change refreshes the values and the UDID.
     */
    public void Init(Context context) {
        // Get TelephonyManager service to get device and SIM info.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // Concatenating with the empty string turns a null id into the text 'null', which keeps
        // the hashCode calls below from throwing when the telephony service reports no value.
        deviceId = "" + tm.getDeviceId();
        SIMserialNumber = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The most significant 64 bits come from androidId's hash; the least significant combine
        // deviceId's hash shifted left 32 bits with SIMserialNumber's hash by bitwise OR.
        udid = new UUID(androidId.hashCode(), 
                ((long)deviceId.hashCode() << 32) | SIMserialNumber.hashCode());

        locale = context.getResources().getConfiguration().locale;
        // Runs after locale is assigned because setIsNorthAmerica reads it.
        setIsNorthAmerica();

        setVersion();
        _appVersion = ApplicationInfo.GetInstance(context).getVersion();
    }

    private void setIsNorthAmerica()
    {
        // Locale.equals compares language, country and variant exactly, so only en_US, en_CA and
        // fr_CA count; es_US, for example, gives false.
        if (locale.equals(Locale.US))
            isNorthAmerica = true;
        else if (locale.equals(Locale.CANADA))
            isNorthAmerica = true;
        else if (locale.equals(Locale.CANADA_FRENCH))
            isNorthAmerica = true;
        else
            isNorthAmerica = false;
    }


    private void setVersion(){
        // Gives text of the form '<release> <incremental> <codename> SDK 19', where the last field
        // is the numeric API level.
        version = String.format(
                "%s %s %s SDK %d",
                android.os.Build.VERSION.RELEASE,
                android.os.Build.VERSION.INCREMENTAL,
                android.os.Build.VERSION.CODENAME,
                android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Renders this object with all relevant properties.
     */
    @Override
    public String toString(){
        final String NEW_LINE = System.getProperty("line.separator");

        String result = NEW_LINE + this.getClass().getName() + " Object {" + NEW_LINE;
        String sDeviceId = "  DeviceId: " + deviceId + NEW_LINE;
        String sUDID = "  UDID: " + udid.toString() + NEW_LINE;
        String sAndroidID = "  AndroidID: " + androidId + NEW_LINE;
        String sSIMID = "  SIMserialNumber: " + SIMserialNumber + NEW_LINE;
        String sLocale = "  Locale: " + locale + NEW_LINE;
        String sLanguage = "  Language: " + getLanguage() + NEW_LINE;
        String sIsNortAmerican = "  isNorthAmerica: " + isNorthAmerica + NEW_LINE;
        String sVersion = "  version: " + getVersion() + NEW_LINE;
        String sHardware = "  hardware: " + getHardwareName() + NEW_LINE;
        String sBrand = "  brand: " + getBrand() + NEW_LINE;
        String sDeviceName = "  device name: " + getDeviceName() + NEW_LINE;
        String sBuildId = "  build id: " + getBuildId() + NEW_LINE;
        String sManufacturer = "  manufacturer: " + getManufacturer() + NEW_LINE;
        String sModel = "  model: " + getModel() + NEW_LINE;
        String sProduct = "  product: " + getProduct() + NEW_LINE;
        String sTags = "  tags: " + getTags() + NEW_LINE;
        String sUser = "  user: " + getUser() + NEW_LINE;
        String sBuildDate = "  build date: " + getBuildTime() + NEW_LINE;
        String sAppVersion = "  app version: " + getAppVersion() + NEW_LINE;
        String sFooter = "}" + NEW_LINE;

        return result + sDeviceId + sUDID + sAndroidID + sSIMID + sLocale + sLanguage + sIsNortAmerican + sVersion +
        sHardware + sBrand + sDeviceName + sBuildId + sManufacturer + sModel + sProduct + sTags +
        sUser + sBuildDate + sAppVersion + sFooter;
    }

    /**
     * Build a JSON object using data contained in this instance of the DeviceInfo class.
     * @return JSONObject that contains all properties of this device. <code>null</code> returned on failure.
     */
    public JSONObject toJSON(){

        JSONObject platform;
        try {
            // Any exception while filling the object, including the NullPointerException from udid
            // or locale before Init, is logged and turns the result into null rather than a
            // partial object.
            platform = new JSONObject();
            platform.put("DeviceId", deviceId);
            platform.put("UDID", udid.toString());
            platform.put("AndroidId", androidId);
            platform.put("SIMserialNumber", SIMserialNumber);
            platform.put("Locale", locale);
            platform.put("Language", getLanguage());
            platform.put("Version", getVersion());
            platform.put("Hardware", getHardwareName());
            platform.put("Brand", getBrand());
            platform.put("DeviceName", getDeviceName());
            platform.put("BuildId", getBuildId());
            platform.put("Manufacturer", getManufacturer());
            platform.put("Model", getModel());
            platform.put("Product", getProduct());
            platform.put("Tags", getTags());
            platform.put("User", getUser());
            platform.put("BuildDate", getBuildTime());
            platform.put("SystemName", SystemName);
            platform.put("AppVersion", getAppVersion());

        }
        catch (Exception ex) {
            DiagnosticsLog.addMessage("Exception creating JSON array row data:" + ex.getMessage(), "DeviceInfo.toJSON", DiagnosticsLog.logLevelError);
            platform = null;
        }

        return platform;
    }

    /**
     * Reads the current state from the connectivity service on each call and stores nothing; only
     * CONNECTED and CONNECTING count, so a network that is suspended or disconnecting on both
     * types also yields false.
     */
    public final boolean isInternetOn(Context context) {

        boolean isConnected = false; 
        
        ConnectivityManager connec =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected or connecting on either one counts as on.
        // A type the device lacks, such as mobile on a Wi-Fi-only tablet, has no info and counts as off.
        if ( 	(connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING)) ||
                (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) ) {

            isConnected = true;

        } else if( (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED) ||
                (connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED)) {

            isConnected = false;
        }
        return isConnected;
    }
}
