/*
 * Represents one grid cell backed by an image file. loadIcon decodes the file at reduced size and
 * records its dimensions, directory, name, modification time and type. getBitmapRotated then
 * returns that bitmap turned by a given angle. The decode options are built once in the
 * constructor and reused for every load of this item.
 */
package com.example.vitapplib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;

public class EvGridItem {
    static String m_sLog = "VLG-GridItem";
    /**
     * Decoder subsampling factor. A value of 4 loads a 4000x3000 file as 1000x750.
     */
    static int m_nSampleSize = 4;
    static int m_nOutWidth = 120;
    // directory to icon
    public String m_sIconDir = ""; // parent dirictory that include icon
    // unique ID of GridItem
    public String m_sID = "";
    // Icon image file name
    public String m_sFileName = "";
    public String m_sReport = "";
    public Bitmap m_BMP = null;
    BitmapFactory m_Factory = null;
    BitmapFactory.Options m_Options = null;
    public long m_nFileMsec = 0;
    // Original image ImgType
    public String m_sType  = "";
    // Icon image width and height
    public int m_nBmpW = 0;
    public int m_nBmpH = 0;
    // icon loaded flag
    public boolean m_bLoad = false;
    public boolean m_bSelected = false;

    public EvGridItem(){
        m_Factory = new BitmapFactory();
        m_Options = new BitmapFactory.Options();
        m_Options.inMutable = true;
        m_Options.inSampleSize = m_nSampleSize;
        m_Options.outWidth = m_nOutWidth;
    }

    public boolean loadIcon(String i_sIconPath){

        // The flag is cleared first so it stays false when decoding fails or throws.
        m_bLoad = false;
        try {
            m_BMP = BitmapFactory.decodeFile(i_sIconPath, m_Options);
            m_bLoad = (m_BMP != null);
        }catch (Exception i_EX){
            Log.e(m_sLog , "056: Load Image failed: " + i_sIconPath + ", EX=" + i_EX.getMessage());
            m_bLoad = false;
        }
        if( m_BMP == null){
            return false;
        }
        // The sizes come from the decoded, subsampled bitmap rather than the file, and
        // getBitmapRotated rotates about their centre.
        m_nBmpW = m_BMP.getWidth();
        m_nBmpH = m_BMP.getHeight();
        File obFile = new File(i_sIconPath);
        m_sIconDir = obFile.getParent();
        m_sFileName = obFile.getName();
        m_nFileMsec = obFile.lastModified();
        m_sType  =  EvFileManager.getImageType(m_sFileName, 3) ;
        return m_bLoad;
    }

    public Bitmap getBitmapRotated(float i_rRotGrad) {
        if (m_BMP == null) {
            return null;
        }
        // Angles within 0.01 degrees of zero return the stored bitmap itself, not a copy.
        if (Math.abs(i_rRotGrad) < 0.01f) {
            return m_BMP;
        }
        int nX0 = m_nBmpW/2;
        int nY0 = m_nBmpH/2;
        Matrix obMatr = new Matrix();
        obMatr.postRotate(i_rRotGrad, nX0, nY0);
        Bitmap outBMP = m_BMP;
        try {
            // Rotates about the centre with filtering. If creation throws, the unrotated bitmap is
            // returned.
            outBMP = Bitmap.createBitmap(m_BMP, 0, 0, m_nBmpW, m_nBmpH, obMatr, true);
        }catch (Exception EX){
            Log.e(m_sLog, "131: Error create BMP: " + EX.getMessage());
        }
        return outBMP;
    }
}
