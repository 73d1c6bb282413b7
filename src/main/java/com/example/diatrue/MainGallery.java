/*
 * Fills a grid with the icon files of the data folder and opens the item behind a tapped icon. It
 * lists the JPG files, keeps those OgiFileUtils counts as icons, sorts them by name and hands the
 * list to ThrLoadGallery. ThrLoadGallery feeds the shared EvImageAdapter and the progress bar. A
 * tap chooses MainResult or MainCrtRes by the icon's snapshot prefix and passes the item ID.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiFileUtils;
import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvImageAdapter;

import java.util.ArrayList;

/**
 * Gallery of the saved items: their icons, loaded by ThrLoadGallery; a tapped item opens in its
 * result screen (serial scans in MainCrtRes, snapshots in MainResult).
 */
public class MainGallery extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    OgiFileUtils m_FU = null;
    EvImageAdapter m_Adapter = null;
    ThrLoadGallery m_ThrLoad = null;
    GridView m_GridGal = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().hide();
        m_GridGal = (GridView) findViewById(R.id.gridGallery);
        ProgressBar obProgBar = (ProgressBar) findViewById(R.id.progressSerial);
        m_AU = new EvAppUtils(this);
        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();
        m_Adapter = new EvImageAdapter(this);
        m_GridGal.setAdapter(m_Adapter);
        // The adapter position goes to openItem; the row id is not used.
        m_GridGal.setOnItemClickListener((i_Parent, i_View, i_niPos, i_nID) -> openItem(i_niPos));
        m_ThrLoad = new ThrLoadGallery(this);
        m_ThrLoad.setAdapter(m_Adapter, m_FU.getDataDir());
        // The loader gets the adapter and data folder first, then this screen and the progress
        // bar.
        m_ThrLoad.setGallery(this, obProgBar);
        ArrayList<String> listIcons = new ArrayList<>();
        ArrayList<String> listFiles = m_FU.readListFiles(m_FU.getDataDir(), OgiFileUtils.m_sExtJPG, true);
        // A null listing is replaced by the still-empty listIcons, so the loop runs zero times
        // instead of failing.
        for (String sName : listFiles == null ? listIcons : listFiles) {
            if (m_FU.isFileNameIcon(sName)) listIcons.add(sName);
        }
        // Sorted before loading, so the icons reach the loader in name order.
        m_FU.sortListByName(listIcons, true);
        // With no icons the loader never starts, so the progress bar is hidden here.
        if (listIcons.isEmpty()) obProgBar.setVisibility(View.INVISIBLE);
        else m_ThrLoad.startUploadData(listIcons);
    }

    /**
     * notifyDataSetChanged makes the grid re-read the adapter after its items change.
     */
    public void updateGrid() { m_Adapter.notifyDataSetChanged(); }

    void openItem(int i_niPos)
    {
        String sIconName = m_Adapter.getItem(i_niPos).m_sFileName;
        // Icons whose name starts with the snapshot prefix open MainResult; every other icon opens
        // MainCrtRes.
        boolean bSnap = sIconName.startsWith(m_FU.getIconSnapPrefix());
        Intent obIntent = new Intent(this, bSnap ? MainResult.class : MainCrtRes.class);
        // Both screens get the ID taken from the icon's name, under the same extra key.
        obIntent.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_FU.getOldSerIDbyName(sIconName));
        startActivity(obIntent);
    }
} // MainGallery
