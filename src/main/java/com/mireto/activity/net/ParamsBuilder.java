/*
 * Builds the request parameters for each named server action. Every builder starts a fresh set,
 * names the action and asks for an xml reply (json only in loginParams), then adds what that
 * action needs. Most calls carry the session UniqueID kept in the CPref_ preferences. Setup calls
 * also send the locked license key and the email from the same store, and lead calls copy fields
 * from a Lead. RequestParams results suit the asynchronous client, while the Map results match
 * what SyncAPI.post encodes. The pref and context fields are only filled in by ParamsBuilder_, so
 * a builder used without that subclass has them null.
 */
package com.mireto.activity.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.urbanairship.UAirship;
import com.mireto.activity.model.Lead;
import com.mireto.activity.model.LeadQualifier;
import com.mireto.activity.util.AppLogger;
import com.mireto.activity.util.CPref_;
import com.mireto.activity.util.Utility;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {

    /**
     * Source of the session id, locked license, email and the LROnly and duplicate-scan flags;
     * assigned by ParamsBuilder_.init_, never inside this class.
     */
    CPref_ pref;

    /**
     * Used only by getUniqueID to reach the telephony service and the content resolver.
     */
    Context context;

    /**
     * Values for the format parameter; JSON is sent only by loginParams, while the other builders
     * ask for xml, some through XML and some through the literal string.
     */
    static final String JSON = "json";
    static final String XML = "xml";

    /**
     * Millisecond pattern shared by every ScanTS and ScanTS_UTC value, so a time of 14:05:03.2 is
     * rendered as 14:05:03.200 after the date part.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Reads no preferences, so it can be built before any session exists; the app is identified
     * only by the fixed guid and app id.
     */
    public RequestParams versionParams() {
        RequestParams params = new RequestParams();
        params.add("action", "app_version");
        params.add("format", XML);
        params.add("appguid", "YOUR_APP_GUID");
        params.add("appid", "14");
        return params;
    }
    public RequestParams loginParams(String username, String password){
        // Device description of manufacturer, model and SDK level joined by commas, e.g. a device
        // on SDK 29 gives "<maker>,<model>,29".
        String userAgent = Build.MANUFACTURER  + "," + Build.MODEL + "," + android.os.Build.VERSION.SDK_INT;
        RequestParams params = new RequestParams();
        params.add("action", "device_login");
        params.add("format", JSON);
        params.add("username", username);
        params.add("password", password);
        params.add("UserAgent", userAgent);
        // Hardware id from getUniqueID, distinct from the session UniqueID that later builders
        // read from pref.
        params.add("deviceid",getUniqueID());
        // Push channel id taken from the shared UAirship instance; requestPushUnlock sends the
        // same value.
        params.add("pushtoken",UAirship.shared().getChannel().getId());
        return params;
    }

    /**
     * Sends no UniqueID, so it works without a stored session.
     */
    public RequestParams forgotPasswordParams(String username) {
        RequestParams params = new RequestParams();
        params.add("username", username);
        params.add("action","device_retrievepassword");
        params.add("format","xml");
        return params;

    }

    /**
     * The session to end is identified only by the stored UniqueID.
     */
    public RequestParams logoutParams(){
        RequestParams params = new RequestParams();
        params.add("UniqueID", pref.unqieID().get());
        params.add("action","device_logout");
        params.add("format","xml");
        return params;
    }

    /**
     * Authenticates by credentials rather than by the session id, unlike logoutParams.
     */
    public RequestParams unlockParams(String username, String password){
        RequestParams params = new RequestParams();
        params.add("username",username);
        params.add("password",password);
        params.add("format","xml");
        params.add("action","device_userforceunlock");
        return  params;
    }

    public RequestParams accessLeadsParams(){
        RequestParams params = new RequestParams();
        params.add("UniqueID", pref.unqieID().get());
        params.add("action","license_getliveleadslogin");
        params.add("format","xml");
        return params;
    }

    /**
     * vipParams, loadTextParams, accountInfoParams, emailFollowUpParams, hasQualifiersParams,
     * loadQualifiers and loadLiterature share one shape: session id and locked license key, plus
     * the email in all but the last two, differing only in action.
     */
    public RequestParams vipParams(){
        RequestParams params = new RequestParams();
        params.add("UniqueID", pref.unqieID().get());
        params.add("LicenseKey",pref.lockedLicense().get());
        params.add("username",pref.email().get());
        params.add("action","setup_loadvipbylicense");
        params.add("format","xml");
        return params;
    }


    public RequestParams loadTextParams(){
        RequestParams params = new RequestParams();
        params.add("UniqueID", pref.unqieID().get());
        params.add("LicenseKey",pref.lockedLicense().get());
        params.add("username",pref.email().get());
        params.add("action","setup_loadtextmessagebylicense");
        params.add("format","xml");
        return params;
    }

    public RequestParams accountInfoParams(){
        RequestParams params = new RequestParams();
        params.add("UniqueID", pref.unqieID().get());
        params.add("LicenseKey",pref.lockedLicense().get());
        params.add("username",pref.email().get());
        params.add("action","setup_loadaccountinfo");
        params.add("format","xml");
        return params;
    }

    public RequestParams emailFollowUpParams(){
        RequestParams params = new RequestParams();
        params.add("UniqueID", pref.unqieID().get());
        params.add("LicenseKey",pref.lockedLicense().get());
        params.add("username",pref.email().get());
        params.add("action","setup_loademailfollowupbylicense");
        params.add("format","xml");
        return params;    }

    public RequestParams hasQualifiersParams(){
        RequestParams params = new RequestParams();
        params.add("UniqueID", pref.unqieID().get());
        params.add("LicenseKey",pref.lockedLicense().get());
        params.add("username",pref.email().get());
        params.add("action","setup_hasQualifiers");
        params.add("format","xml");
        return params;    }

    /**
     * Unlike loginParams it sends neither deviceid nor pushtoken, only the sign-up details and
     * UserAgent.
     */
    public RequestParams registerDevice(String username, String password, String firstName, String lastName, String phone ){
        String userAgent = Build.MANUFACTURER  + "," + Build.MODEL + "," + android.os.Build.VERSION.SDK_INT;
        RequestParams params = new RequestParams();
        params.add("DeviceUserName", username);
        params.add("DevicePassWord", password);
        params.add("FirstName", firstName);
        params.add("LastName", lastName);
        params.add("Phone",phone);
        params.add("action", "device_registerdevice");
        params.add("format",XML);
        params.add("UserAgent", userAgent);
        return params;
    }
    /**
     * Uses the given key, not the stored locked license, together with the session id.
     */
    public RequestParams addToDeviceWithShowInfo(String licenseKey){
        RequestParams params = new RequestParams();
        params.add("LicenseKey",licenseKey);
        params.add("UniqueID", pref.unqieID().get());
        params.add("format",XML);
        params.add("action","license_addtodevicewithshowinfo");
        return params;
    }
    public RequestParams licensesParams() {
        RequestParams params = new RequestParams();
        params.add("UniqueID", pref.unqieID().get());
        params.add("format", XML);
        params.add("action", "license_getlicenses");
        return params;
    }

    /**
     * Same action as lockLicenseParams, but as RequestParams and without the UserAgent field.
     */
    public RequestParams asyncLockLicenseParams(String licenseKey) {
        RequestParams params = new RequestParams();
        params.add("action", "licenselock_lock");
        params.add("format", XML);
        params.add("LicenseKey", licenseKey);
        params.add("UniqueID", pref.unqieID().get());
        return params;
    }
    /**
     * allowdupes comes from the lead here, whereas scanBadgeParams takes it from the
     * duplicate-scan preference; the rating becomes text by concatenation, e.g. 3 becomes "3".
     */
    public RequestParams ratingParams(Lead lead) {
        RequestParams params = new RequestParams();
        params.add("action","scan_setrating");
        params.add("format","xml");
        params.add("badge",lead.badge);
        params.add("key_",lead.scanKey);
        params.add("allowdupes",String.valueOf(lead.allowDupes));
        params.add("Lead_Rating",""+lead.rating);
        params.add("UniqueID",pref.unqieID().get());
        // In LROnly mode only the flag is added here; rating calls carry no name or company.
        if(pref.isLROnly().get()){
            params.add("LROnly","1");
        }
        return params;
    }
    /**
     * Asynchronous twin of createLeadParams, built with put instead of add; the two must be kept
     * in step when lead fields change.
     */
    public RequestParams asyncCreateLeadParams(Lead lead) {
        RequestParams params = new RequestParams();
        params.put("key_", lead.scanKey);
        params.put("allowdupes", String.valueOf(lead.allowDupes));
        params.put("badge", lead.badge);
        params.put("format","xml");
        params.put("profiletype","full");
        params.put("UniqueID",pref.unqieID().get());
        params.put("ShowCode",lead.showCode);
        params.put("Notes",lead.notes);
        params.put("Lead_Rating",""+lead.rating);
        params.put("ImageName",lead.getImages());
        params.put("action","scan_savebadge");
        // Both timestamps are formatted without a null check, so the lead must have
        // scannedLocalTime and scanUTC set before this call, unlike scanBadgeParams, which skips
        // missing ones.
        params.put("ScanTS", dateFormat.format(lead.scannedLocalTime));
        params.put("ScanTS_UTC",dateFormat.format(lead.scanUTC));
        String lNameChar = lead.lNameChar;

        // Falls back to lead.lNameChar when lastName fails Utility.isValid, so a lead with no
        // usable last name still sends something as LastName.
        params.put("LastName",Utility.isValid(lead.lastName)?lead.lastName:lNameChar);

        // Only in LROnly mode does the server also get the lead's first name and company.
        if(pref.isLROnly().get()){
            params.put("LROnly",String.valueOf(1));
            params.put("FirstName",lead.firstName);
            params.put("CompanyName",lead.company);
        }
        try{
                // Each qualifier becomes its own parameter keyed by its identity; an exception
                // part-way is logged, and the parameters added so far are still returned.
                if (lead.qualifiers != null && lead.qualifiers.size() > 0) {
                    for (LeadQualifier lq : lead.qualifiers) {
                        params.put(lq.identity, lq.text);
                    }
                }
            }catch (Exception e){
                AppLogger.error("Error occurred in creating params ",e);
            }
        return params;
    }

    /**
     * Sends badge and show code with the leadretrieval profile, and reads the duplicate rule from
     * preferences rather than from the lead.
     */
    public RequestParams scanBadgeParams(Lead lead) {
        RequestParams params = new RequestParams();
        params.add("badge",lead.badge);
        params.add("UniqueID",pref.unqieID().get());
        params.add("profiletype","leadretrieval");
        params.add("ShowCode",lead.showCode);
        params.add("action","scan_scanbadge");

        params.add("allowdupes", pref.isDuplicateScan().get().toString());
        // Timestamps are optional here: each is sent only when set on the lead.
        if(lead.scannedLocalTime!=null){
            params.add("ScanTS", dateFormat.format(lead.scannedLocalTime));
        }
        params.add("format","xml");
        // Only lNameChar is sent as LastName; the full lastName is not consulted, unlike in the
        // save builders.
        params.add("LastName",lead.lNameChar);
        if(lead.scanUTC!=null){
            params.put("ScanTS_UTC",dateFormat.format(lead.scanUTC));
        }

        if(pref.isLROnly().get()){
            params.add("LROnly",String.valueOf(1));
            params.add("FirstName",lead.firstName);
            params.add("CompanyName",lead.company);
        }
        return params;
    }

    public RequestParams loadQualifiers() {
        RequestParams params = new RequestParams();
        params.add("UniqueID",pref.unqieID().get());
        params.add("action","setup_loadqualifiersbylicense");
        params.add("LicenseKey",pref.lockedLicense().get());
        params.add("format","xml");
        return params;
    }

    public RequestParams loadLiterature() {
        RequestParams params = new RequestParams();
        params.add("UniqueID",pref.unqieID().get());
        params.add("action","setup_loadliteraturebylicense");
        params.add("LicenseKey",pref.lockedLicense().get());
        params.add("format","xml");
        return params;
    }

    /**
     * Prefers the TelephonyManager device id and falls back to Settings.Secure.ANDROID_ID when
     * that id is null or when any call throws, e.g. a SecurityException without phone-state
     * permission.
     */
    public String getUniqueID() {
        String id;
        try{
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm.getDeviceId()!=null){
                id = tm.getDeviceId();
            }else{
                id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            }
        }catch (Exception ex){
            id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * SyncAPI.post drops entries whose value fails Utility.isValid, so an empty UniqueID in these
     * maps is omitted rather than sent empty.
     */
    public Map<String,String> isReadOnlyParams(){
        Map<String,String> map = new HashMap<>();
        map.put("action","device_checkstatus");
        map.put("format","xml");
        map.put("UniqueID",pref.unqieID().get());
        return map;
    }

    /**
     * readonly is always 1: this call only turns the override on.
     */
    public Map<String,String> setReadOnlyOverrideParams(){
        Map<String,String> map = new HashMap<>();
        map.put("action","licenselock_setreadonlyoverride");
        map.put("format","xml");
        map.put("readonly","1");
        map.put("UniqueID",pref.unqieID().get());
        return map;
    }

    public Map<String,String> moveLeadsParams(){
        Map<String,String> map = new HashMap<>();
        map.put("action","data_moveleads");
        map.put("format","xml");
        map.put("UniqueID",pref.unqieID().get());
        return map;
    }

    /**
     * Unlike asyncLockLicenseParams, this also reports the device UserAgent.
     */
    public Map<String,String> lockLicenseParams(String licenseKey){
        String userAgent = Build.MANUFACTURER  + "," + Build.MODEL + "," + Build.VERSION.SDK_INT;
        Map<String,String> map = new HashMap<>();
        map.put("action","licenselock_lock");
        map.put("format","xml");
        map.put("LicenseKey",licenseKey);
        map.put("UniqueID",pref.unqieID().get());
        map.put("UserAgent",userAgent);
        return map;
    }

    /**
     * Lists the session's saved leads with the leadretrieval profile; syncLeadDetail fetches a
     * single one the same way.
     */
    public Map<String,String> leadParams(){
        Map<String,String> map = new HashMap<>();
        map.put("action","data_getsavedleads");
        map.put("format","xml");
        map.put("profiletype","leadretrieval");
        map.put("UniqueID",pref.unqieID().get());
        return map;
    }
    /**
     * Map twin of asyncCreateLeadParams; it differs only in that scanKey passes through
     * Utility.toString and the key set is logged. Being a HashMap, a qualifier whose identity
     * equals a fixed key such as Notes replaces that value.
     */
    public Map<String, String> createLeadParams(Lead lead) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key_", Utility.toString(lead.scanKey));
        params.put("allowdupes", String.valueOf(lead.allowDupes));
        params.put("badge", lead.badge);
        params.put("format", "xml");
        params.put("profiletype", "full");
        params.put("UniqueID", pref.unqieID().get());
        params.put("ShowCode", lead.showCode);
        params.put("Notes", lead.notes);
        params.put("Lead_Rating", "" + lead.rating);
        params.put("ImageName", lead.getImages());
        params.put("action", "scan_savebadge");
        params.put("ScanTS", dateFormat.format(lead.scannedLocalTime));
        params.put("ScanTS_UTC", dateFormat.format(lead.scanUTC));

        String lNameChar = lead.lNameChar;
        params.put("LastName",Utility.isValid(lead.lastName)?lead.lastName:lNameChar);

        if (pref.isLROnly().get()) {
            params.put("LROnly", String.valueOf(1));
            params.put("FirstName", lead.firstName);
            params.put("CompanyName",lead.company);
        }


        try{
            if (lead.qualifiers != null && lead.qualifiers.size() > 0) {
                for (LeadQualifier lq : lead.qualifiers) {
                    params.put(lq.identity, lq.text);
                }
            }
        }catch (Exception e){
            AppLogger.error("Error occurred in creating params ",e);
        }
        // only the keys are logged, the values carry the session id
        Log.e("sync","param::"+params.keySet());
        return params;
    }

    /**
     * Uses the lead's own licenseKey rather than the stored locked license.
     */
    public Map<String,String> syncLeadDetail(Lead lead){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action","data_getsavedlead");
        params.put("format","xml");
        params.put("UniqueID",pref.unqieID().get());
        params.put("LicenseKey",lead.licenseKey);
        params.put("key_",lead.scanKey);
        params.put("profiletype","leadretrieval");
        return params;
    }


    /**
     * Sends the lead's selectedLiteratures as a single metadata value alongside badge and scanKey.
     */
    public Map<String,String> syncLiterature(Lead lead){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action","scan_setliterature");
        params.put("format","xml");
        params.put("badge",lead.badge);
        params.put("UniqueID",pref.unqieID().get());
        params.put("key_",lead.scanKey);
        params.put("metadata",lead.selectedLiteratures);
        return params;
    }

    /**
     * requestedby carries the device user, while username and password are the credentials being
     * checked.
     */
    public RequestParams emailNotification(String deviceUsername, String username, String password) {
        RequestParams params = new RequestParams();
        params.put("action","device_requestemailunlock");
        params.put("format","xml");
        params.put("username",username);
        params.put("password",password);
        params.put("requestedby",deviceUsername);
        return params;
    }

    /**
     * Reads the push channel id first, the same value loginParams sends.
     */
    public RequestParams requestPushUnlock(String username, String pw){
        RequestParams params = new RequestParams();
        String token=UAirship.shared().getChannel().getId();
        params.put("action","device_requestpushunlock");
        params.put("format","xml");
        params.put("username",username);
        params.put("password",pw);
        params.put("pushtoken",token);
        return params;
    }
}
