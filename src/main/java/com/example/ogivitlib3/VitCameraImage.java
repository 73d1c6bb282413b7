/*
 * Camera2 control flow is driven by callbacks on the main looper. Once m_TextureListener is
 * attached to the TextureView, a ready surface calls openCamera, which opens the first back-facing
 * camera. m_StateCallback.onOpened then runs startPreview, which builds a preview request aimed at
 * the texture's surface and a capture session. When the session is configured, updatePreview has
 * m_ImageCorr put its corrections on the request and repeats it. A destroyed surface, a disconnect
 * or an error all lead to closeCamera, which nulls the device, session and builder so that
 * openCamera can start over. takeImage and waitCaptured pass a capture from one thread to another
 * through a volatile flag.
 */
package com.example.ogivitlib3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.example.vitapplib.EvAppUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * Camera2 preview of the first back camera on a TextureView, with the corrections of m_ImageCorr
 * on its repeating request; takeImage saves the current preview frame as JPEG.
 */
public class VitCameraImage
{
    String m_sLog = "VLG-CamImage";
    Activity m_Activ = null;
    TextureView m_TextureView = null;
    OgiImageParams m_ImgParams = null;
    /**
     * Constructed with this instance, so VitImageCorr can reach back into the camera object.
     */
    public VitImageCorr m_ImageCorr = null;
    public boolean m_bEnbContrast = false;
    /**
     * Characteristics of the camera that was opened, kept for applyCorrections.
     */
    CameraCharacteristics m_CamChars = null;
    public CameraDevice m_CamDevice = null;
    CameraCaptureSession m_Session = null;
    public CaptureRequest.Builder m_PreviewBuilder = null;
    /**
     * Every camera and session callback is delivered on the main thread through this handler.
     */
    Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Set by takeImage and cleared by waitCaptured, which may run on another thread, hence
     * volatile.
     */
    volatile boolean m_bCaptured = false;

    public VitCameraImage(Activity i_Activ, TextureView i_TextureView, OgiImageParams i_ImgParams)
    {
        m_Activ = i_Activ;
        m_TextureView = i_TextureView;
        m_ImgParams = i_ImgParams;
        m_ImageCorr = new VitImageCorr(this);
    }

    public TextureView.SurfaceTextureListener m_TextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture i_Surface, int i_nW, int i_nH) { openCamera(); }
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture i_Surface, int i_nW, int i_nH) { }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture i_Surface) { closeCamera(); return true; }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture i_Surface) { }
    };

    public void loadCamParams(String i_sDataDir)
    {
        // The dir must be set first, because loadParamsFile reads from m_ImgParams' data dir.
        m_ImgParams.setDataDir(i_sDataDir);
        m_ImgParams.loadParamsFile();
    }

    @SuppressLint("MissingPermission")
    public void openCamera()
    {
        // Skips an open already in progress or done. If the texture is not ready yet, the listener
        // calls openCamera again later.
        if (m_CamDevice != null || !m_TextureView.isAvailable()) return;
        CameraManager obManager = (CameraManager) m_Activ.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String sID : obManager.getCameraIdList()) {
                CameraCharacteristics obChars = obManager.getCameraCharacteristics(sID);
                Integer nFacing = obChars.get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING can be null, and such cameras are skipped. The first back camera
                // wins.
                if (nFacing == null || nFacing != CameraCharacteristics.LENS_FACING_BACK) continue;
                // Stored before opening, so it is ready when updatePreview first runs.
                m_CamChars = obChars;
                // Opening is asynchronous; the result arrives on m_StateCallback through
                // m_Handler.
                obManager.openCamera(sID, m_StateCallback, m_Handler);
                return;
            }
            Log.e(m_sLog, "No back camera");
        } catch (CameraAccessException | SecurityException ex) {
            Log.e(m_sLog, "Cannot open camera, EX=" + ex.getMessage());
        }
    }

    public void closeCamera()
    {
        // Closes the session before the device. It is fine to call repeatedly, and a null builder
        // makes later updatePreview calls do nothing until a new preview starts.
        if (m_Session != null) m_Session.close();
        if (m_CamDevice != null) m_CamDevice.close();
        m_Session = null;
        m_CamDevice = null;
        m_PreviewBuilder = null;
    }

    CameraDevice.StateCallback m_StateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice i_Camera)
        {
            // Stored before startPreview, which builds its request from this device.
            m_CamDevice = i_Camera;
            startPreview();
        }
        @Override
        public void onDisconnected(CameraDevice i_Camera) { closeCamera(); }
        @Override
        public void onError(CameraDevice i_Camera, int i_nError)
        {
            Log.e(m_sLog, "Camera error " + i_nError);
            closeCamera();
        }
    };

    void startPreview()
    {
        try {
            Surface obSurface = new Surface(m_TextureView.getSurfaceTexture());
            m_PreviewBuilder = m_CamDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            m_PreviewBuilder.addTarget(obSurface);
            m_CamDevice.createCaptureSession(Collections.singletonList(obSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession i_Session)
                        {
                            // The camera may have been closed while the session was being
                            // configured; the session is then not kept.
                            if (m_CamDevice == null) return;
                            m_Session = i_Session;
                            updatePreview();
                        }
                        @Override
                        public void onConfigureFailed(CameraCaptureSession i_Session)
                        {
                            Log.e(m_sLog, "Preview session failed");
                        }
                    }, m_Handler);
        } catch (CameraAccessException ex) {
            Log.e(m_sLog, "Cannot start preview, EX=" + ex.getMessage());
        }
    }

    /** Puts the corrections on the preview request and repeats it. */
    void updatePreview()
    {
        // Corrections are put on the builder even before the session exists, and onConfigured runs
        // this method again once it does.
        if (m_PreviewBuilder == null) return;
        m_ImageCorr.applyCorrections(m_PreviewBuilder, m_CamChars);
        if (m_Session == null) return;
        try {
            // Replaces any earlier repeating request, so each call makes the latest corrections
            // take effect.
            m_Session.setRepeatingRequest(m_PreviewBuilder.build(), null, m_Handler);
        } catch (CameraAccessException | IllegalStateException ex) {
            Log.e(m_sLog, "Cannot update preview, EX=" + ex.getMessage());
        }
    }

    public void setBrightness(int i_nPos) { m_ImageCorr.setBrightnessPercent(i_nPos); }
    public void setContrast(int i_nPos) { m_ImageCorr.setContrastPercent(i_nPos); }
    public void setFocus(int i_nPos) { m_ImageCorr.setFocusPos(i_nPos); }

    /** Saves the current preview frame as JPEG and flags it for waitCaptured. */
    public void takeImage(String i_sPath)
    {
        // Grabs the frame the TextureView shows now, at the view's size rather than the sensor's.
        Bitmap obBmp = m_TextureView.getBitmap();
        if (obBmp == null) {
            Log.e(m_sLog, "No preview frame for " + i_sPath);
            return;
        }
        try (FileOutputStream obOut = new FileOutputStream(i_sPath)) {
            obBmp.compress(Bitmap.CompressFormat.JPEG, 95, obOut);
        } catch (IOException ex) {
            Log.e(m_sLog, "Cannot save " + i_sPath + ", EX=" + ex.getMessage());
            return;
        }
        // Set only after the JPEG has been written, so a failed save never signals a capture.
        m_bCaptured = true;
    }

    /** Waits up to i_nMsec for the next taken image; called off the main thread. */
    public boolean waitCaptured(int i_nMsec)
    {
        // Polls in 20 ms steps. A capture taken before this call also counts.
        for (int nt = 0; nt < i_nMsec && !m_bCaptured; nt += 20)
            EvAppUtils.waitPauseMsec(20);
        boolean bCaptured = m_bCaptured;
        // Clearing the flag means each capture satisfies only one wait.
        m_bCaptured = false;
        return bCaptured;
    }
} // VitCameraImage
