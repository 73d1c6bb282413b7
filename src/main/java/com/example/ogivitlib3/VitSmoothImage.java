package com.example.ogivitlib3;

import android.graphics.Bitmap;

/**
 * Median smoothing of a bitmap, saved under the given name in its data dir.
 */
public class VitSmoothImage
{
    String m_sDataDir = "";

    public VitSmoothImage(String i_sDataDir) { m_sDataDir = i_sDataDir; }

    public void setImageSour(Bitmap i_Bmp)
    {
        throw new UnsupportedOperationException("issue #3: VitSmoothImage.setImageSour");
    }

    public void smoothPixelBufToRgb()
    {
        throw new UnsupportedOperationException("issue #3: VitSmoothImage.smoothPixelBufToRgb");
    }

    public boolean createSmoothedImage(String i_sName, int i_nPasses)
    {
        throw new UnsupportedOperationException("issue #3: VitSmoothImage.createSmoothedImage");
    }
} // VitSmoothImage
