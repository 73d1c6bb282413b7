/*
 * Robolectric tests for the settings, login and admin screens. Each test sets controls, calls the
 * screen's save handler, then reads the values back through a fresh OgiStoreParams or
 * OgiImageParams, or by starting a screen that uses them. The values cross activities only through
 * storage, so every check reads what was persisted, including values the screens clamped to range.
 * Admin mode is also a stored flag, set and cleared through MainLogAdmin and the settings buttons.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.RggbChannelVector;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.example.ogivitlib3.EvWhiteBalance;
import com.example.ogivitlib3.OgiImageParams;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvOgiParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * setup() takes the activity through create, start and resume.
     */
    static <T extends Activity> T start(Class<T> i_Class) { return Robolectric.buildActivity(i_Class).setup().get(); }

    /**
     * This consumes the next started intent. It throws a NullPointerException if nothing was
     * started, so it is called only right after a click that starts a screen.
     */
    static String started(Activity i_Activ) { return shadowOf(i_Activ).getNextStartedActivity().getComponent().getClassName(); }

    static OgiStoreParams storedParams(Activity i_Activ)
    {
        // A new instance per call reads the stored values afresh, not what an activity holds in
        // memory.
        OgiStoreParams obParams = new OgiStoreParams(i_Activ);
        obParams.loadUserParams();
        return obParams;
    }

    static void adminLogin(String i_sPSW)
    {
        MainLogAdmin obLog = start(MainLogAdmin.class);
        obLog.m_EditPSW.setText(i_sPSW);
        obLog.onClickLogin(null);
    }

    @Test
    public void settingsAreSavedHeldToRangeAndUsedByTheCameraScreen() throws Exception
    {
        // The stored 120 seconds is replaced by tapping the first cell of the UV-time grid. That
        // cell then shows btn1s, and the camera screen reads 60 seconds.
        CameraScreenTest.storeUserParams("UvMaxTimeSec=120");
        MainSettings obSet = start(MainSettings.class);
        GridView obGrid = obSet.findViewById(R.id.gridMaxTimeUV);
        obGrid.performItemClick(null, 0, 0);
        ImageView obCell = (ImageView) obGrid.getAdapter().getView(0, null, obGrid).findViewById(com.example.ogivitlib3.R.id.image_cell);
        assertEquals(R.drawable.btn1s, shadowOf(obCell.getDrawable()).getCreatedFromResId());
        // 300 is above the range, so the reopened screen shows 255 and the serial thread uses 255.
        obSet.m_EdRedLevel.setText("300");
        // Clicking toggles the focus-bar checkbox. The test expects it unchecked after reopening,
        // and the focus box hidden after a window reset.
        obSet.m_ChkBarFocus.performClick();
        obSet.onClickSaveParams(null);

        MainSettings obAgain = start(MainSettings.class);
        assertEquals("255", obAgain.m_EdRedLevel.getText().toString());
        assertEquals(0, obAgain.m_niGridUV);
        assertFalse(obAgain.m_ChkBarFocus.isChecked());
        MainActivity obMain = start(MainActivity.class);
        assertEquals(60, obMain.m_Params.m_nUvMaxTimeSec);
        assertEquals(255, obMain.m_ThrCamSerial.m_Params.m_nRedLevel);
        obMain.onClickResetWin(null);
        assertEquals(View.INVISIBLE, obMain.m_BoxFocus.getVisibility());
    }

    @Test
    public void userLogoutAsksForThePasswordAgain() throws Exception
    {
        // After a logout, MainActivity must finish at once and start MainLogin.
        CameraScreenTest.storeUserParams();
        start(MainSettings.class).onClickUserLogout(null);
        MainActivity obMain = start(MainActivity.class);
        assertTrue(obMain.isFinishing());
        assertEquals(MainLogin.class.getName(), started(obMain));
    }

    @Test
    public void adminPasswordEnablesTheAdminPagesUntilDisabled() throws Exception
    {
        MainSettings obSet = start(MainSettings.class);
        assertEquals(View.INVISIBLE, obSet.m_BtnAdmin.getVisibility());
        obSet.onClickAdminLogin(null);
        assertEquals(MainLogAdmin.class.getName(), started(obSet));
        // A wrong password only shows a toast and leaves admin mode off.
        adminLogin("wrong");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertFalse(storedParams(obSet).isAdminMode());
        adminLogin(EvOgiParams.m_sAdminPSW);
        assertTrue(storedParams(obSet).isAdminMode());

        MainSettings obAdmin = start(MainSettings.class);
        assertEquals(View.VISIBLE, obAdmin.m_BtnAdmin.getVisibility());
        obAdmin.onClickSetAdmin1(null);
        assertEquals(MainSetAdmin1.class.getName(), started(obAdmin));
        // Pressed while admin mode is on, the same button turns it off, hides the admin button and
        // stores the change.
        obAdmin.onClickAdminLogin(null);
        assertEquals(View.INVISIBLE, obAdmin.m_BtnAdmin.getVisibility());
        assertFalse(storedParams(obAdmin).isAdminMode());
    }

    @Test
    public void adminPage1SavesValuesHeldToRangeRestoresDefaultsAndLogsOut() throws Exception
    {
        adminLogin(EvOgiParams.m_sAdminPSW);
        MainSetAdmin1 obAdm = start(MainSetAdmin1.class);
        // Each click toggles from the default, and the test expects all three true after saving.
        obAdm.m_ChkReverse.performClick();
        obAdm.m_ChkBarContrast.performClick();
        obAdm.m_ChkMedianSmooth.performClick();
        // Values are clamped on save: contrast 150 becomes 100, brightness -5 becomes 0, pause
        // 5000 becomes 3000, snap time 700 stays, UV-off 2500 becomes 2000, and a focus min of 1.0
        // with max 0.5 gives a stored max of 1.2. Contrast and brightness go to the image params
        // file; the rest go to the user params.
        obAdm.m_EdContrastHPHT.setText("150");
        obAdm.m_EdBrightHPHT.setText("-5");
        obAdm.m_EdPauseHPHT.setText("5000");
        obAdm.m_EdSnapTime.setText("700");
        obAdm.m_EdUvOffMs.setText("2500");
        obAdm.m_EdFocusMin.setText("1.0");
        obAdm.m_EdFocusMax.setText("0.5");
        obAdm.onClickSaveParams(null);

        OgiStoreParams obParams = storedParams(obAdm);
        assertTrue(obParams.isReversePortraitScreen());
        assertTrue(obParams.isEnbContrastBar());
        assertTrue(obParams.isEnbMedianSmoothing());
        assertEquals(3000, obParams.m_nUvToHphtMsec);
        assertEquals(700, obParams.m_nSnapTimeMs);
        assertEquals(2000, obParams.m_nWaitUvSwitchMs);
        assertEquals(1.2f, obParams.m_rFocusMax, 0.001f);
        OgiImageParams obImg = new OgiImageParams();
        obImg.setDataDir(obParams.getDataDir());
        obImg.loadParamsFile();
        assertEquals(100, obImg.m_nContrastHPHT);
        assertEquals(0, obImg.m_nBrightHPHT);

        // Restoring defaults updates the fields (pause 100, reverse unchecked) and rewrites the
        // image params file at once (brightness 10), without a save.
        obAdm.onClickDefaultSet(null);
        assertEquals("100", obAdm.m_EdPauseHPHT.getText().toString());
        assertFalse(obAdm.m_ChkReverse.isChecked());
        obImg.loadParamsFile();
        assertEquals(10, obImg.m_nBrightHPHT);

        // Saving after an admin logout must not turn admin mode back on.
        obAdm.onAdminLogout(null);
        obAdm.onClickSaveParams(null);
        assertFalse(storedParams(obAdm).isAdminMode());
    }

    @Test
    public void adminPages2And3ReachTheScreensThatReadThem() throws Exception
    {
        CameraScreenTest.storeUserParams();
        MainSetAdmin2 obPage2 = start(MainSetAdmin2.class);
        // The camera screen reads the zoom as 2.5. A result coefficient of 20 is stored as 8.
        obPage2.m_EdCamZoom.setText("2.5");
        obPage2.m_EdCamLeft.setText("-40");
        obPage2.m_EdResCoef.setText("20");
        obPage2.onClickSaveParams(null);
        MainSetAdmin3 obPage3 = start(MainSetAdmin3.class);
        ((RadioButton) obPage3.m_GroupAppNames.getChildAt(2)).setChecked(true);
        obPage3.m_ChkUV2.setChecked(true);
        obPage3.m_ChkSetting.setChecked(true);
        obPage3.m_EdCameraWait.setText("50");
        obPage3.onClickSaveParams(null);

        OgiStoreParams obParams = storedParams(obPage3);
        assertEquals(8f, obParams.m_rResultCoef, 0.001f);
        assertEquals(500, obParams.m_nCameraWaitMs);
        MainActivity obMain = start(MainActivity.class);
        assertEquals("Galileo Camera", obMain.m_TextAppName.getText().toString());
        assertTrue(obMain.m_ImgZoom.getZoomParamsBuf().startsWith("2.5"));
        assertEquals(View.VISIBLE, obMain.m_ImgLed2.getVisibility());
        MainCrtRes obRes = start(MainCrtRes.class);
        assertEquals(View.VISIBLE, obRes.findViewById(R.id.imgBtnSharp).getVisibility());
    }

    @Test
    public void cameraTestBarsAreSavedAndAppliedByTheCameraScreen() throws Exception
    {
        // The bars are enabled in the stored params so the camera screen applies the saved values.
        CameraScreenTest.storeUserParams("EnbExpoBar=true", "EnbBarAWB=true", "EnbContrastBar=true");
        MainCamTest obTest = start(MainCamTest.class);
        // Exposure at 100 gives 100,000,000 ns in the preview request. AWB at 20 shows "t=3000K"
        // and a red gain of (0.1 + 20 × 0.026) × 2 = 1.24, within 0.01.
        obTest.m_BarExpo.setProgress(100);
        obTest.m_BarAWB.setProgress(20);
        obTest.m_BarRed.setProgress(100);
        assertTrue(((android.widget.TextView) obTest.findViewById(R.id.textAWB)).getText().toString().startsWith("t=3000K"));
        obTest.onClickSaveAWB(null);

        MainActivity obMain = CameraScreenTest.startCamera("EnbExpoBar=true", "EnbBarAWB=true", "EnbContrastBar=true");
        obMain.onClickResetWin(null);
        CaptureRequest.Builder obRequest = obMain.m_CamImage.m_PreviewBuilder;
        assertEquals(Long.valueOf(100000000L), obRequest.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        assertEquals(20, obMain.m_BarAWB.getProgress());
        float rRedGain = obRequest.get(CaptureRequest.COLOR_CORRECTION_GAINS).getRed();
        assertEquals((0.1f + 20 * 0.026f) * 2f, rRedGain, 0.01f);

        // Per the inline note, positions 20 and 70 fall below and above 6600 K. Both must give
        // equal green gains above 0.5.
        for (int nPos : new int[] {20, 70}) {            // below and above 6600 K
            RggbChannelVector vGains = EvWhiteBalance.setColorTemperature(nPos);
            assertTrue(vGains.getGreenEven() > 0.5f);
            assertEquals(vGains.getGreenEven(), vGains.getGreenOdd(), 0.001f);
        }
    }

    @Test
    public void certificateButtonsOpenTheirScreens()
    {
        // Each click consumes one started intent, so each check sees only its own screen.
        MainSettings obSet = start(MainSettings.class);
        obSet.onDownloadCrt(null);
        assertEquals(MainCrtLoad.class.getName(), started(obSet));
        obSet.onDownloadTitle(null);
        assertEquals(MainCrtTitle.class.getName(), started(obSet));
        obSet.onGalCertif(null);
        assertEquals(MainCrtGal.class.getName(), started(obSet));
    }
}
