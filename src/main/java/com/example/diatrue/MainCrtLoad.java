/*
 * Loads every certificate template through ThrLoadEmptyCRT each time the screen comes to the
 * front, and shows a progress spinner until the loader reports completion. onCreate builds the
 * file, bitmap, parameter, zoom and download helpers around one image view. onStart wires the URL
 * downloader and the template loader to the same m_IvDownloadStep callback, applies the zoom
 * limits, and loads the certificate folders and parameters. onResume then starts the load. Step 1
 * from a loader shows the user certificate title image, and the end callback hides the spinner.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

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

public class MainCrtLoad extends AppCompatActivity
{
    // defines
    String m_sLog = "VLG-MainCrtLoad";

	// variables
    EvAppUtils    m_AU = null;
    EvFileManager m_FM = null;
    EvBitmapUtils m_BMU = null; // utility for Image
    EvBitmapUtils m_BmuIcon = null;
    ThrDownloadURL m_DownURL = null;
	EvCertifParams m_CrtParams = null;
	EvOgiParams m_ParamsApp = null;
	OgiStoreParams m_Params = null;
    EvImageZoom   m_ImgZoom = null;
	ThrLoadEmptyCRT m_ThrEmptyCRT = null;
		
	// views
	ImageView    m_ImageDown;
	ProgressBar  m_ProgWaitCRT;
	
	// settings
	String 		 m_sAppName   = "";
	String 		 m_sDataDir   = "";
	String 		 m_sImagesDir = "";
	String 		 m_sIconsDir  = "";
	String 		 m_sCertifDir  = "";
	String 		 m_sCertifIconsDir  = "";
	/**
	 * Cleared when a loader reports step -1.
	 */
	String       m_sCrtTitleFile = "crt_title_.jpg"; 
	String 		 m_sTextGetCertif = "CrtID";
	String 		 m_sTitlePath  = "";
	/**
	 * Zoom limits and starting zoom for the image view: the image starts at 0.9 zoom, with left
	 * and top shifts of 0, and can zoom between 0.8 and 8.0.
	 */
	float		 m_rZoomMin = 0.8f;
	float		 m_rZoomMax = 8.0f; 
	float		 m_rInitZoom  = 0.9f;
	int			 m_nLeftShift = 0;
	int			 m_nTopShift  = 0;
	// =======================================================================
    // interfaces

	public IvStepProcess m_IvDownloadStep = new IvStepProcess()
	{
		// ------------------------------------------------------------------
		@Override
		public void initProcess(int i_nCode, String i_sMsg) { }

		// ------------------------------------------------------------------
		@Override
		public void stepProcess(int i_nStep, String i_sMsg)
		{
			Log.d(m_sLog, "Download Step="+i_nStep+", Msg="+i_sMsg);

			// On step 1 the title image path is taken from the certificate parameters, decoded
			// into m_BMU and shown in the image view. Step -1 clears m_sCrtTitleFile, and other
			// steps are only logged.
			switch(i_nStep)
			{
				case 1:  m_sTitlePath = m_CrtParams.getUserCrtTitlePath();
					m_BMU.loadImageToBMP(m_sTitlePath);
					m_ImageDown.setImageBitmap(m_BMU.m_BMP);
					break;

				case -1:
					m_sCrtTitleFile = "";
					break;

				default : break;
			}
		}

		// ------------------------------------------------------------------
		@Override
		public void endProcess(int i_nResult, String i_sMsg)
		{
			// Hides the spinner shown by loadAllEmptyCrt, whichever of the two threads sent the
			// end event.
			m_ProgWaitCRT.setVisibility(View.INVISIBLE);
		}
	};
	
	//===========================================================================
	// routines
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crtload);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// init all
		m_sAppName = getResources().getString(R.string.app_name);
		ActionBar actBar = getSupportActionBar();
		actBar.hide();

		// action views
		m_ImageDown    = (ImageView)findViewById(R.id.imageDown);
		m_ProgWaitCRT  = (ProgressBar)findViewById(R.id.progWaitCRT);
		
		// create utils Apps
		m_AU = new EvAppUtils(this);
		m_AU.requestPermissions();
		m_AU.getDisplaySize();

		// FileManager lib
		m_FM = new EvFileManager(this);
		m_FM.createAppDataDirs();
		m_sDataDir   = m_FM.getAppDataDirCommon();
		m_sImagesDir = m_FM.getDataDirImages();
        m_sIconsDir  = m_FM.getDirIconImages();
        m_sCertifDir = m_FM.getDirEmptyCertif();
        m_sCertifIconsDir = m_FM.getDirIconCertif();

		// create class for library
		m_BMU = new EvBitmapUtils();
        m_BmuIcon = new EvBitmapUtils();
        // Built from the file-manager data folder before m_sDataDir is replaced below.
        m_ParamsApp = new EvOgiParams(m_sDataDir);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
		m_Params.loadUserParams();
        // m_sDataDir now holds the folder from OgiStoreParams. m_CrtParams therefore uses that
        // folder, while m_ParamsApp keeps the file-manager one.
        m_sDataDir = m_Params.getDataDir();

        m_CrtParams = new EvCertifParams(m_sDataDir);
		
		// ZoomView
		m_ImgZoom  = new EvImageZoom(this, m_ImageDown);

		// create download class
		m_DownURL = new ThrDownloadURL(this, m_ImageDown);

		// load all empty CRT
		m_ThrEmptyCRT = new ThrLoadEmptyCRT(this);
    }

    //===========================================================================
    @Override
    public void onStart() 
    {
        super.onStart();

		m_ParamsApp.loadParamsAPP();
		m_DownURL.setCallbackToMain(m_IvDownloadStep);
		// Both threads report through the same callback, so m_IvDownloadStep handles events from
		// either of them.
		m_ThrEmptyCRT.setCallbackToMain(m_IvDownloadStep);

		// set zoom settings for zoom image
		m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);
		m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

		// load Certif Dir
		m_CrtParams.setCertificatesLocalDir(m_sCertifDir, m_sCertifIconsDir);
		m_CrtParams.loadParams();

		// manage screen orientation
        if(m_Params.isReversePortraitScreen())	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // hide wait progress
        m_ProgWaitCRT.setVisibility(View.INVISIBLE);
    }

    //===========================================================================
    @Override
    protected void onResume()  
    {
		// Templates are reloaded on every resume, including each return from another screen.
		super.onResume();
		
		// load ALL certif templates
		loadAllEmptyCrt();
    }

	//===========================================================================
	// buttons
    //===========================================================================
	public void onCamera(View i_VW)
    {
    	// start activity camera
        Intent obIntentCam = new Intent(this, MainActivity.class);
        
        // call to camera
        startActivity(obIntentCam);
    }

    //===========================================================================
    public void onGalCertif(View i_V)
    {
        // start activity certificate gallery
        Intent obIntentCrtGal = new Intent(this, MainCrtGal.class);

        // call to certificate gallery
        startActivity(obIntentCrtGal);
    }

    //===========================================================================
	public void onGallery(View i_VW)
    {
    	// start activity gallery
        Intent obIntentGal = new Intent(this, MainGallery.class);
        
        // call to gallery
        startActivity(obIntentGal);
    }
    
    //===========================================================================
	public void onSettings(View i_VW)
    {
    	// start activity settings
        Intent obIntentSet = new Intent(this, MainSettings.class);
        
        // call to settings
        startActivity(obIntentSet);
    }
    
    //===========================================================================
    public void onLoadEmptyCertif(View i_V)
    { }

    //===========================================================================
    // Load all certificate templates
    public void loadAllEmptyCrt()
    {
        // The spinner is shown before the thread starts, and m_IvDownloadStep.endProcess hides it
        // again.
        m_AU.shortToast("Load Certificates Templates");

        // show wait and progress
        m_ProgWaitCRT.setVisibility(View.VISIBLE);

        // start load all icons and bigs
        m_ThrEmptyCRT.startDownloadEmptyCRT(m_ImageDown);
    }
}
