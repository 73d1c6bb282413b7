/*
 * Camera screen that pairs the live preview with pinch zoom and a USB-driven light. VitCameraImage
 * draws into the TextureView using the params that loadCamParams reads. EvImageZoom works on the
 * same TextureView. OgiUsbMotor follows the activity lifecycle through its own onResume, onPause
 * and onDestroy calls. The camera opens after the USB object resumes and closes before it pauses.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.VitCameraImage;
import com.example.vitapplib.EvImageZoom;

/**
 * Second camera screen: the preview with pinch zoom and the light toggle.
 */
public class MainCamera2 extends AppCompatActivity
{
    OgiUsbMotor m_UsbMotor = null;
    VitCameraImage m_CamImage = null;
    EvImageZoom m_ImgZoom = null;
    ImageView m_ImgLight = null;
    /**
     * Light state is kept only in this activity: it starts off on each creation and is not read
     * back from the device.
     */
    boolean m_bLightON = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_camera2);
        getSupportActionBar().hide();
        TextureView obTextureCam = (TextureView) findViewById(R.id.textureCam);
        m_ImgLight = (ImageView) findViewById(R.id.imgLight);
        OgiFileUtils obFU = new OgiFileUtils(this);
        obFU.getOrCreateDataDir();
        OgiImageParams obImgParam = new OgiImageParams();
        m_CamImage = new VitCameraImage(this, obTextureCam, obImgParam);
        m_CamImage.loadCamParams(obFU.getDataDir());
        obTextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);
        m_ImgZoom = new EvImageZoom(this, obTextureCam);
        // Zoom is limited to 1x (no magnification) up to 8x.
        m_ImgZoom.setZoomRange(1.0f, 8.0f);
        m_UsbMotor = new OgiUsbMotor(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // USB resumes before the camera opens; onPause undoes them in the reverse order.
        m_UsbMotor.onResume();
        m_CamImage.openCamera();
    }

    @Override
    public void onPause()
    {
        m_CamImage.closeCamera();
        m_UsbMotor.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The USB object is released only here, after the last onPause.
        m_UsbMotor.onDestroy();
        super.onDestroy();
    }

    public void onClickLight(View i_VW)
    {
        // XOR with true flips the flag; the new state goes to LED 1 and the icon switches to match
        // it.
        m_bLightON ^= true;
        m_UsbMotor.setLed1(m_bLightON);
        m_ImgLight.setImageResource(m_bLightON ? R.drawable.flash_on : R.drawable.flash_off);
    }

    /**
     * The three navigation buttons start new screens without finishing this one.
     */
    public void onClickCamera(View i_VW) { startActivity(new Intent(this, MainActivity.class)); }
    public void onClickGallery(View i_VW) { startActivity(new Intent(this, MainGallery.class)); }
    public void onClickSettings(View i_VW) { startActivity(new Intent(this, MainSettings.class)); }
} // MainCamera2
