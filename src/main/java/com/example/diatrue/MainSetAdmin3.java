package com.example.diatrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainSetAdmin3 extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue #6: MainSetAdmin3");
    }
} // MainSetAdmin3
