/*
 * Keeps camera and screen settings as public fields and stores them in a text file of "Name=value"
 * lines inside a data directory. Saving copies the fields into the shared line buffer
 * m_asParamEqVal with prepareParamsBuf, then writes that buffer with saveAllParams. Loading reads
 * the file into the same buffer with loadAllParams, then decodeParamsBuf looks up each name and
 * parses it back into its field, so decoding must follow loading. When the file is absent, loading
 * first resets the fields to defaults and writes a new file, so decoding then reads those defaults
 * back.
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

public class EvCamParams {

    String m_sLog = "VLG-CamParams";

    /**
     * Shared buffer of raw "Name=value" lines, one per file line; prepareParamsBuf and
     * loadAllParams replace its contents, while searchParamValueInBuf and saveAllParams only read
     * it.
     */
    public ArrayList<String> m_asParamEqVal = new ArrayList<>(50);

    public String m_sDataDir = "";
    public String m_sFileName = "OgiCameraParams.txt";

    public String m_sLastSerialID = "";
    public String m_sLastGemImage = "";

    public int m_nCamBright = 50;       // Brightness like light + UV + fluorescence
    public int m_nCamLight = 0;         // Intensity of White light (%)
    public int m_nCamUV = 100;        // Intensity of UV light (%)
    public int m_nCamFluor = 50;        // Coefficient of Florescence brightness (%)
    public int m_nCamFocus = 50;
    public int m_nCamContrast = 50;
    public int m_nCamRed = 50;
    public int m_nCamGreen = 50;
    public int m_nCamBlue = 50;
    public int m_nCamSens = 50;
    public int m_nCamExpo = 50;
    public int m_nCamAWB = 50;      // White Balance
    /**
     * Kept in range only by getNameAWB, which returns "" for an index outside the nine names.
     */
    public int m_niNameAWB = 0;     // Index in m_asNameAWB
    public int m_nCropPos = 0;
    public float m_rRotationGrad = 90.0f;

    /**
     * These focus limits and m_rCanZoomMax are not written by prepareParamsBuf, so they keep their
     * initial values across a save and load.
     */
    public float m_rFocusMin = -1.0f;
    public float m_rFocusMax = 2.0f;

    public float m_rCamZoomMin = 0.8f;     // will be rewritten by loading param file
    public float m_rCanZoomMax = 8.0f;
    public float m_rCamZoomInit = 1.0f;    // will be rewritten by loading param file

    public int m_nCamPosLeft = 0;
    public int m_nCamPosTop = 0;
    public int m_nZoomPos = 10;

    public boolean m_bEnbBrightBar = true;
    public boolean m_bEnbAwbBar = false;
    /**
     * Evaluates to false.
     */
    public boolean m_bEnbFocusBar = !true;
    public boolean m_bEnbExposureBar = false;
    public boolean m_bEnbSensitiveBar = false;
    public boolean m_bEnbContrastBar = false;
    public boolean m_bEnbRgbBars = false;

    public boolean m_bUseMaxCamSize = false;
    public boolean m_bEnbCameraCrop = false; // will be rewritten by load param file
    public boolean m_bEnbSeekBright = true;
    public boolean m_bEnbSeekFocus = true;
    public boolean m_bEnbSeekAWB = true;

    /**
     * Only stores the directory; nothing is read until loadCameraParams is called.
     */
    public EvCamParams(String i_sDir) { m_sDataDir = i_sDir; };

    /**
     * With an empty data directory this yields "/OgiCameraParams.txt", which loadAllParams logs as
     * an unset directory.
     */
    public String getParamsFilePath(){
        String sFileParams = m_sDataDir + "/" + m_sFileName;
        return sFileParams;
    }

    public void setDefaultParams() {
        m_sLastSerialID = "";
        m_sLastGemImage = "";
        m_nCamBright = 50;
        m_nCamLight = 50;
        m_nCamUV = 50;
        m_nCamFluor = 50;
        m_nCamFocus = 50;
        m_nCamContrast = 50;
        m_nCamRed = 50;
        m_nCamGreen = 50;
        m_nCamBlue = 50;
        m_nCamSens = 50;
        m_nCamExpo = 50;
        m_nCamAWB = 50;
        m_niNameAWB = 0;
        m_nZoomPos = 0;
        m_nCropPos = 0;
        m_rCamZoomInit = 1.0f;
        m_rCamZoomMin = 0.8f;
        m_nCamPosLeft = 0;
        m_nCamPosTop = 0;
        m_bEnbBrightBar = true;
        m_bEnbAwbBar = false;
        m_bEnbFocusBar = false;
        m_bEnbExposureBar = false;
        m_bEnbSensitiveBar = false;
        m_bEnbContrastBar = false;
        m_bEnbRgbBars = false;
        m_bUseMaxCamSize = false;
        m_bEnbCameraCrop = false;
        m_bEnbSeekBright = true;
        m_bEnbSeekFocus = true;
        m_bEnbSeekAWB = true;
    }

    protected boolean saveAllParams() {
        String sFilePath = getParamsFilePath();
        File obFile = new File(sFilePath);
        // setWritable with ownerOnly false asks for write permission for all users; on a file that
        // does not exist yet it has no effect, and FileWriter below creates the file.
        obFile.setWritable(true, false);

        int nRows = m_asParamEqVal.size();
        // An empty buffer means prepareParamsBuf or loadAllParams has not filled it, so the file
        // is left untouched.
        if (nRows < 1) return false;

        try {
            // FileWriter without append replaces the whole file each time. The writer is closed on
            // errors too.
            try (BufferedWriter BufWR = new BufferedWriter(new FileWriter(obFile))) {
                String sLine;
                for (int nw = 0; nw < nRows; nw++) {
                    sLine = m_asParamEqVal.get(nw);
                    // Each entry becomes one line, matching the readLine loop in loadAllParams.
                    BufWR.write(sLine + "\n");
                }
            }
         }
        catch (FileNotFoundException ex){
            Log.e(m_sLog, "107: File Not Found: " + sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException ex){
            Log.e(m_sLog, "112: Cannot write in File: " + sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
        }
        return true;
     }

    /**
     * Returns false when the file is missing, after resetting the fields to defaults and saving
     * them as a new file.
     */
    protected boolean loadAllParams(){
        String sFilePath = getParamsFilePath();
        File obFile = new File(sFilePath);
        // isFile is false for a path that is missing or is a directory, and both cases take the
        // reset-and-save branch.
        if ( !obFile.isFile() ) {
            if ("".equals(m_sDataDir))
                 Log.e(m_sLog, "129: DataDir not set.");
             setDefaultParams();
             // The buffer must be rebuilt from the default fields before saving, because
             // saveAllParams writes only the buffer.
             prepareParamsBuf();
             saveAllParams();
             return false;
        }

        if (m_asParamEqVal == null)  return false;

        // The file replaces the buffer rather than merging with it, so lines from an earlier
        // prepareParamsBuf are dropped.
        m_asParamEqVal.clear();
        try {
            String sLine;
            try (BufferedReader BufRD = new BufferedReader(new FileReader(sFilePath))) {
                while ( (sLine = BufRD.readLine()) != null ) {
                    // Lines are kept as read, including blank or malformed ones; parsing happens
                    // later in searchParamValueInBuf.
                    m_asParamEqVal.add(sLine);
                }
            }
            int nParams = m_asParamEqVal.size();
            Log.d(m_sLog,"149: Param Rows = " +  nParams + "m" +
                    " Path=");
        }
        catch (FileNotFoundException ex){
            Log.e(m_sLog, "153: Params File not found: " + sFilePath + "\n EX=" + ex.getMessage());
            ex.printStackTrace();
        }
        catch (IOException ex) {
            Log.e(m_sLog, "158: Cannot read Params File: " + sFilePath + "\nEX=" + ex.getMessage() );
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Returns null when the buffer is empty, "" when no line has the name, and otherwise the
     * trimmed text after the first '=' of the first matching line. Names are compared trimmed and
     * without case, so " brightpos = 70 " matches "BrightPos" and gives "70".
     */
    public String searchParamValueInBuf(String i_sParamName)
    {
        int nParams = m_asParamEqVal.size();
        if (nParams < 1) return null;

        String sValue = "";  // возвращаемое значение
        for (int np = 0; np < nParams; np++) {
            String sLine = m_asParamEqVal.get(np);
            // Only the first '=' splits, so "LastGemImage=a=b" yields "a=b". A line with nothing
            // after '=' gives one field and is skipped, so its value reads as "".
            String[] asField = sLine.split("=", 2);
            if (asField.length < 2)  continue;
            String sParamName = asField[0].trim();
            boolean bEq = sParamName.equalsIgnoreCase(i_sParamName);
            if (bEq) {
                sValue = asField[1].trim();
                // The first match wins, so a later duplicate line for the same name is ignored.
                break;
            }
       }
       return sValue;
    } // searchParamValueInBuf


    // Operations with m_asParamEqVal buffer

    protected void prepareParamsBuf(){
        // Clearing first stops repeated saves from adding a second copy of every line.
        m_asParamEqVal.clear();
        m_asParamEqVal.add("BrightPos=" + m_nCamBright);
        m_asParamEqVal.add("BrightLight=" + m_nCamLight);
        m_asParamEqVal.add("BrightUV=" + m_nCamUV);
        m_asParamEqVal.add("BrightFluor=" + m_nCamFluor);
        m_asParamEqVal.add("FocusPos=" + m_nCamFocus);
        m_asParamEqVal.add("ContrastPos=" + m_nCamContrast);
        m_asParamEqVal.add("RedPos=" + m_nCamRed);
        m_asParamEqVal.add("GreenPos=" + m_nCamGreen);
        m_asParamEqVal.add("BluePos=" + m_nCamBlue);
        m_asParamEqVal.add("SensPos=" + m_nCamSens);
        m_asParamEqVal.add("ExpoPos=" + m_nCamExpo);
        m_asParamEqVal.add("AwbPos=" + m_nCamAWB);
        m_asParamEqVal.add("CropPos=" + m_nCropPos);
        m_asParamEqVal.add("IndexAWB=" + m_niNameAWB);
        m_asParamEqVal.add("ZoomPos=" + m_nZoomPos);
        // Float values are written in Java's default string form, so 1.0f becomes "1.0" and 0.8f
        // becomes "0.8".
        m_asParamEqVal.add("ZoomInit=" + m_rCamZoomInit);
        m_asParamEqVal.add("ZoomMin=" + m_rCamZoomMin);
        m_asParamEqVal.add("ZoomLeftPos=" + m_nCamPosLeft);
        m_asParamEqVal.add("ZoomTopPos=" + m_nCamPosTop);
        // Booleans are written as "true" or "false".
        m_asParamEqVal.add("EnbBrightBar=" + m_bEnbBrightBar);
        m_asParamEqVal.add("EnbAwbBar=" + m_bEnbAwbBar);
        m_asParamEqVal.add("EnbFocusBar=" + m_bEnbFocusBar);
        m_asParamEqVal.add("EnbExposureBar=" + m_bEnbExposureBar);
        m_asParamEqVal.add("EnbSensitiveBar=" + m_bEnbSensitiveBar);
        m_asParamEqVal.add("EnbContrastBar=" + m_bEnbContrastBar);
        m_asParamEqVal.add("EnbRgbBars=" + m_bEnbRgbBars);
        m_asParamEqVal.add("EnbCameraCrop=" + m_bEnbCameraCrop);
        m_asParamEqVal.add("UseMaxCamSize=" + m_bUseMaxCamSize);
        m_asParamEqVal.add("EnbSeekBright=" + m_bEnbSeekBright);
        m_asParamEqVal.add("EnbSeekAWB=" + m_bEnbSeekAWB);
        m_asParamEqVal.add("EnbSeekFocus=" + m_bEnbSeekFocus);
        m_asParamEqVal.add("LastSerialID=" + m_sLastSerialID);
        // Because searchParamValueInBuf splits only at the first '=', a stored path or ID that
        // contains '=' is read back whole.
        m_asParamEqVal.add("LastGemImage=" + m_sLastGemImage); }

    protected void decodeParamsBuf() {
        // With an empty buffer every field keeps its current value instead of being reset.
        if ( m_asParamEqVal.size() < 1) return;

        String sBrightPos = searchParamValueInBuf("BrightPos");
        // Each lookup is handed to EvAppUtils together with a second argument equal to the value
        // setDefaultParams assigns to that field. Names are matched by text, not by position, so
        // the order of lines in the file does not matter.
        m_nCamBright = EvAppUtils.getIntValue(sBrightPos, 50);
        String sBrightLt = searchParamValueInBuf("BrightLight");
        m_nCamLight = EvAppUtils.getIntValue(sBrightLt, 50);
        String sBrightUV = searchParamValueInBuf("BrightUV");
        m_nCamUV = EvAppUtils.getIntValue(sBrightUV, 50);
        String sBrightFluor = searchParamValueInBuf("BrightFluor");
        m_nCamFluor = EvAppUtils.getIntValue(sBrightFluor, 50);
        String sFocus = searchParamValueInBuf("FocusPos");
        m_nCamFocus = EvAppUtils.getIntValue(sFocus, 50);
        String sZoomPos = searchParamValueInBuf("ZoomPos");
        m_nZoomPos = EvAppUtils.getIntValue(sZoomPos, 0);
        String sCrop = searchParamValueInBuf("CropPos");
        m_nCropPos = EvAppUtils.getIntValue(sCrop, 0);
        String sZoomInit = searchParamValueInBuf("ZoomInit");
        m_rCamZoomInit = EvAppUtils.getFloatValue(sZoomInit, 1.0f);
        String sZoomMin = searchParamValueInBuf("ZoomMin");
        m_rCamZoomMin = EvAppUtils.getFloatValue(sZoomMin, 0.8f);
        String sZoomLeft = searchParamValueInBuf("ZoomLeftPos");
        m_nCamPosLeft = EvAppUtils.getIntValue(sZoomLeft, 0);
        String sZoomTop = searchParamValueInBuf("ZoomTopPos");
        m_nCamPosTop = EvAppUtils.getIntValue(sZoomTop, 0);
        String sContrastPos = searchParamValueInBuf("ContrastPos");
        m_nCamContrast = EvAppUtils.getIntValue(sContrastPos, 50);
        String sRed = searchParamValueInBuf("RedPos");
        m_nCamRed = EvAppUtils.getIntValue(sRed, 50);
        String sGreen = searchParamValueInBuf("GreenPos");
        m_nCamGreen = EvAppUtils.getIntValue(sGreen, 50);
        String sBlue = searchParamValueInBuf("BluePos");
        m_nCamBlue = EvAppUtils.getIntValue(sBlue, 50);
        String sSens = searchParamValueInBuf("SensPos");
        m_nCamSens = EvAppUtils.getIntValue(sSens, 50);
        String sExpo = searchParamValueInBuf("ExpoPos");
        m_nCamExpo = EvAppUtils.getIntValue(sExpo, 50);
        String sAWB = searchParamValueInBuf("AwbPos");
        m_nCamAWB = EvAppUtils.getIntValue(sAWB, 50);
        String sIndAWB = searchParamValueInBuf("IndexAWB");
        m_niNameAWB = EvAppUtils.getIntValue(sIndAWB, 0);
        String sEnbBright = searchParamValueInBuf("EnbBrightBar");
        m_bEnbBrightBar = EvAppUtils.getLogicValue(sEnbBright, true);
        String sEnbAWB = searchParamValueInBuf("EnbAwbBar");
        m_bEnbAwbBar = EvAppUtils.getLogicValue(sEnbAWB, false);
        String sEnbFocus = searchParamValueInBuf("EnbFocusBar");
        m_bEnbFocusBar = EvAppUtils.getLogicValue(sEnbFocus, false);
        String sEnbExpo = searchParamValueInBuf("EnbExposureBar");
        m_bEnbExposureBar = EvAppUtils.getLogicValue(sEnbExpo, false);
        String sEnbSens = searchParamValueInBuf("EnbSensitiveBar");
        m_bEnbSensitiveBar = EvAppUtils.getLogicValue(sEnbSens, false);
        String sEnbContrast = searchParamValueInBuf("EnbContrastBar");
        m_bEnbContrastBar = EvAppUtils.getLogicValue(sEnbContrast, false);
        String sEnbRGB = searchParamValueInBuf("EnbRgbBars");
        m_bEnbRgbBars = EvAppUtils.getLogicValue(sEnbRGB, false);
        String sEnbCrop = searchParamValueInBuf("EnbCameraCrop");
        m_bEnbCameraCrop = EvAppUtils.getLogicValue(sEnbCrop, false);
        String sMaxCam = searchParamValueInBuf("UseMaxCamSize");
        m_bUseMaxCamSize = EvAppUtils.getLogicValue(sMaxCam, false);
        String sEnbSBright = searchParamValueInBuf("EnbSeekBright");
        m_bEnbSeekBright = EvAppUtils.getLogicValue(sEnbSBright, true);
        String sEnbSAWB = searchParamValueInBuf("EnbSeekAWB");
        m_bEnbSeekAWB = EvAppUtils.getLogicValue(sEnbSAWB, true);
        String sEnbSFocus = searchParamValueInBuf("EnbSeekFocus");
        m_bEnbSeekFocus = EvAppUtils.getLogicValue(sEnbSFocus, true);

        String sLastID = searchParamValueInBuf("LastSerialID");
        // The size check at the top means the lookup cannot return null here; a name absent from
        // the file leaves this field as "".
        m_sLastSerialID = sLastID;
        String sLastImage = searchParamValueInBuf("LastGemImage");
        m_sLastGemImage = sLastImage;

    } // decodeParamsBuf

    /**
     * Index order matters: m_niNameAWB selects an entry, so 0 gives "off" and 5 gives "daylight".
     */
    public static String[] m_asNameAWB = {"off", "auto",
            "incandescent", "fluorescent",
            "warm-fluorescent", "daylight",
            "cloudy-daylight", "twilight", "shade"
    };

    /**
     * Fields are turned into lines before writing; calling saveAllParams alone would write
     * whatever the buffer last held.
     */
    public void saveCameraParams() {
        prepareParamsBuf();
        saveAllParams();
    }
    public void loadCameraParams() {
        // When the file is missing this writes defaults first, so decodeParamsBuf below then reads
        // those defaults back into the fields.
        loadAllParams();
        decodeParamsBuf();
    }

    public String getNameAWB(int i_niPos) {
        int nMax = m_asNameAWB.length;
        // Index 9 or -1 falls outside the nine names and returns "" rather than throwing.
        if (i_niPos < 0 || i_niPos >= nMax) return "";
        String sName = m_asNameAWB[i_niPos];
        return (sName);
    }

} // class EvCamParams
