package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvAppUtils;

public class MainLogAdmin extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    OgiStoreParams m_Params = null;
    EditText m_EditPSW = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_admin);
        setTitle(getResources().getString(R.string.app_name) + " Admin Login");
        m_EditPSW = (EditText) findViewById(R.id.editTextPSW);
        m_AU = new EvAppUtils(this);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
    }

    // The right admin password is stored, so isAdminMode() holds until it is disabled
    public void onClickLogin(View i_VW)
    {
        String sPSW = m_EditPSW.getText().toString().trim();
        String sOldPSW = m_Params.m_sSetPSW;
        m_Params.m_sSetPSW = sPSW;
        if (!m_Params.isAdminMode()) {
            m_Params.m_sSetPSW = sOldPSW;
            m_AU.showToast("Wrong Admin Password", true);
            return;
        }
        m_Params.updateUserParams();
        startActivity(new Intent(this, MainSetAdmin1.class));
        finish();
    }
} // MainLogAdmin
