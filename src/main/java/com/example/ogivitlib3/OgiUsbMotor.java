package com.example.ogivitlib3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * The OGI USB lamp device: UV lamp, white LED1 and LED2, switched by two-byte commands (lamp
 * letter, '1' on or '0' off) sent to the bulk OUT endpoint of its first interface.
 */
public class OgiUsbMotor
{
    String m_sLog = "VLG-UsbMotor";
    /** Vendor and product of the device, as in res/xml/device_filter.xml. */
    public static final int m_nVENDOR_ID = 1155;
    public static final int m_nPRODUCT_ID = 22336;
    public static final String m_sACTION_USB_PERMISSION = "com.example.ogivitlib3.USB_PERMISSION";

    Activity m_Activ = null;
    UsbManager m_UsbManager = null;
    UsbDevice m_Device = null;
    UsbDeviceConnection m_Connection = null;
    UsbInterface m_Interface = null;
    UsbEndpoint m_EndpointOut = null;
    boolean m_bUvOn = false;
    boolean m_bLed1On = false;
    boolean m_bLed2On = false;

    public OgiUsbMotor(Activity i_Activ)
    {
        m_Activ = i_Activ;
        m_UsbManager = (UsbManager) i_Activ.getSystemService(Context.USB_SERVICE);
        onResume();
    }

    /** Opens the attached device, asking for the permission first where it is missing. */
    public void onResume()
    {
        if (isUsbUvPresent()) return;
        onDestroy();
        for (UsbDevice obDev : m_UsbManager.getDeviceList().values()) {
            if (obDev.getVendorId() != m_nVENDOR_ID || obDev.getProductId() != m_nPRODUCT_ID) continue;
            if (!m_UsbManager.hasPermission(obDev)) {
                Intent obIntent = new Intent(m_sACTION_USB_PERMISSION).setPackage(m_Activ.getPackageName());
                m_UsbManager.requestPermission(obDev, PendingIntent.getBroadcast(m_Activ, 0, obIntent,
                        PendingIntent.FLAG_IMMUTABLE));
                return;
            }
            UsbInterface obIntf = obDev.getInterface(0);
            for (int ne = 0; ne < obIntf.getEndpointCount(); ne++) {
                UsbEndpoint obEnd = obIntf.getEndpoint(ne);
                if (obEnd.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && obEnd.getDirection() == UsbConstants.USB_DIR_OUT) m_EndpointOut = obEnd;
            }
            UsbDeviceConnection obConn = m_UsbManager.openDevice(obDev);
            if (obConn == null || m_EndpointOut == null || !obConn.claimInterface(obIntf, true)) {
                Log.e(m_sLog, "Cannot open USB Device " + obDev.getDeviceName());
                if (obConn != null) obConn.close();
                return;
            }
            m_Device = obDev;
            m_Interface = obIntf;
            m_Connection = obConn;
            return;
        }
    }

    /** The UV lamp goes off while the screen is paused, as its timeout is cancelled then. */
    public void onPause()
    {
        switchUsbUV(false);
    }

    /** Switches the lamps off and releases the device. */
    public void onDestroy()
    {
        if (m_Connection == null) return;
        if (isUsbUvPresent()) {
            switchUsbUV(false);
            setLed1(false);
            setLed2(false);
        }
        m_Connection.releaseInterface(m_Interface);
        m_Connection.close();
        m_Connection = null;
        m_Device = null;
    }

    /** True only while the device is attached and open. */
    public boolean isUsbUvPresent()
    {
        return m_Connection != null && m_UsbManager.getDeviceList().containsValue(m_Device);
    }

    boolean sendCommand(char i_cLamp, boolean i_bOn)
    {
        if (!isUsbUvPresent()) return false;
        byte[] acCmd = {(byte) i_cLamp, (byte) (i_bOn ? '1' : '0')};
        int nSent = m_Connection.bulkTransfer(m_EndpointOut, acCmd, acCmd.length, 500);
        return nSent == acCmd.length;
    }

    public void switchUsbUV(boolean i_bOn) { if (sendCommand('U', i_bOn)) m_bUvOn = i_bOn; }
    public void setLed1(boolean i_bOn) { if (sendCommand('L', i_bOn)) m_bLed1On = i_bOn; }
    public void setLed2(boolean i_bOn) { if (sendCommand('F', i_bOn)) m_bLed2On = i_bOn; }
    public boolean isUvON() { return m_bUvOn; }
    public boolean isUv2on() { return m_bLed2On; }
} // OgiUsbMotor
