/*
 * Full-screen user settings screen that edits the maximum UV lamp time through a button grid, the
 * focus and brightness bar flags and a red level. It also shows or hides the entry to the admin
 * settings. onCreate binds the widgets, loads the stored parameters, derives the grid selection
 * from the stored UV time and decides admin visibility from the stored mode or an intent extra.
 * onStart refreshes the labels, the orientation, the admin box, the check boxes and the red-level
 * field. The save button converts the grid position back into seconds and writes it with fixed
 * scan and zoom values and the clamped red level. The admin button toggles between opening the
 * login screen and disabling admin access.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.vitapplib.EvAppUtils;
import com.example.ogivitlib3.OgiBtnAdapter;
import com.example.ogivitlib3.OgiStoreParams;

public class MainSettings extends AppCompatActivity
{
    String   m_sLog = "VLG-MainSet";

    EvAppUtils      m_AU = null;
    OgiStoreParams   m_Params = null;
    /**
     * Grid adapter whose off and on image arrays and selected index are set in onCreate. Its
     * selection is changed through selectItem when the user taps the grid.
     */
    OgiBtnAdapter    m_UvAdapt = null;    // Button adapter, common

    GridView   m_GridMaxUV = null;
    ImageView  m_ImgMaxUV = null;

    CheckBox   m_ChkBarBright;
    ImageButton   m_BtnLoadCrt;
    Button  m_BtnSetLog;
    ImageButton   m_BtnSelectCRT;

    ImageButton m_ImgBtnSave = null;
    ImageButton m_ImgSetAdmin = null;
    Button  m_BtnAdmin;

    TextView   m_TextAppName = null;
    TextView   m_TextMaxUV = null;
    TextView   m_TextModel = null;
    TextView   m_TextAppVer = null;

    CheckBox   m_ChkBarFocus = null;
    EditText   m_EdRedLevel = null;

    String   m_sAppName = "APP";
    String   m_sAdmin = "ADMIN";
    String   m_sDevModel = "";
    String   m_sDevName = "";
    String   m_sDataDir = "";

    /**
     * The off images and the on images are matched by index, so both arrays must stay the same
     * length and order.
     */
    int      m_anUvff[] = { R.drawable.btn1, R.drawable.btn2};
    int      m_anUvOn[] = { R.drawable.btn1s, R.drawable.btn2s};
    /**
     * Selected grid position, equal to the UV time in minutes minus one. Its starting value of 1
     * is replaced by loadGridParams in onCreate.
     */
    int      m_niGridUV = 1;
    boolean  m_bShowAdmin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature request is made before setContentView, as Android requires.
        requestWindowFeature( Window.FEATURE_NO_TITLE);    // will hide app-title
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                          WindowManager.LayoutParams.FLAG_FULLSCREEN);// will hide the status bar
        setContentView(R.layout.activity_settings);
        m_sAppName = getResources().getString(R.string.app_name);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();    // hide title bar for view

        m_TextAppName = (TextView) findViewById(R.id.textAppNameSet);
        m_TextModel = (TextView) findViewById(R.id.textDevModel);
        m_TextMaxUV = (TextView) findViewById(R.id.textUvMaxTime);
        m_TextAppVer = (TextView) findViewById(R.id.textVersion);

        m_ImgMaxUV = (ImageView) findViewById(R.id.imgUvLamp2);
        m_GridMaxUV = (GridView) findViewById(R.id.gridMaxTimeUV);

        m_ChkBarBright = (CheckBox) findViewById(R.id.chkUseBright);
        m_ChkBarFocus = (CheckBox) findViewById( R.id.chkUserFocus);

        m_BtnAdmin = (Button) findViewById( R.id.btnSetAdmin);  //Admin Settings1
        m_BtnSetLog = (Button) findViewById(R.id.btnSetLogin);
        m_BtnLoadCrt = (ImageButton) findViewById(R.id.btnLoadCrtTempl);
        m_BtnSelectCRT = (ImageButton) findViewById(R.id.btnSelectCRT);

        m_EdRedLevel = (EditText)findViewById( R.id.editRedLevel);

        m_AU = new EvAppUtils( this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_Params = new OgiStoreParams( this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        m_sDataDir = m_Params.getDataDir();

        m_UvAdapt = new OgiBtnAdapter( this); // Button
        // Runs before m_niSelected is assigned, so the stored UV time decides which grid button
        // starts highlighted.
        loadGridParams();
        m_UvAdapt.m_anResOff = m_anUvff;
        m_UvAdapt.m_anResOn = m_anUvOn;
        m_UvAdapt.m_niSelected = m_niGridUV;
        // The static window size is read after getDisplaySize has run on m_AU.
        m_UvAdapt.setDisplaySize( EvAppUtils.m_nWinW, EvAppUtils.m_nWinH);
        m_GridMaxUV.setAdapter( m_UvAdapt);

        Intent intentAdmLog = getIntent();
        // Extract value by key
        m_sAdmin = intentAdmLog.getStringExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        // Compares the intent extra keyed by EvAppUtils.m_sEXTRA_MSG_IMAGE_ID with "ADMIN_OPTIONS"
        // when the stored admin mode is off.
        checkAdminON(); // method to activate/deactivate Admin Settings1

        showAdminBox( m_bShowAdmin);
        setGridForLampUV();
    }


    @Override
    public void onStart()
    {
        super.onStart();

        String sAppName = m_Params.getAppNameOfUser();
        m_TextAppName.setText( sAppName + " Settings");
        m_sAppName = sAppName;

        m_sDevModel = OgiStoreParams.getDeviceModel();
        m_TextModel.setText( "Device Model: " + m_sDevModel);

        m_Params.m_nShowPSW = 0;

        EvAppUtils.getFreeSpaceMb( m_sDataDir);

        boolean bFixedPort = m_Params.isReversePortraitScreen();
        if (bFixedPort)
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            else setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Recomputed from the stored mode only. After onStart, the admin box follows isAdminMode,
        // replacing whatever the intent extra set in onCreate.
        m_bShowAdmin = m_Params.isAdminMode();
        showAdminBox( m_bShowAdmin);

        setCheckBox();

        // The stored red level is clamped to 0..255 for display, so 300 shows as 255.
        int   nRedLevel = m_Params.m_nRedLevel;
        nRedLevel = Math.min( Math.max( nRedLevel, 0), 255);   // limit range
        m_EdRedLevel.setText(""+nRedLevel);

        // add version name to textView
        String sAppOgi = getResources().getString(R.string.app_ogi);
        m_TextAppVer.setBackgroundColor( Color.parseColor( "#FF8000"));
        String sAppVer = getResources().getString(R.string.app_version);
        m_TextAppVer.setText( sAppOgi + " OGI " + sAppVer);
    }

    //=****************************************************************

    public void onClickSetToMain( View i_VW)   // go to MainActivity
    {
        Intent obIntentMain = new Intent( this, MainActivity.class);
        startActivity( obIntentMain);
    }

    public void onClickSetToGallery(View i_VW)   // go to MainGallery
    {
        Intent obIntentGal = new Intent( this, MainGallery.class);
        startActivity( obIntentGal);
    }

    /**
     * When admin access is off, this starts the login screen, turns the load-template button
     * yellow and returns. When it is on, it stores "Stop" as the admin password, restores the
     * button colour and hides the admin box.
     */
    public void onClickAdminLogin( View i_VW) { // go to MainLogAdmin or ... clear data
        if (!m_bShowAdmin) {
            Intent obIntentSetLog = new Intent( this, MainLogAdmin.class);
            startActivity( obIntentSetLog);
            m_BtnLoadCrt.setBackgroundColor( Color.parseColor("#FFFF00"));
            return;
        }
        m_Params.m_sSetPSW = "Stop"; // to disable Admin Settings1
        m_Params.updateUserParams();
        m_AU.showToast( "Admin Access disabled", true);
        m_bShowAdmin = false;
        m_BtnSetLog.setText("Enable Admin Settings");
        m_BtnLoadCrt.setBackgroundColor(getColor(R.color.colorBG1));
        showAdminBox( false);
    }

    /**
     * Chooses the target from the stored admin mode rather than from m_bShowAdmin, so an intent
     * flag alone does not open the admin page.
     */
    public void onClickSetAdmin1( View i_VW)
    {
        //Verify state of ADMIN to know what activity to open
        if (m_Params.isAdminMode()) {
            Intent obIntentSetAdm = new Intent( this, MainSetAdmin1.class);
            startActivity( obIntentSetAdm);
        } else { // not in admin mode: log in first
            Intent obIntentLog = new Intent( this, MainLogAdmin.class);
            startActivity( obIntentLog);
        }
    }

    public void onClickSaveParams( View i_VW)
    {
        saveCommonParams();
        Toast obToast = Toast.makeText( this, "Parameters Updated", Toast.LENGTH_SHORT);
        obToast.setGravity( Gravity.CENTER, 0, 0);
        obToast.show();
    }


    /**
     * Converts the stored seconds into a grid position. For example, 180 s gives 3 minutes and
     * position 2, while 30 s rounds to 1 minute and gives position 0. A stored 0 would give -1,
     * which is raised to 0.
     */
    public void loadGridParams()
    {
        int nMaxMinutesUV = Math.round( m_Params.m_nUvMaxTimeSec/60f);
        m_niGridUV = Math.max( nMaxMinutesUV-1, 0);
    }

    public void setGridForLampUV()
    {
        // The adapter is set again after selectItem so that the grid redraws with the new on and
        // off images.
        m_GridMaxUV.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID)
            {
                m_niGridUV = i_niPos;
                m_UvAdapt.selectItem( m_niGridUV);
                m_GridMaxUV.setAdapter( m_UvAdapt); // update button values
            }
        });
    }


    public void setCheckBox()
    {
        m_ChkBarFocus.setChecked( m_Params.isEnbFocusBar());  //bFocus
        m_ChkBarBright.setChecked( m_Params.isEnbBrightnessBar());   //bBright
        // The brightness box is filled from storage but always hidden, so users cannot change it
        // here.
        m_ChkBarBright.setVisibility( View.INVISIBLE);

    }


    public void saveCommonParams()
    {
        // Scan time is fixed at 20 s. The UV time inverts loadGridParams, so position 2 is stored
        // as 180 s.
        m_Params.m_nScanTimeSec = 20;  // Scan session time in seconds
        m_Params.m_nUvMaxTimeSec = 60*(1+m_niGridUV); // grid position is minutes - 1
        float rZmin = 1.f;
        // The zoom constants lie inside their clamp ranges, so 1.0 and 5.0 are stored unchanged.
        // The clamps only matter if the constants change.
        m_Params.m_rBmpZoomMin = Math.max( Math.min( rZmin, 1.5f), 0.25f);
        float rZmax = 5.f;
        m_Params.m_rBmpZoomMax = Math.max( Math.min( rZmax, 10.f), 2.f);

        // Text is parsed with 40 as the default argument and then clamped to 0..255 before the
        // parameters are persisted.
        int nRedLevel = m_AU.getIntValue( m_EdRedLevel.getText().toString(), 40);
        nRedLevel = Math.min( Math.max( nRedLevel, 0), 255);
        m_Params.m_nRedLevel = nRedLevel;
        m_Params.updateUserParams();
    }

    /**
     * Returns true when the stored mode is admin, or when the intent extra equals "ADMIN_OPTIONS"
     * in any letter case. A missing extra leaves it false. The admin box is updated in either
     * case.
     */
    public boolean checkAdminON() {
        m_bShowAdmin = m_Params.isAdminMode();

        if (m_bShowAdmin) {
            m_sAdmin = "ADMIN_OPTIONS";
            m_bShowAdmin = true;
            m_BtnSetLog.setText("Disable Admin Settings");
            showAdminBox( m_bShowAdmin);
            m_BtnAdmin.setVisibility( View.VISIBLE);
            return m_bShowAdmin;
        }

        Intent intentSet = getIntent();
        // Extract value by key
        m_sAdmin = intentSet.getStringExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_ID);

        if(m_sAdmin !=null) {
            if (m_sAdmin.equalsIgnoreCase("ADMIN_OPTIONS")) {
                m_bShowAdmin = true;
            }
        }
            showAdminBox( m_bShowAdmin); //change of activity

            return m_bShowAdmin;
    }

    /**
     * Clears the user password and persists it at once, unlike the admin logout on the admin page.
     */
    public void onClickUserLogout( View i_VW)
    {
        m_Params.m_sPSW = "";
        m_Params.updateUserParams();
    }

    public void showAdminBox( boolean i_bShow)
    {
        // Returns early if the admin button field is not bound yet, so the method can be called
        // before or after binding.
        if (m_BtnAdmin == null) {
            return;
        }

        if (i_bShow) {
            m_BtnAdmin.setVisibility( View.VISIBLE);  // Admin Settings1
            m_BtnSetLog.setText("Hide Admin Settings");
        } else {
            m_BtnAdmin.setVisibility( View.INVISIBLE);
            m_BtnSetLog.setText("Enable Admin Settings");
        }
    }

    /**
     * Only the in-memory setter is called here, and onClickSaveParams later writes the parameters
     * through updateUserParams.
     */
    public void onClickEnbFocus( View i_VW)
    {
        boolean bFocus = m_ChkBarFocus.isChecked();
        m_Params.setEnbFocusBar( bFocus);
    }

    public void onClickEnbBright( View i_VW)
    {
        boolean bBright = m_ChkBarBright.isChecked();
        m_Params.setEnbBrightnessBar( bBright);
    }

    public void onDownloadCrt( View i_V)
    {
        // These download and gallery handlers only start their screens and pass no extras.
        Intent obIntentCrt = new Intent( this, MainCrtLoad.class);
        startActivity( obIntentCrt);
    }

    public void onDownloadTitle(View i_V)
    {
        Intent obIntentTitle = new Intent( this, MainCrtTitle.class);
        startActivity( obIntentTitle);
    }

    public void onGalCertif( View i_V)
    {
        Intent obIntentCrt = new Intent( this, MainCrtGal.class);
        startActivity( obIntentCrt);
    }

}
