package com.example.diatrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.vitapplib.EvAppUtils;

public class MainGallery extends AppCompatActivity
{
    EvAppUtils m_AU = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue #3: MainGallery");
    }

    public void updateGrid()
    {
        throw new UnsupportedOperationException("issue #3: MainGallery.updateGrid");
    }
} // MainGallery
