/*
 * Lets the user type a certificate ID, download the matching title image from a URL built by
 * EvCertifParams, and view it in a zoomable ImageView. onCreate builds the helpers and finds the
 * views. onStart reloads the saved ID and any title image already stored at the local title path.
 * onLoadTitleCrt saves the ID and starts ThrDownloadURL, which reports back through
 * m_IvDownloadStep. That callback recolours the status text, toggles the load button and progress
 * bar, and reloads the bitmap from the same local path the download wrote to.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;
import com.example.vitapplib.EvCertifParams;
import com.example.vitapplib.EvFileManager;
import com.example.vitapplib.EvImageZoom;
import com.example.vitapplib.EvOgiParams;
import com.example.vitapplib.IvStepProcess;
import com.example.vitapplib.ThrDownloadURL;

public class MainCrtTitle extends AppCompatActivity
{
    String m_sLog = "VLG-MainCrtTitle";
    EvAppUtils      m_AU  = null;
    EvFileManager   m_FM  = null;

    EvBitmapUtils   m_BMU = null;
    EvBitmapUtils   m_BmuIcon = null;

    /**
     * Downloader bound to m_ImageDown; its progress reaches this activity only after onStart
     * registers m_IvDownloadStep.
     */
    ThrDownloadURL  m_DownURL = null;

    EvCertifParams  m_CrtParams = null;
    EvOgiParams     m_ParamsApp = null;
    OgiStoreParams  m_Params    = null;
    EvImageZoom     m_ImgZoom = null;

    ImageButton m_BtnLoadTitle = null;
    ImageView   m_ImageDown    = null;
    EditText    m_EdTitleID    = null;
    TextView    m_TextFileName = null;
    ProgressBar m_ProgWaitCRT  = null;

    String m_sAppName   = "";
    String m_sDataDir   = "";
    String m_sImagesDir = "";
    String m_sIconsDir  = "";
    String m_sCertifDir = "";
    String m_sCertifIconsDir = "";

    /**
     * Starts as a placeholder, is replaced by the server file name on each load request, and is
     * cleared when a download step fails.
     */
    String m_sCrtTitleFile = "crt_title_.jpg";

    /**
     * Status text shown after a download ends with a non-negative result.
     */
    String m_sTextGetCertif = "CrtID";
    String m_sTitlePath = "";

    /**
     * Zoom limits and starting zoom passed to m_ImgZoom in onStart; the image starts at 0.9 scale
     * with no left or top shift.
     */
    float m_rZoomMin  = 0.8f;
    float m_rZoomMax  = 8f;
    float m_rInitZoom = 0.9f;
    int   m_nLeftShift = 0;
    int   m_nTopShift = 0;


    public void onCamera(View i_VW)
    {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }
    public void onGallery(View i_VW)
    {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }
    public void onSettings(View i_VW)
    {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crt_title);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        m_sAppName = getResources().getString(R.string.app_name);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_ImageDown    = (ImageView)findViewById(R.id.imageDown);
        m_BtnLoadTitle = (ImageButton)findViewById(R.id.btnLoadTitle);

        m_EdTitleID  = (EditText)findViewById(R.id.editTitleID);

        m_TextFileName = (TextView)findViewById(R.id.textEnterCertif);
        m_ProgWaitCRT  = (ProgressBar)findViewById(R.id.progWaitCRT);

        // Permissions are requested and the app data folders are created before any folder path is
        // read from m_FM.
        m_AU = new EvAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FM = new EvFileManager(this);
        m_FM.createAppDataDirs();

        m_sDataDir       = m_FM.getAppDataDirCommon();
        m_sImagesDir     = m_FM.getDataDirImages();
        m_sIconsDir      = m_FM.getDirIconImages();
        m_sCertifDir     = m_FM.getDirEmptyCertif();
        m_sCertifIconsDir= m_FM.getDirIconCertif();

        m_BMU     = new EvBitmapUtils();
        m_BmuIcon = new EvBitmapUtils();

        // m_ParamsApp receives the common data dir from m_FM, while m_CrtParams below receives the
        // folder from OgiStoreParams, because m_sDataDir is overwritten in between; moving these
        // lines changes which folder each one uses.
        m_ParamsApp = new EvOgiParams(m_sDataDir);

        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();

        m_sDataDir  = m_Params.getDataDir();

        m_CrtParams = new EvCertifParams(m_sDataDir);

        m_ImgZoom  = new EvImageZoom(this, m_ImageDown);

        m_DownURL = new ThrDownloadURL(this, m_ImageDown);
    } // onCreate

    @Override
    public void onStart()
    {
        super.onStart();

        // Parameters are reloaded on every onStart, so values saved by other screens take effect
        // when the user returns here.
        m_ParamsApp.loadParamsAPP();

        m_DownURL.setCallbackToMain(m_IvDownloadStep);

        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        m_CrtParams.setCertificatesLocalDir(m_sCertifDir, m_sCertifIconsDir);

        m_CrtParams.loadParams();
        // Restores the last ID saved by onLoadTitleCrt into the input field.
        m_EdTitleID.setText(m_CrtParams.m_sUserID);

        // Orientation
        if(m_Params.isReversePortraitScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_sTitlePath = m_CrtParams.getUserCrtTitlePath();

        // Shows a title image left over from an earlier download, if one loads from the local
        // title path; otherwise the view keeps its current content.
        boolean bLoad = m_BMU.loadImageToBMP(m_sTitlePath);

        // Hides the progress bar, which onLoadTitleCrt shows and endProcess hides again.
        m_ProgWaitCRT.setVisibility(View.INVISIBLE);

        if(bLoad)
            m_ImageDown.setImageBitmap(m_BMU.m_BMP);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    } // onResume


    /**
     * Click handler for the load button: it stores the ID and starts a download of the matching
     * title image.
     */
    public void onLoadTitleCrt(android.view.View i_V)
    {
        String sCrtID = m_EdTitleID.getText().toString();
        // Surrounding spaces are removed before the ID is saved or used in the URL; an empty
        // result is not rejected here and is passed on unchanged.
        sCrtID = sCrtID.trim();

        m_CrtParams.m_sUserID = sCrtID;
        // The ID is saved before the download starts, so onStart can restore it even if the
        // download fails.
        m_CrtParams.saveParams();

        m_sCrtTitleFile = m_CrtParams.getTitleNameOnServer(sCrtID);

        m_AU.shortToast(m_sCrtTitleFile);

        String sFileURL  = m_CrtParams.getUserCrtTitleURL(sCrtID);
        // The download target is the same path that onStart and step 1 of the callback read the
        // bitmap from.
        String sTitlePath   = m_CrtParams.getUserCrtTitlePath();

        m_ProgWaitCRT.setVisibility(View.VISIBLE);
        m_DownURL.startDownload(sFileURL, sTitlePath);
    } // onLoadTitleCrt


    /**
     * Receives download progress: initProcess runs at the start, stepProcess runs for each
     * reported step, and endProcess gives the final result. The status label colour shows the
     * state: yellow while running, red on failure, cyan once data has arrived, and green on
     * success.
     */
    public IvStepProcess m_IvDownloadStep = new IvStepProcess()
    {
        @Override
        public void initProcess(int i_nCode, String i_sMsg)
        {
            // Hides the load button while a download runs; stepProcess steps 0 and 1 and
            // endProcess make it visible again.
            m_BtnLoadTitle.setVisibility(View.INVISIBLE);

            m_TextFileName.setText(i_sMsg);
            m_TextFileName.setBackgroundColor(Color.parseColor("#FFFF00"));

            Log.d(m_sLog, "Download Init: Code=" + i_nCode + ", Msg=" + i_sMsg);
        }

        @Override
        public void stepProcess(int i_nStep, String i_sMsg)
        {
            Log.d(m_sLog, "Download Step=" + i_nStep + ", Msg=" + i_sMsg);

            // -1: failure, 0: started, 1: data received
            switch(i_nStep)
            {
                case -1:
                    m_TextFileName.setText(i_sMsg);
                    m_TextFileName.setBackgroundColor(Color.parseColor("#FF0000"));

                    m_sCrtTitleFile = "";
                    break;

                case 0:
                    m_TextFileName.setText(i_sMsg);
                    m_TextFileName.setBackgroundColor(Color.parseColor("#FFFF00"));

                    m_BtnLoadTitle.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    m_TextFileName.setText(i_sMsg);
                    m_TextFileName.setBackgroundColor(Color.parseColor("#C0FFFF"));

                    // Reloads from the path the downloader just wrote to, so the new image
                    // replaces the one shown.
                    m_sTitlePath = m_CrtParams.getUserCrtTitlePath();
                    m_BMU.loadImageToBMP(m_sTitlePath);

                    m_ImageDown.setImageBitmap(m_BMU.m_BMP);

                    m_BtnLoadTitle.setVisibility(View.VISIBLE);
                    break;
            } // switch
        }

        @Override
        public void endProcess(int i_nResult, String i_sMsg)
        {
            m_BtnLoadTitle.setVisibility(View.VISIBLE);
            m_ProgWaitCRT.setVisibility(View.INVISIBLE);

            // A negative result means failure and shows the downloader's message; zero or positive
            // shows the fixed m_sTextGetCertif text instead.
            if(i_nResult < 0)
            {
                m_TextFileName.setBackgroundColor(Color.parseColor("#FF0000"));
                m_TextFileName.setText(i_sMsg);
            }
            else
            {
                m_TextFileName.setBackgroundColor(Color.parseColor("#C0FFC0"));
                m_TextFileName.setText(m_sTextGetCertif);
            }
        } // endProcess
    }; // m_IvDownloadStep


} // MainCrtTitle
