/*
 * Edits the start zoom and shifts of four views (camera, result, compare and report) plus a result
 * coefficient, all held in OgiStoreParams. onCreate loads the stored values and writes them into
 * the thirteen fields as text. Save parses each field, clamps every zoom and the coefficient to
 * 0.25 to 8, and writes all values back with updateUserParams. Nothing changes in storage until
 * Save is pressed.
 */
package com.example.diatrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvAppUtils;

/**
 * Admin page 2: start zoom and shift of the camera, result, compare and report views.
 */
public class MainSetAdmin2 extends AppCompatActivity
{
    EvAppUtils m_AU = null;
    OgiStoreParams m_Params = null;
    EditText m_EdCamZoom, m_EdCamLeft, m_EdCamTop;
    EditText m_EdResZoom, m_EdResLeft, m_EdResTop, m_EdResCoef;
    EditText m_EdCmpZoom, m_EdCmpLeft, m_EdCmpTop;
    EditText m_EdRepZoom, m_EdRepLeft, m_EdRepTop;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_set_admin2);
        setTitle(getResources().getString(R.string.app_name) + " - ADMIN Settings2");
        m_EdCamZoom = (EditText) findViewById(R.id.edCameraZoom);
        m_EdCamLeft = (EditText) findViewById(R.id.edLeftCamera);
        m_EdCamTop = (EditText) findViewById(R.id.edTopCamera);
        m_EdResZoom = (EditText) findViewById(R.id.edInitZoom);
        m_EdResLeft = (EditText) findViewById(R.id.edLeftShift);
        m_EdResTop = (EditText) findViewById(R.id.edTopShift);
        m_EdResCoef = (EditText) findViewById(R.id.edZoomCoef);
        m_EdCmpZoom = (EditText) findViewById(R.id.edCompareZoom);
        m_EdCmpLeft = (EditText) findViewById(R.id.edCompareLeft);
        m_EdCmpTop = (EditText) findViewById(R.id.edCompareTop);
        m_EdRepZoom = (EditText) findViewById(R.id.edReportZoom);
        m_EdRepLeft = (EditText) findViewById(R.id.edReportLeft);
        m_EdRepTop = (EditText) findViewById(R.id.edReportTop);
        m_AU = new EvAppUtils(this);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        // Concatenating with an empty string turns each number into Java's default text, so 1.5
        // shows as "1.5" and 0 as "0", for the parsers below to read back.
        m_EdCamZoom.setText("" + m_Params.m_rCamZoom);
        m_EdCamLeft.setText("" + m_Params.m_nCamLeft);
        m_EdCamTop.setText("" + m_Params.m_nCamTop);
        m_EdResZoom.setText("" + m_Params.m_rResultZoom);
        m_EdResLeft.setText("" + m_Params.m_nResultLeftShift);
        m_EdResTop.setText("" + m_Params.m_nResultTopShift);
        m_EdResCoef.setText("" + m_Params.m_rResultCoef);
        m_EdCmpZoom.setText("" + m_Params.m_rCompareZoom);
        m_EdCmpLeft.setText("" + m_Params.m_nCompareLeftShift);
        m_EdCmpTop.setText("" + m_Params.m_nCompareTopShift);
        m_EdRepZoom.setText("" + m_Params.m_rReportZoom);
        m_EdRepLeft.setText("" + m_Params.m_nReportLeftShift);
        m_EdRepTop.setText("" + m_Params.m_nReportTopShift);
    }

    /**
     * Parses the field with i_rDef as the fallback passed to getFloatValue, then clamps the result
     * to 0.25 to 8. For example "12" gives 8, "0.1" gives 0.25 and "2" gives 2; the fallback is
     * clamped the same way.
     */
    float getZoom(EditText i_Ed, float i_rDef)
    {
        return Math.min(Math.max(m_AU.getFloatValue(i_Ed.getText().toString(), i_rDef), 0.25f), 8f);
    }

    /**
     * Shifts have no range clamp, and the default handed to getIntValue is 0, not the stored
     * shift.
     */
    int getShift(EditText i_Ed) { return m_AU.getIntValue(i_Ed.getText().toString(), 0); }

    public void onClickSaveParams(View i_VW)
    {
        // Each zoom passes its own stored value as the fallback, so getZoom falls back to that
        // value rather than to a fixed number.
        m_Params.m_rCamZoom = getZoom(m_EdCamZoom, m_Params.m_rCamZoom);
        m_Params.m_nCamLeft = getShift(m_EdCamLeft);
        m_Params.m_nCamTop = getShift(m_EdCamTop);
        m_Params.m_rResultZoom = getZoom(m_EdResZoom, m_Params.m_rResultZoom);
        m_Params.m_nResultLeftShift = getShift(m_EdResLeft);
        m_Params.m_nResultTopShift = getShift(m_EdResTop);
        // The result coefficient also goes through getZoom, so it shares the 0.25 to 8 range.
        m_Params.m_rResultCoef = getZoom(m_EdResCoef, m_Params.m_rResultCoef);
        m_Params.m_rCompareZoom = getZoom(m_EdCmpZoom, m_Params.m_rCompareZoom);
        m_Params.m_nCompareLeftShift = getShift(m_EdCmpLeft);
        m_Params.m_nCompareTopShift = getShift(m_EdCmpTop);
        m_Params.m_rReportZoom = getZoom(m_EdRepZoom, m_Params.m_rReportZoom);
        m_Params.m_nReportLeftShift = getShift(m_EdRepLeft);
        m_Params.m_nReportTopShift = getShift(m_EdRepTop);
        // All thirteen values are written in one updateUserParams call, after every field has been
        // read.
        m_Params.updateUserParams();
        m_AU.showToast("Parameters Saved", true);
    }

    /**
     * Both buttons start a new screen and leave this one on the back stack.
     */
    public void onClickSetToMain(View i_VW) { startActivity(new Intent(this, MainActivity.class)); }
    public void onClickMainSet(View i_VW) { startActivity(new Intent(this, MainSettings.class)); }
} // MainSetAdmin2
