/*
 * Camera image corrections live here as int fields with fixed starting values. loadParamsFile
 * reads "Name=Value" lines through OgiStoreParams.readLines into m_asParamEqVal, then sets each
 * field by its key. saveParamsFile goes the other way: it rebuilds the list from the fields and
 * writes it with OgiStoreParams.writeLines. setDataDir must be called before either of them.
 */
package com.example.ogivitlib3;

import com.example.vitapplib.EvAppUtils;

import java.util.ArrayList;

/**
 * Camera image corrections (bars, white balance, colours, sharpening, HPHT contrast), kept as
 * "Name=Value" lines in OgiImageParams.txt in the given data dir.
 */
public class OgiImageParams
{
    /**
     * Stays empty until setDataDir is called. VitCameraImage.loadCamParams sets it before loading,
     * and ThrSharpImage reads it directly to find the images it sharpens.
     */
    String m_sDataDir = "";
    String m_sFileName = "OgiImageParams.txt";
    /**
     * Scratch list shared by load and save. After a successful load it holds the file's lines, and
     * after a save it holds the lines just written.
     */
    public ArrayList<String> m_asParamEqVal = new ArrayList<>(20);

    public int m_nImgBright = 50;
    public int m_nImgUserBright = 50;
    public int m_nImgContrast = 50;
    public int m_nImgUserFocus = 50;
    public int m_nImgSens = 50;
    public int m_nImgExpo = 50;
    public int m_nImgAWB = 50;
    public int m_nImgRed = 50;
    public int m_nImgGreen = 50;
    public int m_nImgBlue = 50;
    public int m_nImgSharp = 0;             // Sharpening strength, none at or below m_nMinSharpPos
    public int m_nMinSharpPos = 0;
    public int m_nContrastHPHT = 100;       // [%]
    public int m_nBrightHPHT = 10;          // [%]

    public void setDataDir(String i_sDataDir) { m_sDataDir = i_sDataDir; }

    /**
     * Resets every saved field to its starting value but leaves m_nMinSharpPos alone. Nothing is
     * written to disk until saveParamsFile runs.
     */
    public void setDefaultParams()
    {
        m_nImgBright = 50;
        m_nImgUserBright = 50;
        m_nImgContrast = 50;
        m_nImgUserFocus = 50;
        m_nImgSens = 50;
        m_nImgExpo = 50;
        m_nImgAWB = 50;
        m_nImgRed = 50;
        m_nImgGreen = 50;
        m_nImgBlue = 50;
        m_nImgSharp = 0;
        m_nContrastHPHT = 100;
        m_nBrightHPHT = 10;
    }

    public void loadParamsFile()
    {
        // A missing or unreadable file leaves each field with whatever value it holds now, whether
        // that is a start value or one loaded earlier.
        if (!OgiStoreParams.readLines(m_sDataDir, m_sFileName, m_asParamEqVal)) return;   // Defaults stay
        // getInt passes the field's current value as the fallback, so a key missing from the file
        // keeps that value while the other keys still load.
        m_nImgBright = getInt("ImgBright", m_nImgBright);
        m_nImgUserBright = getInt("ImgUserBright", m_nImgUserBright);
        m_nImgContrast = getInt("ImgContrast", m_nImgContrast);
        m_nImgUserFocus = getInt("ImgUserFocus", m_nImgUserFocus);
        m_nImgSens = getInt("ImgSens", m_nImgSens);
        m_nImgExpo = getInt("ImgExpo", m_nImgExpo);
        m_nImgAWB = getInt("ImgAWB", m_nImgAWB);
        m_nImgRed = getInt("ImgRed", m_nImgRed);
        m_nImgGreen = getInt("ImgGreen", m_nImgGreen);
        m_nImgBlue = getInt("ImgBlue", m_nImgBlue);
        m_nImgSharp = getInt("ImgSharp", m_nImgSharp);
        m_nContrastHPHT = getInt("ContrastHPHT", m_nContrastHPHT);
        m_nBrightHPHT = getInt("BrightHPHT", m_nBrightHPHT);
    }

    public void saveParamsFile()
    {
        // Built from scratch, so the whole file is rewritten. The key names must match the ones
        // loadParamsFile asks for, but their order does not matter, since loading looks each key
        // up by name.
        m_asParamEqVal.clear();
        m_asParamEqVal.add("ImgBright=" + m_nImgBright);
        m_asParamEqVal.add("ImgUserBright=" + m_nImgUserBright);
        m_asParamEqVal.add("ImgContrast=" + m_nImgContrast);
        m_asParamEqVal.add("ImgUserFocus=" + m_nImgUserFocus);
        m_asParamEqVal.add("ImgSens=" + m_nImgSens);
        m_asParamEqVal.add("ImgExpo=" + m_nImgExpo);
        m_asParamEqVal.add("ImgAWB=" + m_nImgAWB);
        m_asParamEqVal.add("ImgRed=" + m_nImgRed);
        m_asParamEqVal.add("ImgGreen=" + m_nImgGreen);
        m_asParamEqVal.add("ImgBlue=" + m_nImgBlue);
        m_asParamEqVal.add("ImgSharp=" + m_nImgSharp);
        m_asParamEqVal.add("ContrastHPHT=" + m_nContrastHPHT);
        m_asParamEqVal.add("BrightHPHT=" + m_nBrightHPHT);
        OgiStoreParams.writeLines(m_sDataDir, m_sFileName, m_asParamEqVal);
    }

    int getInt(String i_sName, int i_nDef)
    {
        // Looks up the text for the name in m_asParamEqVal and hands it, with the fallback, to
        // EvAppUtils.getIntValue for conversion.
        return EvAppUtils.getIntValue(EvAppUtils.searchParamInList(i_sName, m_asParamEqVal), i_nDef);
    }
} // OgiImageParams
