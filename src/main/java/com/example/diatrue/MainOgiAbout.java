/*
 * Static about page: the about layout, with the title "About" followed by the app name from
 * resources.
 */
package com.example.diatrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds no state and no click handlers.
 */
public class MainOgiAbout extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ogi_about);
        setTitle("About " + getResources().getString(R.string.app_name));
    }
} // MainOgiAbout
