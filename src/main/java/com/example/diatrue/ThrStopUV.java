package com.example.diatrue;

import android.os.Handler;
import android.os.Looper;

import com.example.ogivitlib3.IvStepProcess;

/**
 * Switches the UV lamp off after the maximum UV time of the settings (m_nUvMaxTimeSec): at the
 * timeout it reports step 1, or step 2 when the USB device is gone, on the main thread.
 */
public class ThrStopUV
{
    MainActivity m_Activ = null;
    IvStepProcess m_MainCallback = null;
    Handler m_Handler = new Handler(Looper.getMainLooper());
    boolean m_bProcess = false;

    Runnable m_StopUV = new Runnable() {
        @Override
        public void run()
        {
            m_bProcess = false;
            if (m_MainCallback == null) return;
            if (m_Activ.m_UsbMotor.isUsbUvPresent())
                m_MainCallback.stepProcess(1, "Stop UV by Timeout", "#FFFF00");
            else
                m_MainCallback.stepProcess(2, "USB Disconnected-Cannot Stop UV", "#FF0000");
        }
    };

    public ThrStopUV(MainActivity i_Activ) { m_Activ = i_Activ; }

    public void setMainCallback(IvStepProcess i_Callback) { m_MainCallback = i_Callback; }

    public boolean isProcess() { return m_bProcess; }

    /** Counts the UV time from now. */
    public void startUvControl()
    {
        m_Handler.removeCallbacks(m_StopUV);
        m_Handler.postDelayed(m_StopUV, m_Activ.m_Params.m_nUvMaxTimeSec * 1000L);
        m_bProcess = true;
    }

    /** A running count starts again from now. */
    public void reinitProcess()
    {
        if (m_bProcess) startUvControl();
    }

    public void cancelProcess()
    {
        m_Handler.removeCallbacks(m_StopUV);
        m_bProcess = false;
    }
} // ThrStopUV
