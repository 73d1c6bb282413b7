package com.example.diatrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.vitapplib.EvAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.ThrSharpImage;
import com.example.vitapplib.EvBitmapUtils;
import com.example.ogivitlib3.VitCameraImage;

//##############################################################################################
//### Thread
//##############################################################################################
public class ThrCamSnap2 {
    String m_sLog = "VLG-ThrCamSnap2";

    /**
     * These are the activity's own objects, copied in the constructor and shared with it.
     */
    MainActivity m_Activ = null;
    EvAppUtils     m_AU = null;
    OgiFileUtils    m_FU = null;
    OgiUsbMotor m_UsbMotor = null;
    VitCameraImage m_CamPhoto = null;
    EvBitmapUtils m_BmpBase = null;
    EvBitmapUtils m_BmpIcon = null;
    OgiStoreParams m_Params = null;
    OgiImageParams m_ImgParam = null;
    ThrSharpImage m_ThrSharp = null;

    LinearLayout m_BoxControlCam = null;
    TextView m_TextProgress = null;

    String m_sDataDir = "";


    String    m_sImageID = "ID";
    String    m_sImageName = "";
    String    m_sImagePath = "";
    String m_sMsgForUser = "";
    String m_sIconSnap = "";
    String m_sImgIconPath  = "";

    /**
     * Set by startSnapProcess and cleared by the worker once camBackgroundProcess returns on any
     * path.
     */
    public boolean      m_bSnapProcess = false;


    /**
     * The Message.arg1 codes that m_CamSnapHandler dispatches on.
     */
    public static final int DTR_CAPTURE_IMAGE     = 1121;
    public static final int DTR_SEND_IMAGE        = 1122;
    public static final int DTR_SHARP_SNAP        = 1123;

    public ThrCamSnap2(MainActivity i_Activ) {
        m_Activ = i_Activ;

        m_AU = i_Activ.m_AU;
        m_FU = m_Activ.m_FU;
        m_CamPhoto = m_Activ.m_CamImage;
        m_UsbMotor = m_Activ.m_UsbMotor;
        m_Params = m_Activ.m_Params;
        m_ImgParam = m_Activ.m_ImgParam;
        m_TextProgress = m_Activ.m_TextProgress;
        m_BoxControlCam = m_Activ.m_BoxControlCam;

        m_sDataDir= m_FU.getDataDir();
        m_BmpBase = new EvBitmapUtils();
        m_BmpIcon = new EvBitmapUtils();
        m_ThrSharp = new ThrSharpImage(i_Activ, m_ImgParam);
        // The sharpener reports only to the progress text; no image view is passed.
        m_ThrSharp.setImageView(null, m_TextProgress);
    } // CONSTRUCTOR

    //#########################################################################################
    //###
    //#########################################################################################
    public void startSnapProcess() {
        // Set before the thread starts, so a caller sees the snapshot as running as soon as this
        // returns.
        m_bSnapProcess = true;
        m_sDataDir= m_FU.getDataDir();

        // Create Name for Camera Pictures
        m_Params.loadUserParams();
        // Suffix 4 with the snap prefix names the image. The icon path keeps the same ID and
        // suffix under the icon-snap prefix.
        String sSnapPrefix = m_FU.getSnapPrefix();
        m_sImageID     = m_FU.getTemporaryID();
        String sSuff = m_FU.getSerialSuffix(4);
        m_sImageName = m_FU.getSerialFileName(sSnapPrefix, m_sImageID, sSuff);
        m_sImagePath = m_FU.getSerialFilePath(sSnapPrefix, m_sImageID, sSuff);

        m_sIconSnap = m_FU.getIconSnapPrefix();
        m_sImgIconPath = m_FU.getSerialFilePath(m_sIconSnap, m_sImageID, sSuff);

        // Activity
        m_BoxControlCam.setVisibility(View.INVISIBLE);
        // The controls stay hidden until DTR_SEND_IMAGE or an error path shows them again.
        m_TextProgress.setVisibility(View.VISIBLE);

        // Create Thread and pass the image names to the CameraThread
        Thread obThrAll = new Thread(null, m_CameraThread, "take Camera Snaphot Image");
        // All name fields are assigned above, before this start, because the worker and handler
        // read them.
        obThrAll.start();
    } // startSnapProcess

    //#########################################################################################
    //###
    //#########################################################################################
    public void camBackgroundProcess() {
        // Read at each run, after startSnapProcess reloaded the parameters.
        int nWaitCamMs   = m_Params.m_nCameraWaitMs;
        int m_nWaitUvSwitchMs = m_Params.m_nWaitUvSwitchMs;

        m_sMsgForUser = "Snapshot one Image";
        m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);

        Message msgTakeImage = new Message();
        msgTakeImage.arg1 = DTR_CAPTURE_IMAGE;
        m_CamSnapHandler.sendMessage(msgTakeImage);
        // Blocks for up to nWaitCamMs while the main thread captures. On timeout only the controls
        // are shown again, so the user can retry.
        boolean bWait = m_CamPhoto.waitCaptured(nWaitCamMs);
        if (!bWait){
            m_sMsgForUser = "Cannot take Snap Image";
            m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
            m_BoxControlCam.post(() -> m_BoxControlCam.setVisibility(View.VISIBLE));
            return;
        } // Error


        // Sharpen Image
        int nSharpPos = m_ImgParam.m_nImgSharp;
        // Sharpens only when m_nImgSharp is strictly above m_nMinSharpPos. After a 500 ms pause
        // the worker waits up to 1000 ms for the sharpener, then goes on.
        if( nSharpPos > m_ImgParam.m_nMinSharpPos ){
            m_sMsgForUser = "Sharpening of Image";
            m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
            Message msgSharp = new Message();
            msgSharp.arg1 = DTR_SHARP_SNAP;
            m_CamSnapHandler.sendMessage(msgSharp);
            EvAppUtils.waitPauseMsec(500);
            m_ThrSharp.waitSharpResult(1000 );
        } // Sharpen Image

        // wait, then load the snapped image
        EvAppUtils.waitPauseMsec(m_Params.m_nSnapTimeMs);
        // Loaded after the m_nSnapTimeMs pause. A load failure ends the run without
        // DTR_SEND_IMAGE, the controls shown again.
        boolean bLoadSnap = m_BmpBase.loadImageToBMP(m_sImagePath);
        // Logs the path and whether the load succeeded.
        Log.d(m_sLog,"151: Snap Image " + m_sImagePath + ", Load=" + bLoadSnap);
        if( !bLoadSnap ){
            m_sMsgForUser = "Cannot load Snapshot Image";
            m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
            m_BoxControlCam.post(() -> m_BoxControlCam.setVisibility(View.VISIBLE));
            return;
        }

        // store Icon for ListView Picture
        EvAppUtils.waitPauseMsec(100);
        // The icon size is fixed here at 320x240 rather than taken from parameters.
        int nIconW  = 320;
        int nIconH = 240;

        // The icon is resized from a copy, so m_BmpBase keeps the full-size image.
        m_BmpIcon.m_BMP = m_BmpBase.getBmpCopy();
        Bitmap bmpIcon = m_BmpIcon.resizeBitmap(m_BmpIcon.m_BMP, nIconW, nIconH, true);
        m_BmpIcon.saveBitmap(bmpIcon, m_sImgIconPath);
        EvAppUtils.waitPauseMsec(100);
        Log.d(m_sLog,"161: Snap Icon " + m_sImgIconPath);

        // Ok, the snap-step is complete. Now store the data
        Message msgResult = new Message();
        // Sent only after the icon is saved, so the result screen opened by sendToResultOld can
        // use it.
        msgResult.arg1 = DTR_SEND_IMAGE;
        m_CamSnapHandler.sendMessage(msgResult);
    } // camBackgroundProcess

    //#########################################################################################
    //### Thread cam Background
    //#########################################################################################
    private Runnable m_CameraThread = new Runnable() {
        @Override
        public void run() {
            camBackgroundProcess();
            // The flag is cleared on every return path, including the capture and load failures.
            m_bSnapProcess = false;
        } // run
    };



    //#########################################################################################
    //### handle camera steps on the main thread
    //#########################################################################################
    Handler m_CamSnapHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case DTR_CAPTURE_IMAGE: {
                    // Runs on the main thread; the worker meanwhile blocks in waitCaptured.
                    m_CamPhoto.takeImage(m_sImagePath);
                } break;
                case DTR_SEND_IMAGE: {
                    // Hides the progress text and shows the controls before handing the item ID to
                    // the activity.
                    m_TextProgress.setVisibility(View.INVISIBLE);
                    m_BoxControlCam.setVisibility(View.VISIBLE);
                    m_Activ.m_sLastItemID = m_sImageID;
                    m_Activ.sendToResultOld();
                } break;
                case DTR_SHARP_SNAP: {
                    int nSharpPos = m_ImgParam.m_nImgSharp;
                    // The sharpened image is written under the same name it reads from, with 11 as
                    // the third argument.
                    if( nSharpPos > m_ImgParam.m_nMinSharpPos )
                        m_ThrSharp.startSharpProcess(m_sImageName, m_sImageName, 11);
                } break;
            } // switch DTR
        } // handleMessage
    }; // Handler

} // ThrCamSnap2
