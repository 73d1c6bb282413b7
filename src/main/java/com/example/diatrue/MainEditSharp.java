/*
 * Previews the sharpening strength on a real image. The bar's value is copied into the shared
 * OgiImageParams before each ThrSharpImage run, so the worker reads the strength from there. The
 * result goes under SharpPreview.jpg to the image view and text line given to the worker. The
 * source is the intent's name or, when there is none, the last image recorded in OgiStoreParams.
 * If that file does not exist, the bar is never wired, but Save still stores the bar value.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.ThrSharpImage;
import com.example.vitapplib.EvAppUtils;

import java.io.File;

/**
 * Sharpening strength: the bar sharpens the named image (or the last captured one) into a
 * preview; Save stores the strength in OgiImageParams.m_nImgSharp for the capture threads.
 */
public class MainEditSharp extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    OgiImageParams m_ImgParams = null;
    ThrSharpImage m_ThrSharp = null;
    SeekBar m_BarSharp = null;
    TextView m_TextResult = null;
    String m_sImageName = null;
    /**
     * Passed as the output name of every sharpening run, separate from the source name.
     */
    String m_sPreviewName = "SharpPreview.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit_sharp);
        getSupportActionBar().hide();
        m_BarSharp = (SeekBar) findViewById(R.id.barSharp);
        m_TextResult = (TextView) findViewById(R.id.textSharpResult);
        m_AU = new EvAppUtils(this);
        OgiFileUtils obFU = new OgiFileUtils(this);
        obFU.getOrCreateDataDir();
        m_ImgParams = new OgiImageParams();
        m_ImgParams.setDataDir(obFU.getDataDir());
        // Loaded before the bar is set, so the bar starts at the saved strength; setProgress
        // clamps it to the bar's range.
        m_ImgParams.loadParamsFile();
        m_BarSharp.setProgress(m_ImgParams.m_nImgSharp);
        // Gets the same params object that sharpenImage writes m_nImgSharp into.
        m_ThrSharp = new ThrSharpImage(this, m_ImgParams);
        m_ThrSharp.setImageView((ImageView) findViewById(R.id.imageSharp), m_TextResult);
        m_sImageName = getIntent().getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        if (m_sImageName == null) {
            OgiStoreParams obParams = new OgiStoreParams(this);
            obParams.loadUserParams();
            m_sImageName = obParams.m_sLastImage;
        }
        // Checks that the chosen name is an existing regular file under the data folder. If not,
        // it shows the message, clears the name and returns before the listener and the first run
        // are set up.
        if (!new File(obFU.getDataDir(), m_sImageName).isFile()) {
            m_TextResult.setText("No Image to Sharpen");
            m_sImageName = null;
            return;
        }
        // Sharpening runs only when a drag ends, not on every progress step, so each gesture
        // starts one run.
        m_BarSharp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar i_SB, int i_nPos, boolean i_bUser) { }
            @Override
            public void onStartTrackingTouch(SeekBar i_SB) { }
            @Override
            public void onStopTrackingTouch(SeekBar i_SB) { sharpenImage(); }
        });
        // First preview, using the stored strength.
        sharpenImage();
    }

    /**
     * Writes the strength into the shared params before the worker starts, because the worker gets
     * the params object, not the value.
     */
    void sharpenImage()
    {
        m_ImgParams.m_nImgSharp = m_BarSharp.getProgress();
        m_ThrSharp.startSharpProcess(m_sImageName, m_sPreviewName, 11);
    }

    /**
     * Saves the current bar value even if no preview ran; for example, a bar at 40 stores 40 and
     * the toast shows "Sharpening Saved: 40".
     */
    public void onClickSaveSharp(View i_VW)
    {
        m_ImgParams.m_nImgSharp = m_BarSharp.getProgress();
        m_ImgParams.saveParamsFile();
        m_AU.showToast("Sharpening Saved: " + m_ImgParams.m_nImgSharp, true);
    }

    public void onClickToMain(View i_VW) { startActivity(new Intent(this, MainActivity.class)); }
    public void onClickToGallery(View i_VW) { startActivity(new Intent(this, MainGallery.class)); }
    public void onClickToSettings(View i_VW) { startActivity(new Intent(this, MainSettings.class)); }
} // MainEditSharp
