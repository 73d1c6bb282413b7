package com.example.diatrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;
import com.example.vitapplib.EvCertifParams;
import com.example.vitapplib.EvFileManager;
import com.example.vitapplib.IvStepProcess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//======================================================================================================================
//==   Class for  Empty Certificate template download to Smartphone
//======================================================================================================================
public class ThrLoadEmptyCRT {
    /**
     * Downloads template images from the params URL into the certificate dir on a background
     * thread, and saves a small icon of each.
     */
    String m_sLog = "VLG-LoadEmptyCRT";
    EvAppUtils    m_AU       = null;
    EvFileManager m_FM       = null;   // File Manager
    EvCertifParams m_CrtParams  = null;   // Certificate Params
    EvBitmapUtils m_BMU      = null;
    EvBitmapUtils m_BmuIcon  = null;
    IvStepProcess m_IvStep = null;   // Callback to caller

    Activity  m_Activ = null;
    ImageView m_ImgDown = null;

    // For Download Templates
    //--------------------------------------------------------------------------------------------------------
    String m_sDataDir       = "";   // Root Dir
    String m_sImagesDir     = ""; // full path Original images
    String m_sIconsDir      = ""; // Icons of images
    String m_sCertifDir     = ""; // empty Certificates dir
    String m_sCertifIconsDir= ""; // empty Certificates Icons dir

    String m_sCertifDirURL  = ""; // URL of Templates dir
    String m_sCertifFileURL = ""; // URL of current Template
    String m_sCertifLocalPath   = ""; // local path of current Template
    String m_sCertifIconPath    = ""; // local path of current Template Icon

    int    m_nIconW        = 250;
    int    m_nMaxLoadCRT   = 10;  // Max number of Templates
    /**
     * Reset at each run and counted only after both the big image and its icon are saved.
     */
    int    m_nSavedCRT     = 0;   // Number of Saved Templates (not exactly Max; some may not be present)

    boolean m_bProcess = false;

    // Constants
    public static final int SITE_SHOW_CRT  = 703;  // Show Img
    public static final int SITE_CRT_END   = 704;  // End of Download All Templates
    // Define Thread for Templates Download
    //-------------------------------------------------------
    protected Runnable m_RunLoadCRT = new Runnable() {
        public void run() {
            m_nSavedCRT = 0;
            // Templates are fetched by index from 0, and the first index that fails ends the loop.
            // A gap in the numbering therefore hides all later templates.
            for (int nc = 0; nc < m_nMaxLoadCRT; nc++) {
                String sCrtName = m_CrtParams.getEmptyCrtBigName(nc);
                String sCrtIcon = m_CrtParams.getEmptyCrtIconName(nc);
                // File.separator is "/" on Android, so it also works as the URL path separator.
                m_sCertifFileURL = m_sCertifDirURL + File.separator + sCrtName;
                m_sCertifLocalPath = m_sCertifDir + File.separator + sCrtName;
                m_sCertifIconPath  = m_sCertifIconsDir + File.separator + sCrtIcon;

                // Load Big Image
                Bitmap bmpCRT = getBitmapFromURL(m_sCertifFileURL);     // Get from Remote site
                // A download failure, either an IOException or an undecodable body, stops the
                // loop.
                if (bmpCRT == null) break;

                // Save Big image
                boolean bSave = m_BMU.saveBitmap( bmpCRT, m_sCertifLocalPath);
                Log.d(m_sLog, "123: Save CRT Big: " + bSave + ": " + m_sCertifLocalPath);

                // Check Big Saved and Prep for Icon
                EvAppUtils.waitPauseMsec(1000);
                // Load Big
                EvAppUtils.waitPauseMsec(100);
                // The icon is made from the file just saved, reloaded from disk. A save that left
                // no readable file ends the loop here, since the save result itself is only
                // logged.
                boolean bLoadBig = m_BmuIcon.loadImageToBMP( m_sCertifLocalPath);
                if (!bLoadBig) break;

                // Make SMALL (Icon) on m_nIconW
                Bitmap bmpIcon = m_BmuIcon.resizeBitmap( m_BmuIcon.m_BMP, m_nIconW, -1, true);
                if (bmpIcon == null) break;

                // Save Icon
                boolean bSaveIcon = m_BmuIcon.saveBitmap( bmpIcon, m_sCertifIconPath);
                if (!bSaveIcon) break;

                Log.d(m_sLog, "132: Save CRT Icon  " + bSave + ": " + m_sCertifIconPath);
                // Incremented only after the icon save succeeded.
                m_nSavedCRT += 1;

                // Show Loaded & saved
                Message msgShow = new Message();
                msgShow.arg1 = SITE_SHOW_CRT;         // Show
                msgShow.arg2 = 0;
                // The handler shows m_BmuIcon.m_BMP at handling time. This thread reloads it on
                // the next pass, after the pause.
                m_CrtHandler.sendMessage(msgShow);
                EvAppUtils.waitPauseMsec(1000);
            }

            // End of Download
            //----------------------------------
            Message msgEnd = new Message();
            msgEnd.arg1 = SITE_CRT_END;     // End of Download
            msgEnd.arg2 = 0;
            // Sent after every run, even when nothing was downloaded, so the caller always gets
            // endProcess.
            m_CrtHandler.sendMessage(msgEnd);
        }
    };

    //=======================================================================================================================
    //==  Handler of Download steps
    //=======================================================================================================================
    protected Handler m_CrtHandler = new Handler(Looper.getMainLooper()) // Create handler in Main thread
    {
        // Handle message from any threads
        // comes from the thread with Images
        //---------------------------------------------------
        @Override
        public void handleMessage(Message i_Msg) {
            int nMsgStep = i_Msg.arg1;

            switch (nMsgStep) {
                // Show Certificate
                //----------------------------
                case SITE_SHOW_CRT:
                    if (m_ImgDown != null) {
                        m_ImgDown.setImageBitmap( m_BmuIcon.m_BMP);
                    }
                    break;

                case SITE_CRT_END:
                    if (m_IvStep != null) {
                        // Reports 1 however many templates were saved. m_nSavedCRT holds the
                        // count.
                        m_IvStep.endProcess( 1," Templates  loaded");
                    }
                    break;
            }

        }
    };

    //===================================================================================================================
    // Creator
    //=
    public ThrLoadEmptyCRT( Activity i_Activ){

        m_Activ   = i_Activ;

        // Create Tools
        m_AU = new EvAppUtils( m_Activ);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();
        m_FM = new EvFileManager( m_Activ);
        m_FM.createAppDataDirs();

        // Directories
        m_sDataDir        = m_FM.getAppDataDirCommon();
        m_sImagesDir      = m_FM.getDataDirImages();
        m_sIconsDir       = m_FM.getDirIconImages();
        m_sCertifDir      = m_FM.getDirEmptyCertif();
        m_sCertifIconsDir = m_FM.getDirIconCertif();

        // Bitmap Utils
        m_BMU     = new EvBitmapUtils();    // Bitmap
        m_BmuIcon = new EvBitmapUtils();    // Bitmap

        // Create Certificate Utils
        m_CrtParams = new EvCertifParams( m_sDataDir);
    }

    // Set CallBack Class
    //------------------------------------------------------------------------------------------------------
    public void  setCallbackToMain( IvStepProcess ivStep) {
            m_IvStep = ivStep;
    }

    //===================================================================================================================
    // Begin download Templates in Background
    //=
    public void  startDownloadEmptyCRT( ImageView i_VW){

        m_ImgDown = i_VW;

        //-- Get URL from Params
        m_CrtParams.loadParams();

        m_sCertifDirURL  = m_CrtParams.getCertificatesURL();
        // An empty URL returns without starting the thread or calling initProcess, so no
        // endProcess follows either.
        if ("".equals(m_sCertifDirURL)) {
            Log.d( m_sLog,"095: No Certif.URL");
            return;
        }
        // Replaces the default 10 with the params limit on each start.
        m_nMaxLoadCRT = m_CrtParams.m_nMaxEmptyCRT;

        // Start Thread for Download
        if (m_IvStep != null) m_IvStep.initProcess( 0, "Wait Download Templates");
        // Network access must stay off the main thread, where Android throws
        // NetworkOnMainThreadException.
        Thread obThrCRT = new Thread( null, m_RunLoadCRT, "Download Certificates");
        obThrCRT.start();
    }

    //===================================================================================================================
    //    get Image  by URL
    //=
    public Bitmap getBitmapFromURL( String i_sSouURL) {
        try {
            // Returns null on IOException, which includes HTTP error statuses where getInputStream
            // throws, and when BitmapFactory cannot decode the body.
            URL url = new URL( i_sSouURL);               //String passed to the method
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput( true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        }
        catch ( IOException ex) {
            ex.printStackTrace();
            Log.e( m_sLog,"169: FailedL, EX="+ex.getMessage());
            return null;
        }
    }

}
