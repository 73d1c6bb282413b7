/*
 * Loads one image from the data folder, named by the intent extra, into EvBitmapUtils and shows
 * it. Each rotation replaces the bitmap held in m_BMU.m_BmpRgba, and Save passes the same full
 * path back to m_BMU.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiFileUtils;
import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;

import java.io.File;

/**
 * Shows the named image of the data folder; it turns by 90 degrees and is saved under its name.
 */
public class MainEditImage extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    EvBitmapUtils m_BMU = null;
    ImageView m_ImageEdit = null;
    /**
     * Full path made of the data folder and the extra's name; with no extra the name part reads
     * null, from string concatenation.
     */
    String m_sImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit_image);
        getSupportActionBar().hide();
        m_ImageEdit = (ImageView) findViewById(R.id.imageUserEdit);
        m_AU = new EvAppUtils(this);
        OgiFileUtils obFU = new OgiFileUtils(this);
        obFU.getOrCreateDataDir();
        String sName = getIntent().getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        m_sImagePath = obFU.getDataDir() + File.separator + sName;
        m_BMU = new EvBitmapUtils();
        // On a failed load the view stays empty; onClickRotate90 checks m_BmpRgba for null before
        // using it.
        if (m_BMU.loadImageToBMP(m_sImagePath)) m_ImageEdit.setImageBitmap(m_BMU.m_BmpRgba);
        else m_AU.showToast("No Image " + sName, true);
    }

    public void onClickRotate90(View i_VW)
    {
        if (m_BMU.m_BmpRgba == null) return;
        // Each press turns the current bitmap a further 90 degrees, so four presses bring it back
        // to the start.
        m_BMU.m_BmpRgba = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, 90f);
        m_ImageEdit.setImageBitmap(m_BMU.m_BmpRgba);
    }

    public void onClickSaveImage(View i_VW)
    {
        // Only success is reported; a false result shows nothing.
        if (m_BMU.saveImage(m_sImagePath)) m_AU.showToast("Image Saved", true);
    }

    public void onClickToMain(View i_VW) { startActivity(new Intent(this, MainActivity.class)); }
    public void onClickToGallery(View i_VW) { startActivity(new Intent(this, MainGallery.class)); }
    public void onClickToSettings(View i_VW) { startActivity(new Intent(this, MainSettings.class)); }
} // MainEditImage
