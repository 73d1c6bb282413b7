/*
 * Turns a white-balance setting into camera2 capture-request values. setColorTemperature maps a
 * slider position to a color temperature, then through piecewise log and power curves to red,
 * green and blue levels that become RggbChannelVector gains, and can show the temperature in
 * m_TextAWB. computeTemperature_Sour and computeTemperature instead give gains that change
 * linearly with a factor. setCameraAWB switches the builder to manual white balance and writes the
 * gains from computeTemperature, while selectAWB picks a built-in white-balance mode by name.
 */
package com.example.ogivitlib3;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Log;
import android.widget.TextView;

public class EvWhiteBalance
{
    static String m_sLog = "VLG-WhiteBalace";
    /**
     * Static and optional; when set, setColorTemperature writes to it, so that call must then run
     * on the thread that owns the view.
     */
    public static TextView m_TextAWB = null;

    // Convert from slider position to color temperature
    // and then to color multipliers RGGB
    public static RggbChannelVector setColorTemperature(int i_nPosWB)
    {
        // Position 55 gives 65, shown as 6500 K: red stays 255, green is 99.4708 * ln 65 - 161.12,
        // about 254.1, and blue is 138.5177 * ln 55 - 305.04, about 250.0, so the gains are 2.0,
        // about 0.997 twice, and about 1.96.
        float  rTemperature = 10 + i_nPosWB;  // temperature in hundreds of K
        float  rRed, rGreenL = 0f, rGreenR = 0f, rBlue;
        double rLog, rPow;

        // Should be between 0 - 255
        if (rTemperature <= 66.0f)
        {   rRed = 255f;
        }else
        {
            rPow = -0.1332047592;
            rRed = (float) (Math.pow(rTemperature-60.0f, rPow) * 329.698727446);
            // clamp to 0 - 255
            if (rRed < 0) rRed = 0;
            if (rRed > 255) rRed = 255;
        }//if//else

        // Each branch computes one green, used for both the Even and the Odd pixels
        if (rTemperature <= 66.0f)
        {    rLog = Math.log(rTemperature);
             rGreenL = (float)(99.4708025861 * rLog - 161.1195681661);
           if (rGreenL < 0) rGreenL = 0;
           if (rGreenL > 255) rGreenL = 255;
           rGreenR = rGreenL;
        }else
        {    rPow = -0.0755148492;
             rGreenR = (float) (288.1221695283 * (Math.pow(rTemperature-60, rPow)));
             if (rGreenR < 0) rGreenR = 0;
             if (rGreenR > 255) rGreenR = 255;
             rGreenL = rGreenR;
        }//if

        // Should be between 0 - 255 ( from 1 to 66)
        if (rTemperature >= 66.0f)
        {    rBlue = 255;
        }else
        {    if (rTemperature <= 19.0f)
             {   rBlue = 0;
             }else
             {   rLog = Math.log(rTemperature-10);
                 rBlue = (float) (138.5177312231 * rLog - 305.0447927307);
                 if (rBlue < 0) rBlue = 0;
                 if (rBlue > 255) rBlue = 255;
             }//if
        }//if

        int nTWB = Math.round(rTemperature * 100);

        if (m_TextAWB != null)
           m_TextAWB.setText("t="+nTWB+"K, S="+i_nPosWB );

        // Red and blue are doubled, so their gains span 0 to 2 while the greens stay within 0 to
        // 1.
        return new RggbChannelVector (rRed/255.0f*2.0f,
                                      rGreenL/255.0f, rGreenR/255.0f, rBlue/255f*2.0f);

    }//setColorTemperature

    // Linear RGGB gains from a factor: red rises, blue falls, greens fixed at 1.0
    public static RggbChannelVector computeTemperature_Sour(int i_nFactor)
    {
        float  fRed   = 0.635f + (i_nFactor * 0.0208333f);
        float  fGreen0= 1.0f;
        float  fGreen1= 1.0f;
        // Nothing is clamped: red gains 1/48 per step, and blue drops below zero from factor 131.
        float  fBlue  = 3.7420394f-i_nFactor * 0.0287829f ;

        return new RggbChannelVector(fRed, fGreen0, fGreen1, fBlue);
    }

    // Linear RGGB gains from a factor, blue is not allowed below 0
    public RggbChannelVector computeTemperature(int i_nFactor)
    {
        float  fRed = 0.1f + (i_nFactor * 0.026f);
        float  fGreenEven = 1.0f;
        float  fGreenOdd  = 1.0f;
        // Blue reaches the 0 floor from factor 108; factor 50, for example, gives red 1.4 and blue
        // 0.75.
        float  fBlue = Math.max(1.4f - i_nFactor * 0.013f, 0.0f);
        return new RggbChannelVector(fRed, fGreenEven, fGreenOdd, fBlue);
    }//computeTemperature

    public void setCameraAWB( CaptureRequest.Builder i_CaptBuilder, int i_nPosAWB)
    {
        // camera2 uses manual gains only with auto white balance off and color correction in
        // transform-matrix mode, so both are set before the gains.
        i_CaptBuilder.set(CaptureRequest.CONTROL_AWB_MODE,
                CaptureRequest.CONTROL_AWB_MODE_OFF);
        i_CaptBuilder.set(CaptureRequest.COLOR_CORRECTION_MODE,
                CaptureRequest.COLOR_CORRECTION_MODE_TRANSFORM_MATRIX);
        RggbChannelVector vRGGB = computeTemperature(i_nPosAWB);
        i_CaptBuilder.set (CaptureRequest.COLOR_CORRECTION_GAINS, vRGGB);

    }//setCameraAWB

    //=== AWB MODES =======================================================

    public void selectAWB(CaptureRequest.Builder i_CaptBuilder, String i_sAWB)
    {   int nAWB = 1;

        if (i_CaptBuilder== null)
        {  Log.e(m_sLog, "135: i_CaptBuilder = null");
           return;
        }//if i_CaptBuilder

        switch (i_sAWB)
        { case "off":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_OFF;
            break;
          case "auto":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_AUTO;
            break;
          case "incandescent":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT;
            break;
          case "fluorescent":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT;
            break;
          case "warm_fluorescent":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT;
            break;
          case "daylight":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT;
            break;
          case "cloudy_day":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT;
            break;
          case "twilight":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_TWILIGHT;
            break;
          case "shade":
                nAWB = CaptureRequest.CONTROL_AWB_MODE_SHADE;
            break;
        }//switch

        i_CaptBuilder.set(CaptureRequest.CONTROL_AWB_MODE, nAWB);

        Log.d(m_sLog, "174: Set AWB="+i_sAWB+", Code="+nAWB);

    }//selectAWB

}//class EvWhiteBalance
