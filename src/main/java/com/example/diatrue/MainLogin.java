package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvAppUtils;

/**
 * User login: the right user password is stored, so MainActivity lets the user in from now on.
 * MainLogAdmin does the same for the admin password.
 */
public class MainLogin extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    OgiStoreParams m_Params = null;
    EditText m_EditPSW = null;
    int m_nLayout = R.layout.activity_main_login;
    String m_sTitle = " Login";
    Class<?> m_NextScreen = MainActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(m_nLayout);
        setTitle(getResources().getString(R.string.app_name) + m_sTitle);
        m_EditPSW = (EditText) findViewById(R.id.editTextPSW);
        m_AU = new EvAppUtils(this);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
    }

    /** Keeps the typed password when it is the right one. */
    boolean storeIfRight(String i_sPSW)
    {
        String sOldPSW = m_Params.m_sPSW;
        m_Params.m_sPSW = i_sPSW;
        if (m_Params.isLoginOK()) return true;
        m_Params.m_sPSW = sOldPSW;
        return false;
    }

    public void onClickLogin(View i_VW)
    {
        if (!storeIfRight(m_EditPSW.getText().toString().trim())) {
            m_AU.showToast("Wrong Password", true);
            return;
        }
        m_Params.updateUserParams();
        startActivity(new Intent(this, m_NextScreen));
        finish();
    }
} // MainLogin
