/*
 * Lets an admin tune the camera preview live. The VitCameraImage and the six seek bars share one
 * OgiImageParams instance, and every bar move is pushed straight into the camera's correction
 * object, so the preview changes before anything is saved. Save copies the bar positions back into
 * the shared params and writes its file. The camera is opened in onResume and closed in onPause,
 * so it is held only while the screen is in front.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.EvWhiteBalance;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.VitCameraImage;
import com.example.vitapplib.EvAppUtils;

/**
 * Admin camera test: the preview with the exposure, sensitivity, white balance and colour bars;
 * Save writes them to OgiImageParams, which the camera screen applies.
 */
public class MainCamTest extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    OgiImageParams m_ImgParams = null;
    VitCameraImage m_CamImage = null;
    SeekBar m_BarExpo, m_BarSens, m_BarAWB, m_BarRed, m_BarGreen, m_BarBlue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camtest);
        getSupportActionBar().hide();
        TextureView obTextureCam = (TextureView) findViewById(R.id.textureCam);
        // Set before any initBar call, because initBar on barVectWB runs applyBar at once, and
        // that path reaches EvWhiteBalance.setColorTemperature.
        EvWhiteBalance.m_TextAWB = (TextView) findViewById(R.id.textAWB);
        m_AU = new EvAppUtils(this);
        OgiFileUtils obFU = new OgiFileUtils(this);
        obFU.getOrCreateDataDir();
        m_ImgParams = new OgiImageParams();
        // The camera object gets the shared params and runs loadCamParams before the bars read
        // m_ImgParams, so the bars are initialised after loading, not before.
        m_CamImage = new VitCameraImage(this, obTextureCam, m_ImgParams);
        m_CamImage.loadCamParams(obFU.getDataDir());
        // The surface listener comes from VitCameraImage, so surface events for the preview go to
        // the camera object.
        obTextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);
        m_CamImage.m_ImageCorr.m_bUseExpo = true;
        // Each initBar positions the bar and applies that position at once, so all six stored
        // values reach the preview before the first touch.
        m_BarExpo = initBar(R.id.barExposure, m_ImgParams.m_nImgExpo);
        m_BarSens = initBar(R.id.barSensitive, m_ImgParams.m_nImgSens);
        m_BarAWB = initBar(R.id.barVectWB, m_ImgParams.m_nImgAWB);
        m_BarRed = initBar(R.id.barRed, m_ImgParams.m_nImgRed);
        m_BarGreen = initBar(R.id.barGreen, m_ImgParams.m_nImgGreen);
        m_BarBlue = initBar(R.id.barBlue, m_ImgParams.m_nImgBlue);
    }

    /**
     * setProgress runs before the listener is attached, so it fires no callback here; the explicit
     * applyBar does that work once. setProgress clamps a stored value to the bar's range, and the
     * clamped value is what gets applied and later saved.
     */
    SeekBar initBar(int i_nID, int i_nPos)
    {
        SeekBar obBar = (SeekBar) findViewById(i_nID);
        obBar.setProgress(i_nPos);
        applyBar(obBar);
        obBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar i_SB, int i_nPos, boolean i_bUser) { applyBar(i_SB); }
            @Override
            public void onStartTrackingTouch(SeekBar i_SB) { }
            @Override
            public void onStopTrackingTouch(SeekBar i_SB) { }
        });
        return obBar;
    }

    /**
     * Dispatches by view id: exposure, sensitivity and the three colour bars each have a branch;
     * any other bar falls into the else branch, which here serves barVectWB. A bar wired through
     * initBar without its own branch would be treated as white balance.
     */
    void applyBar(SeekBar i_Bar)
    {
        int nPos = i_Bar.getProgress();
        int nID = i_Bar.getId();
        if (nID == R.id.barExposure) m_CamImage.m_ImageCorr.setExposurePos(nPos);
        else if (nID == R.id.barSensitive) m_CamImage.m_ImageCorr.setSensitivePos(nPos);
        else if (nID == R.id.barRed) m_CamImage.m_ImageCorr.setColorPos(nPos, "RED");
        else if (nID == R.id.barGreen) m_CamImage.m_ImageCorr.setColorPos(nPos, "GREEN");
        else if (nID == R.id.barBlue) m_CamImage.m_ImageCorr.setColorPos(nPos, "BLUE");
        else {
            EvWhiteBalance.setColorTemperature(nPos);       // shows the temperature in textAWB
            // The displayed temperature and the correction vector both take the same raw bar
            // position.
            m_CamImage.m_ImageCorr.setWhiteBalanceVector(nPos);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Opened on every resume and closed in onPause, so camera ownership matches the time in
        // front.
        m_CamImage.openCamera();
    }

    @Override
    public void onPause()
    {
        // Released before super.onPause; the next onResume reopens it.
        m_CamImage.closeCamera();
        super.onPause();
    }

    /**
     * Copies all six bar positions into the shared params and writes them with saveParamsFile.
     * Leaving without Save keeps the changes only in the live camera object, not in the file.
     */
    public void onClickSaveAWB(View i_VW)
    {
        m_ImgParams.m_nImgExpo = m_BarExpo.getProgress();
        m_ImgParams.m_nImgSens = m_BarSens.getProgress();
        m_ImgParams.m_nImgAWB = m_BarAWB.getProgress();
        m_ImgParams.m_nImgRed = m_BarRed.getProgress();
        m_ImgParams.m_nImgGreen = m_BarGreen.getProgress();
        m_ImgParams.m_nImgBlue = m_BarBlue.getProgress();
        m_ImgParams.saveParamsFile();
        m_AU.showToast("Camera Parameters Saved", true);
    }

    /**
     * Starts MainActivity without finishing this screen.
     */
    public void onClickSetToMain(View i_VW) { startActivity(new Intent(this, MainActivity.class)); }
} // MainCamTest
