package com.example.stubs;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.example.ogivitlib3.OgiUsbMotor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.HashMap;

/**
 * Stand-in for the OGI USB lamp device (a device): it is attached to UsbManager, with permission,
 * unless -Dusb.attached=false; one interface with a bulk OUT endpoint, whose written commands
 * ShadowLampUsbConnection keeps as lamp states.
 */
@Implements(UsbManager.class)
public class ShadowLampUsbManager extends ShadowUsbManager
{
    public static UsbDevice s_LampDevice = null;
    boolean m_bAdded = false;

    @Implementation
    @Override
    protected HashMap<String, UsbDevice> getDeviceList()
    {
        if (!m_bAdded) {
            m_bAdded = true;
            ShadowLampUsbConnection.s_LampStates.clear();
            if (!"false".equals(System.getProperty("usb.attached"))) attachLampDevice();
        }
        return super.getDeviceList();
    }

    /** Plugs the lamp device in, with the permission granted. */
    public void attachLampDevice()
    {
        UsbEndpoint obOut = new UsbEndpoint(0x01 | UsbConstants.USB_DIR_OUT, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface obIntf = new UsbInterface(0, 0, "Lamps", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        obIntf.setEndpoints(new UsbEndpoint[] {obOut});
        UsbConfiguration obConf = new UsbConfiguration(1, "OGI", 0, 100);
        obConf.setInterfaces(new UsbInterface[] {obIntf});
        s_LampDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", OgiUsbMotor.m_nVENDOR_ID,
                OgiUsbMotor.m_nPRODUCT_ID, 0, 0, 0, "OGI", "OGI Lamp", "1.0",
                new UsbConfiguration[] {obConf}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String i_sPackage) { return "0001"; }
                });
        addOrUpdateUsbDevice(s_LampDevice, true);
    }
}
