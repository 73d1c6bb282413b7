package com.example.diatrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.IvStepProcess;

//##############################################################################################
//### Thread
//##############################################################################################
public class ThrCamSnapImage {
    /**
     * The Message.arg1 codes m_HandCamera dispatches on. CAM_ERROR has an empty case, so it has no
     * effect.
     */
    public static final int CAM_DAYLIGHT       = 3010;
    public static final int CAM_JUMP            = 3011;
    public static final int CAM_ERROR           = 3013;

    Activity m_Act = null;

    /**
     * Null until setCallbackToMain is called; every use checks for null.
     */
    IvStepProcess m_IvCamStep = null;


    /**
     * Replaced by each startTakeImage call.
     */
    public  String  m_sImagePath    = "";


    public ThrCamSnapImage(Activity i_Act) {
        m_Act = i_Act;
    } // CONSTRUCTOR
    //#########################################################################################
    public void setCallbackToMain(IvStepProcess i_IvStep) {
        // Set this before startTakeImage; otherwise initProcess and the later steps are skipped.
        m_IvCamStep = i_IvStep;
    } // setCallbackToMain



    //#########################################################################################
    //###  called from Main Thread to take an image
    //#########################################################################################
    public void startTakeImage(String i_sImagePath ) {
        // The path is stored before the worker starts, so it is set whenever the worker runs.
        m_sImagePath = i_sImagePath;

        // Create Thread and pass the image names to the CameraThread
        Thread obGemThr = new Thread(null, m_CamSnapThr, "take Camera Image");

        // inform main thread about the Step Process
        if( m_IvCamStep != null )
            m_IvCamStep.initProcess(1, "Prepare Camera");
        // initProcess runs on the caller's thread before the worker starts, so it precedes the
        // stepProcess and endProcess calls posted later.
        obGemThr.start();
    } // startTakeImage

    //#########################################################################################
    //### BG Thread, not main  thread
    //#########################################################################################
    public void  bgSnapProcess( ) {
        // Snap  Camera Image
        Message msgSnap = new Message();
        // The step is reported on the main thread through the handler, not on this worker.
        msgSnap.arg1 = CAM_DAYLIGHT;
        m_HandCamera.sendMessage(msgSnap);

        // wait some time for processing
        EvAppUtils.waitPauseMsec(1200);

        // Posted about 1200 ms after CAM_DAYLIGHT, so endProcess follows stepProcess.
        Message msgJump = new Message();
        msgJump.arg1 = CAM_JUMP;
        m_HandCamera.sendMessage(msgJump);

        // finish this Thread
        EvAppUtils.waitPauseMsec(200);
    } // bgSnapProcess

    //#########################################################################################
    //### Thread cam Background
    //#########################################################################################
    private Runnable m_CamSnapThr = new Runnable() {
        @Override
        public void run() {
            bgSnapProcess();
        } // run
    };


    //#########################################################################################
    //### forward camera steps to the main thread
    //#########################################################################################
    Handler m_HandCamera = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // Each case checks the callback, because it may not have been set.
            int nArg1 = msg.arg1;
            switch (nArg1) {
                case CAM_ERROR: {
                } break;
                case CAM_JUMP: {
                    if( m_IvCamStep != null )
                        m_IvCamStep.endProcess(0, "Jump to Result Activity");
                } break;
                case CAM_DAYLIGHT: {
                    if( m_IvCamStep != null )
                        m_IvCamStep.stepProcess(1, "Snap Image");
                } break;
            } // switch
        } // handleMessage
    }; // Handler

} // ThrCamSnapImage
