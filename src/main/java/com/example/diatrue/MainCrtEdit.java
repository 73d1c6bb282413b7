package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvImageZoom;
import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;
import com.example.vitapplib.EvCertifParams;
import com.example.vitapplib.EvFileManager;
import com.example.vitapplib.EvOgiParams;

import java.io.File;

//=================
// Certificate Data
//=================
public class MainCrtEdit extends AppCompatActivity {

    String m_sLog = "VLG-MainCrtData";

    // predefined objects
    EvAppUtils m_AU = null;                      // app utils
    EvFileManager m_FM = null;                   // file manager
    EvBitmapUtils m_BmuTitle = null;             // title image
    EvBitmapUtils m_BmuImgDay = null;            // daylight image
    EvCertifParams m_CrtParams = null;           // certification parameters
    EvOgiParams m_ParamsApp = null;              // app parameters
    OgiStoreParams m_Params = null;              // user params
    EvImageZoom m_ImgZoom = null;               // final image zoom object

    // data
    String m_sAppName = "";
    String m_sDataDir = "";                      // main data dir
    String m_sImagesDir = "";                    // Measurements images dir
    String m_sIconsDir = "";                     // measurements icons dir

    // image data
    String m_sImageID = "";                    // ID of image
    String m_sImageName = "";                  // name of image

    // screen elements
    EditText m_EdCertifID = null;
    EditText m_EdProdType = null;
    EditText m_EdDiamWgt = null;
    EditText m_EdGrossWgt = null;
    EditText m_EdConclusion = null;
    ImageView m_ImgDay = null;
    ImageView  m_ImgTitleCrt = null;           // Image Title Certif

    // screen params
    float m_rZoomMin = 1.0f;
    float m_rZoomMax = 8.0f;
    float m_rInitZoom = 1.0f;
    int m_nLeftShift = 0;
    int m_nTopShift = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crtedit);
        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        m_sAppName = getResources().getString(R.string.app_name);

        // get action bar
        ActionBar actBar = getSupportActionBar();
        // hide action bar
        actBar.hide();

        // get display controls
        m_ImgTitleCrt = (ImageView) findViewById(R.id.btnTitleCrt);        // certificate title image
        m_ImgDay = (ImageView) findViewById(R.id.imageUV);
        m_EdCertifID = (EditText) findViewById(R.id.edMeasureID);
        m_EdProdType = (EditText) findViewById(R.id.edProdType);
        m_EdDiamWgt = (EditText) findViewById(R.id.edDiamWeight);
        m_EdGrossWgt = (EditText) findViewById(R.id.edGrossWeight);
        m_EdConclusion = (EditText) findViewById(R.id.edConclusion);

        // create app utils
        m_AU = new EvAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        // create file manger
        m_FM = new EvFileManager(this);
        m_FM.createAppDataDirs();            // create all data dirs
        m_sDataDir = m_FM.getAppDataDirCommon();
        m_sImagesDir = m_FM.getDataDirImages();
        m_sIconsDir = m_FM.getDirIconImages();

        // New objects for app
        m_ParamsApp = new EvOgiParams(m_sDataDir);                 // app params
        m_CrtParams = new EvCertifParams(m_sDataDir);

        // store params
        m_Params = new OgiStoreParams(this);
        // The store dir is made before loadUserParams reads from it in onStart.
        m_Params.getOrCreateDataDir();

        // Bitmap Objects
        m_BmuTitle = new EvBitmapUtils();
        m_BmuImgDay = new EvBitmapUtils();

        // create image zoom objects
        m_ImgZoom = new EvImageZoom(this, m_ImgDay);

    } // end on Create

    //------------------------
    @Override
    public void onStart() {
        super.onStart();

        // get parameters from files
        m_ParamsApp.loadParamsAPP();
        m_CrtParams.loadParams();
        // user params
        m_Params.loadUserParams();

        // set rotation
        if (m_ParamsApp.m_bReversePortrait) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The 90 degree turn is applied only in normal portrait. The reverse portrait branch
            // leaves the view's rotation as it is.
            m_ImgDay.setRotation(90);
        }

        // image zoom
        m_rInitZoom = m_Params.m_rReportZoom;
        m_nLeftShift = m_Params.m_nReportLeftShift;
        m_nTopShift = m_Params.m_nReportTopShift;
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        // display elements
        loadCrtData();
        // get image ID to edit
        receiveMeasureImage();

        // move cursor to end
        m_EdCertifID.setSelection(m_EdCertifID.getText().length());
        m_EdProdType.setSelection(m_EdProdType.getText().length());
        m_EdDiamWgt.setSelection(m_EdDiamWgt.getText().length());
        m_EdGrossWgt.setSelection(m_EdGrossWgt.getText().length());
        m_EdConclusion.setSelection(m_EdConclusion.getText().length());

    } // end on start

    //------------------------
    // button on Camera
    public void onCamera(View i_VW) {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    // button on Gallery
    public void onGallery(View i_VW) {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }

    // button on Certificate draw Activity
    public void onDrawCertif(View i_V) {
        // check ID
        if (m_sImageID.isEmpty()) {
            m_AU.shortToast("No Image ID for Certificate");
            return;
        }
        Intent obIntentDraw = new Intent(this, MainCrtDraw.class);
        obIntentDraw.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sImageID);
        startActivity(obIntentDraw);

    } // end send image to str

    // button on Settings
    public void onSettings(View i_VW) {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    //===============
    // Display Controls
    //===============
    public void loadCrtData() {

        m_EdCertifID.setText(m_CrtParams.m_sCrtID);
        // Weights are shown in Float's string form, so 2 appears as "2.0" and 1.25 as "1.25".
        m_EdDiamWgt.setText(m_CrtParams.m_rCrtWgtDmn + "");
        m_EdGrossWgt.setText(m_CrtParams.m_rCrtWgtGross + "");
        m_EdProdType.setText(m_CrtParams.m_sCrtType);
        m_EdConclusion.setText(m_CrtParams.m_sCrtConclusion);

        // get image
        String sTitlePath = m_CrtParams.getUserCrtTitlePath();
        m_BmuTitle.loadImageToBMP(sTitlePath);
        m_ImgTitleCrt.setImageBitmap(m_BmuTitle.m_BMP);

    }

    //===================
    // receive image >> R
    //===================
    public void receiveMeasureImage() {

        // check message from intent
        Intent intentItem = getIntent();
        // indicate measure image
        m_sImageID = intentItem.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        // Null is turned into "", so onDrawCertif can call isEmpty without a null check.
        if (m_sImageID == null) {
            // no file name, error
            m_sImageID = "";
            m_AU.showToast("No Measurement Image ID", true);
            return;
        }

        // load image to Bitmap
        m_sImageName = m_FM.getOldDaylightName(m_sImageID);
        String sImgPath = m_sDataDir + File.separator + m_sImageName;
        boolean bLoad = m_BmuImgDay.loadImageToBMP(sImgPath);

        // If loading fails, the view keeps whatever bitmap it already shows.
        if (! bLoad) return;

        // display measurement image
        m_ImgDay.setImageBitmap(m_BmuImgDay.m_BMP);
    } // end receive measure Image

    //=================
    // Save Certificate Data
    //=================
    public void onSaveData(View i_V) {

        // certificate text data
        String sDataID = m_EdCertifID.getText().toString();
        // The ID is stored as typed, untrimmed, while type and conclusion are trimmed.
        m_CrtParams.m_sCrtID = sDataID;
        // diam Wgt parameter
        String sWgtDMD = m_EdDiamWgt.getText().toString();
        float rWgtDmn = EvAppUtils.getFloatValue(sWgtDMD, 0);
        m_CrtParams.m_rCrtWgtDmn = rWgtDmn;
        // gross wgt parameter
        String sWgtAll = m_EdGrossWgt.getText().toString();
        float rWgtAll = EvAppUtils.getFloatValue(sWgtAll, 0);
        m_CrtParams.m_rCrtWgtGross = rWgtAll;
        // crt type
        String sType = m_EdProdType.getText().toString();
        sType = sType.trim();
        m_CrtParams.m_sCrtType = sType;
        // conclusion message
        String sNote = m_EdConclusion.getText().toString();
        sNote = sNote.trim();
        m_CrtParams.m_sCrtConclusion = sNote;

        // save data
        m_CrtParams.saveParams();

        m_AU.shortToast("Certificate Data Saved");

    } // end save data

}
