/*
 * Holds application settings as fields and stores them as one Name=Value line each in a text file,
 * under the data directory passed to the constructor. Saving runs from the fields through
 * prepareParamsBuf, which builds the lines in m_asParamEqVal, to saveAllParams, which writes them.
 * Loading runs the other way: loadAllParams fills the list from the file, and decodeParamsBuf
 * looks up each name and parses it with a default. Several static fields are written by
 * decodeParamsBuf, so loading in one instance changes them for all instances. Entered passwords
 * are compared with static values, and remaining work days are counted from a stored day of year.
 */
package com.example.vitapplib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class EvOgiParams
{
/**
 * Selectable application names. Both lookup methods clamp an index into this array, so index 7
 * gives the last entry and -2 the first.
 */
public static String     []m_asAppName = {"Diatrue", "Artium", "Galileo"};
public static String         m_sUserPSW = "USER_PASSWORD_PLACEHOLDER";
public static String        m_sAdminPSW = "ADMIN_PASSWORD_PLACEHOLDER";
/**
 * Starts as the first entry and is replaced by decodeParamsBuf from AppNamePos.
 */
public static String           m_sAppName = m_asAppName[0];

public static int              m_nDevType = 9;
public static int         m_nUvMaxTimeSec = 60;
/**
 * Saved and loaded under the key UvWarmTimeMs.
 */
public static int    m_nUvTimeBeforeCapture = 500;
public static int           m_nUsbSwitchMs  = 400;
public static int     m_nUvOffWaitBeforeHphtMs   = 400;
public static int           m_nRedLevelHPHT = 48;
public static int         m_nGreenLevelCVD  = 8;
public static int           m_nDustLevelUV  = 24;
/**
 * Saved and loaded under the key CameraTimeoutMs.
 */
public static int              m_nWaitCameraMs = 3000;

String        m_sLog = "VLG-OgiParams";
// ========================================================
public ArrayList <String>
                          m_asParamEqVal = new ArrayList<> (30);
public int        m_niAppName = 0; // show selected Application Name
String            m_sFileName = "OgiParamsAPP.txt";
String              m_sDataDir = "";
public String         m_sUPSW = "";
public String         m_sAPSW = "";
public float   m_rRotationGrad = -90.f;
/**
 * Length of the period that getRestWorkDays counts down from m_nInitDayOfYear.
 */
int                m_nWorkDays = 90;
/**
 * Day of year (1–366) of the last setWorkDays call, saved under AppInitDate.
 */
int            m_nInitDayOfYear = 0;
/**
 * Saved as ScreenOrientation; when true, getImageAngleGrad returns 180.
 */
public boolean  m_bReversePortrait = true;
public boolean      m_bEnbLedFluor = true;
public boolean      m_bEnbSmoothing = false;
public boolean      m_bEnbDualView = false;
public boolean      m_EnbEditGrid = false;
    
// ========================================================
// == Constructor ==
    public EvOgiParams(String i_sDataDir)
        {
        m_sDataDir    = i_sDataDir;
        }
// ========================================================
// getAppNameForUser ()
// ========================================================
    public static String getAppNameForUser (int i_niApp)
        {
// ==============================================
        int niPos = Math.max (i_niApp, 0);
        niPos     = Math.min (niPos, m_asAppName.length-1);
        String sName = m_asAppName[niPos];
// ==============================================
        return sName;
        } // end: getAppNameForUser ()
//============================================
public String getParamsFilePath ()
    {
    String sFileParams = m_sDataDir + File.separator + m_sFileName;
    return sFileParams;
    }
// ========================================================
// save Array with Params
// ========================================================
protected boolean saveAllParams ()
    {
// ==============================================
    String   sFilePath    = getParamsFilePath ();

    File     obFile       = new File (sFilePath);
    boolean  bOK          = obFile.isFile ();

    obFile.setWritable (true, true);
// ==============================================
    int nRows = m_asParamEqVal.size();
    // An empty list writes nothing and returns false. Write errors are only logged, and the method
    // still returns true.
    if (nRows < 1) return false;
// ==============================================
    try {
            // The file is overwritten on each save, with each entry ending in "\n".
            FileWriter  fwrData = new FileWriter (obFile);
            BufferedWriter BufWR = new BufferedWriter (fwrData);
            for (int nw=0; nw<nRows; nw++)
                {
                String sLine = m_asParamEqVal.get(nw);
                BufWR.write (sLine + "\n");
                } // for nw
            BufWR.close ();
            } // try
        catch (FileNotFoundException ex)
            {
            Log.e (m_sLog, "159: File Not Found: " + sFilePath
                    + "\n"  + ex.getMessage () );
            ex.printStackTrace ();
            }
        catch (IOException ex)
            {
            Log.e (m_sLog, "164: Cannot write in File: " + sFilePath
                    + "\n" + ex.getMessage() );
            ex.printStackTrace ();
            }
// ==============================================
    return true;
    } // end: saveAllParams ()
// ====================================
protected boolean loadAllParams ()
// ====================================
    {
// ==============================================
    String   sFilePath    = getParamsFilePath ();
    File     obFile       = new File (sFilePath);

    boolean  bOK          = obFile.isFile ();
    // A missing file is created from the current list, which writes only if the list is non-empty.
    // Returning false here also skips the clear below, so the in-memory list stays as it was.
    if (!bOK)
        {
        saveAllParams ();
        return false;
        }
// ==============================================
// load data from file to Array
    if (m_asParamEqVal == null) return false;
    // Cleared first, so repeated loads do not accumulate lines.
    m_asParamEqVal.clear ();

try {
        FileReader   fileRD = new FileReader (sFilePath);
        BufferedReader BufRD = new BufferedReader (fileRD);

        String sLine   = null;

        while ( (sLine = BufRD.readLine () ) != null)
            {
            m_asParamEqVal.add (sLine);
            } // while
        BufRD.close ();
        int nRows = m_asParamEqVal.size();
        } // try
    catch (FileNotFoundException ex)
        {
        Log.e (m_sLog, "204: Params File not found: " + sFilePath
                + "\n EX=" + ex.getMessage () );
        ex.printStackTrace ();
        }
    catch (IOException ex)
        {
        Log.e (m_sLog, "209: Cannot read Params File: " + sFilePath
                + "\nEX=" + ex.getMessage () );
        ex.printStackTrace ();
        }
// ==============================================
    return true;
    } // end: loadAllParams ()
// ==============================================
// === searchParamValue () ====
public String  searchParamValue (String i_sParamName)
    {
    // Returns null for an empty list, "" when no line matches, and otherwise the trimmed text
    // after the first '='. Names match ignoring case, and the first matching line wins.
    String sValue = "";
// ==============================================
    int nParams = m_asParamEqVal.size ();
    if (nParams < 1) return null;
// ==============================================
    for (int np=0; np<nParams; np++)
        {
// ==============================================
        String sLineEqVal = m_asParamEqVal.get (np);

        // Text after a second '=' is dropped, so "AdminPSW=a=b" yields "a". A line "Name=" splits
        // into one field and is skipped, so an empty value reads as absent.
        String[] asField  = sLineEqVal.split ("=");
        if (asField.length < 2) continue;

        String sParamName = asField[0].trim ();
        boolean bEq       = sParamName.equalsIgnoreCase (i_sParamName);
        if (bEq)
            {
            sValue = asField[1].trim ();
            return sValue;
            }
        } // for np
// ==============================================
    return sValue;
    } // end: searchParamValue ()
// ======================================
// prepare String Buffer with Params
// ======================================
protected void  prepareParamsBuf ()
    {
// ==========================================================
    m_asParamEqVal.clear ();

    // The order of these lines is the file order. Each key must match the name searched for in
    // decodeParamsBuf.
    m_asParamEqVal.add ("UserPSW="                  + m_sUPSW );
    m_asParamEqVal.add ("AdminPSW="                 + m_sAPSW );

    m_asParamEqVal.add ("UvMaxTimeSec="             + m_nUvMaxTimeSec);
    m_asParamEqVal.add ("UsbSwitchMs="             + m_nUsbSwitchMs);
    m_asParamEqVal.add ("UvWarmTimeMs="             + m_nUvTimeBeforeCapture );
    m_asParamEqVal.add ("UvOffWaitBeforeHphtMs="+ m_nUvOffWaitBeforeHphtMs );
    m_asParamEqVal.add ("CameraTimeoutMs="         + m_nWaitCameraMs );

    m_asParamEqVal.add ("RedLevelHPHT="             + m_nRedLevelHPHT );
    m_asParamEqVal.add ("GreenLevelCVD="            + m_nGreenLevelCVD);
    m_asParamEqVal.add ("DustLevelUV="              + m_nDustLevelUV );

    m_asParamEqVal.add ("AppNamePos="               + m_niAppName );
    m_asParamEqVal.add ("ScreenOrientation="       + m_bReversePortrait);
    m_asParamEqVal.add ("EnbLedFluor="             + m_bEnbLedFluor );
    m_asParamEqVal.add ("EnableImgSmoothing="   + m_bEnbSmoothing );
    m_asParamEqVal.add ("UseDualViewResult="    + m_bEnbDualView);
    m_asParamEqVal.add ("EnbGridAndROI="            + m_EnbEditGrid );

    m_asParamEqVal.add ("AppWorkDays="              + m_nWorkDays );
    // Stores a day of year, not a full date.
    m_asParamEqVal.add ("AppInitDate="              + m_nInitDayOfYear );

// ==========================================================
    }  // prepareParamsBuf
// ====================================
// decode Params
// ====================================
protected void decodeParamsBuf ()
    {
// ==========================================================
    if (m_asParamEqVal.size() < 1) return;
// ==========================================================
    m_sUPSW = searchParamValue ("UserPSW");
    // The size check above keeps these from becoming null; a missing key gives "".
    m_sAPSW = searchParamValue ("AdminPSW");

    String sMaxTime = searchParamValue ("UvMaxTimeSec");
    m_nUvMaxTimeSec = EvAppUtils.getIntValue (sMaxTime, 60);

    String sWarmTime = searchParamValue ("UvWarmTimeMs");
    m_nUvTimeBeforeCapture = EvAppUtils.getIntValue (sWarmTime, 1000);

    String sDelaySwitch = searchParamValue ("UsbSwitchMs");
    m_nUsbSwitchMs = EvAppUtils.getIntValue (sDelaySwitch, 400);

    String sWaitHPHT = searchParamValue ("UvOffWaitBeforeHphtMs");
    m_nUvOffWaitBeforeHphtMs = EvAppUtils.getIntValue (sWaitHPHT, 400);

    String sAppName = searchParamValue ("AppNamePos");
    m_niAppName     = EvAppUtils.getIntValue (sAppName, 0);

    String sHPHT    = searchParamValue ("RedLevelHPHT");
    m_nRedLevelHPHT = EvAppUtils.getIntValue (sHPHT, 48);

    String sCVD    = searchParamValue ("GreenLevelCVD");
    m_nGreenLevelCVD = EvAppUtils.getIntValue (sCVD, 48);

    String sAge    = searchParamValue ("DustLevelUV");
    m_nDustLevelUV = EvAppUtils.getIntValue (sAge, 24);

    String sWait      = searchParamValue ("CameraTimeoutMs");
    m_nWaitCameraMs   = EvAppUtils.getIntValue (sWait, 3000);

    String sWorkDays = searchParamValue ("AppWorkDays");
    m_nWorkDays      = EvAppUtils.getIntValue (sWorkDays, 90);

    String sInitDate = searchParamValue ("AppInitDate");
    m_nInitDayOfYear = EvAppUtils.getIntValue (sInitDate, 0);

// ==============================================
    String sOrient = searchParamValue ("ScreenOrientation");
    m_bReversePortrait = EvAppUtils.getLogicValue(sOrient, true);

    String sEnbUV = searchParamValue("EnbLedFluor");
    m_bEnbLedFluor = EvAppUtils.getLogicValue (sEnbUV, true);

    String sSmth = searchParamValue("EnableImgSmoothing");
    m_bEnbSmoothing = EvAppUtils.getLogicValue(sSmth, false);

    String sDV = searchParamValue ("UseDualViewResult");
    m_bEnbDualView = EvAppUtils.getLogicValue (sDV, false);

    String sGridROI = searchParamValue("EnbGridAndROI");
    m_EnbEditGrid = EvAppUtils.getLogicValue (sGridROI, false);
// ==============================================
    m_sAppName = getAppNameForUser (m_niAppName);
// ==========================================================
    }  // decodeParamsBuf
// =======================================
public void saveParamsAPP ()
    {
    // The list must be rebuilt before writing, or the previous list contents are saved.
    prepareParamsBuf ();
    saveAllParams ();
    }
// =======================================
public void loadParamsAPP ()
    {
    // Decoding runs even when loading returned false. In that case it re-reads whatever list is
    // already in memory.
    loadAllParams ();
    decodeParamsBuf ();
    }
// =========================================
public boolean isUserLoginOK ()
 // =========================================
    {
    // The comparison ignores case, as in isLoginOK, which performs the same check.
    boolean bEq = m_sUserPSW.equalsIgnoreCase (m_sUPSW);
    return bEq;
    } //eq isUserLoginOK ()
// =========================================
public boolean isAdminLoginOK ()
// =========================================
    {
    // Compares the entered admin password with the static value, ignoring case.
    boolean bEq = m_sAPSW.equalsIgnoreCase (m_sAdminPSW);
    return bEq;
    } //eq isAdminLoginOK ()
// ========================================
public void  setDefaultValues ()
// ========================================
    {
// ==============================================
    m_nUvMaxTimeSec        = 60;
    // Passwords, work days, init day, smoothing and the grid flag are left unchanged by this
    // reset.
    m_nUvTimeBeforeCapture = 100;
    m_nUsbSwitchMs         = 400;
    m_nUvOffWaitBeforeHphtMs      = 400;

    m_nRedLevelHPHT   = 48;
    m_nGreenLevelCVD  = 8;
    m_nDustLevelUV    = 24;
    m_nWaitCameraMs    = 3000;
    m_niAppName       = 0;
    m_bEnbLedFluor    = true;
// ==============================================
    m_bReversePortrait = true;
    m_bEnbDualView    = false;
    } // end: setDefaultValues ()
// ========================================
public void setWorkDays (int i_nDays)
    {
    // Starting a period stamps today's day of year as its first day.
    m_nWorkDays = i_nDays;
    Calendar calend = Calendar.getInstance();
    m_nInitDayOfYear = calend.get (Calendar.DAY_OF_YEAR);
    }
// ========================================
public int getWorkDays ()
    {
    return m_nWorkDays;
    }
// ========================================
public int getRestWorkDays ()
    {
    Calendar calend = Calendar.getInstance();
    int nCurDay = calend.get (Calendar.DAY_OF_YEAR);

    // Crossing New Year is handled by adding 365. Init day 350 and today day 10 give 375 − 350 =
    // 25 days passed, so 90 work days leave 65. Once the period has passed, the result goes
    // negative.
    if (nCurDay < m_nInitDayOfYear)  nCurDay += 365;

    int nPass = nCurDay - m_nInitDayOfYear;

    int nRest = m_nWorkDays - nPass;
    return nRest;
    }
// ========================================
public boolean isLoginOK ()
// ========================================
    {
    boolean bEq = m_sUPSW.equalsIgnoreCase (m_sUserPSW);
    return bEq;
    } // isLoginOK ()
// ========================================
public String getAppNameOfUser ()
// ========================================
    {
// ==============================================
    int nEntries = m_asAppName.length;
    // Same clamping as getAppNameForUser, applied to the stored index.
    int niPos = Math.max (m_niAppName, 0);
    niPos     = Math.min (niPos, nEntries-1);

    String sName = m_asAppName[niPos];
// ==============================================
    return sName;
    } // getAppNameOfUser
//======================================
public float  getImageAngleGrad ()
    {
    // Reverse portrait means the image is rotated by 180 degrees; otherwise the angle is 0.
    if (m_bReversePortrait) return 180f;
    else                 return 0.f;
    }
// ========================================
}  // EvOgiParams
