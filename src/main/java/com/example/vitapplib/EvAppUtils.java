package com.example.vitapplib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EvAppUtils {

    static  String m_sLog = "VLG-AU";               ///< Log Header


/**
 * Stays 3.0 until getDisplaySize runs.
 */
public static float m_rPxInDP = 3.0f;           ///< Pixels In DP
public static int m_nWinW = 0;                  ///< Screen Width in Pixels
public static int m_nWinH = 0;                  ///< Screen Height in Pixels
public static int m_nWinDPW = 0;                ///< Screen Width in DP
public static int m_nWinDPH = 0;                ///< Screen Height in DP
public static int m_nMinWidth = 900;            ///< Minimal Width for the Screen for working
/**
 * 1400*3 + 100 = 4300 pixels.
 */
public static int m_nMaxWidth = 1400*3 + 100;   ///< Maximal Width of the Screen for working

/**
 * Identifies this request in the activity's permission-result callback.
 */
static int m_nDEVICES_PERM_ID = 21070; ///< Number for Request Devises Permissions Query
static String [] m_asREQUEST_DEVICES_PERM = { ///< Request Devices Permission
       android.Manifest.permission.CAMERA
      ,android.Manifest.permission.WRITE_EXTERNAL_STORAGE
      ,android.Manifest.permission.READ_EXTERNAL_STORAGE
      ,android.Manifest.permission.MANAGE_EXTERNAL_STORAGE
      ,android.Manifest.permission.RECORD_AUDIO
      ,android.Manifest.permission.ACCESS_COARSE_LOCATION
      ,android.Manifest.permission.ACCESS_FINE_LOCATION
      ,android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
      ,android.Manifest.permission.ACCESS_MEDIA_LOCATION
      ,android.Manifest.permission.READ_PHONE_STATE
      ,android.Manifest.permission.INTERNET
      ,android.Manifest.permission.BLUETOOTH
      ,android.Manifest.permission.BLUETOOTH_ADMIN
      };
public static String m_sEXTRA_MSG_IMAGE_ID = "SerialImagesID";
public static String m_sEXTRA_MSG_IMAGE_NAME = "OneImageName";
public static String m_sEXTRA_SERIAL_IMAGES_DIR = "SerialImagesDir";
public static String m_sEXTRA_MSG_FILE_PATH = "FilePath";
public static String m_sEXTRA_DATA_STR = "StrDataBuf";

public static String m_sDeviceModel = "";   ///< Name of the Model of the Device
public static String m_sDeviceName  = "";   ///< Name of the Device

    /**
     * Return Device Name for the Decive/
     * @param  i_sModel MODEL name of the device.
     * @return Name of the device.
     */
public static String getDeviceNameForModel(String i_sModel)
{
    String sDevName;
    // A switch on a String calls hashCode, so i_sModel must not be null. Matching is exact and
    // case-sensitive, and unknown models give "Not Set".
    switch(i_sModel) {
    case "SM-G892U":
        sDevName = "Galaxy S8 Active";
        break;
    case "SM-G9500":
        sDevName = "Galaxy S8";
        break;
    case "SM-G950F":
        sDevName = "Galaxy S8F";
        break;
    case "SM-G950U1":
        sDevName = "Galaxy S8U";
        break;
    case "SM-G955F":
    case "SM-G955U1":
        sDevName = "Galaxy S8+";
        break;
    case "SM-G960F":
        sDevName = "Galaxy S9F";
        break;
    case "SM-N960F":
        sDevName = "Galaxy Note 9F";
        break;
    case "SM-G960U":
        sDevName = "Galaxy S9U";
        break;
    case "SM-G960U1":
        sDevName = "Galaxy S9U1";
        break;
    case "SM-G965F":
        sDevName = "Galaxy S9F+";
        break;
    case "SM-G973F":
        sDevName = "Galaxy S10";
        break;
    case "SM-N975F":
        sDevName = "Galaxy Note 10+";
        break;
    case "SM-A025F":
        sDevName = "Galaxy A02S";
        break;
    case "DN2103":
        sDevName = "One Plus Nord2";
        break;
    case "SM-F926B":
        sDevName = "Galaxy Z Fold 3";
        break;
    default:
        sDevName = "Not Set";
    }
    return sDevName;
}

    public static String getDeviceModel(){return m_sDeviceModel;} ///< Get Name of Device Model
    public static String getDeviceName() {return m_sDeviceName;}  ///< Get Name of Device

static AlertDialog.Builder m_Dialog = null;   ///< Alert Dialog
static DialogInterface.OnClickListener m_dlgInter = null;

public static float m_rRotGrad = -90.0f;            ///< Gradus for Rotation.
public static int   m_nIconWidth = 150;              ///< Icon Width for Rotation

public static boolean m_bDebug = true;               ///< debug = true, release = false

//*------------------------------------------------------------------------
//* Parameters
//*------------------------------------------------------------------------
Activity    m_Activ   = null;   ///< Main Activity
Context     m_Context = null;   ///< Context of Application
WindowManager m_WinManag = null; ///< Java Window Manager

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
public EvAppUtils(Activity i_Activ)
{
    m_Activ = i_Activ;
    // The application context outlives the activity, and permission checks go through it.
    m_Context = i_Activ.getApplicationContext();
    m_WinManag = i_Activ.getWindowManager();

    // These are static fields, so each new instance overwrites them for the whole process.
    m_sDeviceModel = Build.MODEL;
    m_sDeviceName  = getDeviceNameForModel(m_sDeviceModel);
  }
    /**
     * Request Permission list  ----------------------------------------------.
     * @return Flag that all permission are OK
     */
    public boolean requestPermissions()
    {
        if(m_Activ == null){
            Log.e(m_sLog,"126: Cannot request Permissions for Activity = null.");
            return false;
        }

        try {
            //*------------
            int         nDevs  = m_asREQUEST_DEVICES_PERM.length;
            boolean     bAllPermOK=true;
            int         nChkDev,nChkOK=0;
            String      sDevName;

            List<String> asDeclared = Arrays.asList(m_Activ.getPackageManager().getPackageInfo(
                    m_Activ.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            for(int niDev =0; niDev < nDevs; niDev++){
                sDevName = m_asREQUEST_DEVICES_PERM[niDev];
                // This request never grants a permission that the app does not declare, nor a
                // special or background one, so these are not checked.
                if (!asDeclared.contains(sDevName) || sDevName.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                        || sDevName.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) continue;
                // Zero is the granted result, so any single missing permission sets the flag.
                nChkDev =   ActivityCompat.checkSelfPermission( m_Context, sDevName );
                if(nChkDev != nChkOK){
                    bAllPermOK = false;
                }
            } //--- For All Devices

            //*--- Request All permissions if it is required
            if(bAllPermOK == false) {
                // One missing permission causes the whole list to be requested. The outcome
                // arrives later in the activity's permission-result callback under
                // m_nDEVICES_PERM_ID, so false here means "requested", not "denied".
                ActivityCompat.requestPermissions(m_Activ,
                        m_asREQUEST_DEVICES_PERM, m_nDEVICES_PERM_ID);
                return false;
            }
        }catch(Exception ex){
            showToast("This APP needs your permissions",true);
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Request Permission for Bluetooth Connection.
     */
    public void requestBluetoothPermission()
    {
        if( m_Activ == null) return;
        int nChkOK=0;
        try {
            boolean bPermOK=true;
            String asBtcNames[] = { Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN};
            int nChkDev1 = ActivityCompat.checkSelfPermission(m_Context, Manifest.permission.BLUETOOTH);
            int nChkDev2 = ActivityCompat.checkSelfPermission(m_Context, Manifest.permission.BLUETOOTH_ADMIN);
            if(nChkDev1 != nChkOK) bPermOK = false;
            if(nChkDev2 != nChkOK) bPermOK = false;

            if( !bPermOK ){
                // This uses the same request code as the full list, so the result callback cannot
                // tell the two requests apart.
                ActivityCompat.requestPermissions(m_Activ, asBtcNames, m_nDEVICES_PERM_ID);
            }
        }catch(Exception ex) {
            Log.e(m_sLog, " BTC AccessException EX=" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Check Permission for the Camera.---------------------------------------
     * @return True if the Camera permission is granted
     */
    public boolean checkCameraPermission()
    {
        String sDevName = Manifest.permission.CAMERA;
        int nChkOK=0, nChkDev;
        nChkDev = ActivityCompat.checkSelfPermission(m_Context, sDevName);
        boolean bRet = false;
        if(nChkDev == nChkOK) bRet =true;
        return bRet;
    }
    /**
     * /Check External Storage  ----------------------------------------------.
     * @return 2=for writing, 1=Readable Only, 0=Cannot
     */
    public static int checkExternalStorage(){
        int  niState=0;

        String sState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sState)) {
            // We can read and write the media
            niState = 2;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sState)) {
            // We can only read the media
            niState = 1;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            niState = 0;
        }
        return niState;
    }
    //-------------------------------------------------------------------------

    /**
     * Show Toast on APP
     * @param i_sMessage Message
     * @param i_bShort short or Long
     */
    public void showToast(String i_sMessage, boolean i_bShort)
    {
        if(m_Activ == null) return;
        int nShort = Toast.LENGTH_SHORT;
        if( !i_bShort)  nShort = Toast.LENGTH_LONG;

        Toast obToast;
        obToast = Toast.makeText( m_Activ, i_sMessage, nShort);
        if(obToast == null) return;
        obToast.setGravity( Gravity.CENTER, 0,0);
        obToast.show();
    }

    /**
     * Show Toast Message
     * @param i_sMessage Message
     * @param i_bShort Time
     * @param i_nShiftX Shift from Center
     * @param i_nShiftY Shift from Center
     * @param i_sColorBG Color of Background - Not Used
     */
    public void showToastInPos(String i_sMessage, boolean i_bShort,
                                   int i_nShiftX, int i_nShiftY, String i_sColorBG)
    {
        if(m_Activ == null) return;

        int nShort = Toast.LENGTH_SHORT;
        if( !i_bShort)  nShort = Toast.LENGTH_LONG;
        Toast obToast;
        obToast = Toast.makeText(m_Activ, i_sMessage, nShort);

        obToast.setGravity(Gravity.CENTER, i_nShiftX,i_nShiftY);
        obToast.show();
    }

    //-------------------------------------------------------------------------
    /**
     * Update Parameters for Screen - Display.
     * @return Width and Height of the Screen.
     */
    public int[] getDisplaySize() {

        if(m_WinManag == null) {
            Log.e(m_sLog,"- cannot get Window Manager");
            return null;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        m_WinManag.getDefaultDisplay().getMetrics(metrics);

        m_nWinH = metrics.heightPixels;
        m_nWinW = metrics.widthPixels;
        // The density is held at 0.01 or above so the DP divisions below never divide by zero.
        m_rPxInDP = Math.max(metrics.density, 0.01f);
        // Rounded to the nearest whole DP. For example, 1080 px at density 3.0 gives 360, and
        // 1440 px at 3.5 gives 411.43, which rounds to 411.
        m_nWinDPW = Math.round(m_nWinW/m_rPxInDP); //DP WIDTH of Screen
        m_nWinDPH = Math.round(m_nWinH/m_rPxInDP); //DP HEIGHT of Screen
        int[] anSize = new int[] { m_nWinW, m_nWinH };
        return anSize;
    }

    //-------------------------------------------------------------------------
    /**
     * Return Screen Pixels in 1 DP.
     * @return Screen Pixels in 1 DP.
     */
    public float getPixelsPerDP() {return  m_rPxInDP;}

    //-------------------------------------------------------------------------
    /**
     * Wait - Sleep mSec.
     * @param i_nMsec mSec for wait.
     */
    public static void waitPauseMsec(int i_nMsec)
    {
        try {
            // This blocks the calling thread. A value of zero or less returns at once. An
            // interrupt ends the wait early and is only logged.
            TimeUnit.MILLISECONDS.sleep(i_nMsec);
          }catch( Exception ex){
            Log.e(m_sLog, "177: Timeout " + i_nMsec +" mSec Failed.ex="+ex.getMessage());
            ex.printStackTrace();
        }
    }
    /**
     * Wait - Sleep Sec.
     * @param i_nSec Sec for wait.
     */
    public static void waitPauseSec(int i_nSec)
    {
        try {
            TimeUnit.SECONDS.sleep( i_nSec);
        }catch( Exception ex){
            Log.e(m_sLog, "177: Timeout "+ i_nSec +" Sec Failed.ex="+ex.getMessage());
            ex.printStackTrace();
        }
    }

    //--- Show Message for External Thread
    //-------------------------------------------------------------------------
    /**
     * Show Message on the Text View.
     * @param i_TV TextView for Display.
     * @param i_sMsg  Message.
     */
    public void showMessageOnActivity(final TextView i_TV, final String i_sMsg)
    {
        if(m_Activ != null && i_TV !=null ) {
            // setText must run on the UI thread, so this may be called from worker threads. The
            // text changes later, not before this returns.
            m_Activ.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                i_TV.setText(i_sMsg);
                }
            });
        }

    }

    //-------------------------------------------------------------------------
    /**
     * Get Free Space MB on device
     * @param i_sDir Folder, which is in interest
     * @return Free Space MB.
     */
    public static long getFreeSpaceMb(String i_sDir)
{
    File obFile = new File(i_sDir);

    // Decimal megabytes, for example 5,000,000,000 bytes gives 5000. getFreeSpace returns 0 for a
    // path that names no partition.
    long nFreeMb = obFile.getFreeSpace()/(1000*1000);
    return nFreeMb;
}

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public long getAvailableMemoryMib()
{
    ActivityManager.MemoryInfo      MINF = new ActivityManager.MemoryInfo();

   ActivityManager   activityManager =(ActivityManager)m_Activ.getSystemService( Context.ACTIVITY_SERVICE );
   activityManager.getMemoryInfo(MINF);

    // Binary mebibytes (2^20), for example 3,221,225,472 bytes gives 3072.
    long   nAvailableMib = MINF.availMem/1048576L;
    return nAvailableMib;
}

    /**
     * Dialog from Main To CLEAN all Images in the Gallery
     * @param i_sTitle Title of Dialog - Not Used
     * @param i_sMessage Title of Message - Not Used
     */
 public void dlgMessageExit(String i_sTitle, String i_sMessage)
{
 // These locals shadow the static m_Dialog and m_dlgInter, which therefore stay null.
 AlertDialog.Builder m_Dialog = new AlertDialog.Builder(m_Activ);   // a dialog needs the activity's window
 DialogInterface.OnClickListener m_dlgInter =  new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int id) {
         dialog.cancel();
     }
 };

    m_Dialog.setTitle("Clean Gallery");
    m_Dialog.setMessage("Delete ALL images in the Gallery.\n Settings files will be stored.");
    // With cancelable off, back and outside touches do not close the dialog, so only the two
    // buttons dismiss it.
    m_Dialog.setCancelable(false);
    m_Dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Log.e(m_sLog,"330: Remoce Images in Gallery");
        }
    });
    m_Dialog.setNegativeButton("NO", m_dlgInter);
    AlertDialog dlgUser = m_Dialog.create();
    if(dlgUser == null) return;
    dlgUser.show();
}
    /**
     * Return Integer value for String
     * @param i_sValue Integer parameter as String
     * @param i_nDefVal Default value
     * @return Value of the Int.
     */
    static public int getIntValue(final String i_sValue, final int i_nDefVal)
    {
        int  nVal;
        if(i_sValue== null || i_sValue== "") return i_nDefVal;
        String sVal = i_sValue.trim();
        if( sVal.isEmpty()) return i_nDefVal;

        try {
            // Decimals and values outside the int range, such as "12.5" or "3000000000", fail to
            // parse and give the default.
            nVal = Integer.parseInt(sVal);
        }catch( Exception  ex ){
            nVal = i_nDefVal;
        }
        return nVal;
    }

    /**
     * Get Float value
     * @param i_sValue Float in Text Format
     * @param i_rDefVal Default Value
     * @return Float Value from the String.
     */
    static public float getFloatValue(final String i_sValue, final float i_rDefVal)
    {
        float rVal;
        if(i_sValue== null || i_sValue== "") return i_rDefVal;
        String sVal = i_sValue.trim();
        if( sVal.isEmpty()) return i_rDefVal;

        try {
            // Accepts exponent forms such as "1e3" (1000.0) and also "NaN" and "Infinity".
            rVal = Float.parseFloat(sVal);
        }catch( Exception  ex ){
            rVal = i_rDefVal;
        }
        return rVal;
    }

    /**
     * Return Int value from logical value.
     * @param i_bVal Logical Value
     * @return 1=if Logical Value is True, else 0
     */
    static public int  getIntFromLogic(boolean i_bVal)  { int nVal=0; if(i_bVal)  nVal=1; return nVal;     }

    /**
     * Logical value in the String Format.
     * @param i_sLogicVal parameter in Logical  Value.
     * @param i_bDefault Default Value.
     * @return True or False
     */
    static public boolean getLogicValue(final String i_sLogicVal, boolean i_bDefault)
    {
        boolean  bVal = i_bDefault;
        // i_sLogicVal must not be null. Any text other than "true" or "false", in any case, keeps
        // the default.
        if(i_sLogicVal.equalsIgnoreCase("true")) {
            bVal = true;
        }else if( i_sLogicVal.equalsIgnoreCase("false")) {
            bVal = false;
        }
        return bVal;
    }

    /**
     * Search parameter in the List.
     * @param i_sParamName Search for the Parameter
     * @param i_asParamEqVal List of Parameters.
     * @return Parameter value as string.
     */
    static public  String searchParamInList(String i_sParamName, ArrayList<String> i_asParamEqVal) {
        int niLine, nLines = i_asParamEqVal.size();
        if (nLines < 1)
            return null;
        String[] asField;
        String  sValue="";
        for (niLine = 0; niLine < nLines; niLine++) {
            // A value that itself contains "=" is cut at the second "=", so "k=a=b" gives "a".
            // "key=" splits to one field and is skipped.
            asField = i_asParamEqVal.get(niLine).split("=");
            if (asField.length < 2) continue;
            String sParam = asField[0].trim();
            // Keys match ignoring case, and the first matching line wins.
            boolean bEq = sParam.equalsIgnoreCase(i_sParamName);
            if (bEq) {
                sValue = asField[1].trim();
                break;
            }
        }
        // An empty list returns null, but a name that is not found returns "".
        return sValue;
    }

    /**
     * Get SDK version for the Device
     * @return  Information for SDK number and for Version.
     */
public static int getSdkVersion()
{
    int nSdkVer  =  Build.VERSION.SDK_INT;
    return nSdkVer;
}

    /**
     *  Return AndroidOS string
     * @return AndroidOS string
     */
public static String  getAndroidOS()
{
    String androidOS = Build.VERSION.RELEASE;
    return androidOS;
}

    /**
     * Return Actual Date.
     * @return Actual Date
     */
public static String  getCurrentDate()
{
    // Uses the default locale and the device time zone.
    SimpleDateFormat obSDF = new SimpleDateFormat("dd/MM/yyyy");
    String sDate = obSDF.format(new Date());
    return sDate;
}

   /**
    * Get Actual TimeStamp
    * @return Unique Actual TimeStamp
    */
public static String  getCurrentTimeStamp()
{
   // 24-hour clock with one-second resolution, for example "210705_143015". Two calls within the
   // same second return the same string.
   SimpleDateFormat obSDF  = new SimpleDateFormat("yyMMdd_HHmmss");
   String           sCurID = obSDF.format(new Date());
   return sCurID;
}

    /**
     * Convert Bytes Data Buffer to Text for Display and Analysis.
     * @param i_acData Byte Data as - signed INT
     * @param i_nMaxLen Maximal Length, 0 or less for all
     * @return  Message in HEX Format.
     */
public static  String byteToHexStr(byte[] i_acData, int i_nMaxLen )
{
  if(i_acData == null) return  "null";
  int  nLen = i_acData.length;
  // A limit of zero or less means the whole array. A limit longer than the array is cut to its
  // length.
  nLen = Math.min(nLen, i_nMaxLen <=0? nLen : i_nMaxLen);
  if(nLen < 1) return "";
  int nc, nCH;
  String sOut="";

  for(nc=0; nc < nLen; nc++){
      nCH  = i_acData[nc];
      // Masking turns a signed byte into 0..255, so -1 prints as "ff". Digits are not zero-padded,
      // so 0x0A prints as "a". Every entry, the last included, is followed by ", ".
      nCH  = nCH &0xFF;
      sOut += Integer.toHexString(nCH);
      sOut +=", ";
  }
return sOut;
}

    /**
     * Convert Byte Data Buffer to Text for Display and Analysis.
     * @param i_acData Byte Data as - signed INT
     * @param i_nMaxLen Maximal Length, 0 or less for all
     * @return  Message in Int Format.
     */
public static  String byteToCharAndDecimal(byte[] i_acData, int i_nMaxLen )
{
    if(i_acData == null) return  "null";
    int  nLen = i_acData.length;
    nLen = Math.min(nLen, (i_nMaxLen <=0? nLen : i_nMaxLen));
    if(nLen < 1) return "";
    int nc, nCH;
    String sOut="";

    for(nc=0; nc < nLen; nc++){
        nCH  = i_acData[nc];
        nCH  = nCH &0xFF;
        // Only 0x21..0x7F are written as characters, and everything else as decimal, so a space
        // prints as 32. For example, {0x41, 0x20, 0xFF} gives "A,32,255,".
        if(nCH > 0x20 && nCH < 0x80 )
            sOut +=  (char)nCH;
        else{
       sOut += Integer.toString(nCH,10);
        }
        sOut +=",";
    }
    return sOut;
}

    /**
     * Convert Byte Data Buffer to Text for Display and Analysis.
     * @param i_acData Byte Data as - signed INT
     * @param i_nChars Number of Chars
     * @param i_nMaxLen Maximal Length, 0 or less for all
     * @return  Message in Int Format.
     */
public static  String byteToCharAndHexadecimal(byte[] i_acData, int i_nChars , int i_nMaxLen )
{
    if(i_acData == null) return  "null";
    int  nLen = i_acData.length;
    nLen = Math.min(nLen, (i_nMaxLen <=0? nLen : i_nMaxLen));
    if(nLen < 1) return "";
    int nc, nCH;
    String sOut="";

    for(nc=0; nc < nLen; nc++){
        nCH  = i_acData[nc];
        if( nc < i_nChars){
            // The first i_nChars bytes are cast without masking and get no separator, so a
            // negative byte becomes a high char (-1 gives U+FFFF). The remaining bytes are written
            // in decimal, each followed by a comma.
            sOut +=  (char)nCH;
        }else{
            nCH  = nCH &0xFF;
            sOut += Integer.toString(nCH,10);
            sOut +=",";
        }
    }
    return sOut;
}

    /**
     * Extract Stamp from FileName or FullPath.
     * @param i_sPath Path or FileName
     * @param i_sStop Until this Delimiter
     * @return Time Stamp
     */
public  static String getStampFromPath(final String i_sPath, final String i_sStop)
{
    if(i_sPath.length() < 1) return "";
    int  niStart = i_sPath.lastIndexOf(File.separator);
    if(niStart < 0 ) niStart = -1;
    int  niStop  = i_sPath.lastIndexOf(i_sStop);
    if(niStop  < 0 ) return "";
    // For "/sdcard/img/210705_120000.jpg" with i_sStop "." this returns "210705_120000". With no
    // separator the stamp starts at index 0. i_sStop must occur after the last separator, or
    // substring throws.
    String sID = i_sPath.substring(niStart+1, niStop);
    return sID;
}

    /**
     * Show Message in Toast.
     * @param i_sMsg Message
     */
    public void shortToast(String i_sMsg)
{
    showToast(i_sMsg, true);
 }

    /**
     * Return Actual Value of the Api Version
     * @return API Version
     */
public int getApiVersion()
{
    int nApiVersion =  Build.VERSION.SDK_INT;
    return nApiVersion;
}

}
