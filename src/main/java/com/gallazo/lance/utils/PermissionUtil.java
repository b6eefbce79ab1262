/*
 * Checks and requests Android runtime permissions for an activity. submitPremissions runs each
 * listed permission through checkPremission, keeps those not yet granted and asks the system for
 * just those in a single request. It returns them so the caller knows what is pending. The user's
 * answer goes to the activity's onRequestPermissionsResult under request code 1025, not to this
 * class.
 */
package com.gallazo.lance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态申请权限
 * 可以申请一个或一组权限
 */
public class PermissionUtil {

    /**
     * Public static aliases of the Manifest.permission constants with matching names, usable as
     * entries of the list given to submitPremissions.
     */
    public static String read_external_storage = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static String write_external_storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String camera = Manifest.permission.CAMERA;
    public static String access_fine_location = Manifest.permission.ACCESS_FINE_LOCATION;
    public static String access_coarse_location = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static String read_contacts = Manifest.permission.READ_CONTACTS;
    public static String write_contacts = Manifest.permission.WRITE_CONTACTS;
    public static String get_accounts = Manifest.permission.GET_ACCOUNTS;
    public static String record_audio = Manifest.permission.RECORD_AUDIO;
    public static String read_phone_state = Manifest.permission.READ_PHONE_STATE;
    public static String call_phone = Manifest.permission.CALL_PHONE;
    public static String read_call_log = Manifest.permission.READ_CALL_LOG;
    public static String write_call_log = Manifest.permission.WRITE_CALL_LOG;
    public static String add_voicemail = Manifest.permission.ADD_VOICEMAIL;
    public static String use_sip = Manifest.permission.USE_SIP;
    public static String process_outgoing_calls = Manifest.permission.PROCESS_OUTGOING_CALLS;
    public static String body_sensors = Manifest.permission.BODY_SENSORS;
    public static String send_sms = Manifest.permission.SEND_SMS;
    public static String receive_sms = Manifest.permission.RECEIVE_SMS;

    public static String read_sms = Manifest.permission.READ_SMS;
    public static String receive_wap_push = Manifest.permission.RECEIVE_WAP_PUSH;
    public static String receive_mms = Manifest.permission.RECEIVE_MMS;
    public static String read_calendar = Manifest.permission.READ_CALENDAR;
    public static String write_calendar = Manifest.permission.WRITE_CALENDAR;

    /**
     * 检查权限是否已申请或授予，如果没有申请过则需要申请
     *
     * @param activity
     * @param premission
     * @return true-已申请或授予 false未申请或没权限
     */
    public static boolean checkPremission(Activity activity, String premission) {
        // Returns true only for PERMISSION_GRANTED; a denied permission and one never requested
        // both give false.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(activity, premission);
        if (hasWriteContactsPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 申请权限，只申请没有申请或授权的权限
     *
     * @param activity
     * @param strPremissions
     * @return 返回实际申请的权限 为空返回时为均已申请或授权
     */
    public static List<String> submitPremissions(Activity activity, List<String> strPremissions) {
        StringBuilder sbLogger = new StringBuilder();
        sbLogger.append("申请的权限：");
        for (int j = 0; j < strPremissions.size(); j++) {
            sbLogger.append(strPremissions.get(j)).append("-");
        }
        //申请权限
        List<String> result = new ArrayList<>();
        // Keeps the input order. A permission listed twice and not granted appears twice in the
        // result, and a null list throws on size().
        for (int i = 0; i < strPremissions.size(); i++) {
            if (!checkPremission(activity, strPremissions.get(i))) {
                result.add(strPremissions.get(i));
            }
        }
        // When everything is already granted no system request is made, so an empty return means
        // nothing is pending.
        if (!result.isEmpty()) {
            // 1025 is the code the activity's result callback receives for this request, letting
            // it tell this request apart from others.
            ActivityCompat.requestPermissions(activity, result.toArray(new String[result.size()]), 1025);
        }
        sbLogger.append(",实际申请的权限：");
        for (int i = 0; i < result.size(); i++) {
            sbLogger.append(result.get(i)).append("-");
        }
        return result;
    }

}
