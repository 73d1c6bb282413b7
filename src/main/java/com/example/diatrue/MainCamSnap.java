/*
 * Runs a camera preview screen that takes a day snapshot for one item ID and then opens the result
 * editor for that ID. onCreate builds the helpers once. onStart reloads zoom, orientation, the
 * item ID and the light state each time the screen returns. onResume either opens the camera or
 * leaves opening to the texture listener when the surface is not ready, and onPause closes it.
 * Brightness is shared through the image params file: saveCamSettings writes the slider position
 * before each navigation or snapshot, and loadCameraSettings reads it back into the camera and the
 * bar. A snapshot runs through m_ThrSnap, which calls back into m_IvSnapImage.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.vitapplib.EvAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.VitCameraImage;
import com.example.vitapplib.EvImageZoom;
import com.example.vitapplib.EvFileManager;
import com.example.vitapplib.IvStepProcess;

import java.io.File;

public class MainCamSnap extends AppCompatActivity
{
    String m_sLog = "VLG-CamTest";

    EvAppUtils m_AU = null;
    OgiFileUtils m_FU = null;
    EvFileManager m_FM = null;
    OgiStoreParams m_Params = null;
    OgiImageParams m_ImgParams = null;
    OgiUsbMotor m_UsbMotor = null;
    VitCameraImage m_CamImage = null;
    EvImageZoom m_ImgZoom = null;
    /**
     * Worker that drives a snapshot; it reports back through m_IvSnapImage, which is attached in
     * each onStart.
     */
    ThrCamSnapImage m_ThrSnap = null;

    TextureView m_TextureCam = null;
    ImageView m_ImgLight = null;
    ImageView m_ImgSnap = null;
    SeekBar m_BarBright = null;

    String m_sAppName = "";
    String m_sDataDir = "";
    String m_sSerialID = "";
    String m_sSerialPrefix = "";
    /**
     * Set in onClickTakeDayImage and read later by the step 1 callback, so the capture writes to
     * the path computed for the current ID.
     */
    String m_sImgDaySnapPath = "";

    /**
     * Zoom limits handed to the zoom helper; m_rInitZoom and the two shifts are overwritten from
     * user params in every onStart.
     */
    float m_rZoomMin = 0.8F;
    float m_rZoomMax = 8.0F;
    float m_rInitZoom = 1.0F;
    int m_nLeftShift = 0;
    int m_nTopShift = 0;

    /**
     * Toggled by onClickLight and reset to on in onStart; setLight reads this field to choose the
     * icon and whether to reapply brightness.
     */
    boolean m_bLightON = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camsnap);

        m_sAppName = getResources().getString(R.string.app_name);

        m_TextureCam = (TextureView) findViewById(R.id.textureCam);
        // Without the texture view, creation stops at once, because the camera helper, listener
        // and zoom all attach to it.
        if(m_TextureCam==null)
        {
            throw new AssertionError();
        }
        m_BarBright = (SeekBar) findViewById(R.id.barBright);
        m_ImgLight = (ImageView) findViewById(R.id.imgLight);
        m_ImgSnap = (ImageView) findViewById(R.id.snapCam);

        m_AU = new EvAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();
        m_FM = new EvFileManager(this);
        m_FM.createAppDataDirs();

        m_UsbMotor = new OgiUsbMotor(this);

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        m_ImgParams = new OgiImageParams();
        m_ImgParams.setDataDir(m_sDataDir);
        m_ImgParams.loadParamsFile();

        // The camera helper receives the image params object that was just loaded, so it starts
        // with the stored values.
        m_CamImage = new VitCameraImage(this, m_TextureCam, m_ImgParams);
        m_CamImage.loadCamParams(m_sDataDir);
        // The camera opens through this listener once the surface texture exists; onResume
        // registers it again when the surface is not yet ready.
        m_TextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);

        m_ImgZoom = new EvImageZoom(this, m_TextureCam);
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);

        m_ThrSnap = new ThrCamSnapImage(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        m_Params.loadUserParams();  // New Zoom from Settings
        m_rInitZoom = m_Params.m_rCamZoom;
        m_nLeftShift = m_Params.m_nCamLeft;
        m_nTopShift = m_Params.m_nCamTop;
        // The zoom start position follows the stored camera zoom and offsets, so values changed in
        // Settings take effect on return.
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        m_CamImage.m_ImageCorr.activateSeekBar(m_BarBright, "BRIGHT");

        // In reverse portrait the preview is turned 180 degrees; the portrait branch sets 0 so a
        // rotation left from an earlier start is cleared.
        if (m_Params.isReversePortraitScreen())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            m_TextureCam.setRotation(180F);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_TextureCam.setRotation(0F);
        }

        // The ID is read before any snapshot can start, since the snapshot name and the result
        // intent both use it.
        receiveImageID();

        m_bLightON = true;
        setLight(true);

        m_ThrSnap.setCallbackToMain(m_IvSnapImage);
    }

    @Override
    public void onPause()
    {
        // The camera is closed before the USB helper pauses and before the superclass call.
        m_CamImage.closeCamera();
        m_UsbMotor.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        m_UsbMotor.onResume();

        // When the surface is not ready, opening waits for the listener; otherwise the camera
        // opens now and, if the brightness bar is enabled, the stored brightness is applied at
        // once. Both paths then reload the saved brightness into the camera and the bar.
        if (!m_TextureCam.isAvailable())
        {
            m_TextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);
            loadCameraSettings();
        }
        else
        {
            m_CamImage.openCamera();
            if(m_Params.isEnbBrightnessBar()) { m_CamImage.m_ImageCorr.setBrightnessPercent(m_ImgParams.m_nImgBright); }
            loadCameraSettings();
        }
    }

    @Override
    public void onDestroy()
    {
        m_UsbMotor.onDestroy();
        super.onDestroy();
    }

    public void onClickCamera(View i_VW)
    {
        // Saving before leaving keeps the slider brightness in the params file, where
        // loadCameraSettings finds it on return.
        saveCamSettings();

        Intent obIntentCam = new Intent(this, MainActivity.class);
        startActivity(obIntentCam);
    }

    public void onClickGallery(View i_VW)
    {
        saveCamSettings();

        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }

    public void onClickSettings(View i_VW)
    {
        saveCamSettings();

        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    public void onClickLight(View i_VW)
    {
        saveCamSettings();

        m_bLightON = !(m_bLightON); //toggle
        setLight(m_bLightON);
    }

    public void setLight(boolean i_bON)
    {
        Log.d(m_sLog,"467: setLigh="+i_bON);
        // Both callers pass m_bLightON, so the LED state and the icon chosen below agree.
        m_UsbMotor.setLed1(i_bON);

        if(m_bLightON == false)
        {
            m_ImgLight.setImageResource(R.drawable.flash_off);
            return;
        }

        m_ImgLight.setImageResource(R.drawable.flash_on);

        // With the light on, the stored brightness percent is reapplied to the camera.
        int nPos = m_ImgParams.m_nImgBright;

        m_CamImage.m_ImageCorr.setBrightnessPercent(nPos);
    }

    public void receiveImageID()
    {
        Intent intentItem = getIntent();
        m_sSerialID = intentItem.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        // A missing extra falls back to the temporary ID, so snapshot names and the result intent
        // never carry null.
        if (m_sSerialID == null)
        {
            m_sSerialID = OgiFileUtils.m_sTmpID;
        }

        Log.d(m_sLog,"203: Get ItemID=" + m_sSerialID);
    }

    public void saveCamSettings()
    {
        m_ImgParams.setDataDir(m_sDataDir);
        // The slider position is stored both as the current and as the user brightness before the
        // file is written.
        int nBright = m_CamImage.m_ImageCorr.m_nBrightPos;
        m_ImgParams.m_nImgBright = nBright;
        m_ImgParams.m_nImgUserBright = nBright;
        m_ImgParams.saveParamsFile();
    }

    public void loadCameraSettings()
    {
        m_ImgParams.setDataDir(m_sDataDir);
        m_ImgParams.loadParamsFile();
        int nBright = m_ImgParams.m_nImgBright;

        // Camera and bar receive the same value, so the slider shows the brightness actually
        // applied.
        m_CamImage.setBrightness(nBright);
        m_BarBright.setProgress(nBright);
    }

    public void onClickTakeDayImage(View i_V)
    {
        saveCamSettings();

        // The path is the data directory joined with a name derived from the serial ID; it is kept
        // in a field because the step 1 callback captures to that same field.
        String sDaySnapName = m_FM.getOldDaylightName(m_sSerialID);
        m_sImgDaySnapPath = m_sDataDir + File.separator + sDaySnapName;
        m_ThrSnap.startTakeImage(m_sImgDaySnapPath);
    }

    public void sendToResultActivity()
    {
        // An empty ID opens nothing, so the editor is never started without an item.
        if ("".equals(m_sSerialID)) return;

        Intent intentRes = new Intent(this, MainCrtEdit.class);
        intentRes.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sSerialID);
        startActivity(intentRes);
    }

    /**
     * Callback bridge for m_ThrSnap: step 1 triggers the capture into m_sImgDaySnapPath, and a
     * result of 0 opens the result editor; other steps, other results and initProcess do nothing.
     */
    IvStepProcess m_IvSnapImage = new IvStepProcess()
    {
        @Override
        public void initProcess(int i_nCode, String i_sMsg)
        {
        }

        @Override
        public void stepProcess(int i_nStep, String i_sMsg)
        {
            if(i_nStep == 1) { m_CamImage.takeImage(m_sImgDaySnapPath); return; }
        }

        @Override
        public void endProcess(int i_nResult, String i_sMsg)
        {
            if(i_nResult == 0) { sendToResultActivity(); return; }
        }
    };

}
