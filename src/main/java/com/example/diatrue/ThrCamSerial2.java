/*
 * Runs one scan on a worker thread. The scan takes a UV capture, switches the UV light off, takes
 * an HPHT capture and optionally sharpens the UV image. It then optionally median-smooths the UV
 * image and blends the HPHT image into it as red, saving a filtered image and a reduced icon.
 * Camera, USB-light and UI steps go as Messages keyed by DTR codes in arg1 to m_CameraHandler on
 * the main looper, while the worker blocks on waitCaptured, waitSharpResult or fixed pauses
 * between them. startSerialProcess must run first, because it fills the path and name fields that
 * both the worker and the handler read. The static m_bThreadActive is set when a scan starts and
 * cleared once cameraBackground returns, and isProcessing reports it.
 */
package com.example.diatrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.vitapplib.EvAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.ThrSharpImage;
import com.example.vitapplib.EvBitmapUtils;
import com.example.ogivitlib3.VitCameraImage;
import com.example.ogivitlib3.VitSmoothImage;

//##############################################################################################
//### Thread
//##############################################################################################
public class ThrCamSerial2 {
    String m_sLog = "VLG-ThrCam2";

    /**
     * These collaborators are copied from the activity in the constructor, so this class drives
     * the same camera, USB motor, parameter and view objects the activity uses.
     */
    MainActivity m_Activ = null;
    EvAppUtils     m_AU = null;
    OgiFileUtils    m_FU = null;
    OgiUsbMotor m_UsbMotor = null;
    VitCameraImage m_CamPhoto = null;
    OgiStoreParams m_Params = null;
    OgiImageParams m_ImgParam = null;
    EvBitmapUtils m_BmpBase = null;
    EvBitmapUtils m_BmpToAdd = null;
    VitSmoothImage m_SmthUV = null;
    ThrSharpImage m_ThrSharp = null;

    ImageView m_ImgLight = null;
    ImageView m_ImgUV = null;
    ProgressBar m_ProgBar = null;
    TextView m_TextProgress = null;
    LinearLayout m_BoxControlCam = null;


    /**
     * Read in the constructor and read again at every start.
     */
    String m_sDataDir = "";

    /**
     * These defaults are replaced in startSerialProcess before the worker thread exists.
     */
    String m_sSerialPrefix = "Auto";
    String m_sSerialID     = "TestID";
    String m_sImgUvName    = "";
    String m_sImgHphtName  = "";
    String m_sImgFilteredName  = "";
    String m_sImgUvPath    = "";
    String m_sImgHphtPath  = "";
    String m_sImgFilteredPath = "";
    String m_sImgDaySnapPath = "";
    String m_sTimeRest = "0";
    String m_sMsgForUser = "";
    String m_sIconSerial = "";
    String m_sImgIconPath  = "";

    /**
     * Overwritten with m_Params.m_nScanTimeSec on each start.
     */
    int     m_nWaitUvWarmSec = 5;
    /**
     * Read once at construction, so a later change to the LED setting is not seen by this
     * instance.
     */
    boolean m_bUseLed = false;
    /**
     * Set true just before the red-filter step and false once the filtered image is saved, or when
     * loading fails.
     */
    boolean m_bRedFiltering = false;

    /**
     * Static, so it is shared by every instance and readable through isProcessing without a
     * reference.
     */
    public static boolean m_bThreadActive = false;

    /**
     * These values travel in Message.arg1 to m_CameraHandler. DTR_NONE matches no case, so the
     * handler does nothing with it.
     */
    public static final int DTR_NONE        = 100;
    public static final int DTR_UV_OFF   = 101;
    public static final int DTR_SEND_RESULTS = 102;
    public static final int DTR_CAM_UV   = 110;
    public static final int DTR_CAM_HPHT   = 111;
    public static final int DTR_CAM_FILTERED   = 112;
    public static final int DTR_DAYLIGHT_ON   = 113;
    public static final int DTR_CAM_DAYSNAP   = 114;
    public static final int DTR_SHARP_UV   = 120;

    public ThrCamSerial2(MainActivity i_Activ) {
        m_Activ = i_Activ;

        m_AU = i_Activ.m_AU;
        m_FU = m_Activ.m_FU;
        m_CamPhoto = m_Activ.m_CamImage;
        m_UsbMotor = m_Activ.m_UsbMotor;
        m_ImgLight = m_Activ.m_ImgLight;
        m_ImgUV = m_Activ.m_ImgUV;
        m_ProgBar = m_Activ.m_ProgBar;
        m_TextProgress = m_Activ.m_TextProgress;
        m_BoxControlCam = m_Activ.m_BoxControlCam;

        // The smoothing object below is built with this directory, so it keeps the value from
        // construction even when startSerialProcess rereads it.
        m_sDataDir= m_FU.getDataDir();
        m_BmpBase = new EvBitmapUtils();
        m_BmpToAdd = new EvBitmapUtils();

        m_Params = m_Activ.m_Params;
        m_bUseLed = m_Params.isUseUsbLeds();
        m_ImgParam = m_Activ.m_ImgParam;
        m_SmthUV = new VitSmoothImage(m_sDataDir);
        m_ThrSharp = new ThrSharpImage(i_Activ, m_ImgParam);
        // The sharpener gets no image view, only the shared progress text.
        m_ThrSharp.setImageView(null, m_TextProgress);
    } // CONSTRUCTOR

    //#########################################################################################
    //###
    //#########################################################################################
    public void startSerialProcess() {
        // Set before the thread is created, so isProcessing is already true when this method
        // returns.
        m_bThreadActive = true;
        m_sDataDir= m_FU.getDataDir();
        // The controls stay hidden until DTR_SEND_RESULTS or an error path in cameraBackground
        // makes them visible again.
        m_BoxControlCam.setVisibility(View.INVISIBLE);
        m_TextProgress.setVisibility(View.VISIBLE);
        m_TextProgress.setText("Start Scanning");


        // Create Name for Camera Pictures
        m_Params.loadUserParams();
        // loadUserParams runs first so the scan time and every other parameter read by the worker
        // come from the latest stored values.
        m_nWaitUvWarmSec = m_Params.m_nScanTimeSec;

        m_sSerialPrefix = m_FU.getSerialPrefix();
        m_sSerialID     = m_FU.getTemporaryID();
        // Suffixes 1, 2, 3 and 6 give the UV, HPHT, filtered and day-snap files distinct names
        // under one prefix and temporary ID, which ties the files of one scan together.
        String sUvName = m_FU.getSerialSuffix(1);
        String sHphtName = m_FU.getSerialSuffix(2);
        String sFilteredName = m_FU.getSerialSuffix(3);
        String sDaySnapName = m_FU.getSerialSuffix(6);

        // The handler captures into these paths. The name fields are used for smoothing and
        // sharpening, whose calls take a name rather than a path.
        m_sImgUvPath     = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sUvName);
        m_sImgHphtPath   = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sHphtName);
        m_sImgFilteredPath = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sFilteredName);
        m_sImgDaySnapPath = m_FU.getSerialFilePath(m_sSerialPrefix, m_sSerialID, sDaySnapName);
        m_sImgUvName     = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sUvName);
        m_sImgHphtName   = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sHphtName);
        m_sImgFilteredName = m_FU.getSerialFileName(m_sSerialPrefix, m_sSerialID, sFilteredName);

        m_sIconSerial = m_FU.getIconSerialPrefix();
        // The icon reuses the filtered suffix and ID but the icon prefix, so it differs from the
        // filtered image only by prefix.
        m_sImgIconPath = m_FU.getSerialFilePath(m_sIconSerial, m_sSerialID, sFilteredName);

        // Create Thread and pass the image names to the CameraThread
        Thread obThrAll = new Thread(null, m_CameraThread, "take Camera Serial Images");
        // The worker reads the fields set above, so they must all be assigned before this start.
        obThrAll.start();
    } // startSerialProcess

    //#########################################################################################
    //###
    //#########################################################################################
    public void cameraBackground( ) {
        // Both timings are read fresh at each run, after startSerialProcess reloaded the
        // parameters.
        int nWaitCamMs   = m_Params.m_nCameraWaitMs;
        int nPauseUsb = m_Params.m_nWaitUvSwitchMs;

        m_sMsgForUser = "Get UV Image";
        m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);

        // Contrast stays off for the UV capture. It is enabled for HPHT only when the contrast bar
        // is enabled, and DTR_SEND_RESULTS resets it.
        m_CamPhoto.m_bEnbContrast = false;
        Message msgTakeImageUV = new Message();
        msgTakeImageUV.arg1 = DTR_CAM_UV;
        m_CameraHandler.sendMessage(msgTakeImageUV);
        // takeImage runs on the main thread while this thread blocks for up to nWaitCamMs. On
        // timeout the method returns without sending results; only the controls are shown again.
        boolean bWait = m_CamPhoto.waitCaptured(nWaitCamMs);
        if (!bWait){
            m_sMsgForUser = "Cannot take UV Image";
            m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
            m_BoxControlCam.post(() -> m_BoxControlCam.setVisibility(View.VISIBLE));
            return;
        } // Error

        // The last-image name is stored and persisted only after the UV capture succeeded.
        m_Params.m_sLastImage = m_sImgUvName;
        m_Params.updateUserParams();

        m_sMsgForUser = "Get HPHT Image";
        m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
        if( m_Params.isEnbContrastBar() ) {
            m_CamPhoto.m_bEnbContrast = true;
            m_CamPhoto.setContrast(m_ImgParam.m_nContrastHPHT);
        } // Contrast

        // wait and swith off UV
        EvAppUtils.waitPauseMsec(100);
        // UV-off is sent only after the UV capture is confirmed, and the m_nUvToHphtMsec pause
        // separates it from the HPHT capture, so the HPHT image is taken after the light is
        // switched off.
        Message msgUvOFF = new Message();
        msgUvOFF.arg1 = DTR_UV_OFF;
        m_CameraHandler.sendMessage(msgUvOFF);

        // take HPHT Image
        EvAppUtils.waitPauseMsec(m_Params.m_nUvToHphtMsec);
        // The handler also sets white balance to auto for this capture only.
        Message msgTakeHPHT = new Message();
        msgTakeHPHT.arg1 = DTR_CAM_HPHT;
        m_CameraHandler.sendMessage(msgTakeHPHT);
        bWait = m_CamPhoto.waitCaptured(nWaitCamMs);
        if (!bWait){
            m_sMsgForUser = "Cannot take HPHT Image";
            m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
            m_BoxControlCam.post(() -> m_BoxControlCam.setVisibility(View.VISIBLE));
            return;
        } // Error

        // Sharpen Image
        int nSharpPos = m_ImgParam.m_nImgSharp;
        // Sharpening runs only when m_nImgSharp is strictly above m_nMinSharpPos; for example,
        // with both at 0 it is skipped. The handler checks the same condition again before
        // starting.
        if( nSharpPos > m_ImgParam.m_nMinSharpPos ){
            m_sMsgForUser = "Sharpening UV Image";
            m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
            Message msgSharp = new Message();
            msgSharp.arg1 = DTR_SHARP_UV;
            m_CameraHandler.sendMessage(msgSharp);
            // The pause lets the main thread start the sharpener before this thread waits up to
            // 1200 ms for its result, then continues to filtering.
            EvAppUtils.waitPauseMsec(500);
            m_ThrSharp.waitSharpResult(1200 );
        } // Sharpen Image

         // add HPHT to UV
        m_bRedFiltering = true;
        // The message only names the first stage; with smoothing enabled it is replaced by the
        // red-filter text once smoothing is done.
        if( m_Params.isEnbMedianSmoothing() ){
            m_sMsgForUser = "Smoothing of Image";
        }
        else {
            m_sMsgForUser = "Applying Red Filter";
        } // filtering
        m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
        EvAppUtils.waitPauseMsec(m_Params.m_nLoadImageToItemMs);
        // The UV image is the base that receives the red overlay, and the HPHT image is the
        // overlay source.
        boolean bLoadUV  = m_BmpBase.loadImageToBMP(m_sImgUvPath);
        boolean bAddHPHT = m_BmpToAdd.loadImageToBMP(m_sImgHphtPath);

        // Both images must load for the overlay. If either fails, the else branch reports it and
        // still sends results.
        if( bLoadUV && bAddHPHT ) {

            if( m_Params.isEnbMedianSmoothing() ){
                // After createSmoothedImage is called with the UV name, the UV file is loaded
                // again so that the base bitmap reflects what that file now holds before the
                // overlay.
                m_SmthUV.setImageSour(m_BmpBase.m_BMP);
                m_SmthUV.smoothPixelBufToRgb();
                m_SmthUV.createSmoothedImage(m_sImgUvName, 1);

                EvAppUtils.waitPauseMsec(200);
                m_BmpBase.loadImageToBMP(m_sImgUvPath);
                m_sMsgForUser = "Applying Red Filter";
                m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);
            } // median filter

            // The HPHT RGBA bitmap is added as red at m_nRedLevel over the base's full rectangle,
            // then the base is saved as the filtered image.
            int nRedLevel = m_Params.m_nRedLevel;
            m_BmpBase.addBitmapAsRed(m_BmpToAdd.m_BmpRgba, nRedLevel, 0, m_BmpBase.getBmpRect());
            m_BmpBase.saveImage(m_sImgFilteredPath);
            EvAppUtils.waitPauseMsec(nPauseUsb);
            m_bRedFiltering = false;

            // The icon is made by reloading the saved filtered file and resizing it to the icon
            // width, with -1 passed for height.
            m_BmpBase.loadImageToBMP(m_sImgFilteredPath);
            m_BmpBase.m_BmpRgba = m_BmpBase.resizeBitmap(m_BmpBase.m_BmpRgba, OgiFileUtils.m_nIconWidth, -1, false);
            m_BmpBase.saveImage(m_sImgIconPath);
            EvAppUtils.waitPauseMsec(200);

            // Send Results to the main thread
            Message msgResult = new Message();
            // Sent only after both the filtered image and the icon are written, so the result
            // screen opened by sendToResultCRT finds them.
            msgResult.arg1 = DTR_SEND_RESULTS;
            m_CameraHandler.sendMessage(msgResult);
            EvAppUtils.waitPauseMsec(200);
        } // Red Light
        else {
            // On load failure results are still sent, so the activity moves on with the item ID
            // even without a filtered image.
            m_sMsgForUser = "Cannot apply Red Filter";
            m_AU.showMessageOnActivity(m_TextProgress, m_sMsgForUser);

            m_bRedFiltering = false;
            EvAppUtils.waitPauseMsec(100);
            Message msgResult = new Message();
            msgResult.arg1 = DTR_SEND_RESULTS;
            m_CameraHandler.sendMessage(msgResult);
            Message msgFall = new Message();
            msgFall.arg1 = DTR_NONE;
            m_CameraHandler.sendMessage(msgFall);
        }
    } // cameraBackground

    //#########################################################################################
    //### Thread cam Background
    //#########################################################################################
    private Runnable m_CameraThread = new Runnable() {
        // The flag is cleared on every return path of cameraBackground, including the early
        // returns after a capture timeout.
        @Override
        public void run() {
            cameraBackground();
            m_bThreadActive = false;
        } // run
    };

    //#########################################################################################
    //### switch On and Off the USB
    //#########################################################################################
    Handler m_CameraHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // Runs on the main looper, so every camera, USB and view call below happens on the UI
            // thread.
            switch (msg.arg1) {
                case DTR_CAM_UV: {
                    m_CamPhoto.takeImage(m_sImgUvPath);
                } break;
                case DTR_CAM_HPHT: {
                    // Auto white balance is set only for HPHT. The UV case leaves the current mode
                    // untouched.
                    m_CamPhoto.m_ImageCorr.setModeAWB("auto");
                    m_CamPhoto.takeImage(m_sImgHphtPath);
                } break;
                case DTR_CAM_FILTERED: {
                    m_CamPhoto.takeImage(m_sImgFilteredPath);
                } break;
                case DTR_UV_OFF: {
                    // Switch USB Light
                    m_UsbMotor.switchUsbUV(false);
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                } break;
                case DTR_CAM_DAYSNAP: {
                    m_CamPhoto.takeImage(m_sImgDaySnapPath);
                } break;
                case DTR_SHARP_UV: {
                    // The sharpened result is written under the same UV name it reads from, with
                    // 11 as the third argument.
                    int nSharpPos = m_ImgParam.m_nImgSharp;
                    if( nSharpPos > m_ImgParam.m_nMinSharpPos )
                        m_ThrSharp.startSharpProcess(m_sImgUvName, m_sImgUvName, 11);
                } break;
                case DTR_SEND_RESULTS: {
                    m_Activ.m_sLastItemID = m_sSerialID;
                    // The controls become visible and contrast is reset before the activity is
                    // sent to the result screen.
                    m_BoxControlCam.setVisibility(View.VISIBLE);
                    m_CamPhoto.m_bEnbContrast = false;
                    m_Activ.sendToResultCRT();
                } break;
                case DTR_DAYLIGHT_ON: {
                    // Switches LED 1 on and shows the matching flash icon.
                    m_UsbMotor.setLed1(true);
                    m_ImgLight.setImageResource(R.drawable.flash_on);
                } break;
            } // switch DTR
        } // handleMessage
    }; // Handler



    public static boolean  isProcessing() { return m_bThreadActive; };


} // ThrCamSerial2
