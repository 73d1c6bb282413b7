/*
 * Displays one full-size certificate template in a zoomable ImageView. The template is chosen by
 * an image name passed as an intent extra. onCreate creates the folders and helpers. onStart loads
 * the app and certificate parameters, sets the orientation, resolves the name to a template ID and
 * then to a file in the empty-certificate folder, and shows it. The navigation handlers only start
 * the other screens.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;
import com.example.vitapplib.EvCertifParams;
import com.example.vitapplib.EvFileManager;
import com.example.vitapplib.EvImageZoom;
import com.example.vitapplib.EvOgiParams;

import java.io.File;

public class MainCrtTmpl extends AppCompatActivity
{
    String m_sLog = "VLG-CrtTmpl";

    EvAppUtils    m_AU       = null;
    EvFileManager m_FM       = null;

    EvOgiParams    m_OgiParams = null;
    EvCertifParams m_CrtParams = null;

    EvBitmapUtils  m_BmuCRT  = null;

    EvImageZoom    m_CrtZoom = null;

    ImageView m_ImgTmpl  = null;

    String m_sAppName = "APP";
    String m_sDataDir = "";
    String m_sImagesDir = "";
    String m_sIconsDir = "";
    String m_sCertifDir = "";
    String m_sCertifIconsDir = "";
    String m_sCrtName = "";
    String m_sCrtPath = "";

    /**
     * Zoom limits for the template view; it starts at full scale (1.0) with no shift.
     */
    float m_rZoomMin  = 0.7f;
    float m_rZoomMax  = 8f;
    float m_rInitZoom = 1f;
    int   m_nLeftShift = 0;
    int   m_nTopShift = 0;

    public void onCamera(View i_VW)
    {
        Intent obIntentCam = new Intent(this, MainActivity.class);
        startActivity(obIntentCam);
    }
    public void onGallery(View i_VW)
    {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }
    public void onGalCertif(View i_VW)
    {
        Intent obIntentGal = new Intent(this, MainCrtGal.class);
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
        setContentView(R.layout.activity_crttmpl);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        m_sAppName = getResources().getString(R.string.app_name);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_ImgTmpl = (ImageView) findViewById(R.id.imgCrtTmpl);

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

        // Both parameter objects use the common data dir from m_FM.
        m_OgiParams = new EvOgiParams(m_sDataDir);
        m_CrtParams = new EvCertifParams(m_sDataDir);

        m_BmuCRT = new EvBitmapUtils();

        m_CrtZoom = new EvImageZoom(this, m_ImgTmpl);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        m_OgiParams.loadParamsAPP();

        // The local certificate folders must be set before loadParams and before receiveCrtImage
        // resolves template file names.
        m_CrtParams.setCertificatesLocalDir(m_sCertifDir, m_sCertifIconsDir);
        m_CrtParams.loadParams();

        // Orientation here comes from the EvOgiParams flag loaded just above, which is reloaded on
        // each onStart.
        if(m_OgiParams.m_bReversePortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The template is reloaded from the launching intent each time the screen becomes visible.
        receiveCrtImage();

        // Zoom range and start position are applied after the image is set, on every onStart.
        m_CrtZoom.setZoomRange(m_rZoomMin, m_rZoomMax);
        m_CrtZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);
    }


    /**
     * Turns the intent's image name into a file path and shows that file. It returns early with a
     * toast if the extra is missing or the bitmap cannot be loaded; in both cases the ImageView
     * keeps whatever it showed before.
     */
    public void receiveCrtImage()
    {
        Intent intentItem = getIntent();
        String sImageName = intentItem.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME);

        Log.d(m_sLog, "121: Receive CRT " + sImageName);

        if(sImageName == null)
        {
            m_AU.shortToast("Cannot receive Certificate Template");
            return;
        }

        // The image name is mapped to a template ID, and the ID to the large template's file name.
        // The result of getTemplateID is used without checking it here.
        int nID = m_CrtParams.getTemplateID(sImageName);

        m_sCrtName = m_CrtParams.getEmptyCrtBigName(nID);
        // The path is joined with the platform separator; for example, a folder ending in certif
        // and the name t.jpg give certif/t.jpg on Android.
        m_sCrtPath = m_sCertifDir + File.separator + m_sCrtName;

        boolean bLoadCRT = m_BmuCRT.loadImageToBMP(m_sCrtPath);

        if(!bLoadCRT)
        {
            m_AU.shortToast("Cannot load Certif.Template " + m_sCrtName);
            Log.d(m_sLog, "133: Cannot Receive CRT " + m_sCrtPath);
            return;
        }

        m_ImgTmpl.setImageBitmap(m_BmuCRT.m_BMP);
    } // receiveCrtImage


} // MainCrtTmpl
