/*
 * Edits app-wide switches and two timings in OgiStoreParams. onCreate builds one radio button per
 * name in EvOgiParams.m_asAppName, checks the stored choice and sets the check boxes and text
 * fields from the loaded values. Save reads them back, clamps the two times and writes everything
 * with updateUserParams. The radio buttons get ids 1 to n, so the checked id minus one is the
 * index into m_asAppName.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvOgiParams;

/**
 * Admin page 3: app name, second UV lamp, AWB and exposure bars, USB LEDs, the sharpen button
 * and the camera and load-to-item timings. Views without an R id are found by their tag.
 */
public class MainSetAdmin3 extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    OgiStoreParams m_Params = null;
    RadioGroup m_GroupAppNames = null;
    CheckBox m_ChkUV2, m_ChkAWB, m_ChkExpo, m_ChkLeds, m_ChkSetting;
    EditText m_EdCameraWait, m_EdLoadPause;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_set_admin3);
        setTitle(getResources().getString(R.string.app_name) + " - ADMIN Settings3");
        // The decor view is the root that findViewWithTag searches for the views located by tag.
        View obRoot = getWindow().getDecorView();
        m_GroupAppNames = (RadioGroup) findViewById(R.id.gridAppNames);
        m_ChkUV2 = (CheckBox) findViewById(R.id.chkEnbUV2);
        m_ChkAWB = (CheckBox) obRoot.findViewWithTag("chkEnbAWB");
        m_ChkExpo = (CheckBox) obRoot.findViewWithTag("chkEnbExpo");
        m_ChkLeds = (CheckBox) obRoot.findViewWithTag("chkUseLeds");
        m_ChkSetting = (CheckBox) obRoot.findViewWithTag("chkEnbSetting");
        m_EdCameraWait = (EditText) obRoot.findViewWithTag("edCameraWait");
        m_EdLoadPause = (EditText) obRoot.findViewWithTag("edLoadPause");
        m_AU = new EvAppUtils(this);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        for (int ni = 0; ni < EvOgiParams.m_asAppName.length; ni++) {
            RadioButton obName = new RadioButton(this);
            // Ids start at 1, so button ni gets id ni+1: with three names the ids are 1, 2 and 3.
            obName.setId(ni + 1);
            obName.setText(EvOgiParams.m_asAppName[ni]);
            m_GroupAppNames.addView(obName);
        }
        // The stored index is clamped to 0..length-1 before adding 1. With three names, 7 checks
        // the last button (id 3) and -2 checks the first (id 1).
        m_GroupAppNames.check(Math.min(Math.max(m_Params.m_niAppName, 0), EvOgiParams.m_asAppName.length - 1) + 1);
        m_ChkUV2.setChecked(m_Params.isEnabledLampUV2());
        m_ChkAWB.setChecked(m_Params.isEnbBarAWB());
        m_ChkExpo.setChecked(m_Params.isEnbExpoBar());
        m_ChkLeds.setChecked(m_Params.isUseUsbLeds());
        m_ChkSetting.setChecked(m_Params.isSettingEnabled());
        m_EdCameraWait.setText("" + m_Params.m_nCameraWaitMs);
        m_EdLoadPause.setText("" + m_Params.m_nLoadImageToItemMs);
    }

    public void onClickSaveParams(View i_VW)
    {
        // Undoes the +1 from onCreate: id 2 saves index 1.
        m_Params.m_niAppName = m_GroupAppNames.getCheckedRadioButtonId() - 1;
        m_Params.setEnabledLampUV2(m_ChkUV2.isChecked());
        m_Params.setEnbBarAWB(m_ChkAWB.isChecked());
        m_Params.setEnbExpoBar(m_ChkExpo.isChecked());
        m_Params.setUseUsbLeds(m_ChkLeds.isChecked());
        m_Params.setSettingEnabled(m_ChkSetting.isChecked());
        // The wait passes 3000 as getIntValue's default and is clamped to 500..10000 ms: 200
        // becomes 500 and 20000 becomes 10000.
        int nWait = m_AU.getIntValue(m_EdCameraWait.getText().toString(), 3000);
        m_Params.m_nCameraWaitMs = Math.min(Math.max(nWait, 500), 10000);
        // The pause passes 200 as its default and is clamped to 0..3000 ms, so a negative entry
        // saves 0.
        int nPause = m_AU.getIntValue(m_EdLoadPause.getText().toString(), 200);
        m_Params.m_nLoadImageToItemMs = Math.min(Math.max(nPause, 0), 3000);
        // Storage changes only here, so the check boxes and fields take effect on Save.
        m_Params.updateUserParams();
        m_AU.showToast("Parameters Saved", true);
    }

    public void onClickSetToMain(View i_VW) { startActivity(new Intent(this, MainActivity.class)); }
    public void onClickMainSet(View i_VW) { startActivity(new Intent(this, MainSettings.class)); }
} // MainSetAdmin3
