/*
 * Runs the main camera screen and ties together the helpers it builds in onCreate: file and
 * parameter stores, the USB lamp and motor controller, the camera preview with its image
 * corrections, pan-zoom, and three worker objects for serial capture, single snaps and the UV
 * auto-stop. onStart and onResume reload user settings, apply orientation and zoom, and push the
 * stored correction values to the camera. Most handlers call saveCamSettings first, so the seek
 * bar positions are on disk before the state changes. setLight, setUsbUv1 and setUsbLed2 keep the
 * white light, the UV lamp and the second LED from being on together, and ThrStopUV reports UV
 * timeouts back through m_ProcessResult. lockAppOnUSB hides the controls while the USB device is
 * missing; capture, gallery and settings actions stop early when it returns false.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.IvStepProcess;
import com.example.vitapplib.EvAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.ogivitlib3.OgiUsbMotor;
import com.example.ogivitlib3.VitCameraImage;
import com.example.vitapplib.EvImageZoom;

/**
 * Holds the lamp and pause states as plain boolean fields that several handlers toggle and read,
 * so each handler must keep the hardware, icons and flags in step.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Log tag used by the UV callback's error and debug messages.
     */
    String m_sLog = "VLG-Main";
    EvAppUtils m_AU = null;                   // Toast, Permissions
    OgiFileUtils m_FU = null;                  // Directories & Files
    OgiUsbMotor m_UsbMotor = null;          // USB Lamps & Motor Control
    VitCameraImage m_CamImage = null;       // Camera & Image Correction
    OgiImageParams m_ImgParam = null;          // Save/Load Cam Image Params
    OgiStoreParams m_Params = null;            // App Settings
    EvImageZoom m_ImgZoom = null;          // Pan-Zoom View
    /**
     * The three worker objects below are built with this activity and created once in onCreate.
     */
    ThrCamSerial2 m_ThrCamSerial = null;     // Serial Images
    ThrStopUV m_ThrUvStop = null;           // UV Lamp Off after Time
    ThrCamSnap2 m_ThrCamSnap = null;            // Take Single (one) Image Process
    TextureView m_TextureCam = null;
    SeekBar m_BarBright = null;
    SeekBar m_BarContrast = null;
    SeekBar m_BarFocus = null;
    ProgressBar m_ProgBar = null;
    ImageView m_ImgUV = null;
    ImageView m_ImgLed2 = null;
    ImageView m_ImgLight = null;
    ImageView m_ImgPause = null;
    ImageView m_ImgSerial = null;
    ImageView m_ImgSnap = null;
    TextView m_TextAppName = null;
    TextView m_TextWaitUV = null;
    TextView m_TextLockApp = null;
    TextView m_TextProgress = null;
    LinearLayout m_BoxControlCam = null;
    LinearLayout m_BoxContrast = null;
    LinearLayout m_BoxFocus = null;
    LinearLayout m_BoxBright = null;
    LinearLayout m_BoxTopMenu, m_BoxWarning, m_BoxBottomMenu = null;
    ImageButton m_BtnGallery, m_BtnSettings;
    SeekBar m_BarAWB;
    String m_sAppName = "APP";
    String m_sDataDir = "";                // Data Dir
    /**
     * The result senders return early only on an empty string, so the initial "ID" value passes
     * their check.
     */
    String m_sLastItemID = "ID";             // Last Saved Item ID
    /**
     * Zoom bounds handed to EvImageZoom; onClickZoomOFF resets the view to the minimum, 1.0.
     */
    float m_rZoomMin = 1.0f;                    // Zoom Range Min
    float m_rZoomMax = 8.0f;                    // Zoom Range Max
    /**
     * Start zoom and shifts are overwritten in onStart from the stored user params, then reused
     * whenever the view is reset.
     */
    float m_rInitZoom = 1.0f;
    int m_nLeftShift = 0;
    int m_nTopShift = 0;
    /**
     * Filled in onCreate, but the login decision itself is made by isUserLogin asking m_Params
     * again.
     */
    boolean m_bLogin = false;              // Login = OK
    boolean m_bIsUsbDev = false;
    /**
     * onStart forces this to true, so every onResume with an available texture turns the white
     * light on and the UV lamp and second LED off.
     */
    boolean m_bLightON = false;       // Light LED-On
    boolean m_bUvON = false;       // UsbUV-On
    boolean m_bLedOn2 = false;         // Fluorescence LED-On
    boolean m_bCamPause = false;         // Camera Pause
    /**
     * Starts false and is flipped by onBtnEnableContrast; activateCorrectionBars sets it back to
     * true whenever the contrast bar is enabled in settings.
     */
    boolean m_bEnbContrast = false;
    boolean m_bEnbFocus = true;
    boolean m_bEnbBright = true;
    /**
     * Reset to false by the pause, serial and snap handlers.
     */
    boolean m_bNewSerialDir = false;
    /**
     * When false, lockAppOnUSB treats the device as present and never locks the screen.
     */
    boolean m_bNeedUSB = true;    // Lock App until USB Device Connected

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, which is why
        // the title and fullscreen setup comes first.
        super.onCreate(savedInstanceState);
        //----------
        // REMOVE THE WINDOW TITLE-BAR & STATUS-BAR
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);      // Layout Base File

        m_sAppName = getResources().getString(R.string.app_name);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();                      // Hide the Action Menu Bar

        //----------
        // XML LAYOUT FINDS
        m_BoxTopMenu = (LinearLayout) findViewById(R.id.boxTopCtrl);
        // Every camera, zoom and lock step later uses this texture, so a layout without it fails
        // here instead of at a later call.
        m_TextureCam = (TextureView) findViewById(R.id.textureCam);
        if(m_TextureCam == null) throw new AssertionError();

        m_TextAppName = (TextView) findViewById(R.id.textAppName);
        m_TextWaitUV = (TextView) findViewById(R.id.textWaitUV2);
        m_TextProgress = (TextView) findViewById(R.id.textProgress);
        m_ProgBar = (ProgressBar) findViewById(R.id.progressSerial);
        m_BarBright = (SeekBar) findViewById(R.id.barBright);
        m_BarFocus = (SeekBar) findViewById(R.id.barFocus);
        m_BarContrast = (SeekBar) findViewById(R.id.barContrast);
        m_BarAWB = (SeekBar) findViewById(R.id.barAWB);
        m_TextLockApp = (TextView) findViewById(R.id.textLockApp);
        m_ImgUV = (ImageView) findViewById(R.id.imgUvLamp);
        m_ImgLed2 = (ImageView) findViewById(R.id.ImgLampFluor);    // User LED
        m_ImgLight = (ImageView) findViewById(R.id.imgLight);
        m_ImgPause = (ImageView) findViewById(R.id.pausePreview2);
        m_ImgSerial = (ImageView) findViewById(R.id.serialCam);
        m_ImgSnap = (ImageView) findViewById(R.id.snapCam);
        m_BoxControlCam = (LinearLayout) findViewById(R.id.boxControlCam2);
        m_BoxBottomMenu = (LinearLayout) findViewById(R.id.boxBottomMenu);
        m_BoxContrast = (LinearLayout) findViewById(R.id.boxContrast);
        m_BoxFocus = (LinearLayout) findViewById(R.id.boxFocus);
        m_BoxBright = (LinearLayout) findViewById(R.id.boxBright);
        m_BoxWarning = (LinearLayout) findViewById(R.id.boxConnectWarning);
        m_BtnGallery = (ImageButton) findViewById(R.id.btnGallery);
        m_BtnSettings = (ImageButton) findViewById(R.id.btnSettings);

        //----------
        // CREATE OBJECTS FOR FILES, VISION-AND-MORE INTERFACE, PROCESS, COLOR-PROCESSOR
        m_AU = new EvAppUtils(this);
        // Permissions are requested and screen size stored before the file helper creates the data
        // directory that later steps read.
        m_AU.requestPermissions();          // Permissions
        m_AU.getDisplaySize();              // Save Screen Parameters
        m_FU = new OgiFileUtils(this);      // Files R/W
        // Creating the directory first means getDataDir below and the image params file both point
        // at an existing location.
        m_FU.getOrCreateDataDir();          // Create Dir if NULL
        m_sDataDir = m_FU.getDataDir();     // Data Dir Path
        m_UsbMotor = new OgiUsbMotor(this);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        m_Params.loadUserParams();
        m_bLogin = m_Params.isLoginOK();        // If yes - do not login
        // Camera parameters are loaded from the data directory before VitCameraImage receives
        // them, so the camera helper starts with the saved values.
        m_ImgParam = new OgiImageParams(); // Parameters for Camera (WB, ISO, Focus, Exposure...
        m_ImgParam.setDataDir(m_sDataDir);
        m_ImgParam.loadParamsFile();        // Reload Saved Params
        m_CamImage = new VitCameraImage(this, m_TextureCam, m_ImgParam); // Vision-n-More Utils
        m_CamImage.loadCamParams(m_sDataDir);
        // Hands the texture's surface events to the camera helper; onResume registers it again
        // when the texture is not yet available.
        m_TextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);

        m_ImgZoom = new EvImageZoom(this, m_TextureCam);   // Pan-Zoom
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);
        m_ThrCamSerial = new ThrCamSerial2(this); // Serial Images
        m_ThrUvStop = new ThrStopUV(this);      // UV Lamp Off after Time
        m_ThrCamSnap = new ThrCamSnap2(this); // Take Single (one) Image Process
        // Runs last; if the stored login is not OK it opens the login screen and finishes this
        // activity.
        isUserLogin();
    }// onCreate -----------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // INIT SCREEN FROM USER PARAMS
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onStart()
    {
        super.onStart();
        //---------------
        String sAppName = m_Params.getAppNameOfUser();
        // The title comes from the user's stored app name, which also replaces the resource name
        // kept in m_sAppName.
        m_TextAppName.setText(sAppName + " Camera");
        m_sAppName = sAppName;
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        m_ProgBar.setVisibility(View.INVISIBLE);
        //---------------
        m_Params.loadUserParams();  // New Zoom from Settings
        m_rInitZoom = m_Params.m_rCamZoom;
        m_nLeftShift = m_Params.m_nCamLeft;
        m_nTopShift = m_Params.m_nCamTop;
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift,  m_nTopShift);
        // Registers the UV stop callback on each start, so timeout reports reach m_ProcessResult.
        m_ThrUvStop.setMainCallback(m_ProcessResult); // Report from UV-Stop
        //---------------
        if (m_Params.isReversePortraitScreen()) {
            // In reversed portrait the preview texture is rotated 180 degrees so the image keeps
            // the same orientation as the screen.
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            m_TextureCam.setRotation(180);
        }
        else{
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_TextureCam.setRotation(0);
        }
        // Contrast and focus boxes start hidden; activateCorrectionBars in onResume shows the ones
        // enabled in settings.
        m_BoxContrast.setVisibility(View.INVISIBLE);
        m_BoxFocus.setVisibility(View.INVISIBLE);
        m_TextLockApp.setVisibility(View.INVISIBLE);
        lockAppOnUSB();
        // Marks the light as wanted; the hardware switch happens in onResume through setLight.
        m_bLightON = true;
        // The second LED's icon is shown only when that lamp is enabled in the user params.
        boolean bEnbUV2 = m_Params.isEnabledLampUV2();
        if (bEnbUV2 == false) {
            m_ImgLed2.setVisibility(View.INVISIBLE);
        } else {
            m_ImgLed2.setVisibility(View.VISIBLE);
        }
        //---------------
        loadCameraSettings();
    }

    //----------------------------------------------------------------------------------------------
    // Stop UV Timeout Control
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onStop()
    {
        // Cancels the UV timer and stops UV if it is on, so the lamp is not left running behind a
        // hidden screen.
        m_ThrUvStop.cancelProcess();     // Stop UV if ON, Light

        m_TextWaitUV.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    //----------------------------------------------------------------------------------------------
    // Process Pause - Close Camera, Stop UV Control
    //----------------------------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        m_ThrUvStop.cancelProcess();
        // Bar positions are written to file before the camera is closed, so the next
        // loadCameraSettings reads what the user last set.
        saveCamSettings();
        m_CamImage.closeCamera();
        m_UsbMotor.onPause();
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        // Refreshes the locked or unlocked controls for the current USB state.
        lockAppOnUSB();
        super.onPause();
    }

    //----------------------------------------------------------------------------------------------
    // Process Resume - Open Camera
    //----------------------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        super.onResume();
        // The USB controller is resumed before any lamp call in this method sends it commands.
        m_UsbMotor.onResume();
        m_Params.loadUserParams();    // Always Reload Params
        //---------------
        if (!m_TextureCam.isAvailable()) {
            m_TextureCam.setSurfaceTextureListener(m_CamImage.m_TextureListener);
            lockAppOnUSB();
            return;
        }
        // With m_bLightON true, setLight also turns off UV and the second LED and cancels the UV
        // timer.
        setLight(m_bLightON);   // Restore Lamp & Camera Settings, On Startup
        // Seek bars are wired to the correction object and their boxes shown before the camera
        // opens.
        activateCorrectionBars();
        m_CamImage.openCamera();
        if(m_Params.isEnbBrightnessBar())
            m_CamImage.m_ImageCorr.setBrightnessPercent(m_ImgParam.m_nImgUserBright);
        // Contrast is applied only when it is enabled in settings and also switched on by the
        // user's contrast toggle.
        if((m_Params.isEnbContrastBar()) && (m_bEnbContrast))
            m_CamImage.m_ImageCorr.setContrastPercent(m_ImgParam.m_nImgContrast);
        if(m_Params.isEnbFocusBar())
            m_CamImage.m_ImageCorr.setFocusPos(m_ImgParam.m_nImgUserFocus);
        int nSens = m_ImgParam.m_nImgSens;
        int nExpo = m_ImgParam.m_nImgExpo;
        // Manual exposure and sensitivity are applied and marked in use only when the exposure bar
        // is enabled; otherwise they are left untouched.
        if(m_Params.isEnbExpoBar()) {
            m_CamImage.m_ImageCorr.setExposurePos(nExpo);
            m_CamImage.m_ImageCorr.setSensitivePos(nSens);
            m_CamImage.m_ImageCorr.m_bUseExpo = true;
        }
        // With the AWB bar enabled the stored white-balance value is used; otherwise white balance
        // falls back to the "auto" mode.
        if(m_Params.isEnbBarAWB()) {
            m_CamImage.m_ImageCorr.setWhiteBalanceVector(m_ImgParam.m_nImgAWB);
        }
        else
            m_CamImage.m_ImageCorr.setModeAWB("auto");
        lockAppOnUSB();
    }

    //----------------------------------------------------------------------------------------------
    // Stop UV Control, Release USB
    //----------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        m_ThrUvStop.cancelProcess();
        m_UsbMotor.onDestroy();
        super.onDestroy();
    }

    //----------------------------------------------------------------------------------------------
    // Activate Correction bars
    //----------------------------------------------------------------------------------------------
    public void activateCorrectionBars()
    {
        // Enabling contrast in settings forces m_bEnbContrast to true on each call, overriding the
        // user's earlier toggle; unlike focus and brightness, the contrast box is not hidden here
        // when it is disabled.
        if(m_Params.isEnbContrastBar()) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarContrast, "CONTRAST");
            m_bEnbContrast = true;
            m_BoxContrast.setVisibility(View.VISIBLE);
        }
        // Focus and brightness boxes are hidden first and shown again only if their bar is
        // enabled, so a bar disabled in Settings disappears on the next resume.
        m_BoxFocus.setVisibility(View.INVISIBLE);
        if(m_Params.isEnbFocusBar()) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarFocus, "FOCUS");
            m_BoxFocus.setVisibility(View.VISIBLE);
        }
        m_BoxBright.setVisibility(View.INVISIBLE);
        if(m_Params.isEnbBrightnessBar()) {
            m_CamImage.m_ImageCorr.activateSeekBar(m_BarBright, "BRIGHT");
            m_BoxBright.setVisibility(View.VISIBLE);
        }

    } // activateCorrectionBars ===================================================================

    //----------------------------------------------------------------------------------------------
    // IS User Login? If No - Goto Login..., Finish()
    //----------------------------------------------------------------------------------------------
    public void isUserLogin()
    {
        // Asks the stored params each time instead of using the cached m_bLogin.
        boolean bLog = m_Params.isLoginOK();
        if(bLog) return;

        Intent obIntentLog = new Intent(this, MainLogin.class);
        startActivity(obIntentLog);
        // Ending this activity keeps the camera screen from staying underneath the login screen.
        finish();                               // This app (destroy)
    } // isUserLogin =============================================================================

    public void onClickAbout(View i_VW)
    {
        // Bar values are saved before leaving so they survive if this activity is recreated.
        saveCamSettings();
        // goto About App
        Intent obIntentOgi = new Intent(this, MainOgiAbout.class);
        startActivity(obIntentOgi);
    } // onClickAbout =============================================================================

    public void loadCameraSettings()
    {
        // Reloading the file means values on disk win over anything set on the camera since the
        // last save.
        m_ImgParam.setDataDir(m_sDataDir);
        m_ImgParam.loadParamsFile();           // Reload Values
        int nBright = m_ImgParam.m_nImgUserBright;
        int nFocus = m_ImgParam.m_nImgUserFocus;
        int nContrast = m_ImgParam.m_nImgContrast;
        int nRed = m_ImgParam.m_nImgRed;
        int nGreen = m_ImgParam.m_nImgGreen;
        int nBlue = m_ImgParam.m_nImgBlue;
        // Each value reaches both the camera and its seek bar only when that bar is enabled, so a
        // disabled bar keeps its old position.
        if(m_Params.isEnbBrightnessBar()) {
            m_CamImage.setBrightness(nBright);      
            m_BarBright.setProgress(nBright);
        }
        // The red, green and blue channel positions are applied only under the contrast setting,
        // and they are read from file, never from any bar here.
        if(m_Params.isEnbContrastBar()) {
            m_BarContrast.setProgress(nContrast);  
            m_CamImage.setContrast(nContrast);      
            m_CamImage.m_ImageCorr.setColorPos(nRed, "RED");
            m_CamImage.m_ImageCorr.setColorPos(nGreen, "GREEN");
            m_CamImage.m_ImageCorr.setColorPos(nBlue, "BLUE");
        }
        if(m_Params.isEnbFocusBar()) {
            m_BarFocus.setProgress(nFocus);
            m_CamImage.setFocus(nFocus);            
        }
        // Example: with AWB enabled and a stored value of 40, the AWB bar moves to 40 and the same
        // value becomes the white-balance vector.
        if(m_Params.isEnbBarAWB())
        {
            int nAWB = m_ImgParam.m_nImgAWB;
            m_BarAWB.setProgress(nAWB);
            m_CamImage.m_ImageCorr.setWhiteBalanceVector(nAWB);
        }
        // Exposure and sensitivity have no seek bar here; they go straight from the file to the
        // correction object.
        if(m_Params.isEnbExpoBar()) {
            m_CamImage.m_ImageCorr.setExposurePos(m_ImgParam.m_nImgExpo);
            m_CamImage.m_ImageCorr.setSensitivePos(m_ImgParam.m_nImgSens);
        }
    } // loadCameraSettings =========================================================================

    public void saveCamSettings()
    {
        // Only the bars enabled in settings are copied into the params; the rest keep their loaded
        // values, which are written back unchanged.
        m_ImgParam.setDataDir(m_sDataDir);
        if(m_Params.isEnbContrastBar()) {
            // Example: if contrast is disabled, m_nImgContrast keeps the file's value even when
            // the contrast bar shows another position.
            int nContr = m_BarContrast.getProgress();
            m_ImgParam.m_nImgContrast = nContr;
        }
        if(m_Params.isEnbFocusBar()) {
            int nFocus = m_BarFocus.getProgress();
            m_ImgParam.m_nImgUserFocus = nFocus;
        }
        if(m_Params.isEnbBrightnessBar()) {
            int nBright = m_BarBright.getProgress();
            m_ImgParam.m_nImgUserBright = nBright;
        }
        if(m_Params.isEnbBarAWB()) {
            int nAWB = m_BarAWB.getProgress();
            m_ImgParam.m_nImgAWB = nAWB;
        }
        // Writes the whole parameter set, including the colour, exposure and sensitivity values
        // this method does not change.
        m_ImgParam.saveParamsFile();  // Save Btns Value to File
    } // saveCamSettings =========================================================================

    public void onClickLight(View i_VW)
    {
        saveCamSettings();

        // XOR with true flips the flag, so each tap alternates between on and off.
        m_bLightON ^= true;
        setLight(m_bLightON);

        // The light being on means no UV timeout message is relevant, so the waiting text is
        // hidden.
        if(m_bLightON) {
            m_TextWaitUV.setVisibility(View.INVISIBLE);
        }

    } // onClickLight =============================================================================

    public void onClickUsbUV(View i_VW)
    {
        saveCamSettings();
        // Flipped before switching, so the hardware call below follows the new state.
        m_bUvON ^= true;
        if(!m_bUvON) {
            setUsbUv1(false);
        }
        else {
            m_bUvON = true;
            setUsbUv1(true);
        }
        // Only turning UV on needs the timeout thread; turning it off already cancelled the timer
        // inside setUsbUv1.
        if(!m_bUvON) return;
        //---------------
        startUvControlThr();
    } // onClickUsbUV ============================================================================

    public void onClickUsbLed2(View i_VW)
    {
        saveCamSettings();

        // Toggle, then setUsbLed2 switches the hardware and, when on, turns the white light and UV
        // off.
        m_bLedOn2 ^= true;
        setUsbLed2(m_bLedOn2);
        m_ImgSerial.setVisibility(View.INVISIBLE);
        m_TextWaitUV.setVisibility(View.INVISIBLE);
    } // onClickUsbLed2 =============================================================================

    public void onClickCameraPause(View i_VW)
    {
        // One handler serves both directions; the new flag value picks the branch below.
        m_bCamPause ^= true;
        // Dropped in both directions, so the next capture does not carry an earlier serial
        // directory flag.
        m_bNewSerialDir = false;
        if(m_bCamPause)  // Pause Now ON
        {
            // Pausing turns UV off and hides the snap and UV icons so no capture or UV action is
            // offered while the camera is closed.
            saveCamSettings();
            m_ImgPause.setImageResource(R.drawable.play_on);
            m_bUvON = false;
            setUsbUv1(false);
            m_ImgSnap.setVisibility(View.INVISIBLE);
            m_ImgUV.setVisibility(View.INVISIBLE);
            // onPause is called directly to close the camera, stop USB and save settings without
            // the activity leaving the screen.
            onPause();
        }
        else
        {
            m_ImgPause.setImageResource(R.drawable.pause_off);
            // Resuming restores the initial zoom and shows the icons before onResume reopens the
            // camera and reapplies corrections.
            m_UsbMotor.onResume();
            m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift,  m_nTopShift);
            m_ImgSnap.setVisibility(View.VISIBLE);
            m_ImgUV.setVisibility(View.VISIBLE);
            onResume();
        }

    } // onClickCameraPause ======================================================================

    public void onClickZoomOFF(View i_VW)
    {
        saveCamSettings();
        // Sets the view back to the minimum zoom, 1.0, after saving the bars.
        m_ImgZoom.setZoomOFF(m_rZoomMin);

    } // onClickZoomOFF ===========================================================================

    public void onClickSerialImages(View i_VW)
    {
        // With no USB device, the screen is locked and the capture is not started.
        boolean bUSB = lockAppOnUSB();
        if (!bUSB) return;
        //---------------
        saveCamSettings();
        loadCameraSettings();
        m_bNewSerialDir = false;
        // Old temporary files are removed before each run so they are not mixed with the new
        // captures.
        removeTmpFiles();
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        m_ThrCamSerial.startSerialProcess();

    } // onClickSerialImages =====================================================================

    public void onClickTakeImage(View i_VW)
    {
        boolean bUSB = lockAppOnUSB();
        if (!bUSB) return;
        //---------------
        m_Params.loadUserParams();
        saveCamSettings();
        loadCameraSettings();
        m_bNewSerialDir = false;
        removeTmpFiles();
        m_TextWaitUV.setVisibility(View.INVISIBLE);
        m_ThrCamSnap.startSnapProcess();
    } // onClickTakeImage =========================================================================

    public void onClickGallery(View i_VW) {
        boolean bUSB = lockAppOnUSB();
        if (!bUSB) return;
        //---------------
        saveCamSettings();  // Save Parameters
        Intent obIntentGal = new Intent(this, MainGallery.class);
        // If a gallery screen is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking a second one.
        obIntentGal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(obIntentGal);
    } // onClickGallery =============================================================================

    public void onClickSettings(View i_VW)
    {
        boolean bUSB = lockAppOnUSB();
        if (!bUSB) return;
        //---------------
        saveCamSettings();  // Save Parameters
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    } // onClickSettings ============================================================================

    public void onClickCamera2(View i_VW)
    {
        // Opens the second camera screen without the USB check or saving the bars, unlike the
        // other navigation handlers.
        Intent obIntentCam2 = new Intent(this, MainCamera2.class);
        startActivity(obIntentCam2);
    } // onClickCamera2 ============================================================================

    //----------------------------------------------------------------------------------------------
    // RESET CAM-WINDOW & PARAMETERS
    //----------------------------------------------------------------------------------------------
    public void onClickResetWin(View i_VW)
    {
        // Bars are saved before onStart, because onStart reloads the settings from the file.
        saveCamSettings();
        // Calling onStart reapplies orientation, zoom, the light flag and the stored camera
        // settings as on a fresh start.
        onStart();
        //---------------
        m_ImgPause.setImageResource(R.drawable.pause_off);
        m_UsbMotor.onResume();
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift,  m_nTopShift);
        m_ImgSnap.setVisibility(View.VISIBLE);
        m_ImgUV.setVisibility(View.VISIBLE);
        // The contrast toggle is copied to the camera helper again, and the contrast bar is
        // rewired only if the toggle is on.
        if(m_Params.isEnbContrastBar()) {
            m_CamImage.m_bEnbContrast = m_bEnbContrast;
            if (m_bEnbContrast)
                m_CamImage.m_ImageCorr.activateSeekBar(m_BarContrast, "CONTRAST");
        }
        // onResume reopens the camera and reapplies all correction values, so the reset ends in
        // the same state as a normal resume.
        onResume();     // Refresh Screen
    } // onClickResetWin ============================================================================

    //----------------------------------------------------------------------------------------------
    // LAMP FOR OPTIMIZE REAL IMAGE - ON & OFF (TOGGLE)
    //----------------------------------------------------------------------------------------------
    public void setLight(boolean i_bON)
    {
        // The hardware gets i_bON, while the icon below follows m_bLightON, so callers set the
        // field before calling.
        m_UsbMotor.setLed1(i_bON);          // ON or OFF
        //---------------
        if(!m_bLightON)
            m_ImgLight.setImageResource(R.drawable.flash_off);
        else {
            // Turning the light on reapplies the stored brightness percent so the preview matches
            // the lamp.
            m_ImgLight.setImageResource(R.drawable.flash_on);
            //---------------
            int nPosLed = m_ImgParam.m_nImgUserBright;
            m_CamImage.m_ImageCorr.setBrightnessPercent(nPosLed);
            //---------------
            m_ThrUvStop.cancelProcess();
            m_bUvON  = false;
            m_bLedOn2 = false;
            // These off calls never call setLight, so the turn-on path cannot loop back into this
            // method.
            setUsbUv1(false);
            setUsbLed2(false);
            //---------------
            m_ImgSerial.setVisibility(View.INVISIBLE);
            m_TextWaitUV.setVisibility(View.INVISIBLE);
        }
    } // setLight ================================================================================

    //----------------------------------------------------------------------------------------------
    // Turn Power or Lamp via USB
    //----------------------------------------------------------------------------------------------
    public void setUsbUv1(boolean i_bON)
    {
        // Off path: switch UV off, restore the icon, hide the serial icon and cancel the auto-off
        // timer.
        if(!i_bON) {
            m_UsbMotor.switchUsbUV(false);
            m_ImgUV.setImageResource(R.drawable.uv_inactive);
            m_ImgSerial.setVisibility(View.INVISIBLE);
            //---------------
            m_ThrUvStop.cancelProcess();
            return;
        }
        //--------------- i_bON == true
        m_bLightON  = false; // LED-LIGHT
        m_bLedOn2 = false;  // LED-FLUO
        setLight(false);
        setUsbLed2(false);
        //---------------
        if (m_bCamPause) {
            m_AU.shortToast("Camera in Pause");
        }
        else {
            m_UsbMotor.switchUsbUV(true);
            m_ImgUV.setImageResource(R.drawable.uv_active);
            m_ImgSerial.setVisibility(View.VISIBLE);
        }
        // Reinitialises the timeout state; onClickUsbUV then starts the run through
        // startUvControlThr.
        m_ThrUvStop.reinitProcess();
    } // setUsbUv1 ===============================================================================

    public void setUsbLed2(boolean i_bON)
    {
        // The second LED is switched first, then icons and the other lamps follow the requested
        // state.
        m_UsbMotor.setLed2(i_bON);         // User Led-Controller
        if(!i_bON) {
            m_ImgLed2.setImageResource(R.drawable.flash_uv2_off);
            m_ImgSerial.setVisibility(View.INVISIBLE);
            // The off path reinitialises the timer instead of cancelling it.
            m_ThrUvStop.reinitProcess();
        }
        else {
            // Turning this LED on turns the white light and UV off; setUsbUv1(false) also cancels
            // the timer before it is reinitialised below.
            m_bLightON  = false;
            m_bUvON  = false;
            setLight(false);
            setUsbUv1(false);
            //---------------
            m_ImgLed2.setImageResource(R.drawable.flash_uv2_on);
            m_ImgSerial.setVisibility(View.VISIBLE);
            m_ThrUvStop.reinitProcess();
        }
    } // setUsbLed2 =============================================================================

    //----------------------------------------------------------------------------------------------
    // CHECK USB DEVICE PRESENT
    //----------------------------------------------------------------------------------------------
    public boolean isUsbDevice()
    {
        // Caches the presence check in m_bIsUsbDev as well as returning it.
        boolean bIsUsb = m_UsbMotor.isUsbUvPresent();
        m_bIsUsbDev = bIsUsb;
        return( bIsUsb );
    }

    //----------------------------------------------------------------------------------------------
    // SEND TO CRT-ACTIVITY, WITH LASTITEM-ID & PARAMS IN STRING FORMAT
    //----------------------------------------------------------------------------------------------
    public void sendToResultCRT()
    {
        // Without an item id there is nothing to show, so no result screen is started.
        if("".equals(m_sLastItemID)) return;
        //---------------
        Intent intentRes = new Intent(this, MainCrtRes.class);
        // The result screen receives the last item id and the zoom state as a string buffer from
        // EvImageZoom.
        intentRes.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sLastItemID);      // Last File, Required Parametes: ID
        String sSendZoom = m_ImgZoom.getZoomParamsBuf();    // Zoom Parameters
        intentRes.putExtra(EvAppUtils.m_sEXTRA_DATA_STR, sSendZoom);
        startActivity(intentRes);   // Send Parameters to Continue & Compute Results
    } // sendToResultCRT =========================================================================

    //----------------------------------------------------------------------------------------------
    // SEND TO RESULT-ACTIVITY, WITH LASTITEM-ID & PARAMS IN STRING FORMAT
    //----------------------------------------------------------------------------------------------
    public void sendToResultOld()
    {
        // Same transfer as sendToResultCRT, but the target is MainResult.
        if("".equals(m_sLastItemID)) return;
        //---------------
        Intent intentRes = new Intent(this, MainResult.class);
        intentRes.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sLastItemID);      // Last File, Required Parametes: ID
        String sSendZoom = m_ImgZoom.getZoomParamsBuf();    // Zoom Parameters
        intentRes.putExtra(EvAppUtils.m_sEXTRA_DATA_STR, sSendZoom);
        startActivity(intentRes);   // Send Parameters to Continue & Compute Results
    } // sendToResultOld ============================================================================

    //----------------------------------------------------------------------------------------------
    // START OR RE-INIT, AUTO-CLOSE UV BY TIMEOUT
    //----------------------------------------------------------------------------------------------
    public void startUvControlThr()
    {
        // Guards calls made before onCreate has created the thread helper.
        if (m_ThrUvStop == null) return;
        //---------------
        if (m_ThrUvStop.isProcess())
            m_ThrUvStop.cancelProcess();
        //----------
        if (!m_bUvON) return;
        //---------------
        m_ThrUvStop.reinitProcess();
        // Reinit resets the timeout state before the new run starts counting.
        m_ThrUvStop.startUvControl();
    } // startUvControlThr =======================================================================

    //----------------------------------------------------------------------------------------------
    // UI CALL-BACK FOR CONTROL UV-LIGHT-LAMP-TIMEOUT
    //----------------------------------------------------------------------------------------------
    IvStepProcess m_ProcessResult = new IvStepProcess() {
        @Override
        public void stepProcess(int i_niStep, String i_sMsg, String i_sColorBG)  {
            // The background colour is only checked for validity and logged when invalid; the
            // parsed value is not used further.
            try {
                if(i_sColorBG != null && !i_sColorBG.isEmpty()){
                    Color.parseColor(i_sColorBG);
                }
            } catch(IllegalArgumentException EA) {
                Log.e(m_sLog, "683: Wrong Color BG=" + i_sColorBG + ", EX=" + EA.getMessage());
                EA.printStackTrace();
            }
            boolean bIsUsb, bEnbUV2, bIsUV, bIsUV2on;
            //----------
            bEnbUV2 = m_Params.isEnabledLampUV2();
            //---------------
            switch (i_niStep) {
                default: break;
                // Reads the lamp states from the controller instead of the activity flags, so a
                // lamp turned off elsewhere produces no toast.
                case 1: // ThrStopUV, TIMEOUT
                {
                    bIsUV = m_UsbMotor.isUvON();
                    bIsUV2on = m_UsbMotor.isUv2on();
                    //---------------
                    if( !bIsUV && !bIsUV2on) break;     // No UV Lamp On
                    // Both UV outputs are switched off together, whichever one was on.
                    m_UsbMotor.switchUsbUV(false);
                    m_UsbMotor.setLed2(false);
                    m_bUvON = false;  m_bLedOn2 = false;    // next tap switches on again
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                    // The second LED's icon is updated only when that lamp is enabled, matching
                    // its visibility set in onStart.
                    if(bEnbUV2) {
                        m_ImgLed2.setImageResource(R.drawable.flash_uv2_off);
                    }
                    m_AU.showToast("Stop UV by Timeout", true);
                    m_TextWaitUV.setVisibility(View.INVISIBLE);
                    break;
                }
                case 2: // CLOSE UV
                {
                    // Switches only the first UV lamp; the second LED is left as it is.
                    m_UsbMotor.switchUsbUV(false);
                    m_bUvON = false;
                    m_ImgUV.setImageResource(R.drawable.uv_inactive);
                    m_AU.showToast("Stop2 UV by Timeout", true);
                    // USB presence decides the message: when disconnected the lamp may still be
                    // on, so a red warning stays on screen.
                    bIsUsb = m_UsbMotor.isUsbUvPresent();
                    if (bIsUsb) {
                        m_TextWaitUV.setVisibility(View.INVISIBLE);
                        Log.d(m_sLog, "726: Stop 2 UV");
                    }
                    else{
                        Log.d(m_sLog, "730: USB Disconnected - Cannot Stop UV");
                        m_TextWaitUV.setVisibility(View.VISIBLE);
                        m_TextWaitUV.setText("USB Disconnected-Cannot Stop UV");
                        m_TextWaitUV.setBackgroundColor(Color.parseColor("#FF0000"));
                    }
                    break;
                }
            }// switch

        }//stepProcess
    }; // IvStepProcess m_ProcessResult ====================================================

    //----------------------------------------------------------------------------------------------
    // SHOW CONTROLS ONLY IF USB DEVICE CONNECTED (OR NOT NEEDED)
    //----------------------------------------------------------------------------------------------
    protected boolean lockAppOnUSB()
    {
        // Returns true when the device is present or not required; capture and navigation handlers
        // return early on false.
        boolean bIsUsb = m_UsbMotor.isUsbUvPresent();
        // Without the USB requirement, the check is forced to pass and the warning box stays
        // hidden.
        if(!m_bNeedUSB) {
            bIsUsb = true;
            m_BoxWarning.setVisibility(View.INVISIBLE);
        }
        if(bIsUsb) {                                // True only if OK
            m_BoxControlCam.setVisibility(View.VISIBLE);
            m_BoxBottomMenu.setVisibility(View.VISIBLE);
            // The waiting text is hidden only when USB is required, so a UV warning shown by the
            // callback can stay visible otherwise.
            if(m_bNeedUSB)
                m_TextWaitUV.setVisibility(View.INVISIBLE);
            //---------------
            m_ImgUV.setVisibility(View.VISIBLE);
            m_ImgLight.setVisibility(View.VISIBLE);
            m_TextLockApp.setVisibility(View.INVISIBLE);
            m_TextureCam.setVisibility(View.VISIBLE);
            m_BoxWarning.setVisibility(View.INVISIBLE);
            m_BtnGallery.setVisibility(View.VISIBLE);
            m_BtnSettings.setVisibility(View.VISIBLE);
            return true;
        }
        // Locked state: the camera view, lamp icons, gallery and settings are hidden and the
        // connect prompt is shown; the brightness box is not touched here.
        m_BoxWarning.setVisibility(View.VISIBLE);
        m_BoxControlCam.setVisibility(View.INVISIBLE);
        m_BoxContrast.setVisibility(View.INVISIBLE);
        m_BoxFocus.setVisibility(View.INVISIBLE);
        m_TextProgress.setVisibility(View.VISIBLE);
        m_TextProgress.setText("Connect OGI USB Device");
        m_ImgUV.setVisibility(View.INVISIBLE);
        m_ImgLight.setVisibility(View.INVISIBLE);
        m_TextLockApp.setVisibility(View.VISIBLE);
        m_TextureCam.setVisibility(View.INVISIBLE);
        m_BtnGallery.setVisibility(View.INVISIBLE);
        m_BtnSettings.setVisibility(View.INVISIBLE);
        //---------------
        return false;
    }

    public void onBtnEnableContrast(View i_VW)
    {
        // Only the bar itself is hidden, not its box, and the flag is passed to the camera helper
        // so contrast processing follows it.
        m_bEnbContrast ^= true;
        if (m_bEnbContrast)
            m_BarContrast.setVisibility(View.VISIBLE);
        else
            m_BarContrast.setVisibility(View.INVISIBLE);
        // onClickResetWin copies this flag to the camera helper again before it rewires the
        // contrast bar.
        m_CamImage.m_bEnbContrast = m_bEnbContrast;
    } // onBtnEnableContrast =====================================================================

    public void onBtnEnableFocus(View i_VW)
    {
        m_bEnbFocus ^= true;
        if (m_bEnbFocus)
            m_BarFocus.setVisibility(View.VISIBLE);
        else
            m_BarFocus.setVisibility(View.INVISIBLE);
        // The focus toggle is also stored in m_Params, unlike the contrast and brightness toggles.
        m_Params.setEnbFocusBar(m_bEnbFocus);

    } // onBtnEnableFocus ========================================================================

    public void onBtnEnableBright(View i_VW)
    {
        // Changes only the bar's visibility; the brightness applied to the camera is left as it
        // is.
        m_bEnbBright ^= true;
        if (m_bEnbBright)
            m_BarBright.setVisibility(View.VISIBLE);
        else
            m_BarBright.setVisibility(View.INVISIBLE);
    } // onBtnEnableBright =======================================================================

    public void onBtnEnableBarSensitive(View i_VW)
    {

    } // onBtnEnableBarSensitive =================================================================

    public void onBtnEnableBarExposure(View i_VW)
    {

    } // onBtnEnableBarExposure ==================================================================

    // Delete Temporary Files
    public void removeTmpFiles()
    {
        // Fills m_FU.m_listFileNames with the temporary files, which the delete call then reads,
        // so the two calls must stay in this order.
        m_FU.readListSerialFilesByID(OgiFileUtils.m_sTmpID, "");  // All Tmp Files
        m_FU.deleteAllFilesByList(m_sDataDir, m_FU.m_listFileNames);
    }

} // MainActivity #################################################################################
