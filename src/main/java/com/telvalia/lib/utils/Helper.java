package com.telvalia.lib.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.telvalia.lib.utils.application.AppController;
import com.nullwire.trace.ExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * This class implements different helper functions.<br/>
 * <br/>
 * In order to use this class you need to create an object of it. When creating
 * the object you need to pass the Context to it.<br/>
 * <br/>
 * Following example shows how to create the Helper object.<br/>
 * <br/>
 * <code>Helper helper = new Helper(this);</code><br/>
 * <br/>
 * This class includes following functions:
 * <ol>
 * <li>Check for available network</li>
 * <li>Check for fast network</li>
 * <li>Read and write from local storage</li>
 * <li>Delete a file from local storage</li>
 * <li>Read and write to clipboard</li>
 * <li>Generate random integers</li>
 * <li>Get permission for API 23 and higher</li>
 * <li>URL encode/decode</li>
 * </ol>
 *
 */
public class Helper {
    /**
     * context is used for system services and for the private files directory. getPermission with
     * a positive request code also needs it to be an Activity.
     */
    private Context context;
    private static final String CLIPBOARD_LABEL = "APP_CLIPBOARD_LABEL";
    long seed;
    private static final String SERVER_URL = "http://crash.example/crash_log.php";
    private static final Boolean SERVER_ACTIVE = true;

    public Helper(Context context){
        this.context = context;
        // The seed is the construction time in milliseconds. Two instances made in the same
        // millisecond produce the same sequence until setRndSeed is called.
        this.seed = System.currentTimeMillis();
    }

    /**
     * This function checks if active network is available.<br/>
     * <br/>
     * The function returns true if active network available else return false.
     *
     * @return boolean
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;

        // Any exception here, such as a SecurityException when the network-state permission is
        // missing, is treated as no network.
        try{
            activeNetwork = conMgr.getActiveNetworkInfo();
        }catch(Exception er){
        }

        if(null != activeNetwork){
            // A connection that is still being set up counts as available.
            return activeNetwork.isConnectedOrConnecting();
        }else{
            return false;
        }
    }

    /**
     * This function writes data to the clipboard
     *
     * @param data String
     */
    public void setClipBoardText(String data){
        ClipboardManager cManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clippy = ClipData.newPlainText(CLIPBOARD_LABEL, data);
        cManager.setPrimaryClip(clippy);
    }

    /**
     * This function reads data from the clipboard
     *
     * @return String
     */
    public String getClipBoardText(){
        ClipboardManager cManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only plain-text clips are read, and only their first item. Anything else gives null.
        if(cManager.hasPrimaryClip() && cManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
            ClipData.Item item = cManager.getPrimaryClip().getItemAt(0);
            return item.getText().toString();
        }else{
            return null;
        }
    }

    /**
     * This function checks if network connection is fast.
     *
     * The function returns true if network connection is fast else return false.
     *
     * @return boolean
     */
    public boolean isNetworkFast() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network counts as slow.
        if(networkInfo == null){
            return false;
        }

        if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                networkInfo.getType() == ConnectivityManager.TYPE_WIMAX ||
                networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET){
            return true;
        }else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ||
                networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI){
            // On mobile, 2G-class subtypes are slow, while EVDO rev. A, UMTS, the HSPA family and
            // LTE are fast. Any subtype not listed, including newer ones, also counts as fast.
            switch(networkInfo.getSubtype()){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                default:
                    return true;
            }
        }else{
            // Any other network type counts as slow.
            return false;
        }
    }

    /**
     * This function read a local file and returns a string
     *
     * @param fileName String
     * @return String
     */
    public String readLocalFile(String fileName){
        FileInputStream fis = null;
        try{
            String resReturn = new String();
            byte[] buffer = null;
            fis = context.openFileInput(fileName);
            // For a file from openFileInput, available() is taken as the whole file size, so the
            // buffer is allocated once at that size.
            buffer = new byte[fis.available()];
            // A zero-length buffer never reaches end of stream, so skip reading empty files
            while(buffer.length > 0 && fis.read(buffer) != -1);
            // This decodes with the platform default charset, the same one writeLocalFile(String,
            // String) encodes with, so text written there reads back unchanged.
            resReturn = new String(buffer);
            fis.close();

            return resReturn;
        }catch(FileNotFoundException er){
            // A missing file and a read error both give null. An existing empty file gives an
            // empty string.
            Helper.logMessage(er.getMessage());
            return null;
        }catch(IOException er){
            logMessage(er.getMessage());
            try{ fis.close(); }catch(IOException ignored){ }
            return null;
        }
    }

    /**
     * This function read a local file and returns a bitmap image
     *
     * @param fileName String
     * @return Bitmap
     */
    public Bitmap readLocalBitmap(String fileName){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps 4 bytes per pixel, including alpha. decodeFile returns null when the
        // file is missing or cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + fileName);
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * This function write a string to a local file
     *
     * @param fileName String
     * @param content String
     * @return boolean
     */
    public boolean writeLocalFile(String fileName, String content){
        FileOutputStream fos = null;
        try{
            // FileOutputStream without append mode truncates, so an existing file is replaced. The
            // path is in the app's private files directory, the same place readLocalFile and
            // deleteLocalFile use.
            fos = new FileOutputStream(new File(context.getFilesDir() + File.separator + fileName));
            fos.write(content.getBytes());
            fos.close();

            return true;
        }catch(FileNotFoundException er){
            logMessage(er.getMessage());
            return false;
        }catch(Exception er){
            logMessage(er.getMessage());
            if(fos != null) try{ fos.close(); }catch(IOException ignored){ }
            return false;
        }
    }

    /**
     * This function writes a bitmap to a local file in JPEG quality 100
     *
     * @param fileName String
     * @param bitmap Bitmap
     * @return boolean
     */
    public boolean writeLocalFile(String fileName, Bitmap bitmap){
        // JPEG has no alpha channel, so transparency is lost. The four-argument overload takes
        // another format.
        return this.writeLocalFile(fileName, bitmap, Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * This function writes a bitmap to a local file.
     *
     * @param fileName String
     * @param bitmap Bitmap
     * @param fileType Bitmap.CompressFormat
     * @param quality int
     * @return boolean
     */
    public boolean writeLocalFile(String fileName, Bitmap bitmap, Bitmap.CompressFormat fileType, int quality){
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(new File(context.getFilesDir() + File.separator + fileName));
            bitmap.compress(fileType, quality, fos);
            fos.close();

            return true;
        }catch(Exception er){
            logMessage(er.getMessage());
            if(fos != null) try{ fos.close(); }catch(IOException ignored){ }
            return false;
        }
    }

    /**
     * This function deletes a file from local storage
     *
     * @param fileName String
     */
    public void deleteLocalFile(String fileName){
        File f = new File(context.getFilesDir() + File.separator + fileName);

        if(f.exists()){
            // The result of delete is ignored, so a failed delete is silent, just like a missing
            // file.
            f.delete();
        }
    }

    /**
     * Encodes a string.
     *
     * @param content String
     * @return String
     */
    public String urlEncode(String content){
        try{
            // UTF-8 is always supported, so the fallback to the raw input is not expected to run.
            // Spaces become "+", as in form data.
            String result = URLEncoder.encode(content, "UTF-8");
            return result;
        }catch(UnsupportedEncodingException er){
            logMessage(er.getMessage());
            return content;
        }
    }

    /**
     * Decodes a string.
     *
     * @param content
     * @return String
     */
    public String urlDecode(String content){
        try{
            // "+" decodes to a space. A malformed % escape throws IllegalArgumentException, which
            // is not caught here.
            String result = URLDecoder.decode(content, "UTF-8");
            return result;
        }catch(UnsupportedEncodingException er){
            logMessage(er.getMessage());
            return content;
        }
    }

    /**
     * This function sets the random seed of the generator
     * @param val long
     */
    public void setRndSeed(long val){
        this.seed = val;
    }

    /**
     * This function returns a random integer
     *
     * @param upperRng int
     * @return int
     */
    public int getRndNextInt(int upperRng){
        // Xorshift step on the 64-bit seed with shifts 21, 35 and 4. Each call advances the state
        // once. A seed of 0 stays 0, so every result is then 0.
        this.seed ^= (this.seed << 21);
        this.seed ^= (this.seed >>> 35);
        this.seed ^= (this.seed << 4);
        // The cast binds before %, so only the low 32 bits are reduced. For a positive upperRng
        // the result lies in 0..upperRng-1, and an upperRng of 0 throws ArithmeticException.
        // Example: low bits of -7 with upperRng 5 give -7 % 5 = -2, which is flipped to 2.
        int idx = (int)this.seed%upperRng;
        // A remainder is always smaller in magnitude than upperRng, so negating it cannot
        // overflow, even when the low bits are Integer.MIN_VALUE.
        if(idx<0) idx = -idx;
        return idx;
    }

    /**
     * This function joins two integer arrays to one.
     *
     * @param arr1 int[]
     * @param arr2 int[]
     * @return int[]
     */
    public int[] joinArrays(int[] arr1, int[] arr2){

        // A null array counts as empty.
        int len1 = (arr1 == null) ? 0 : arr1.length;
        int len2 = (arr2 == null) ? 0 : arr2.length;
        int sumLength = len1 + len2;
        int idx;

        // Two empty or null inputs give null, not an empty array. Example: {1, 2} and {3} give {1,
        // 2, 3}.
        if(sumLength==0) return null;

        int[] res = new int[sumLength];

        if(len1>0){
            for(idx = 0; idx<len1; idx++){
                res[idx] = arr1[idx];
            }
        }

        if(len2>0){
            for(idx = 0; idx<len2; idx++){
                res[len1+idx] = arr2[idx];
            }
        }

        return res;
    }

    /**
     * These request codes are local to this class and only need to be distinct. getPermission maps
     * each one to its manifest permission name.
     */
    public static final int PERMISSION_READ_CALENDAR = 4000;
    public static final int PERMISSION_WRITE_CALENDAR = 4001;

    public static final int PERMISSION_CAMERA = 4002;

    public static final int PERMISSION_READ_CONTACTS = 4003;
    public static final int PERMISSION_WRITE_CONTACTS = 4004;
    public static final int PERMISSION_GET_ACCOUNTS = 4005;

    public static final int PERMISSION_FINE_LOCATION = 4006;
    public static final int PERMISSION_COARSE_LOCATION = 4007;

    public static final int PERMISSION_RECORD_AUDIO = 4008;

    public static final int PERMISSION_READ_PHONE_STATE = 4009;
    public static final int PERMISSION_CALL_PHONE = 4010;
    public static final int PERMISSION_READ_CALL_LOG = 4011;
    public static final int PERMISSION_WRITE_CALL_LOG = 4012;
    public static final int PERMISSION_ADD_VOICEMAIL = 4013;
    public static final int PERMISSION_USE_SIP = 4014;
    public static final int PERMISSION_PROCESS_OUTGOING_CALLS = 4015;

    public static final int PERMISSION_BODY_SENSORS = 4016;
    public static final int PERMISSION_SEND_SMS = 4017;
    public static final int PERMISSION_RECEIVE_SMS = 4018;
    public static final int PERMISSION_READ_SMS = 4019;
    public static final int PERMISSION_RECEIVE_WAP_PUSH = 4020;
    public static final int PERMISSION_RECEIVE_MMS = 4021;

    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 4022;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 4023;

    /**
     * This function checks for a given permission
     *
     * @param permission int
     * @return boolean
     */
    public boolean getPermission(int permission){
        return this.getPermission(new int[]{permission}, 0);
    }

    /**
     * This function checks for a given permissions
     *
     * @param permission int[]
     * @return boolean
     */
    public boolean getPermission(int[] permission){
        return this.getPermission(permission, 0);
    }

    /**
     * This function checks for a given permission and requests user permission
     * if needed. The function returns immediately, after the user permission
     * dialog is shown. The requesting activity's onRequestPermissionsResult()
     * method has to handle the resulting action.
     *
     * @param permission int
     * @param requestCode int
     * @return boolean
     */
    public boolean getPermission(int permission, int requestCode){
        return this.getPermission(new int[]{permission}, requestCode);
    }

    /**
     * This function checks for a given permissions and requests user
     * permissions if needed. The function returns immediately, after the user
     * permission dialog is shown. The requesting activity's
     * onRequestPermissionsResult() method has to handle the resulting action.
     *
     * @param permission int[]
     * @param requestCode int
     * @return boolean
     */
    public boolean getPermission(int[] permission, int requestCode){
        ArrayList<String> permissionString;
        String pName = null;
        int checkCounter;

        // Before Android 6.0, permissions are granted at install time, so there is nothing to
        // check at runtime.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }

        // A null array is treated as asking for nothing, which counts as granted. An empty array
        // also ends with true below.
        if(null == permission){
            return true;
        }

        permissionString = new ArrayList<>();

        for(checkCounter = 0; checkCounter < permission.length; checkCounter++){
            // This is reset for each element so that a name from the previous element is not
            // reused.
            pName = null;
            switch(permission[checkCounter]){
                case Helper.PERMISSION_READ_CALENDAR:
                    pName = android.Manifest.permission.READ_CALENDAR;
                    break;
                case Helper.PERMISSION_WRITE_CALENDAR:
                    pName = android.Manifest.permission.WRITE_CALENDAR;
                    break;
                case Helper.PERMISSION_CAMERA:
                    pName = android.Manifest.permission.CAMERA;
                    break;
                case Helper.PERMISSION_READ_CONTACTS:
                    pName = android.Manifest.permission.READ_CONTACTS;
                    break;
                case Helper.PERMISSION_WRITE_CONTACTS:
                    pName = android.Manifest.permission.WRITE_CONTACTS;
                    break;
                case Helper.PERMISSION_GET_ACCOUNTS:
                    pName = android.Manifest.permission.GET_ACCOUNTS;
                    break;
                case Helper.PERMISSION_FINE_LOCATION:
                    pName = android.Manifest.permission.ACCESS_FINE_LOCATION;
                    break;
                case Helper.PERMISSION_COARSE_LOCATION:
                    pName = android.Manifest.permission.ACCESS_COARSE_LOCATION;
                    break;
                case Helper.PERMISSION_RECORD_AUDIO:
                    pName = android.Manifest.permission.RECORD_AUDIO;
                    break;
                case Helper.PERMISSION_READ_PHONE_STATE:
                    pName = android.Manifest.permission.READ_PHONE_STATE;
                    break;
                case Helper.PERMISSION_CALL_PHONE:
                    pName = android.Manifest.permission.CALL_PHONE;
                    break;
                case Helper.PERMISSION_READ_CALL_LOG:
                    pName = android.Manifest.permission.READ_CALL_LOG;
                    break;
                case Helper.PERMISSION_WRITE_CALL_LOG:
                    pName = android.Manifest.permission.WRITE_CALL_LOG;
                    break;
                case Helper.PERMISSION_ADD_VOICEMAIL:
                    pName = "com.android.voicemail.permission.ADD_VOICEMAIL";
                    break;
                case Helper.PERMISSION_USE_SIP:
                    pName = android.Manifest.permission.USE_SIP;
                    break;
                case Helper.PERMISSION_PROCESS_OUTGOING_CALLS:
                    pName = android.Manifest.permission.PROCESS_OUTGOING_CALLS;
                    break;
                case Helper.PERMISSION_BODY_SENSORS:
                    pName = android.Manifest.permission.BODY_SENSORS;
                    break;
                case Helper.PERMISSION_SEND_SMS:
                    pName = android.Manifest.permission.SEND_SMS;
                    break;
                case Helper.PERMISSION_RECEIVE_SMS:
                    pName = android.Manifest.permission.RECEIVE_SMS;
                    break;
                case Helper.PERMISSION_READ_SMS:
                    pName = android.Manifest.permission.READ_SMS;
                    break;
                case Helper.PERMISSION_RECEIVE_WAP_PUSH:
                    pName = android.Manifest.permission.RECEIVE_WAP_PUSH;
                    break;
                case Helper.PERMISSION_RECEIVE_MMS:
                    pName = android.Manifest.permission.RECEIVE_MMS;
                    break;
                case Helper.PERMISSION_READ_EXTERNAL_STORAGE:
                    pName = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                    break;
                case Helper.PERMISSION_WRITE_EXTERNAL_STORAGE:
                    pName = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
            }

            int permissionCheck = PermissionChecker.checkSelfPermission(this.context, pName);

            // Every denied permission is collected, so a single dialog asks for all of them. A
            // code listed twice is requested twice.
            if(permissionCheck == PermissionChecker.PERMISSION_DENIED){
                permissionString.add(pName);
            }
        }

        if(permissionString.size() == 0){
            return true;
        }else{
            // A requestCode of 0 or below only checks. The overloads without a code pass 0, so
            // they never show a dialog. Requesting needs context to be an Activity, or the cast
            // throws ClassCastException. Returning false means the answer arrives later in
            // onRequestPermissionsResult.
            if(requestCode > 0){
                ActivityCompat.requestPermissions((Activity)this.context, permissionString.toArray(new String[permissionString.size()]), requestCode);
            }
            return false;
        }
    }

    /**
     * This function writes a log message to standard output.<br/>
     * <br/>
     * The log message is written only if the app is in DEBUG mode. The app
     * needs to be set into debug mode from <br/>
     * <br/>
     * <code>AppController.DEBUG = true;</code>
     *
     * @param msg String
     */
    public static void logMessage(String msg){
        // This uses AppController.LOG_TAG as the tag.
        Helper.logMessage(AppController.LOG_TAG, msg);
    }

    /**
     * This function writes a log message to standard output.<br/>
     * <br/>
     * The log message is written only if the app is in DEBUG mode. The app
     * needs to be set into debug mode from <br/>
     * <br/>
     * <code>AppController.DEBUG = true;</code>
     *
     * @param tag String
     * @param msg String
     */
    public static void logMessage(String tag, String msg){
        String[] strMsg;

        if(AppController.DEBUG){
            // Multi-line messages are split so that every line gets the tag prefix. split drops
            // trailing empty lines. Example: tag "T" and "a\nb" print "[T] a" and "[T] b".
            if(msg.indexOf("\n") > -1){
                strMsg = msg.split("\n");
                for(int idxCounter = 0; idxCounter < strMsg.length; idxCounter++){
                    System.out.println("[" + tag + "] " + strMsg[idxCounter]);
                }
            }else{
                System.out.println("[" + tag + "] " + msg);
            }
        }
    }

    /**
     * This function initializes the automatic crash reporter. <br/>
     * <br/>
     * The crash reporter is activated only in DEBUG mode.<br/>
     * <br/>
     *
     * @param context
     */
    public static void crashReporter(Context context){
        // Both flags must be set. Otherwise no handler is registered and uncaught exceptions are
        // not sent.
        if(AppController.DEBUG && SERVER_ACTIVE){
            ExceptionHandler.register(context, SERVER_URL);
        }
    }
}
