package com.example.diatrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainCamTest extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue #6: MainCamTest");
    }
} // MainCamTest
