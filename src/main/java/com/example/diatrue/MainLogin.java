package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvAppUtils;

public class MainLogin extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    OgiStoreParams m_Params = null;
    EditText m_EditPSW = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        setTitle(getResources().getString(R.string.app_name) + " Login");
        m_EditPSW = (EditText) findViewById(R.id.editTextPSW);
        m_AU = new EvAppUtils(this);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
    }

    // The right user password is stored, so MainActivity lets the user in from now on
    public void onClickLogin(View i_VW)
    {
        String sPSW = m_EditPSW.getText().toString().trim();
        String sOldPSW = m_Params.m_sPSW;
        m_Params.m_sPSW = sPSW;
        if (!m_Params.isLoginOK()) {
            m_Params.m_sPSW = sOldPSW;
            m_AU.showToast("Wrong Password", true);
            return;
        }
        m_Params.updateUserParams();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
} // MainLogin
