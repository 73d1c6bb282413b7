/*
 * Shows the report of one item named by the intent. It decodes the file from the data folder into
 * the image view and fills the ID and date from OgiFileUtils. A missing name is replaced by the
 * empty string before any lookup.
 */
package com.example.diatrue;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiFileUtils;
import com.example.vitapplib.EvAppUtils;

import java.io.File;

/**
 * Report of one saved item: its image, ID, file date and the disclaimer.
 */
public class MainViewReport extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_viewreport);
        setTitle(getResources().getString(R.string.app_name) + " Report");
        String sImageName = getIntent().getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        if (sImageName == null) sImageName = "";
        OgiFileUtils obFU = new OgiFileUtils(this);
        obFU.getOrCreateDataDir();
        ((ImageView) findViewById(R.id.imgViewReport)).setImageBitmap(
                BitmapFactory.decodeFile(new File(obFU.getDataDir(), sImageName).getPath()));
        ((TextView) findViewById(R.id.textReportID)).setText("ID: " + obFU.getOldSerIDbyName(sImageName));
        ((TextView) findViewById(R.id.textReportDate)).setText(obFU.getFileDate(sImageName));
    }
} // MainViewReport
