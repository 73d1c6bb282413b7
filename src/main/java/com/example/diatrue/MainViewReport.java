package com.example.diatrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainViewReport extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue #3: MainViewReport");
    }
} // MainViewReport
