/*
 * Unlike a real CameraManager, which lists the device's own cameras, the first getCameraIdList()
 * call on each instance registers one fixed back camera "0" with preset ranges.
 */
package com.example.stubs;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

/**
 * Stand-in for the phone's camera (a device): CameraManager holds one back camera "0" with the
 * ranges the image corrections use; Robolectric's own shadows open it and run its sessions.
 */
@Implements(CameraManager.class)
public class ShadowBackCameraManager extends ShadowCameraManager
{
    boolean m_bAdded = false;

    @Implementation
    @Override
    protected String[] getCameraIdList() throws android.hardware.camera2.CameraAccessException
    {
        if (!m_bAdded) {
            m_bAdded = true;
            CameraCharacteristics obChars = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics obShadow = Shadow.extract(obChars);
            obShadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
            obShadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
            obShadow.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100000L, 100000000L));
            obShadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
            obShadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
            addCamera("0", obChars);
        }
        return super.getCameraIdList();
    }
}
