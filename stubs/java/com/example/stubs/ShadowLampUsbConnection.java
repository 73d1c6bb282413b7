package com.example.stubs;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the lamp device's side of the USB link: each written command (lamp letter, then
 * '1' on or '0' off) sets that lamp's state in s_LampStates: 'U' UV, 'L' light, 'F' LED2.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowLampUsbConnection extends ShadowUsbDeviceConnection
{
    public static final Map<Character, Boolean> s_LampStates = new HashMap<>();

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint i_End, byte[] i_acBuf, int i_nLen, int i_nTimeout)
    {
        for (int nb = 0; nb + 1 < i_nLen; nb += 2)
            s_LampStates.put((char) i_acBuf[nb], i_acBuf[nb + 1] == '1');
        return i_nLen;
    }

    public static boolean isLampOn(char i_cLamp) { return Boolean.TRUE.equals(s_LampStates.get(i_cLamp)); }
}
