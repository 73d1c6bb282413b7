/*
 * Admin settings screen that loads three parameter stores from one data directory, shows their
 * values in check boxes and text fields, and writes edited values back. onCreate binds the
 * widgets, creates the data directory and loads the user and image parameters from it. onStart
 * reloads the app-level parameters, applies the stored orientation and fills the widgets through
 * initParams. The check-box handlers change the in-memory objects at once, while the save and
 * default buttons parse, clamp and store everything. The remaining handlers only start other
 * screens.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.vitapplib.EvAppUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvOgiParams;

public class MainSetAdmin1 extends AppCompatActivity
{
    String   m_sLog = "VLG-Admin1";

    EvAppUtils      m_AU = null;
    /**
     * Holds the user and admin values shown here, such as the timings, the focus range and the
     * check-box flags; it is saved through updateUserParams.
     */
    OgiStoreParams   m_Params = null;
    /**
     * Holds the HPHT contrast and brightness percentages, kept in its own parameters file under
     * m_sDataDir.
     */
    OgiImageParams   m_ImgParams = null;
    /**
     * App-level store that gets copies of the reverse-portrait and smoothing flags and the admin
     * password, and is written only by saveParamsAPP.
     */
    EvOgiParams      m_ParamsApp = null;

    CheckBox  m_ChkReverse = null;
    CheckBox  m_ChkBarContrast;

    EditText  m_EdContrastHPHT = null;
    EditText  m_EdBrightHPHT = null;
    CheckBox  m_ChkMedianSmooth = null;
    EditText  m_EdPauseHPHT = null;
    EditText  m_EdSnapTime = null;
    EditText  m_EdUvOffMs = null;
    EditText  m_EdFocusMin = null;
    EditText  m_EdFocusMax = null;


    String   m_sAppName = "";
    String   m_sDataDir = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setadmin1);
        m_sAppName = getResources().getString(R.string.app_name);
        setTitle( m_sAppName + " - ADMIN Settings1");

        m_ChkReverse = (CheckBox)findViewById(R.id.chkReversePortrait);
        m_ChkBarContrast = (CheckBox)findViewById( R.id.chkBarContrast);
        m_ChkMedianSmooth = (CheckBox)findViewById( R.id.chkMedianSmooth);

        m_EdContrastHPHT = (EditText)findViewById(R.id.edContrastHPHT);
        m_EdBrightHPHT = (EditText)findViewById( R.id.edBrightHPHT);

        m_EdPauseHPHT = (EditText)findViewById( R.id.edHphtPause);
        m_EdSnapTime = (EditText)findViewById( R.id.edWaitResult);
        m_EdUvOffMs = (EditText)findViewById( R.id.edWaitUvOFF);
        m_EdFocusMin = (EditText)findViewById( R.id.edFocusMin);
        m_EdFocusMax = (EditText)findViewById( R.id.edFocusMax);

        m_AU = new EvAppUtils( this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_Params = new OgiStoreParams( this);
        // The directory must exist and the user parameters must be loaded before getDataDir is
        // read, because the other two stores are pointed at that path.
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        m_sDataDir = m_Params.getDataDir();

        m_ImgParams = new OgiImageParams();
        // The data directory is set before loadParamsFile so that the image parameters are read
        // from the same folder as the user parameters.
        m_ImgParams.setDataDir( m_sDataDir);
        m_ImgParams.loadParamsFile();

        m_ParamsApp = new EvOgiParams( m_sDataDir);
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on every start, not only on creation, so the app-level values are reread each time
        // the screen becomes visible.
        m_ParamsApp.loadParamsAPP();

        boolean bFixedPort = m_Params.isReversePortraitScreen();
        if (bFixedPort) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initParams();
    }


    /**
     * Fills the widgets from the loaded stores and clamps the timings only from below. For
     * example, a stored pause of -5 shows as 0, but 9000 shows unchanged, because the 3000 ms cap
     * is applied only on save.
     */
    public void initParams()
    {
        boolean bRever = m_Params.isReversePortraitScreen();
        boolean bContrast = m_Params.isEnbContrastBar();
        boolean bSmooth = m_Params.isEnbMedianSmoothing();

        int   nRedLevel = m_Params.m_nRedLevel;
        nRedLevel = Math.min( Math.max( nRedLevel, 0), 255);   // limit range

        int   nHphtMsec = m_Params.m_nUvToHphtMsec;
        nHphtMsec = Math.max( nHphtMsec, 0);

        int nWaitResult = m_Params.m_nSnapTimeMs;
        nWaitResult = Math.max( nWaitResult, 0);
        int nWaitUvSwitch = m_Params.m_nWaitUvSwitchMs;
        nWaitUvSwitch = Math.max( nWaitUvSwitch, 0);

        m_ChkReverse.setChecked( bRever);
        m_ChkBarContrast.setChecked( bContrast);
        m_ChkMedianSmooth.setChecked( bSmooth);
        EvAppUtils.waitPauseMsec( 50);

        int   nContHPHT = m_ImgParams.m_nContrastHPHT;                 //[%]
        int   nBrightHPHT = m_ImgParams.m_nBrightHPHT;                  //[%]

        m_EdContrastHPHT.setText(""+nContHPHT);
        m_EdBrightHPHT.setText(""+nBrightHPHT);

        m_EdPauseHPHT.setText( "" + nHphtMsec);
        m_EdSnapTime.setText( "" + nWaitResult);
        m_EdUvOffMs.setText( "" + nWaitUvSwitch);

        // Floats are shown in Java's default string form, so a focus minimum of -1 appears as
        // "-1.0".
        m_EdFocusMin.setText( ""+m_Params.m_rFocusMin);
        m_EdFocusMax.setText( ""+m_Params.m_rFocusMax);
    }

    public void onClickSetToMain( View i_VW)   //go to MainActivity
    {
        Intent obIntentMain = new Intent( this, MainActivity.class);
        startActivity( obIntentMain);
    }

    public void onClickSetToGallery(View i_VW)   //go to MainGallery
    {
        Intent obIntentGal = new Intent( this, MainGallery.class);
        startActivity( obIntentGal);
    }

    public void onClickMainSet( View i_VW)   //go to MainSettings
    {
        Intent obIntentSet = new Intent( this, MainSettings.class);
        startActivity( obIntentSet);
    }


    /**
     * Writes the flag into both stores. The new orientation is applied only at the next onStart,
     * and the app-level copy reaches storage only when Save is pressed.
     */
    public void onClickReversePortrait( View i_VW)
    {
        boolean bReverse = m_ChkReverse.isChecked();
        m_Params.setReversePortaitScreen( bReverse);
        m_ParamsApp.m_bReversePortrait = bReverse;
    }

    public void onClickEnbContrast( View i_VW)
    {
        boolean bContr = m_ChkBarContrast.isChecked();
        m_Params.setEnbContrastBar( bContr);
    }

    //unused option
    public void onClickEnbRGB( View i_VW)
    {
    }

    //unused option
    public void onClickEnbExpo( View i_VW)
    {
    }

    //unused option
    public void onClickEnbSens( View i_VW)
    {
    }

    //unused option
    public void onClickEnbAWB( View i_VW)
    {
    }

    /**
     * Like the reverse-portrait flag, smoothing is mirrored into m_ParamsApp so that saveParamsAPP
     * stores the same value.
     */
    public void onClickEnbSmoothing( View i_VW)
    {
        boolean bSmth = m_ChkMedianSmooth.isChecked();
        m_Params.setEnbMedianSmoothing( bSmth);
        m_ParamsApp.m_bEnbSmoothing = bSmth;
    }



    /**
     * Each field is parsed with its own default argument and then clamped. For example, a pause of
     * "4500" becomes 3000, a contrast of "-7" becomes 0, and a UV-off wait of "2500" becomes 2000.
     */
    public void onClickSaveParams( View i_VW)
    {
        int   nContr = m_AU.getIntValue( m_EdContrastHPHT.getText().toString(), 100);
        int   nBright = m_AU.getIntValue( m_EdBrightHPHT.getText().toString(), 10);

        nContr = Math.min( Math.max( nContr, 0), 100);  // limit range
        nBright = Math.min( Math.max( nBright, 0), 100);  // limit range

        m_ImgParams.m_nContrastHPHT = nContr;    // Percent
        m_ImgParams.m_nBrightHPHT = nBright;

        // The image parameters are written to their file right away, separately from the user and
        // app stores written at the end.
        m_ImgParams.saveParamsFile();

        String sPauseHPHT = m_EdPauseHPHT.getText().toString();
        int   nHphtMsec = m_AU.getIntValue( sPauseHPHT, 100);
        nHphtMsec = Math.min( Math.max( nHphtMsec, 0), 3000);  // limit range

        int nSnapTime = m_AU.getIntValue( m_EdSnapTime.getText().toString(), 250);
        nSnapTime = Math.min( Math.max( nSnapTime, 0), 3000);

        int nUvOffMs = m_AU.getIntValue( m_EdUvOffMs.getText().toString(), 300);
        nUvOffMs = Math.min( Math.max( nUvOffMs, 0), 2000);

        float   rFmin = m_AU.getFloatValue( m_EdFocusMin.getText().toString(), -1f);
        float   rFmax = m_AU.getFloatValue( m_EdFocusMax.getText().toString(), 2f);
        // Keeps the maximum at least 0.2 above the minimum: with a minimum of 1.5 and a maximum of
        // 1.0, the maximum becomes 1.7. The minimum itself is not range-limited.
        rFmax = Math.max( rFmin+0.2f, rFmax);   // correct difference

        m_Params.m_nUvToHphtMsec = nHphtMsec;
        m_Params.m_nSnapTimeMs = nSnapTime;
        m_Params.m_nWaitUvSwitchMs = nUvOffMs;

        m_Params.m_rFocusMin = rFmin;
        m_Params.m_rFocusMax = rFmax;

        // Both stores are written last, so they also persist any check-box or logout changes made
        // earlier in memory.
        m_Params.updateUserParams();
        m_ParamsApp.saveParamsAPP();

        m_AU.showToast( "Parameters Saved", true);
    }

    /**
     * Writes the defaults for the user and image stores, then reloads both from storage and
     * refreshes the widgets, so the screen shows what was actually stored. m_ParamsApp is not
     * reset here.
     */
    public void onClickDefaultSet( View i_VW)
    {
        m_Params.setDefaultAdminParams();
        m_Params.updateUserParams();

        m_ImgParams.setDefaultParams();        // put default parameters
        m_ImgParams.saveParamsFile();

        // wait and read values
        EvAppUtils.waitPauseMsec( 100);
        m_Params.loadUserParams();

        // The data directory is set again before the reload, just as in onCreate.
        m_ImgParams.setDataDir( m_sDataDir);
        m_ImgParams.loadParamsFile();

        initParams();
        m_AU.showToast( "Default Values saved", true);
    }

    public void onClickEditSharp( View i_VW)   // go to MainEditSharp
    {
        Intent obIntentSharp = new Intent( this, MainEditSharp.class);
        startActivity( obIntentSharp);
    }

    public void onClickPage2( View i_VW)   // go to MainSetAdmin2
    {
        Intent obIntentSet2 = new Intent( this, MainSetAdmin2.class);
        startActivity( obIntentSet2);
    }

    public void onClickPage3( View i_VW)   // go to MainSetAdmin3
    {
        Intent obIntentSet3 = new Intent( this, MainSetAdmin3.class);
        startActivity( obIntentSet3);
    }


    public void onClickCamTest( View i_VW)   // go to MainCamTest
    {
        Intent obIntentCamTest = new Intent( this, MainCamTest.class);
        startActivity( obIntentCamTest);

    }

    /**
     * Clears both password fields in memory only. They reach storage when onClickSaveParams calls
     * updateUserParams and saveParamsAPP, which is why the toast speaks of saving.
     */
    public void onAdminLogout( View i_V)
    {
        m_Params.m_sSetPSW = "";   // stop admin
        m_ParamsApp.m_sAPSW = "" ;
        m_AU.showToast( "After Saving, Admin Access will be disabled", true);
    }


}
