/*
 * Builds a certificate image on a worker thread and shows its progress on the main thread.
 * startCreateCRT loads the certificate parameters, fixes the output path and starts a thread that
 * runs bgProcessDrawCRT. That method loads the template, the title and two photo bitmaps, then
 * draws them onto the template bitmap through one shared Canvas. It then adds the text fields and
 * the conclusion rows. After each step it posts a code to m_CrtStepHandler on the main looper,
 * which shows the partly drawn template; on the save code it writes the bitmap to file and reports
 * the end through the callback. Set setCallbackToMain and m_rRotGrad before calling
 * startCreateCRT.
 */
package com.example.diatrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;
import com.example.vitapplib.EvCertifParams;
import com.example.vitapplib.EvFileManager;
import com.example.vitapplib.IvStepProcess;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

//======================================================================================================================
//==   Class for background Certificate Making
//======================================================================================================================
public class ThrCertificate {
    String m_sLog = "VLG-ThrCertificate";
    Activity      m_Activ  = null;
    ImageView     m_ImgView= null;
    TextView      m_TxtView= null;
    EvAppUtils    m_AU     = null;
    EvFileManager m_FM     = null;   // File Manager
    IvStepProcess m_IvStep = null;   // Callback to caller

    // Bitmaps
    EvBitmapUtils m_BmuEmptyCRT = null;
    EvBitmapUtils m_BmuTitle  = null;   // Bitmap Title
    EvBitmapUtils m_BmuDayLight = null;
    EvBitmapUtils m_BmuRedFilter= null;
    EvCertifParams m_CrtParams  = null;   // Certificate Params
    private Paint m_Paint   = null;   // Brush for drawing
    /**
     * Created fresh on each run over the template bitmap, so every draw changes that bitmap in
     * place; Android's Canvas constructor needs that bitmap to be mutable.
     */
    public  Canvas m_CanCRT  = null;   // Init Canvas for Crt
    Bitmap     m_BmpDay = null;
    Bitmap     m_BmpRed = null;

    // Constants (message codes for Handler)
    public static final int CRT_LOAD_CRT_DATA      = 3101;
    public static final int CRT_INSERT_TITLE       = 3102;
    public static final int CRT_INSERT_IMG_DAYLIGHT= 3103;
    public static final int CRT_INSERT_IMG_REDFILTERED = 3104;
    public static final int CRT_DRAW_TEXT          = 3105;
    public static final int CRT_SAVE_CERTIFICATE   = 3106;
    public static final int CRT_ERROR              = 3107;

    // Variables
    public String m_sDataDir    = "";   // Data Dir
    public String m_sImagesDir  = ""; // full path Original images
    public String m_sIconsDir   = ""; // Icons of images
    public String m_sCertDir    = ""; // empty Certificates  original
    public String m_sCertIconsDir = ""; // empty Certificates Icons

    public String m_sImageName  = "";
    public String m_sImageID    = "";
    public String m_sCertifPath  = ""; // full path to Certificate file
    public String  m_sMsgStep  = ""; // message for Handler
    /**
     * Applied to both the red-filtered and the daylight bitmap before they are fitted into their
     * frames; 0 leaves them as loaded.
     */
    public float m_rRotGrad  = 0.f; // rotation angle

    /**
     * Set by drawCrtTextParams to the height of the name rectangle; drawConclusion then uses it as
     * its line height, so the text pass must run before the conclusion.
     */
    int m_nTextH = 20;

    /**
     * Set true when a run starts and cleared both when the template fails to load and when the run
     * finishes.
     */
    boolean m_bProcess = false;

    // Define Thread for Certificate drawing
    //-------------------------------------------------------
    private Runnable m_ThreadCRT = new Runnable() {
        public void run() {
            bgProcessDrawCRT();
        }
    };

    //======================================================================================================================
    //==  Creator
    //======================================================================================================================
    public ThrCertificate(Activity i_Act, ImageView i_ImgVW, TextView i_TxtVW){
        m_Activ   = i_Act;
        m_ImgView = i_ImgVW;
        m_TxtView = i_TxtVW;

        // Create Tools
        m_AU = new EvAppUtils(m_Activ);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FM = new EvFileManager( m_Activ);
        m_FM.createAppDataDirs();

        // Directories
        m_sDataDir      = m_FM.getAppDataDirCommon();
        m_sImagesDir    = m_FM.getDataDirImages();
        m_sIconsDir     = m_FM.getDirIconImages();
        m_sCertDir      = m_FM.getDirEmptyCertif();
        m_sCertIconsDir = m_FM.getDirIconCertif();

        // Certificate
        m_CrtParams = new EvCertifParams( m_sDataDir);

        // Bitmaps initialize
        m_BmuEmptyCRT= new EvBitmapUtils();
        m_BmuTitle   = new EvBitmapUtils();

        m_BmuDayLight = new EvBitmapUtils();
        m_BmuRedFilter= new EvBitmapUtils();
    }

    //======================================================================================================================
    //==   Set CallBack Obj
    //======================================================================================================================
    public void  setCallbackToMain( IvStepProcess ivStep) {
        m_IvStep = ivStep;
    }
    // ===================================================================================================================
    // Start Create Certificate in Background
    // Input: i_sImgID = Image ID
    //=
    public void  startCreateCRT(String i_sImgID){
        // The ID selects which red-filtered and daylight files the worker loads from the data
        // directory.
        m_sImageID = i_sImgID;

        m_bProcess = true;

        // Init Certif Params
        m_CrtParams.setCertificatesLocalDir( m_sCertDir, m_sCertIconsDir);
        // Parameters are reloaded on every start, so rectangles, texts and the output path follow
        // the current stored settings.
        m_CrtParams.loadParams();

        m_sCertifPath = m_CrtParams.getCertificatePath();

        if (m_TxtView != null) {
            m_TxtView.setText( "Creation Certificate");
            m_TxtView.setBackgroundColor( Color.parseColor("#FF8000"));
        }

        // initProcess runs on the caller's thread before the worker starts; later stepProcess and
        // endProcess calls come from the worker or from the main-thread handler.
        if (m_IvStep != null) m_IvStep.initProcess( 0, "Start Drawing Certificate");
        Thread obCertifThr = new Thread(null, m_ThreadCRT, "Creation Certificate");
        obCertifThr.start();
    }

    // Create Certificate Background Draw Method
    //****************************************************************************
    public boolean bgProcessDrawCRT()
    {
        // Load Templates & default Title
        // ---------------------------------------------------------------------
        int niCRT = m_CrtParams.getEmptyCrtPos();
        String sCrtEmptyPath = m_CrtParams.getEmptyCrtFilePath( niCRT);
        // A missing template aborts the run, since every later step draws onto this bitmap; no
        // save message is posted, so endProcess is not called.
        if (!m_BmuEmptyCRT.loadImageToBMP( sCrtEmptyPath)) {
            sendMessageToHandler( CRT_ERROR,-1,"No Template for Certificate");
            m_bProcess = false;
            if (m_IvStep != null) m_IvStep.stepProcess( -1, "Failed to Load Template");
            Log.e( m_sLog,"137: Cannot load Template for Certificate\n" + sCrtEmptyPath);
            return false;
        }
        EvAppUtils.waitPauseMsec(300);

        String sTitlePath = m_CrtParams.getUserCrtTitlePath();
        // A missing title is only reported, and the run goes on; the title is drawn later only if
        // its bitmap is not null.
        if (!m_BmuTitle.loadImageToBMP( sTitlePath)) {
            sendMessageToHandler( CRT_ERROR,-1,"No Title of Certificate");
            Log.e( m_sLog,"148: Cannot load Title for Certificate\n" + sTitlePath);
        }
        EvAppUtils.waitPauseMsec(300);

        //Load Filtered
        //-------------------------------------------------------------------------
        String sImgRedFile   = m_FM.getOldFilteredName( m_sImageID);
        String sImgRedPath = m_sDataDir+File.separator+sImgRedFile;
        boolean bImgRed= m_BmuRedFilter.loadImageToBMP( sImgRedPath);
        // Reset before loading, so a failed load leaves it null and the drawing step below skips
        // it instead of reusing the previous run's bitmap.
        m_BmpRed = null;
        if (bImgRed){
            m_BmpRed   = m_BmuRedFilter.rotateBitmap(m_BmuRedFilter.m_BMP, m_rRotGrad);
        }else{
            sendMessageToHandler( CRT_ERROR,-1,"No Result Image");
            Log.e( m_sLog,"160: Cannot load Red Filtered Image " + m_sImageID);
        }

        //Load Day Light
        //-------------------------------------------------------------------------
        String sImgDayFile  = m_FM.getOldDaylightName( m_sImageID);
        String sImgDayPath  = m_sDataDir+File.separator+sImgDayFile;
        boolean bImgDay = m_BmuDayLight.loadImageToBMP( sImgDayPath);
        // Same reset as for the red-filtered bitmap: a failed load means no daylight frame is
        // drawn.
        m_BmpDay = null;
        if (bImgDay){
            m_BmpDay  = m_BmuDayLight.rotateBitmap(m_BmuDayLight.m_BMP, m_rRotGrad);
        }else{
            sendMessageToHandler( CRT_ERROR,-1,"No Day Light Image");
            Log.e( m_sLog,"174: Cannot load DayLight Image " + m_sImageID);
        }

        //-------------------------------------
        m_Paint = new Paint();
        // Set params of Brush
        m_Paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Canvas drawing on Base Bitmap
        m_CanCRT = new Canvas( m_BmuEmptyCRT.m_BMP);

        // arg2 carries the step index, from 0 here up to 5 at save time, so the caller sees how
        // far drawing got.
        sendMessageToHandler( CRT_LOAD_CRT_DATA,0,"");
        EvAppUtils.waitPauseMsec(300);

        //-----------------------------------------
        Rect rcTitle = m_CrtParams.m_rcImgTitle;
        if (m_BmuTitle.m_BMP != null){
            m_CanCRT.drawBitmap( m_BmuTitle.m_BMP, rcTitle.left,rcTitle.top,  m_Paint);
            sendMessageToHandler( CRT_INSERT_TITLE,1,"");
            EvAppUtils.waitPauseMsec(300);
        }

        //------------------------------
        if (m_BmpDay != null){
            Rect rcImgDay = m_CrtParams.m_rcImgDay;
            int nL = rcImgDay.left;
            int nT = rcImgDay.top;
            int nDW= rcImgDay.width();
            int nDH= rcImgDay.height();
            // The photo is resized to the frame rectangle's width and height and drawn at its
            // top-left corner; if resizing fails, the step message is still sent and the frame
            // stays empty.
            Bitmap bmpDL= m_BmuDayLight.resizeBitmap( m_BmpDay, nDW, nDH, true);
            if (bmpDL == null){
                Log.e(m_sLog,"216: Failed to insert DyaLight Image W="+nDW+", H="+nDH);
                sendMessageToHandler( CRT_ERROR,-1,"Failed to prepare Day Light Frame");
            }
            if (bmpDL != null) m_CanCRT.drawBitmap( bmpDL, nL,nT,  m_Paint);
            sendMessageToHandler( CRT_INSERT_IMG_DAYLIGHT,2,"");
            Log.d(m_sLog,"224: DayLight Image Inserted  W="+nDW+", H="+nDH);
            EvAppUtils.waitPauseMsec(500);
        }

        //------------------------------
        if (m_BmpRed != null){
            Rect rcImgRed = m_CrtParams.m_rcImgRed;
            int nL = rcImgRed.left;
            int nT = rcImgRed.top;
            int nDW= rcImgRed.width();
            int nDH= rcImgRed.height();
            // Same fitting as the daylight frame, using the rectangle for the filtered result.
            Bitmap bmpResult = m_BmuRedFilter.resizeBitmap( m_BmpRed, nDW, nDH, true);
            if (bmpResult == null){
                sendMessageToHandler( CRT_ERROR,-1,"Failed to prepare Result Frame");
                Log.e(m_sLog,"239: Failed to insert Filtered Image W="+nDW+", H="+nDH);
            }
            if (bmpResult != null) m_CanCRT.drawBitmap( bmpResult, nL,nT,  m_Paint);
            sendMessageToHandler( CRT_INSERT_IMG_REDFILTERED,3,"");
            Log.d(m_sLog,"247: Red Filtered Image inserted  W="+nDW+", H="+nDH);
            EvAppUtils.waitPauseMsec(500);
        }

        //Draw Text Parameters
        //--------------------------------------------------------
        drawCrtTextParams();
        // Must follow drawCrtTextParams, which sets the paint text size and m_nTextH that this
        // call uses for its rows.
        drawConclusion( );

        sendMessageToHandler( CRT_DRAW_TEXT,4,"");
        EvAppUtils.waitPauseMsec(200);

        //Save as Certificate
        //--------------------
        sendMessageToHandler( CRT_SAVE_CERTIFICATE,5,"");
        EvAppUtils.waitPauseMsec(200);

        //end
        m_bProcess = false;
        return true;
    }

    //===========================================================
    // Main Handler from background store Certificate
    Handler m_CrtStepHandler = new Handler(Looper.getMainLooper()) // Create handler in Main thread
    {
        // Handle message from any threads
        // comes from the thread with certificate creation
        //---------------------------------------------------
        @Override
        public void handleMessage( Message i_Msg) {
            int nMsgCode = i_Msg.arg1;              // Current Step (Code)

            switch ( nMsgCode){
                case CRT_LOAD_CRT_DATA:
                    //----  Insert Base Template
                    m_ImgView.setImageBitmap( m_BmuEmptyCRT.m_BMP);
                    break;

                case CRT_INSERT_TITLE:
                    //----  Insert Title
                    m_ImgView.setImageBitmap( m_BmuEmptyCRT.m_BMP);
                    break;

                case CRT_INSERT_IMG_DAYLIGHT:
                    //----  Insert Day Lighted image
                    m_ImgView.setImageBitmap( m_BmuEmptyCRT.m_BMP);
                    break;

                case CRT_INSERT_IMG_REDFILTERED:
                    m_ImgView.setImageBitmap( m_BmuEmptyCRT.m_BMP);  // Red Filtered
                    break;

                case CRT_DRAW_TEXT:
                    //----  Insert Text Parameters
                    m_ImgView.setImageBitmap( m_BmuEmptyCRT.m_BMP);
                    break;

                case CRT_SAVE_CERTIFICATE:
                    //----  Certificate Prepared
                    m_BmuEmptyCRT.saveBitmap( m_BmuEmptyCRT.m_BMP, m_sCertifPath);
                    m_ImgView.setImageBitmap( m_BmuEmptyCRT.m_BMP);
                    if (m_IvStep != null) m_IvStep.endProcess(0,"Certificate Prepared");
                    break;

                case CRT_ERROR:
                    //----  Some Error
                    String sMsgError = (String) i_Msg.obj;
                    if (!sMsgError.isEmpty()) {
                        m_AU.shortToast( sMsgError);
                    }
                    break;
            }
        }
    };

    //==  Send message to Handler
    //--------------------------------------------------
    protected void sendMessageToHandler( int i_nMsgCode, int i_nResult, String i_sMsg){
        // The text goes with the Message, since a later step overwrites the field. arg2 carries the
        // step index 0..5, or -1 on error.
        m_sMsgStep = i_sMsg;
        Message msg = new Message();
        msg.arg1 = i_nMsgCode;
        msg.arg2 = i_nResult;
        msg.obj = i_sMsg;
        // Messages from the worker are queued on the main looper in the order they are sent, so
        // step displays and the save come in sequence.
        m_CrtStepHandler.sendMessage( msg);
    }

    //==============================================================================================================
    // Draw Text Parameters on Certificate
    //=
    public boolean  drawCrtTextParams()
    {

        // Reads the current canvas and paint, so this must run after bgProcessDrawCRT has created
        // m_Paint and m_CanCRT.
        Rect rcName = m_CrtParams.m_rcCrtName;
        int nNL = rcName.left; int nNT= rcName.top; int nNB = rcName.bottom;
        int nNH = rcName.height();
        String sCrtID   = m_CrtParams.m_sCrtID;
        m_Paint.setStyle( Paint.Style.FILL);
        // The paint is shared, so this one size, the name rectangle's height, is used for every
        // text field and for the conclusion rows.
        m_nTextH = nNH; m_Paint.setTextSize( nNH);

        // The date is taken at drawing time in the device's default locale and time zone.
        SimpleDateFormat obSDF = new SimpleDateFormat("yyyy-MM-dd");
        String sCurDate = obSDF.format( new Date());

        Rect rcDate = m_CrtParams.m_rcCrtDate;
        int nDL = rcDate.left; int nDT = rcDate.top; int nDB = rcDate.bottom;
        int nDH = rcDate.height();

        // Returns false before any text is drawn when no canvas exists yet.
        if (m_CanCRT == null){
            sendMessageToHandler( CRT_ERROR,-1, "Failed to draw Text");
            return false;
        }

        // Certificate Type
        //----------------------------
        String sProdType = m_CrtParams.m_sCrtType;
        Rect rcType = m_CrtParams.m_rcCrtType;
        int nTL = rcType.left; int nTT = rcType.top; int nTB = rcType.bottom;
        int nTH = rcType.height();

        // weight
        //-------------------------------
        String sWeight = ""+m_CrtParams.m_rCrtWgtGross;
        // String concatenation gives the value's default decimal form, with no rounding and no
        // unit.
        Rect rcWgtG = m_CrtParams.m_rcCrtWeight;  // Weight Gross Rect
        int nWL = rcWgtG.left; int nWT = rcWgtG.top; int nWB = rcWgtG.bottom;
        int nWH = rcWgtG.height();

        // Diamond Weight
        //-----------------------------
        String sDmn = ""+m_CrtParams.m_rCrtWgtDmn;
        Rect rcWgtD = m_CrtParams.m_rcDiamond;
        int nDmL = rcWgtD.left; int nDmT = rcWgtD.top; int nDmB = rcWgtD.bottom;
        int nDmH = rcWgtD.height();

        // Draw Text
        m_CanCRT.drawText( sCrtID, nNL,nNB, m_Paint);
        // drawText places its baseline at the given y, so each field uses its rectangle's bottom
        // edge as the baseline and left edge as the start; wide text is not clipped to the
        // rectangle.
        m_CanCRT.drawText( sCurDate, nDL, nDB, m_Paint);

        m_CanCRT.drawText( sProdType, nTL, nTB, m_Paint); // draw text type

        m_CanCRT.drawText( sWeight, nWL, nWB, m_Paint); // draw Weight
        m_CanCRT.drawText( sDmn, nDmL, nDmB, m_Paint);  // draw Diamond

        Log.d(m_sLog,"323: Text Inserted on Certificate");


        return true;
    }

    //==============================================================================================================
    // Draw Conclusion Text
    //=
    public boolean  drawConclusion()
    {
        //---- Output Text
        String sConclusion = m_CrtParams.m_sCrtConclusion;

        Rect rcCon = m_CrtParams.m_rcConclusion;
        int nCL = rcCon.left; int nCT = rcCon.top;
        int nCR = rcCon.right;int nCB = rcCon.bottom;
        int nCH = rcCon.height();

        // Each line of the conclusion becomes one candidate row; trimming removes surrounding
        // spaces and any carriage return before the emptiness test.
        String[] asRows = sConclusion.split("\n");
        int nRows = asRows.length;
        // Starts one text height above the rectangle top, so the first step down puts the first
        // baseline just below the top. Example: top 100, bottom 160, height 20 gives a start of 80
        // and a step of round(22) = 22, so the baselines are 102, 124 and 146; a fourth row would
        // reach 168 and stop the loop.
        int nRT   = nCT-m_nTextH;
        int nTextOffset = Math.round( m_nTextH*1.1f);

        for (int nr=0; nr<nRows; nr++){
            String sRowN = asRows[ nr];
            sRowN = sRowN.trim();
            // Blank rows are skipped without moving the baseline, so they leave no gap.
            if (!sRowN.isEmpty()){
                nRT += nTextOffset;
                // The loop stops at the first row whose baseline would fall below the rectangle
                // bottom, so later rows are dropped rather than drawn outside it.
                if (nRT>nCB) break;   // no more room in Conclusion rect
                m_CanCRT.drawText( sRowN, nCL, nRT, m_Paint); // draw text
            }
        }
        return true;
    }

}
