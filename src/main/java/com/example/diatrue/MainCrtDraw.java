package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;
import com.example.vitapplib.EvCamParams;
import com.example.vitapplib.EvCertifParams;
import com.example.vitapplib.EvFileManager;
import com.example.vitapplib.EvImageZoom;
import com.example.vitapplib.EvOgiParams;
import com.example.vitapplib.IvStepProcess;

import java.io.File;

//==========================
// Create Certificate Image
//==========================
public class MainCrtDraw extends AppCompatActivity {

    // objects
    String m_sLog = "VLG-MainDrawCrt";
    EvAppUtils m_AU = null;                      // app utils
    EvFileManager m_FM = null;                   // file manager
    EvCertifParams m_CrtParams = null;           // certification parameters
    EvCamParams m_CamParam = null;               // Camera parameters
    EvOgiParams m_ParamsApp = null;              // app params
    EvBitmapUtils m_BMU = null;                  // Bitmap utils
    EvBitmapUtils m_BmuImgDay = null;            // original image
    EvBitmapUtils m_BmuImgRed = null;            // result image
    EvBitmapUtils m_BmuTitle = null;             // title image
    EvImageZoom m_ImgZoom = null;                // image zoom object
    ThrCertificate m_ThrCRT = null;              // thread to draw certificate

    // display controls
    TextView m_TxtCertID = null;
    ImageView m_ImgCrt = null;
    ProgressBar m_barWaitCRT = null;
    ImageView m_BtnShareCRT = null;
    ImageButton m_BtnDrawCRT = null;                    // button Create Certif


    // data
    String m_sAppName = "";
    String m_sDataDir = "";                      // main data dir
    String m_sImagesDir = "";                    // Measurements images dir
    String m_sIconsDir = "";                     // measurements icons dir
    String m_sCertifDir = "";                    // certif empty image dir
    String m_sCertIconsDir = "";                 // certif icons dir

    // image data
    String m_sImageID = "";                    // ID of image
    String m_sImageName = "";                  // name of image
    String m_sImgDayPath = "";                 // daylight image path
    String m_sImgResultPath = "";              // result image path
    String m_sImgTitlePath = "";               // title background image path
    String m_sEmptyCrtFilePath = "";           // empty certificate (template) file path

    // screen params
    float m_rZoomMin = 0.8f;
    float m_rZoomMax = 8.0f;
    float m_rInitZoom = 1.0f;
    int m_nLeftShift = 0;
    int m_nTopShift = 0;

    /**
     * Set true by the Create button and once a drawing is saved. Until then, every onResume starts
     * a new drawing through initDrawCRT.
     */
    boolean m_bCrtCreated = false;          // Certificate is drawn or not flag

    /**
     * Helpers and views are bound once here. Parameters are loaded in onStart, so the certificate
     * ID and image paths are read again each time the activity comes back to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crtdraw);
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        m_sAppName = getResources().getString(R.string.app_name);

        // get action bar
        ActionBar actBar = getSupportActionBar();
        // hide action bar
        actBar.hide();

        // find display controls
        m_TxtCertID = (TextView)  findViewById(R.id.textCertID);               // text view
        m_ImgCrt = (ImageView) findViewById(R.id.imgCrt);                      // created certificate
        m_barWaitCRT = (ProgressBar) findViewById(R.id.barWaitCreateCRT);      // waiting bar
        m_BtnShareCRT = (ImageView) findViewById(R.id.btnShareCRT);            // button Share
        m_BtnDrawCRT = (ImageButton) findViewById(R.id.btnDrawCRTB);            // button Create / Edit

        // create app utils
        m_AU = new EvAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        // create file manager
        m_FM = new EvFileManager(this);
        // The data dirs must exist before the dir paths below are read and handed to the parameter
        // objects.
        m_FM.createAppDataDirs();            // create all data dirs
        m_sDataDir = m_FM.getAppDataDirCommon();
        m_sImagesDir = m_FM.getDataDirImages();
        m_sIconsDir = m_FM.getDirIconImages();
        m_sCertifDir = m_FM.getDirEmptyCertif();
        m_sCertIconsDir = m_FM.getDirIconCertif();

        // create params data objects
        m_ParamsApp = new EvOgiParams(m_sDataDir);                 // app params
        m_CrtParams = new EvCertifParams(m_sDataDir);
        m_CamParam = new EvCamParams(m_sDataDir);

        // create Bitmap Object for calculations
        m_BMU = new EvBitmapUtils();
        m_BmuImgDay = new EvBitmapUtils();
        m_BmuImgRed = new EvBitmapUtils();
        m_BmuTitle = new EvBitmapUtils();

        // create image zoom object
        m_ImgZoom = new EvImageZoom(this, m_ImgCrt);

        // create certificate thread
        m_ThrCRT = new ThrCertificate(this, m_ImgCrt, null);

    } // end on create

    //-----------------------------------
    @Override
    public void onStart() {
        super.onStart();

        // init user control parameters
        m_ParamsApp.loadParamsAPP();
        // init certificate auto parameters
        m_CrtParams.setCertificatesLocalDir(m_sCertifDir, m_sCertIconsDir);
        m_CrtParams.loadParams();
        // load Camera parameters
        m_CamParam.loadCameraParams();

        // UI params
        m_TxtCertID.setText(m_CrtParams.m_sCrtID);
        // The minimum zoom of 0.8 lets the certificate be shown smaller than its initial 1.0 size.
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        // get image ID
        receiveImageID();

        // set orientation
        if (m_ParamsApp.m_bReversePortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            // Reverse portrait uses the opposite sign of normal portrait, -90 against 90 degrees.
            m_ThrCRT.m_rRotGrad = -90;                      // rotation of bitmap on creation
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_ThrCRT.m_rRotGrad = 90;                       // rotation of bitmap on creation
        }

        // buttons params
        // button Share not visible by default
        m_BtnShareCRT.setVisibility(View.INVISIBLE);            // by default invisible
        m_barWaitCRT.setVisibility(View.VISIBLE);               // wait line
        m_BtnDrawCRT.setVisibility(View.VISIBLE);               // draw certification button visible by default

        // thread Callback
        m_ThrCRT.setCallbackToMain(m_IvDrawCRT);
    } // end onStart

    //-----------------------------------
    @Override
    protected void onResume() {
        super.onResume();

        // A drawing already made is not redrawn. Only the buttons are restored to the finished
        // state.
        if (! m_bCrtCreated)  initDrawCRT();
        else {
            // CRT already Drawn
            m_barWaitCRT.setVisibility(View.INVISIBLE);            // wait line off
            m_BtnDrawCRT.setVisibility(View.INVISIBLE);            // draw certificate
            m_BtnShareCRT.setVisibility(View.VISIBLE);             // share CRT Visible
        }
    } // end on Resume

    //================
    // Activity Steps
    //================
    public void onClickCamera(View i_V) {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    // Carousel Images
    public void onClickGallery(View i_VW) {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }

    // Settings
    public void onClickSettings(View i_VW) {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    // Send Image to Certificate Edit
    public void onClickEditCrt(View i_VW) {
        // check ID
        if (m_sImageID.isEmpty()) {
            m_AU.shortToast("No Image to send");
            return;
        }
        Intent obIntentCrt = new Intent(this, MainCrtEdit.class);
        obIntentCrt.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageID);
        startActivity(obIntentCrt);
    }

    // Init Draw Certificate Image
    public void initDrawCRT() {
        // The wait line stays until endProcess reports the certificate saved; only then is Share
        // shown.
        m_ThrCRT.startCreateCRT(m_sImageID);                  // draw certif
        // buttons params after drawing is started
        m_barWaitCRT.setVisibility(View.VISIBLE);              // wait line on
        m_BtnShareCRT.setVisibility(View.INVISIBLE);           // share Certif after saving
        m_BtnDrawCRT.setVisibility(View.INVISIBLE);            // button CreateCertificate 
    }

    // Create Certificate Image
    public void onClickCreateCertif(View i_V) {
        initDrawCRT();
        // The flag is set after the first drawing, so the next onResume shows the Share state
        // without drawing again.
        m_bCrtCreated = true;
    } // end onClick

    // Share Certificate Image
    public void onClickShareCrt(View i_VW) {
        String sCertifPath = m_CrtParams.getCertificatePath();
        // check path
        if ("".equals(sCertifPath)) {
            m_AU.shortToast("No File to Share");
            return;
        }
        // send share
        Uri imageUri = FileProvider.getUriForFile(this, "com.example.diatrue.provider",
                new File(sCertifPath));

        Intent inShare = new Intent(Intent.ACTION_SEND);
        // The type is always sent as JPEG, whatever file getCertificatePath returns.
        inShare.setType("image/jpeg");
        inShare.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(inShare, "Share"));
    }

    //=================
    // Certificate Draw End
    //=================
    IvStepProcess m_IvDrawCRT = new IvStepProcess() {

        @Override
        public void initProcess(int i_nCode, String i_sMsg) {
        }

        @Override
        public void stepProcess(int i_nStep, String i_sMsg) {
            // -1: no template, nothing is drawn (reported from the drawing thread)
            if (i_nStep < 0) runOnUiThread(() -> m_barWaitCRT.setVisibility(View.INVISIBLE));
        }

        @Override
        public void endProcess(int i_nResult, String i_sMsg) {
            // The certificate file is saved: it can be shared, and is not drawn again on resume
            m_bCrtCreated = true;
            m_barWaitCRT.setVisibility(View.INVISIBLE);            // wait line off
            m_BtnShareCRT.setVisibility(View.VISIBLE);             // share CRT Visible
        }     // end end Process
    };       // end callback Listener


    //---End of listener-----
    // Functions ======
    //=================
    // receive image ID
    //=================
    public boolean receiveImageID() {

        // check message from intent
        Intent intentItem = getIntent();

        // Null when the extra is missing. The early return below leaves every path field
        // unchanged.
        String sImageID = intentItem.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        if (sImageID == null) {
            m_AU.shortToast("Cannot get Image ID");
            return false;
        }
        // get selected day-light image path
        m_sImageID = sImageID;
        m_sImageName = m_FM.getOldFilteredName(sImageID);
        String sImgDay = m_FM.getOldDaylightName(m_sImageID);
        // For example, a data dir "/d" and name "a.jpg" give "/d/a.jpg". All image paths are built
        // in the common data dir, not in m_sImagesDir.
        m_sImgDayPath = m_sDataDir + File.separator + sImgDay;
        // get result image
        String sImgRed = m_FM.getFileNameRed(m_sImageID);
        m_sImgResultPath = m_sDataDir + File.separator + sImgRed;

        // display Certificate ID
        m_AU.shortToast("CrtID = " + m_CrtParams.m_sCrtID );
        m_TxtCertID.setText( m_CrtParams.m_sCrtID );
        // get title pic path
        m_sImgTitlePath = m_CrtParams.getUserCrtTitlePath();
        // get certif empty pic
        int niCRT = m_CrtParams.getEmptyCrtPos();
        m_sEmptyCrtFilePath = m_CrtParams.getEmptyCrtFilePath(niCRT);

        // return result
        return true;
    } // end receive measure Image
}
