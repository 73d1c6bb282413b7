package com.example.ogivitlib3;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sharpens an image file into another on a worker thread at the strength m_nImgSharp.
 */
public class ThrSharpImage
{
    Activity m_Activ = null;
    OgiImageParams m_ImgParams = null;
    ImageView m_ImageView = null;
    TextView m_TextView = null;

    public ThrSharpImage(Activity i_Activ, OgiImageParams i_ImgParams)
    {
        m_Activ = i_Activ;
        m_ImgParams = i_ImgParams;
    }

    public void setImageView(ImageView i_ImageView, TextView i_TextView)
    {
        m_ImageView = i_ImageView;
        m_TextView = i_TextView;
    }

    public void startSharpProcess(String i_sNameSour, String i_sNameDest, int i_nWinSize)
    {
        throw new UnsupportedOperationException("issue #3: ThrSharpImage.startSharpProcess");
    }

    public boolean waitSharpResult(int i_nMsec)
    {
        throw new UnsupportedOperationException("issue #3: ThrSharpImage.waitSharpResult");
    }
} // ThrSharpImage
