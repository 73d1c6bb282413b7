/*
 * Finds the UV image of one item, smooths it on a worker thread with VitSmoothImage and shows the
 * result. The item comes from the intent ID: readListSerialFilesByID fills m_listFileNames, and
 * the file name carrying the serial suffix for index 1 is taken as the UV image. The bitmap is
 * loaded on the main thread; smoothing and writing run on a thread named "Smooth UV", and only the
 * view update returns through runOnUiThread.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.VitSmoothImage;
import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;

import java.io.File;

/**
 * Smooths the UV image of an item with VitSmoothImage, as the serial scan does, writes it back
 * under its name and shows it.
 */
public class MainSmthUV extends AppCompatActivity
{
    ImageView m_ImageSmooth = null;
    ProgressBar m_ProgBar = null;
    TextView m_TextName = null;
    VitSmoothImage m_SmthUV = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_smth_uv);
        getSupportActionBar().hide();
        m_ImageSmooth = (ImageView) findViewById(R.id.imageSmooth);
        m_ProgBar = (ProgressBar) findViewById(R.id.progbarSmth);
        m_TextName = (TextView) findViewById(R.id.textImageName);
        OgiFileUtils obFU = new OgiFileUtils(this);
        obFU.getOrCreateDataDir();
        // Fills obFU.m_listFileNames, which the next line searches.
        obFU.readListSerialFilesByID(getIntent().getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID), OgiFileUtils.m_sExtJPG);
        final String sUvName = obFU.getFileNameBySuffix(obFU.m_listFileNames, obFU.getSerialSuffix(1));
        final EvBitmapUtils obBMU = new EvBitmapUtils();
        // A missing name and a failed load both end here, before any thread starts, and the
        // progress bar is hidden.
        if (sUvName == null || !obBMU.loadImageToBMP(obFU.getDataDir() + File.separator + sUvName)) {
            m_TextName.setText("No UV Image");
            m_ProgBar.setVisibility(View.INVISIBLE);
            return;
        }
        m_TextName.setText(sUvName);
        m_SmthUV = new VitSmoothImage(obFU.getDataDir());
        // The steps run in order on one thread: set the source bitmap, smooth it, then
        // createSmoothedImage under the same UV name. The UI then shows the resulting m_BmpSmooth.
        new Thread(() -> {
            m_SmthUV.setImageSour(obBMU.m_BMP);
            m_SmthUV.smoothPixelBufToRgb();
            m_SmthUV.createSmoothedImage(sUvName, 1);
            // Views may be touched only on the main thread, so the result and the hidden progress
            // bar are posted there.
            runOnUiThread(() -> {
                m_ImageSmooth.setImageBitmap(m_SmthUV.m_BmpSmooth);
                m_ProgBar.setVisibility(View.INVISIBLE);
            });
        }, "Smooth UV").start();
    }

    public void onClickToMain(View i_VW) { startActivity(new Intent(this, MainActivity.class)); }
    public void onClickToGallery(View i_VW) { startActivity(new Intent(this, MainGallery.class)); }
    public void onClickToSettings(View i_VW) { startActivity(new Intent(this, MainSettings.class)); }
} // MainSmthUV
