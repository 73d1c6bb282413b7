package com.example.ogivitlib3;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Median smoothing of a bitmap, per colour channel, saved under the given name in its data dir.
 */
public class VitSmoothImage
{
    String m_sLog = "VLG-Smooth";
    String m_sDataDir = "";
    Bitmap m_BmpSour = null;
    int m_nW = 0, m_nH = 0;
    int[][] m_anRGB = null;                 // Red, Green, Blue planes of the source
    public Bitmap m_BmpSmooth = null;

    public VitSmoothImage(String i_sDataDir) { m_sDataDir = i_sDataDir; }

    public void setImageSour(Bitmap i_Bmp) { m_BmpSour = i_Bmp; }

    /** Splits the source pixels into the red, green and blue planes. */
    public void smoothPixelBufToRgb()
    {
        m_nW = m_BmpSour.getWidth();
        m_nH = m_BmpSour.getHeight();
        int[] anPix = new int[m_nW * m_nH];
        m_BmpSour.getPixels(anPix, 0, m_nW, 0, 0, m_nW, m_nH);
        m_anRGB = new int[3][anPix.length];
        for (int np = 0; np < anPix.length; np++) {
            m_anRGB[0][np] = Color.red(anPix[np]);
            m_anRGB[1][np] = Color.green(anPix[np]);
            m_anRGB[2][np] = Color.blue(anPix[np]);
        }
    }

    /** Median of each plane over a (2 x radius + 1) square, saved as JPEG i_sName in the data dir. */
    public boolean createSmoothedImage(String i_sName, int i_nRadius)
    {
        int nSide = 2 * i_nRadius + 1;
        int[] anWin = new int[nSide * nSide];
        int[] anOut = new int[m_nW * m_nH];
        for (int ny = 0; ny < m_nH; ny++) {
            for (int nx = 0; nx < m_nW; nx++) {
                int[] anColor = new int[3];
                for (int nc = 0; nc < 3; nc++) {
                    int nCount = 0;
                    for (int nyw = Math.max(ny - i_nRadius, 0); nyw <= Math.min(ny + i_nRadius, m_nH - 1); nyw++)
                        for (int nxw = Math.max(nx - i_nRadius, 0); nxw <= Math.min(nx + i_nRadius, m_nW - 1); nxw++)
                            anWin[nCount++] = m_anRGB[nc][nyw * m_nW + nxw];
                    Arrays.sort(anWin, 0, nCount);
                    anColor[nc] = anWin[nCount / 2];
                }
                anOut[ny * m_nW + nx] = Color.rgb(anColor[0], anColor[1], anColor[2]);
            }
        }
        m_BmpSmooth = Bitmap.createBitmap(anOut, m_nW, m_nH, Bitmap.Config.ARGB_8888);
        try (FileOutputStream obOut = new FileOutputStream(new File(m_sDataDir, i_sName))) {
            return m_BmpSmooth.compress(Bitmap.CompressFormat.JPEG, 95, obOut);
        } catch (Exception ex) {
            Log.e(m_sLog, "Cannot save " + i_sName + ", EX=" + ex.getMessage());
            return false;
        }
    }
} // VitSmoothImage
