package com.example.ogivitlib3;

import android.app.Activity;
import android.util.Log;

import com.example.vitapplib.EvFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Capture file names in the data dir (getExternalFilesDir): prefix + ID + suffix + ".jpg", the
 * names EvFileManager.getOld*Name(ID) give, which the certificate screens read.
 */
public class OgiFileUtils extends EvFileManager
{
    String m_sLog = "VLG-FU";
    public static String m_sTmpID = "TMP";
    public static String m_sExtJPG = ".jpg";
    public static String m_sSUFFIX_FILTERED = "_Filtered_";
    public static int m_nIconWidth = 150;
    /** Suffix by index: 0 source, 1 UV, 2 HPHT, 3 filtered, 4 snap, 5 light, 6 day snap. */
    static String[] m_asSuffix = {"_Source_", "_UV_", "_HPHT_", m_sSUFFIX_FILTERED, "_Snap_", "_Light_", "_daysnap_"};
    static String m_sLastSerialID = "";

    public ArrayList<String> m_listFileNames = new ArrayList<>(20);
    String m_sDataDir = "";

    public OgiFileUtils(Activity i_Activ)
    {
        super(i_Activ);
    }

    public void getOrCreateDataDir() { m_sDataDir = createAppCommonDir(); }
    public String getDataDir() { return m_sDataDir; }

    public String getSerialPrefix() { return "Serial_"; }
    public String getSnapPrefix() { return "Snap_"; }
    public String getIconSerialPrefix() { return "IconSerial_"; }
    public String getIconSnapPrefix() { return "IconSnap_"; }
    public String getTemporaryID() { return m_sTmpID; }
    public String getLastSerialID() { return m_sLastSerialID; }
    public String getSerialSuffix(int i_niType) { return m_asSuffix[i_niType]; }

    public String getSerialFileName(String i_sPrefix, String i_sID, String i_sSuffix)
    {
        return i_sPrefix + i_sID + i_sSuffix + m_sExtJPG;
    }

    public String getSerialFilePath(String i_sPrefix, String i_sID, String i_sSuffix)
    {
        return m_sDataDir + File.separator + getSerialFileName(i_sPrefix, i_sID, i_sSuffix);
    }

    /** "Serial_TMP_UV_.jpg" gives "_UV_", the form of getSerialSuffix. */
    public String getSerialTypeFromName(String i_sName) { return getImageType(i_sName, 2); }

    public boolean isFileNameIcon(String i_sName) { return i_sName.startsWith("Icon"); }

    @Override
    public String getFileDate(String i_sName) { return super.getFileDate(new File(m_sDataDir, i_sName).getPath()); }

    /** Fills m_listFileNames with the sorted names of the item's files that end with i_sExt. */
    public void readListSerialFilesByID(String i_sID, String i_sExt)
    {
        m_listFileNames.clear();
        String[] asNames = new File(m_sDataDir).list();
        if (asNames == null) return;
        for (String sName : asNames) {
            if (sName.contains("_" + i_sID + "_") && sName.endsWith(i_sExt))
                m_listFileNames.add(sName);
        }
        Collections.sort(m_listFileNames);
    }

    public void deleteAllFilesByList(String i_sDir, ArrayList<String> i_listNames)
    {
        for (String sName : i_listNames)
            deleteOneFile(i_sDir + File.separator + sName);
    }

    /** The first image (not icon) of the list whose name holds the suffix, or null. */
    public String getFileNameBySuffix(ArrayList<String> i_listNames, String i_sSuffix)
    {
        for (String sName : i_listNames) {
            if (!isFileNameIcon(sName) && sName.contains(i_sSuffix)) return sName;
        }
        return null;
    }

    /** Renames the temporary item's files to a new ID (yyMMdd-HHmmss), which it returns. */
    public String renameTemporaryFiles()
    {
        String sNewID = getOldSerID();
        readListSerialFilesByID(m_sTmpID, "");
        for (String sName : m_listFileNames) {
            String sNewName = sName.replace("_" + m_sTmpID + "_", "_" + sNewID + "_");
            if (!renameFile(m_sDataDir + File.separator + sName, m_sDataDir + File.separator + sNewName))
                Log.e(m_sLog, "Cannot rename " + sName);
        }
        m_sLastSerialID = sNewID;
        return sNewID;
    }
} // OgiFileUtils
