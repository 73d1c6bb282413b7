/*
 * Holds bar positions from 0 to 100 for the preview corrections and turns them into Camera2
 * capture-request settings. Each setter stores one position and then calls m_Cam.updatePreview().
 * applyCorrections reads those positions and scales them into the ranges the camera
 * characteristics report. activateSeekBar connects a SeekBar to one of three setters. White
 * balance goes through m_WB: it uses either the named mode, or a gain vector from the vector
 * position scaled by the red, green and blue positions.
 */
package com.example.ogivitlib3;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.hardware.camera2.params.TonemapCurve;
import android.util.Range;
import android.widget.SeekBar;

/**
 * Image corrections of VitCameraImage's preview: bar positions 0..100 (50 neutral) for
 * brightness, contrast, focus, exposure, sensitivity and red/green/blue, and the white balance
 * (EvWhiteBalance), put on the capture request by applyCorrections.
 */
public class VitImageCorr
{
    VitCameraImage m_Cam = null;
    EvWhiteBalance m_WB = new EvWhiteBalance();
    public int m_nBrightPos = 50;
    public int m_nContrastPos = 50;
    public int m_nFocusPos = 50;
    public int m_nExpoPos = 50;
    public int m_nSensPos = 50;
    public int m_nPosAWB = -1;                  // White balance vector, -1 = mode m_sModeAWB
    public String m_sModeAWB = "auto";
    public int[] m_anColorPos = {50, 50, 50};   // Red, Green, Blue
    public boolean m_bUseExpo = false;
    /**
     * Only setFocusPos sets this flag, and nothing here clears it, so after the first focus move
     * applyCorrections keeps autofocus off.
     */
    public boolean m_bUseFocus = false;

    public VitImageCorr(VitCameraImage i_Cam) { m_Cam = i_Cam; }

    /** The bar sets its correction while it moves: "BRIGHT", "CONTRAST" or "FOCUS". */
    public void activateSeekBar(SeekBar i_Bar, final String i_sType)
    {
        i_Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar i_SB, int i_nPos, boolean i_bUser)
            {
                // Any type other than CONTRAST or FOCUS, including null, sets brightness. Calling
                // equals on the literal keeps a null type from throwing.
                if ("CONTRAST".equals(i_sType)) setContrastPercent(i_nPos);
                else if ("FOCUS".equals(i_sType)) setFocusPos(i_nPos);
                else setBrightnessPercent(i_nPos);
            }
            @Override
            public void onStartTrackingTouch(SeekBar i_SB) { }
            @Override
            public void onStopTrackingTouch(SeekBar i_SB) { }
        });
    }

    public void setBrightnessPercent(int i_nPos) { m_nBrightPos = i_nPos; m_Cam.updatePreview(); }
    public void setContrastPercent(int i_nPos) { m_nContrastPos = i_nPos; m_Cam.updatePreview(); }
    public void setFocusPos(int i_nPos) { m_nFocusPos = i_nPos; m_bUseFocus = true; m_Cam.updatePreview(); }
    public void setExposurePos(int i_nPos) { m_nExpoPos = i_nPos; m_Cam.updatePreview(); }
    public void setSensitivePos(int i_nPos) { m_nSensPos = i_nPos; m_Cam.updatePreview(); }
    public void setWhiteBalanceVector(int i_nPos) { m_nPosAWB = i_nPos; m_Cam.updatePreview(); }

    /**
     * Picking a mode drops any vector position, so applyCorrections goes back to the named mode as
     * long as the colour positions are neutral.
     */
    public void setModeAWB(String i_sMode)
    {
        m_sModeAWB = i_sMode;
        m_nPosAWB = -1;
        m_Cam.updatePreview();
    }

    public void setColorPos(int i_nPos, String i_sColor)
    {
        // Any name other than RED or GREEN, including null or lowercase names, selects blue.
        int niColor = "RED".equals(i_sColor) ? 0 : "GREEN".equals(i_sColor) ? 1 : 2;
        m_anColorPos[niColor] = i_nPos;
        m_Cam.updatePreview();
    }

    /**
     * Maps position 0..100 linearly onto the range. With -12..12, position 100 gives -12 +
     * round(24 * 100 / 100f) = 12 and position 50 gives 0. Positions outside 0..100 land outside
     * the range.
     */
    static int scaleInt(Range<Integer> i_Range, int i_nPos)
    {
        return i_Range.getLower() + Math.round((i_Range.getUpper() - i_Range.getLower()) * i_nPos / 100f);
    }

    public void applyCorrections(CaptureRequest.Builder i_Builder, CameraCharacteristics i_Chars)
    {
        // Brightness becomes exposure compensation. It is skipped when the camera reports no
        // compensation range.
        Range<Integer> obComp = i_Chars.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (obComp != null)
            i_Builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, scaleInt(obComp, m_nBrightPos));
        if (m_bUseExpo) {
            Range<Long> obTime = i_Chars.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            Range<Integer> obIso = i_Chars.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            // Auto exposure is turned off so the manual time and sensitivity below take effect.
            i_Builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            // The time is computed in long arithmetic with a double fraction and is truncated, not
            // rounded.
            if (obTime != null)
                i_Builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME,
                        obTime.getLower() + (long) ((obTime.getUpper() - obTime.getLower()) * (m_nExpoPos / 100.0)));
            if (obIso != null)
                i_Builder.set(CaptureRequest.SENSOR_SENSITIVITY, scaleInt(obIso, m_nSensPos));
        }
        if (m_bUseFocus) {
            // Focus distance is the minimum focus distance times position/100, with 10 used when
            // none is reported. For example, 10 at position 30 gives 3. Position 0 gives 0, which
            // Camera2 treats as infinity focus.
            Float rMinFocus = i_Chars.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            i_Builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            i_Builder.set(CaptureRequest.LENS_FOCUS_DISTANCE,
                    (rMinFocus == null ? 10f : rMinFocus) * m_nFocusPos / 100f);
        }
        if (m_Cam.m_bEnbContrast) {
            // S-curve: contrast 50 is linear, 100 steepens the middle, 0 flattens it
            float rShift = (m_nContrastPos - 50) / 400f;
            // The curve is made of input/output pairs (0,0), (0.25,0.25-s), (0.75,0.75+s) and
            // (1,1), and the same curve is used for all three channels. Position 80 gives s =
            // 0.075, so the points are (0.25,0.175) and (0.75,0.825). Position 0 gives s = -0.125,
            // so the points are (0.25,0.375) and (0.75,0.625).
            float[] arCurve = {0f, 0f, 0.25f, 0.25f - rShift, 0.75f, 0.75f + rShift, 1f, 1f};
            i_Builder.set(CaptureRequest.TONEMAP_MODE, CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE);
            i_Builder.set(CaptureRequest.TONEMAP_CURVE, new TonemapCurve(arCurve, arCurve, arCurve));
        }
        boolean bColors = m_anColorPos[0] != 50 || m_anColorPos[1] != 50 || m_anColorPos[2] != 50;
        // With no vector position and all colours at 50, the named AWB mode is used and no manual
        // gains are set.
        if (m_nPosAWB < 0 && !bColors) {
            m_WB.selectAWB(i_Builder, m_sModeAWB);
            return;
        }
        // Unity gains are used when only the colour bars have moved.
        RggbChannelVector vGains = new RggbChannelVector(1f, 1f, 1f, 1f);
        if (m_nPosAWB >= 0) vGains = m_WB.computeTemperature(m_nPosAWB);
        m_WB.setCameraAWB(i_Builder, 0);
        // Each base gain is multiplied by position/50: 50 keeps it, 100 doubles it and 0 zeroes
        // it. Both green gains follow the green position. For example, red at 75 on unity gains
        // gives 1.5.
        i_Builder.set(CaptureRequest.COLOR_CORRECTION_GAINS, new RggbChannelVector(
                vGains.getRed() * m_anColorPos[0] / 50f, vGains.getGreenEven() * m_anColorPos[1] / 50f,
                vGains.getGreenOdd() * m_anColorPos[1] / 50f, vGains.getBlue() * m_anColorPos[2] / 50f));
    }
} // VitImageCorr
