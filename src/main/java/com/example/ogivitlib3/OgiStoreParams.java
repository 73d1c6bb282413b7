/*
 * User and admin settings are kept in memory as typed fields with starting values: passwords, last
 * image, app name index, zoom and shift values, timings, and the switches of the capture screens.
 * loadUserParams fills m_asParamEqVal from OgiUserParams.txt through readLines, then sets each
 * field by key through getText, getInt, getFloat or getLogic, each of which falls back to the
 * field's current value. updateUserParams rebuilds the same list from the fields and writes it
 * through writeLines. Both methods look up the data dir first if it is still empty. The static
 * readLines and writeLines are also used by OgiImageParams for its own file.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvOgiParams;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * User and admin settings of the capture screens, kept as "Name=Value" lines in OgiUserParams.txt
 * in the data dir (getExternalFilesDir), the folder EvFileManager uses too.
 */
public class OgiStoreParams
{
    /**
     * Source of getExternalFilesDir, so it must be a live Activity before getOrCreateDataDir is
     * called.
     */
    Activity m_Activ = null;
    /**
     * Empty until getOrCreateDataDir finds the external files dir. While it stays empty, load and
     * update try the lookup again on each call.
     */
    String m_sDataDir = "";
    String m_sFileName = "OgiUserParams.txt";
    /**
     * Holds the 39 lines that updateUserParams writes, or whatever lines the file held after a
     * load.
     */
    public ArrayList<String> m_asParamEqVal = new ArrayList<>(60);

    public String m_sPSW = "";              // User Password, stored by MainLogin
    public String m_sSetPSW = "";           // Admin Password, stored by MainLogAdmin
    public int m_nShowPSW = 0;
    public String m_sLastImage = "";        // Last UV Image of the Serial Scan
    public int m_niAppName = 0;             // Index in EvOgiParams.m_asAppName, set by MainSetAdmin3

    public float m_rCamZoom = 1.0f;
    public int m_nCamLeft = 0;
    public int m_nCamTop = 0;
    public float m_rResultZoom = 1.0f;
    public int m_nResultLeftShift = 0;
    public int m_nResultTopShift = 0;
    public float m_rResultCoef = 1.0f;
    public float m_rCompareZoom = 1.0f;
    public int m_nCompareLeftShift = 0;
    public int m_nCompareTopShift = 0;
    public float m_rReportZoom = 1.0f;
    public int m_nReportLeftShift = 0;
    public int m_nReportTopShift = 0;
    public float m_rBmpZoomMin = 1.0f;
    public float m_rBmpZoomMax = 5.0f;
    public float m_rFocusMin = -1.0f;
    public float m_rFocusMax = 2.0f;

    public int m_nUvMaxTimeSec = 60;
    public int m_nScanTimeSec = 20;
    public int m_nCameraWaitMs = 3000;
    public int m_nWaitUvSwitchMs = 300;
    public int m_nUvToHphtMsec = 100;
    public int m_nLoadImageToItemMs = 200;
    public int m_nSnapTimeMs = 250;
    public int m_nRedLevel = 40;

    /**
     * Package-private switches; the is/set pairs at the end of the class are the access path from
     * outside the package.
     */
    boolean m_bReversePortrait = false;
    boolean m_bEnbBrightBar = true;
    boolean m_bEnbContrastBar = false;
    boolean m_bEnbFocusBar = true;
    boolean m_bEnbExpoBar = false;
    boolean m_bEnbBarAWB = false;
    boolean m_bEnbMedianSmooth = false;
    boolean m_bEnbLampUV2 = false;
    boolean m_bUseUsbLeds = false;
    boolean m_bEnbSettings = false;

    public OgiStoreParams(Activity i_Activ)
    {
        m_Activ = i_Activ;
    }

    public void getOrCreateDataDir()
    {
        // getExternalFilesDir(null) is the app's own folder on shared storage, so no storage
        // permission is needed for it.
        File obDir = m_Activ.getExternalFilesDir(null);
        if (obDir == null) return;              // Shared storage is not available
        // The path is stored even if mkdirs does not create the folder. readLines then finds no
        // file, and the fields keep their values.
        if (!obDir.isDirectory()) obDir.mkdirs();
        m_sDataDir = obDir.getAbsolutePath();
    }

    public String getDataDir() { return m_sDataDir; }

    /**
     * Build.MODEL is the device model name as the platform reports it.
     */
    public static String getDeviceModel() { return Build.MODEL; }

    //----------------------------------------------------------------------------------------------
    // LOAD & SAVE "Name=Value" LINES
    //----------------------------------------------------------------------------------------------
    public void loadUserParams()
    {
        if (m_sDataDir.isEmpty()) getOrCreateDataDir();
        // Several keys differ from the field names: UserPSW goes to m_sPSW, AdminPSW to m_sSetPSW,
        // AppNamePos to m_niAppName, and ResultLeft to m_nResultLeftShift. Keep them the same as
        // in updateUserParams, or values saved under one name are never read back.
        if (!readLines(m_sDataDir, m_sFileName, m_asParamEqVal)) return;     // Defaults stay
        m_sPSW = getText("UserPSW", m_sPSW);
        m_sSetPSW = getText("AdminPSW", m_sSetPSW);
        m_sLastImage = getText("LastImage", m_sLastImage);
        m_niAppName = getInt("AppNamePos", m_niAppName);
        // Floats and ints come from getFloat and getInt. A float field read with getInt, or the
        // reverse, would get its fallback or a wrong parse, so each getter must match its field's
        // type.
        m_rCamZoom = getFloat("CamZoom", m_rCamZoom);
        m_nCamLeft = getInt("CamLeft", m_nCamLeft);
        m_nCamTop = getInt("CamTop", m_nCamTop);
        m_rResultZoom = getFloat("ResultZoom", m_rResultZoom);
        m_nResultLeftShift = getInt("ResultLeft", m_nResultLeftShift);
        m_nResultTopShift = getInt("ResultTop", m_nResultTopShift);
        m_rResultCoef = getFloat("ResultCoef", m_rResultCoef);
        m_rCompareZoom = getFloat("CompareZoom", m_rCompareZoom);
        m_nCompareLeftShift = getInt("CompareLeft", m_nCompareLeftShift);
        m_nCompareTopShift = getInt("CompareTop", m_nCompareTopShift);
        m_rReportZoom = getFloat("ReportZoom", m_rReportZoom);
        m_nReportLeftShift = getInt("ReportLeft", m_nReportLeftShift);
        m_nReportTopShift = getInt("ReportTop", m_nReportTopShift);
        m_rBmpZoomMin = getFloat("BmpZoomMin", m_rBmpZoomMin);
        m_rBmpZoomMax = getFloat("BmpZoomMax", m_rBmpZoomMax);
        m_rFocusMin = getFloat("FocusMin", m_rFocusMin);
        m_rFocusMax = getFloat("FocusMax", m_rFocusMax);
        m_nUvMaxTimeSec = getInt("UvMaxTimeSec", m_nUvMaxTimeSec);
        m_nScanTimeSec = getInt("ScanTimeSec", m_nScanTimeSec);
        m_nCameraWaitMs = getInt("CameraWaitMs", m_nCameraWaitMs);
        m_nWaitUvSwitchMs = getInt("WaitUvSwitchMs", m_nWaitUvSwitchMs);
        m_nUvToHphtMsec = getInt("UvToHphtMsec", m_nUvToHphtMsec);
        m_nLoadImageToItemMs = getInt("LoadImageToItemMs", m_nLoadImageToItemMs);
        m_nSnapTimeMs = getInt("SnapTimeMs", m_nSnapTimeMs);
        m_nRedLevel = getInt("RedLevel", m_nRedLevel);
        // Booleans are saved by string concatenation as "true" or "false", and getLogic converts
        // that text back.
        m_bReversePortrait = getLogic("ReversePortrait", m_bReversePortrait);
        m_bEnbBrightBar = getLogic("EnbBrightBar", m_bEnbBrightBar);
        m_bEnbContrastBar = getLogic("EnbContrastBar", m_bEnbContrastBar);
        m_bEnbFocusBar = getLogic("EnbFocusBar", m_bEnbFocusBar);
        m_bEnbExpoBar = getLogic("EnbExpoBar", m_bEnbExpoBar);
        m_bEnbBarAWB = getLogic("EnbBarAWB", m_bEnbBarAWB);
        m_bEnbMedianSmooth = getLogic("EnbMedianSmooth", m_bEnbMedianSmooth);
        m_bEnbLampUV2 = getLogic("EnbLampUV2", m_bEnbLampUV2);
        m_bUseUsbLeds = getLogic("UseUsbLeds", m_bUseUsbLeds);
        m_bEnbSettings = getLogic("EnbSettings", m_bEnbSettings);
    }

    public void updateUserParams()
    {
        if (m_sDataDir.isEmpty()) getOrCreateDataDir();
        // Clearing first drops the lines from the last load, so keys no longer listed below vanish
        // from the file on the next write.
        m_asParamEqVal.clear();
        m_asParamEqVal.add("UserPSW=" + m_sPSW);
        m_asParamEqVal.add("AdminPSW=" + m_sSetPSW);
        m_asParamEqVal.add("LastImage=" + m_sLastImage);
        m_asParamEqVal.add("AppNamePos=" + m_niAppName);
        // String concatenation writes floats in Java's decimal form; for example 1.0f becomes
        // "CamZoom=1.0" and -1.0f becomes "FocusMin=-1.0".
        m_asParamEqVal.add("CamZoom=" + m_rCamZoom);
        m_asParamEqVal.add("CamLeft=" + m_nCamLeft);
        m_asParamEqVal.add("CamTop=" + m_nCamTop);
        m_asParamEqVal.add("ResultZoom=" + m_rResultZoom);
        m_asParamEqVal.add("ResultLeft=" + m_nResultLeftShift);
        m_asParamEqVal.add("ResultTop=" + m_nResultTopShift);
        m_asParamEqVal.add("ResultCoef=" + m_rResultCoef);
        m_asParamEqVal.add("CompareZoom=" + m_rCompareZoom);
        m_asParamEqVal.add("CompareLeft=" + m_nCompareLeftShift);
        m_asParamEqVal.add("CompareTop=" + m_nCompareTopShift);
        m_asParamEqVal.add("ReportZoom=" + m_rReportZoom);
        m_asParamEqVal.add("ReportLeft=" + m_nReportLeftShift);
        m_asParamEqVal.add("ReportTop=" + m_nReportTopShift);
        m_asParamEqVal.add("BmpZoomMin=" + m_rBmpZoomMin);
        m_asParamEqVal.add("BmpZoomMax=" + m_rBmpZoomMax);
        m_asParamEqVal.add("FocusMin=" + m_rFocusMin);
        m_asParamEqVal.add("FocusMax=" + m_rFocusMax);
        m_asParamEqVal.add("UvMaxTimeSec=" + m_nUvMaxTimeSec);
        m_asParamEqVal.add("ScanTimeSec=" + m_nScanTimeSec);
        m_asParamEqVal.add("CameraWaitMs=" + m_nCameraWaitMs);
        m_asParamEqVal.add("WaitUvSwitchMs=" + m_nWaitUvSwitchMs);
        m_asParamEqVal.add("UvToHphtMsec=" + m_nUvToHphtMsec);
        m_asParamEqVal.add("LoadImageToItemMs=" + m_nLoadImageToItemMs);
        m_asParamEqVal.add("SnapTimeMs=" + m_nSnapTimeMs);
        m_asParamEqVal.add("RedLevel=" + m_nRedLevel);
        m_asParamEqVal.add("ReversePortrait=" + m_bReversePortrait);
        m_asParamEqVal.add("EnbBrightBar=" + m_bEnbBrightBar);
        m_asParamEqVal.add("EnbContrastBar=" + m_bEnbContrastBar);
        m_asParamEqVal.add("EnbFocusBar=" + m_bEnbFocusBar);
        m_asParamEqVal.add("EnbExpoBar=" + m_bEnbExpoBar);
        m_asParamEqVal.add("EnbBarAWB=" + m_bEnbBarAWB);
        m_asParamEqVal.add("EnbMedianSmooth=" + m_bEnbMedianSmooth);
        m_asParamEqVal.add("EnbLampUV2=" + m_bEnbLampUV2);
        m_asParamEqVal.add("UseUsbLeds=" + m_bUseUsbLeds);
        m_asParamEqVal.add("EnbSettings=" + m_bEnbSettings);
        writeLines(m_sDataDir, m_sFileName, m_asParamEqVal);
    }

    /** Reads the "Name=Value" lines of a params file into io_asLines; false if it cannot. */
    static boolean readLines(String i_sDir, String i_sName, ArrayList<String> io_asLines)
    {
        File obFile = new File(i_sDir, i_sName);
        // A missing file, or a path that is a directory, returns false without touching
        // io_asLines, so the caller's old list survives.
        if (!obFile.isFile()) return false;
        try {
            // Files.readAllLines reads the file as UTF-8. Bytes that are not valid UTF-8 raise an
            // IOException, which is handled below like any read error.
            List<String> asLines = Files.readAllLines(obFile.toPath());
            // The list is replaced only after the read succeeds, so a failed read never leaves it
            // half-filled.
            io_asLines.clear();
            io_asLines.addAll(asLines);
            return true;
        } catch (IOException ex) {
            Log.e("VLG-StoreParams", "Cannot read " + obFile + ", EX=" + ex.getMessage());
            return false;
        }
    }

    static void writeLines(String i_sDir, String i_sName, ArrayList<String> i_asLines)
    {
        try {
            // Files.write with a list of lines writes them as UTF-8, each followed by the line
            // separator. It creates the file or truncates an existing one. Errors are only logged,
            // so callers cannot tell whether the save worked.
            Files.write(new File(i_sDir, i_sName).toPath(), i_asLines);
        } catch (IOException ex) {
            Log.e("VLG-StoreParams", "Cannot write " + i_sName + ", EX=" + ex.getMessage());
        }
    }

    String getText(String i_sName, String i_sDef)
    {
        // A null result means the key is not in the list, and the caller's default is returned.
        String sVal = EvAppUtils.searchParamInList(i_sName, m_asParamEqVal);
        if (sVal == null) return i_sDef;
        return sVal;
    }
    /**
     * The typed getters hand the text to the EvAppUtils converters, with the field's current value
     * as the fallback.
     */
    int getInt(String i_sName, int i_nDef) { return EvAppUtils.getIntValue(getText(i_sName, ""), i_nDef); }
    float getFloat(String i_sName, float i_rDef) { return EvAppUtils.getFloatValue(getText(i_sName, ""), i_rDef); }
    boolean getLogic(String i_sName, boolean i_bDef) { return EvAppUtils.getLogicValue(getText(i_sName, ""), i_bDef); }

    /**
     * Admin defaults of the timings, orientation, bars and focus range (MainSetAdmin1's fields);
     * passwords, zooms and the user's choices stay.
     */
    public void setDefaultAdminParams()
    {
        // Each value here equals the field's initialiser, so these eight fields end up as in a new
        // instance. Fields such as m_nUvMaxTimeSec, m_nScanTimeSec and the other bar switches keep
        // their values. The change reaches disk only through updateUserParams.
        m_nUvToHphtMsec = 100;
        m_nSnapTimeMs = 250;
        m_nWaitUvSwitchMs = 300;
        m_rFocusMin = -1.0f;
        m_rFocusMax = 2.0f;
        m_bReversePortrait = false;
        m_bEnbContrastBar = false;
        m_bEnbMedianSmooth = false;
    }

    //----------------------------------------------------------------------------------------------
    // LOGIN: STORED PASSWORDS AGAINST THE GIVEN ONES OF EvOgiParams
    //----------------------------------------------------------------------------------------------
    public boolean isLoginOK() { return EvOgiParams.m_sUserPSW.equals(m_sPSW); }
    /**
     * Exact, case-sensitive comparison with the given password of EvOgiParams; isLoginOK above
     * does the same for the user password.
     */
    public boolean isAdminMode() { return EvOgiParams.m_sAdminPSW.equals(m_sSetPSW); }

    /**
     * The stored index goes to EvOgiParams.getAppNameForUser unchanged, so any range handling
     * happens there.
     */
    public String getAppNameOfUser() { return EvOgiParams.getAppNameForUser(m_niAppName); }
    public float getImageAngleGrad()
    {
        // Returns the rotation in degrees: 180 for a reversed portrait screen, otherwise 0.
        if (m_bReversePortrait) return 180f;
        return 0f;
    }

    public boolean isReversePortraitScreen() { return m_bReversePortrait; }
    /**
     * The setters below change memory only; updateUserParams has to run afterwards for a value to
     * survive a restart.
     */
    public void setReversePortaitScreen(boolean i_bOn) { m_bReversePortrait = i_bOn; }
    public boolean isEnbBrightnessBar() { return m_bEnbBrightBar; }
    public void setEnbBrightnessBar(boolean i_bOn) { m_bEnbBrightBar = i_bOn; }
    public boolean isEnbContrastBar() { return m_bEnbContrastBar; }
    public void setEnbContrastBar(boolean i_bOn) { m_bEnbContrastBar = i_bOn; }
    public boolean isEnbFocusBar() { return m_bEnbFocusBar; }
    public void setEnbFocusBar(boolean i_bOn) { m_bEnbFocusBar = i_bOn; }
    public boolean isEnbMedianSmoothing() { return m_bEnbMedianSmooth; }
    public void setEnbMedianSmoothing(boolean i_bOn) { m_bEnbMedianSmooth = i_bOn; }
    public boolean isEnbExpoBar() { return m_bEnbExpoBar; }
    public void setEnbExpoBar(boolean i_bOn) { m_bEnbExpoBar = i_bOn; }
    public boolean isEnbBarAWB() { return m_bEnbBarAWB; }
    public void setEnbBarAWB(boolean i_bOn) { m_bEnbBarAWB = i_bOn; }
    public boolean isEnabledLampUV2() { return m_bEnbLampUV2; }
    public void setEnabledLampUV2(boolean i_bOn) { m_bEnbLampUV2 = i_bOn; }
    public boolean isUseUsbLeds() { return m_bUseUsbLeds; }
    public void setUseUsbLeds(boolean i_bOn) { m_bUseUsbLeds = i_bOn; }
    public boolean isSettingEnabled() { return m_bEnbSettings; }
    public void setSettingEnabled(boolean i_bOn) { m_bEnbSettings = i_bOn; }
} // OgiStoreParams
