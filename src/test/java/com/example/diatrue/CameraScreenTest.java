/*
 * Robolectric tests that drive the camera screen and the screens it opens, checking visibility,
 * drawables, toasts, lamp states and the preview capture request. storeUserParams writes the user
 * parameter file into the app's external files dir, and startCamera writes that file before
 * building MainActivity. idle advances the paused main looper clock so that posted work and timers
 * run. Lamp states and USB attachment are read and changed through the ShadowLampUsbManager and
 * ShadowLampUsbConnection shadows.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.example.stubs.ShadowLampUsbConnection;
import com.example.stubs.ShadowLampUsbManager;
import com.example.vitapplib.EvOgiParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest
{
    static Context app() { return RuntimeEnvironment.getApplication(); }

    /** Stores the given user password, as MainLogin does, plus any other "Name=Value" lines. */
    static void storeUserParams(String... i_asLines) throws Exception
    {
        // Every call overwrites the whole file, so only the password line and the lines given in
        // this call remain.
        File obDir = app().getExternalFilesDir(null);
        obDir.mkdirs();
        // The stored password comes first so the login gate lets the camera screen stay open.
        StringBuilder obText = new StringBuilder("UserPSW=" + EvOgiParams.m_sUserPSW + "\n");
        for (String sLine : i_asLines) obText.append(sLine).append('\n');
        Files.write(new File(obDir, "OgiUserParams.txt").toPath(), obText.toString().getBytes());
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task due within that time. The
     * UV test uses this to pass 59 and 61 seconds without waiting.
     */
    static void idle(long i_nMsec) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i_nMsec)); }

    /** The camera screen with its preview surface ready and the camera open. */
    static MainActivity startCamera(String... i_asLines) throws Exception
    {
        storeUserParams(i_asLines);
        // setup runs create, start and resume. The short idle then runs the work they posted, so
        // the camera is open by the time the method returns.
        MainActivity obMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return obMain;
    }

    @Test
    public void loginGateRefusesWrongPasswordAndOpensCameraWithTheUserPassword()
    {
        // With no stored user parameters, the camera screen finishes at once and starts MainLogin.
        ActivityController<MainActivity> obMain = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(obMain.get().isFinishing());
        Intent obLogin = shadowOf(obMain.get()).getNextStartedActivity();
        assertEquals(MainLogin.class.getName(), obLogin.getComponent().getClassName());

        MainLogin obLog = Robolectric.buildActivity(MainLogin.class, obLogin).setup().get();
        EditText obPSW = obLog.findViewById(R.id.editTextPSW);
        obPSW.setText("wrong");
        obLog.findViewById(R.id.btnGetPSW).performClick();
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertFalse(obLog.isFinishing());

        // Once the correct password is entered, login finishes and only records a start of
        // MainActivity, so a fresh MainActivity is built to check it stays open.
        obPSW.setText(EvOgiParams.m_sUserPSW);
        obLog.findViewById(R.id.btnGetPSW).performClick();
        assertTrue(obLog.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(obLog).getNextStartedActivity().getComponent().getClassName());
        MainActivity obCam = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(obCam.isFinishing());
        assertEquals("Diatrue Camera", obCam.m_TextAppName.getText().toString());
    }

    @Test
    public void cameraScreenIsLockedUntilTheUsbDeviceIsAttached() throws Exception
    {
        UsbManager obUsb = (UsbManager) app().getSystemService(Context.USB_SERVICE);
        obUsb.getDeviceList();
        ShadowLampUsbManager obShadowUsb = Shadow.extract(obUsb);
        // The lamp device is removed before the screen starts, so it comes up locked.
        obShadowUsb.removeUsbDevice(ShadowLampUsbManager.s_LampDevice);
        MainActivity obMain = startCamera();
        assertEquals(View.INVISIBLE, obMain.m_BoxControlCam.getVisibility());
        assertEquals(View.INVISIBLE, obMain.m_TextureCam.getVisibility());
        assertEquals("Connect OGI USB Device", obMain.m_TextProgress.getText().toString());
        // While locked, the serial capture click must not start any processing.
        obMain.onClickSerialImages(null);
        assertFalse(ThrCamSerial2.isProcessing());

        // After the device is attached, the reset click checks again and shows the controls.
        obShadowUsb.attachLampDevice();
        obMain.onClickResetWin(null);
        assertEquals(View.VISIBLE, obMain.m_BoxControlCam.getVisibility());
        assertEquals(View.VISIBLE, obMain.m_BtnGallery.getVisibility());
    }

    @Test
    public void lampsSwitchOneAtATimeAndUvStopsAfterItsMaximumTime() throws Exception
    {
        // The stored lines enable the second UV lamp and set the UV limit to 60 seconds.
        MainActivity obMain = startCamera("EnbLampUV2=true", "UvMaxTimeSec=60");
        // Each lamp click turns the lamp lit before it off, so at most one lamp is on at a time.
        obMain.onClickUsbUV(null);
        assertTrue(ShadowLampUsbConnection.isLampOn('U'));
        assertFalse(ShadowLampUsbConnection.isLampOn('L'));
        assertEquals(R.drawable.uv_active, shadowOf(((ImageView) obMain.m_ImgUV).getDrawable()).getCreatedFromResId());

        obMain.onClickLight(null);
        assertTrue(ShadowLampUsbConnection.isLampOn('L'));
        assertFalse(ShadowLampUsbConnection.isLampOn('U'));
        obMain.onClickUsbLed2(null);
        assertTrue(ShadowLampUsbConnection.isLampOn('F'));
        assertFalse(ShadowLampUsbConnection.isLampOn('L'));
        assertEquals(R.drawable.flash_uv2_on, shadowOf(obMain.m_ImgLed2.getDrawable()).getCreatedFromResId());

        obMain.onClickUsbUV(null);
        assertTrue(ShadowLampUsbConnection.isLampOn('U'));
        assertFalse(ShadowLampUsbConnection.isLampOn('F'));
        // At 59 seconds UV is still on; at 61 seconds it has stopped and the timeout toast is
        // shown.
        idle(59000);
        assertTrue(ShadowLampUsbConnection.isLampOn('U'));
        idle(2000);
        assertFalse(ShadowLampUsbConnection.isLampOn('U'));
        assertEquals("Stop UV by Timeout", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.uv_inactive, shadowOf(obMain.m_ImgUV.getDrawable()).getCreatedFromResId());

        obMain.onClickUsbLed2(null);                // the UV time runs out while the second lamp is lit
        // The UV timer is started explicitly while the second lamp is lit. When it runs out, that
        // lamp is switched off too.
        obMain.m_ThrUvStop.startUvControl();
        idle(61000);
        assertFalse(ShadowLampUsbConnection.isLampOn('F'));
    }

    @Test
    public void aCaptureThatTimesOutGivesTheControlsBack() throws Exception
    {
        // A 1 ms camera wait makes the capture time out. The flag is polled with real sleeps
        // because the snapshot runs off the main looper, and idle then runs the UI updates it
        // posted.
        MainActivity obMain = startCamera("CameraWaitMs=1");
        obMain.onClickTakeImage(null);
        while (obMain.m_ThrCamSnap.m_bSnapProcess) Thread.sleep(20);    // the camera does not answer in time
        idle(10);
        assertEquals(View.VISIBLE, obMain.m_BoxControlCam.getVisibility());
        obMain.onClickSerialImages(null);
        while (ThrCamSerial2.isProcessing()) Thread.sleep(20);
        idle(10);
        assertFalse(ThrCamSerial2.isProcessing());
        assertEquals(View.VISIBLE, obMain.m_BoxControlCam.getVisibility());
    }

    @Test
    public void snapScreenTakesTheZoomSavedWhileItWasAway() throws Exception
    {
        // The parameters are stored before the snapshot screen is built and changed before it
        // returns. The full pause-to-resume cycle must re-read them, which the 2.0 zoom buffer
        // shows.
        storeUserParams();
        ActivityController<MainCamSnap> obSnap = Robolectric.buildActivity(MainCamSnap.class).setup();
        storeUserParams("CamZoom=2.0");             // set in the settings meanwhile
        obSnap.pause().stop().restart().start().resume();
        assertTrue(obSnap.get().m_ImgZoom.getZoomParamsBuf().startsWith("2.0"));
    }

    @Test
    public void permissionsAreAskedUntilTheOnesTheAppDeclaresAreGranted()
    {
        // While permissions are missing, the settings screen requests one. After they are granted,
        // a fresh screen requests nothing.
        assertNotNull(shadowOf(Robolectric.buildActivity(MainSettings.class).setup().get()).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.INTERNET);       // INTERNET as at the install
        assertNull(shadowOf(Robolectric.buildActivity(MainSettings.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void barsReachTheCaptureRequestAndAreSavedAndRestored() throws Exception
    {
        // Both stored flags enable the contrast and AWB bars.
        MainActivity obMain = startCamera("EnbContrastBar=true", "EnbBarAWB=true");
        obMain.onClickResetWin(null);          // resume with the preview ready activates the bars
        idle(100);
        obMain.m_BarBright.setProgress(100);
        obMain.m_BarFocus.setProgress(30);
        obMain.m_BarContrast.setProgress(80);
        obMain.m_BarAWB.setProgress(70);
        CaptureRequest.Builder obRequest = obMain.m_CamImage.m_PreviewBuilder;
        // Brightness 100 maps to the top of the compensation range, 12 here. Focus 30 gives 3,
        // which is a minimum focus distance of 10 times 30/100.
        assertEquals(Integer.valueOf(12), obRequest.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertEquals(3f, obRequest.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0.01f);
        assertEquals(80, obMain.m_CamImage.m_ImageCorr.m_nContrastPos);

        // After onPause saves the bars, a new camera screen restores every position. The restored
        // AWB vector position switches AWB mode off in the preview request.
        obMain.onPause();                      // saves the bars through OgiImageParams
        MainActivity obNext = startCamera("EnbContrastBar=true", "EnbBarAWB=true");
        assertEquals(100, obNext.m_BarBright.getProgress());
        assertEquals(30, obNext.m_BarFocus.getProgress());
        assertEquals(80, obNext.m_BarContrast.getProgress());
        assertEquals(70, obNext.m_BarAWB.getProgress());
        assertEquals(70, obNext.m_CamImage.m_ImageCorr.m_nPosAWB);
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_OFF,
                (int) obNext.m_CamImage.m_PreviewBuilder.get(CaptureRequest.CONTROL_AWB_MODE));
    }

    @Test
    public void pauseClosesTheCameraAndResetRestoresTheStoredZoom() throws Exception
    {
        MainActivity obMain = startCamera("CamZoom=2.0");
        // The first pause click closes the camera device and shows the play icon. The second click
        // reopens the device after the looper runs.
        assertNotNull(obMain.m_CamImage.m_CamDevice);
        obMain.onClickCameraPause(null);
        assertNull(obMain.m_CamImage.m_CamDevice);
        assertEquals(R.drawable.play_on, shadowOf(obMain.m_ImgPause.getDrawable()).getCreatedFromResId());
        obMain.onClickCameraPause(null);
        idle(100);
        assertNotNull(obMain.m_CamImage.m_CamDevice);

        assertTrue(obMain.m_ImgZoom.getZoomParamsBuf().startsWith("2.0"));
        // Turning zoom off sets the buffer to 1.0, and reset reads the stored 2.0 zoom back.
        obMain.onClickZoomOFF(null);
        assertTrue(obMain.m_ImgZoom.getZoomParamsBuf().startsWith("1.0"));
        obMain.onClickResetWin(null);
        assertTrue(obMain.m_ImgZoom.getZoomParamsBuf().startsWith("2.0"));
    }

    @Test
    public void aboutAndCamera2ShowTheirContentAndTheirButtonsGoWhereTheySay() throws Exception
    {
        MainActivity obMain = startCamera();
        obMain.onClickAbout(null);
        // The About click records an intent for MainOgiAbout, whose screen text must contain the
        // about_ogi string.
        Intent obAbout = shadowOf(obMain).getNextStartedActivity();
        assertEquals(MainOgiAbout.class.getName(), obAbout.getComponent().getClassName());
        MainOgiAbout obAboutScreen = Robolectric.buildActivity(MainOgiAbout.class, obAbout).setup().get();
        assertTrue(shadowOf(obAboutScreen.getWindow().getDecorView()).innerText()
                .contains(obAboutScreen.getString(R.string.about_ogi)));

        obMain.onClickCamera2(null);
        Intent obCam2 = shadowOf(obMain).getNextStartedActivity();
        // MainCamera2 opens the camera and drives the light lamp the same way as the main screen.
        MainCamera2 obCamera2 = Robolectric.buildActivity(MainCamera2.class, obCam2).setup().get();
        idle(100);
        assertNotNull(obCamera2.m_CamImage.m_CamDevice);
        obCamera2.onClickLight(null);
        assertTrue(ShadowLampUsbConnection.isLampOn('L'));
        // Each navigation button on the Camera2 screen must start the activity it names.
        for (Class<?> obTarget : Arrays.asList(MainActivity.class, MainGallery.class, MainSettings.class)) {
            if (obTarget == MainActivity.class) obCamera2.onClickCamera(null);
            else if (obTarget == MainGallery.class) obCamera2.onClickGallery(null);
            else obCamera2.onClickSettings(null);
            assertEquals(obTarget.getName(), shadowOf(obCamera2).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
