/*
 * Holds the settings of one certificate job and keeps them in a text file of name=value lines
 * under the data directory. loadParams reads the file into the line buffer, and decodeParamsBuf
 * copies the values into the public fields. saveParams goes the other way through
 * prepareParamsBuf, so each load and each save overwrites the shared buffer. The other methods
 * build file names, local paths and server URLs for numbered blank certificate templates and for
 * the user's title image. They use the directories given to the constructor and to
 * setCertificatesLocalDir, so those must be set before the paths are requested.
 */
package com.example.vitapplib;

import android.graphics.Rect;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EvCertifParams {
    String m_sLog = "VLG-CertifParams";
    /**
     * Raw name=value lines, one per setting. loadParams fills it from the file, prepareParamsBuf
     * fills it from the fields, and searchParamValueInBuf reads from it.
     */
    public ArrayList<String> m_asParamEqVal = new ArrayList<String>(10);
    String m_sDataDir = "";
    String m_sParamsFile = "OgiCertifParams.txt";

    String m_sCertifResultFile = "ogi_certificate.jpg";
    public String m_sCrtTitle = "crt_title_.jpg";
    public String m_sUserID = "UserID";
    public String m_sCrtUrlDir = "https://www.certs-host.example/certificate";

    public String m_sCrtID = "CertifID";
    String m_sCharsBmpName = "img_chars.jpg";
    String m_sCharsPosFile = "CharsDataPos.txt";

    public String m_sCrtType = "Diamond";
    public String m_sCrtConclusion = "";
    public String m_sCrtImgID = "YYMMDD-HHMMSS";

    public float m_rCrtWgtGross = 0.0f;
    public Rect m_rcFrameCertif = new Rect(0, 0, 1414, 2000);


    public float m_rCrtWgtDmn = 0.0f;
    public Rect m_rcImgDay =new Rect(203, 617, 952, 1614);
    public Rect m_rcImgRed =new Rect(981, 617, 1728, 1614);
    public Rect m_rcImgTitle =new Rect(50, 50, 1740, 420);

    public Rect m_rcCrtName =new Rect(405, 470, 1750, 520);
    public Rect m_rcCrtDate =new Rect(1920, 470, 2000, 520);
    public Rect m_rcCrtType =new Rect(530, 1820, 1320, 1853);
    public Rect m_rcCrtWeight =new Rect(540, 1894, 1320, 1930);
    public Rect m_rcDiamond =new Rect(610, 1975, 1320, 2008);
    public Rect m_rcConclusion =new Rect(220, 2140, 2260, 2300);
    public String m_sCrtDir = "";
    public String m_sCrtIconsDir = "";
    /**
     * Number of the blank certificate template currently in use. It is saved as LastCrtPos, and
     * deleteCrtWithIcon refuses to delete this template.
     */
    public int m_niEmptyCrtPos = 0;
    public int m_nMaxEmptyCRT = 10;

    /**
     * Data directory for the params file, the title image and the finished certificate. If it is
     * empty, loadParams logs an error when the file is missing.
     */
    public EvCertifParams(String i_sDataDir){
        m_sDataDir = i_sDataDir;
    }

    public String getParamsFilePath() {
        String sFilePath = m_sDataDir + File.separator + m_sParamsFile;
        return sFilePath;
    }

    public String getCertificatesURL(){
        return m_sCrtUrlDir;
    }

    public void setCertificatesLocalDir(String i_sCrtDir, String i_sCrtIconsDir){
        m_sCrtDir = i_sCrtDir;
        m_sCrtIconsDir = i_sCrtIconsDir;
    }

    // Get Empty Big Certificate by index---------------------------
    public String getEmptyCrtBigName(int i_niPos){
        // Pads positions 0 to 9 to two digits, so 7 gives ogicrt_07_big.jpg while 12 gives
        // ogicrt_12_big.jpg.
        String sPos = "0" + i_niPos;
        if( i_niPos > 9){
            sPos = "" + i_niPos;
        }
        String sCrtFileBig = "ogicrt_" + sPos + "_big.jpg";
        return sCrtFileBig;
    }
    // Get Empty Icon Certificate by index---------------------------
    public String getEmptyCrtIconName(int i_niPos){
        // Uses the same padding as the big name, so 3 gives ogicrt_03_icon.jpg. getTemplateID
        // reads this number back from the second underscore field.
        String sPos = "0" + i_niPos;
        if( i_niPos > 9){
            sPos = "" + i_niPos;
        }
        String sCrtFileIcon = "ogicrt_" + sPos + "_icon.jpg";
        return sCrtFileIcon;
    }

    public String getEmptyCrtFilePath(int i_niPos){
        String sName = getEmptyCrtBigName(i_niPos);
        String sCrtPath = m_sCrtDir + File.separator + sName;
        return sCrtPath;
    }

    public String getEmptyCrtURL(int i_niPos){
        String sName = getEmptyCrtBigName(i_niPos);
        String sCrtURL = m_sCrtUrlDir + File.separator + sName;
        return sCrtURL;
    }

    public String getEmptyCrtIconPath(int i_niPos){
        String sName = getEmptyCrtIconName(i_niPos);
        String sCrtPath = m_sCrtIconsDir + File.separator + sName;
        return sCrtPath;
    }

    public String getTitleNameOnServer(String i_sUserID){
        // Also stores the user ID, so a later saveParams writes it. For example, user 42 gives
        // crt_42_.jpg.
        m_sUserID = i_sUserID;
        String sTitleURL = "crt_" + i_sUserID + "_.jpg";
        return sTitleURL;
    }
    public String getUserCrtTitleURL(String i_sUserID){
        // Has the same side effect on m_sUserID. The URL is the server base plus the name that
        // getTitleNameOnServer builds.
        m_sUserID = i_sUserID;
        String sTitleURL = m_sCrtUrlDir + File.separator + "crt_" + i_sUserID + "_.jpg";
        return sTitleURL;
    }

    public String getUserCrtTitlePath(){
        // The local copy uses the fixed m_sCrtTitle name, not the per-user server name.
        String sTitleURL = m_sDataDir + File.separator + m_sCrtTitle;
        return sTitleURL;
    }
    public String getCurrentDate(){
        // The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
        // dashes, using the device's default time zone.
        SimpleDateFormat obSDF = new SimpleDateFormat("yyyy-MM-dd");
        String sCurDate = obSDF.format(new Date());
        return sCurDate;
    }

    public void setDefaultValues(){
         // Leaves m_sCrtUrlDir, the directories and the layout rectangles untouched, so a missing
         // file does not lose the server URL.
         m_sCrtTitle ="crt_title_.jpg";
         m_sCrtType = "";
         m_sCrtConclusion = "";
         m_rCrtWgtGross = 0.0f;
         m_rCrtWgtDmn = 0.0f;
         m_sCrtID = "00";
         m_sUserID = "0000";
         m_niEmptyCrtPos = 0;
    }

    public String searchParamValueInBuf(String i_sParamName){
        int nParams = m_asParamEqVal.size();
        // An empty buffer returns null, while a buffer without the name returns an empty string.
        // decodeParamsBuf checks that the buffer is non-empty, so it never receives null.
        if( nParams < 1){
            return null;
        }
        String sValue = "";
        for(int np=0; np < nParams; np++){
            String sRow = m_asParamEqVal.get(np);
            // split only at the first '=' so values may contain '='
            String asField [] = sRow.split("=", 2);
            // Lines without '=' are skipped.
            if( asField.length < 2){
                continue;
            }
            String sParamName = asField[0].trim();
            // The name match ignores case and surrounding spaces, and the first matching line
            // wins. For example, looking up CrtUrl in the line " crturl = a=b " yields a=b.
            boolean bEq = sParamName.equalsIgnoreCase(i_sParamName);
            if( bEq){
                sValue = asField[1].trim();
                break;
            }
        }
        return sValue;
    }

    public boolean saveParams () {
        // Rebuilds the buffer from the current fields first, so whatever was loaded is replaced by
        // exactly the eight lines written below.
        prepareParamsBuf();
        String sFilePath = getParamsFilePath();
        File obFile = new File(sFilePath);
        // Requests write permission for all users, not only the owner; the result of the call is
        // ignored.
        obFile.setWritable(true, false);
        String sLine;
        int nRows = m_asParamEqVal.size();
        if( nRows < 1){
            return false;
        }
        // FileWriter truncates any existing file, and try-with-resources closes the writer even
        // when a write fails.
        try (BufferedWriter BufWR = new BufferedWriter(new FileWriter(obFile))) {
            for(int nw=0; nw < nRows; nw++) {
                sLine = m_asParamEqVal.get(nw);
                BufWR.write(sLine + "\n");
            }

        } catch ( FileNotFoundException ex) {
            Log.e(m_sLog, "107: File Not Found: " + sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            Log.e(m_sLog, "112: Cannot write in File: " + sFilePath + "\n" + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    protected void prepareParamsBuf() {
        m_asParamEqVal.clear();

        m_asParamEqVal.add("CrtType=" + m_sCrtType);
        // The key is spelled UseID, and decodeParamsBuf looks up the same spelling. Renaming only
        // one side would lose the user ID on reload.
        m_asParamEqVal.add("UseID=" + m_sUserID);
        m_asParamEqVal.add("CrtID=" + m_sCrtID);
        // Line breaks in the conclusion become <br> so the text stays on one line; decodeParamsBuf
        // turns them back into line breaks.
        String sUserComment = m_sCrtConclusion.replace("\n", "<br>");
        m_asParamEqVal.add("CrtConclusion=" + sUserComment);
        // Floats are written in Java's default float text form, so 1.5f gives 1.5.
        m_asParamEqVal.add("CrtWgtGross=" + m_rCrtWgtGross);
        m_asParamEqVal.add("CrtWgtDmn=" + m_rCrtWgtDmn);
        m_asParamEqVal.add("LastCrtPos=" + m_niEmptyCrtPos);
        m_asParamEqVal.add("CrtUrl=" + m_sCrtUrlDir);
    }

    public boolean loadParams () {
        if( m_asParamEqVal == null){
            return false;
        }
        String sFilePath = getParamsFilePath();
        File obFile = new File(sFilePath);
        boolean bIsFile = obFile.isFile();
        // A missing file resets the fields and writes a fresh file with those defaults. It still
        // returns false, so the caller knows nothing was loaded.
        if( !bIsFile) {
            if (m_sDataDir.isEmpty()){
                Log.e(m_sLog, "153: DataDir not set " + sFilePath);
            }
            setDefaultValues();
            saveParams();
            return false;
        }
        m_asParamEqVal.clear();
        String sLine;
        try (BufferedReader BufRD  = new BufferedReader(new FileReader(sFilePath))) {
            while ((sLine = BufRD.readLine()) != null) {
                m_asParamEqVal.add(sLine);
            }
        } catch (FileNotFoundException ex) {
            Log.e(m_sLog, "153: Params File not found: " + sFilePath + "\n EX=" + ex.getMessage());
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.e(m_sLog, "158: Cannot read Params File: " + sFilePath + "\nEX=" + ex.getMessage());
            ex.printStackTrace();
        }
        // If a read error occurs, the lines read so far stay in the buffer and are still decoded
        // here.
        boolean bRet = decodeParamsBuf();
        return bRet;
    }

    protected boolean decodeParamsBuf(){
        // An empty buffer leaves every field unchanged and reports failure.
        if( m_asParamEqVal.size() < 1){
            return false;
        }
        String sType = searchParamValueInBuf("CrtType");
        // A key missing from the file yields an empty string, so a partial file blanks these
        // string fields rather than keeping their old values.
        m_sCrtType = sType.trim();

        String sUserID = searchParamValueInBuf("UseID");
        m_sUserID = sUserID.trim();

        String sCrtID = searchParamValueInBuf("CrtID");
        m_sCrtID = sCrtID.trim();

        m_sCrtConclusion = searchParamValueInBuf("CrtConclusion").replace("<br>", "\n") ;

        m_rCrtWgtGross  = EvAppUtils.getFloatValue(searchParamValueInBuf("CrtWgtGross"), 0.0f);

        String sWgtDmn = searchParamValueInBuf("CrtWgtDmn");
        m_rCrtWgtDmn = EvAppUtils.getFloatValue(sWgtDmn, 0.0f);

        String sCrtPos = searchParamValueInBuf("LastCrtPos");
        m_niEmptyCrtPos = EvAppUtils.getIntValue(sCrtPos, 0);
        // The server's base URL is a setting; a file without it keeps the given URL.
        String sCrtUrl = searchParamValueInBuf("CrtUrl");
        // An empty or missing CrtUrl leaves the current base URL in place.
        if( !sCrtUrl.isEmpty()) m_sCrtUrlDir = sCrtUrl;
        return true;
    }

    public String getUserID(){
        return m_sUserID;
    }

    public String  getCertifID(){
        return m_sCrtID;
    }

    public String  getTitleImageName(){
        return m_sCrtTitle;
    }

    public int  getEmptyCrtPos(){
        return m_niEmptyCrtPos;
    }

    public String getCertificatePath(){
        String sCrtPath = m_sDataDir + File.separator + m_sCertifResultFile;
        return sCrtPath;
    }

    // Get Template ID from Name
    public int getTemplateID(String i_sItemName){
        // Returns -1 for names with fewer than three underscore-separated parts. For example,
        // ogicrt_07_big.jpg splits into ogicrt, 07 and big.jpg, which gives 7.
        int nID = -1;
        String asParams [] = null;
        String sLine = i_sItemName;
        asParams = sLine.split("_");
        if( asParams.length < 3){
            return nID;
        }
        String sID = asParams[1].trim();
        // The second field is parsed with 0 passed as the default.
        nID = EvAppUtils.getIntValue(sID, 0);
        return nID;
    }

    // delete Big image and icon
    public int deleteCrtWithIcon(String i_sItemName){
        int nID = getTemplateID(i_sItemName);
        if( nID < 0){
            return -1;
        }
        // The template recorded as in use is never deleted. Both refusals return -1.
        if( nID == m_niEmptyCrtPos){
            return -1;
        }
        String sCrtBigPath = getEmptyCrtFilePath(nID);
        String sCrtIconPath = getEmptyCrtIconPath(nID);
        // The icon is removed before the big image. The results of the deletes are not checked,
        // and the ID is returned either way.
        EvFileManager.deleteOneFile(sCrtIconPath);
        EvFileManager.deleteOneFile(sCrtBigPath);

        return nID;
    }

}
