/*
 * End-to-end Robolectric tests: a serial scan or a snapshot runs on the stubbed camera screen, and
 * the tests then drive the result, share, save, report, compare and gallery screens. They check
 * the files in the data folder and the intents each screen starts. runUntil keeps the main looper
 * turning while the capture threads post back to it. nextStarted drains the queue of started
 * activities until it finds a wanted class. serialScan chains both steps and returns the intent
 * that opens MainCrtRes. An unsaved item has the ID TMP; saving gives it an ID of the form six
 * digits, dash, six digits.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultScreensTest
{
    static File dataDir() { return RuntimeEnvironment.getApplication().getExternalFilesDir(null); }

    /** Runs the main looper until the condition holds, as the capture threads post to it. */
    static void runUntil(BooleanSupplier i_Cond)
    {
        // The loop runs at most 1000 rounds, each idling the looper and sleeping 20 ms so the real
        // threads advance. If the condition never holds, it returns without error and the caller's
        // asserts show the failure.
        for (int nt = 0; nt < 1000 && !i_Cond.getAsBoolean(); nt++) {
            CameraScreenTest.idle(20);
            try { Thread.sleep(20); } catch (InterruptedException ex) { return; }
        }
        // One last idle runs whatever the final round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FileProvider keeps the first test's folders; each test has its own data folder. */
    static void resetFileProvider() throws Exception
    {
        // Reflection reaches the private static sCache of androidx FileProvider. Clearing it makes
        // the next URI lookup rebuild its paths from this test's folder.
        java.lang.reflect.Field obCache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        obCache.setAccessible(true);
        ((java.util.Map<?, ?>) obCache.get(null)).clear();
    }

    static Intent nextStarted(Activity i_Activ, Class<?> i_Target)
    {
        Intent obNext;
        // Each getNextStartedActivity call removes that intent from the queue. Intents for other
        // classes, and implicit ones with no component, are dropped, so a later search for them
        // returns null.
        while ((obNext = shadowOf(i_Activ).getNextStartedActivity()) != null) {
            if (obNext.getComponent() != null && obNext.getComponent().getClassName().equals(i_Target.getName()))
                return obNext;
        }
        return null;
    }

    /** A serial scan from the camera screen, up to the MainCrtRes it opens. */
    static Intent serialScan() throws Exception
    {
        MainActivity obMain = CameraScreenTest.startCamera();
        // The stub camera's frames are rewound before each scan starts.
        com.example.stubs.ShadowCamTextureView.rewindFrames();
        obMain.onClickUsbUV(null);
        obMain.onClickSerialImages(null);
        // The condition is a lambda, which can only capture effectively final locals, so a
        // one-element array carries the found intent out of it.
        Intent[] aResult = new Intent[1];
        runUntil(() -> (aResult[0] = nextStarted(obMain, MainCrtRes.class)) != null);
        return aResult[0];
    }

    @Test
    public void serialScanWritesTheRedFilteredImageAndShowsItsCells() throws Exception
    {
        Intent obResult = serialScan();
        // A scan that has not been saved uses the item ID TMP in every file name.
        assertEquals("TMP", obResult.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        for (String sName : new String[] {"Serial_TMP_UV_.jpg", "Serial_TMP_HPHT_.jpg", "Serial_TMP_Filtered_.jpg",
                "IconSerial_TMP_Filtered_.jpg"})
            assertTrue(sName, new File(dataDir(), sName).isFile());
        Bitmap obRed = BitmapFactory.decodeFile(new File(dataDir(), "Serial_TMP_Filtered_.jpg").getPath());
        // The coordinates depend on the stub frames. (280,220) is bright in the HPHT frame, so it
        // must be marked red. (380,300) is dark, so its blue UV colour must remain.
        int nSpot = obRed.getPixel(280, 220);            // bright in HPHT: marked red
        assertTrue(Color.red(nSpot) > 60 && Color.green(nSpot) < 30 && Color.blue(nSpot) < 30);
        int nStone = obRed.getPixel(380, 300);           // dark in HPHT: UV colour stays
        assertTrue(Color.blue(nStone) > 120);
        assertEquals(150, BitmapFactory.decodeFile(new File(dataDir(), "IconSerial_TMP_Filtered_.jpg").getPath()).getWidth());

        MainCrtRes obRes = Robolectric.buildActivity(MainCrtRes.class, obResult).setup().get();
        assertEquals("Filtered", obRes.m_TxtImgRed.getText().toString());
        assertEquals(View.VISIBLE, obRes.m_BoxImgUV.getVisibility());
        assertNotNull(obRes.m_ImageVW.getDrawable());
        // The red-level text carries a trailing space.
        assertEquals("40 ", ((TextView) obRes.findViewById(R.id.textRedLevel)).getText().toString());
        assertFalse(obRes.m_TextDate.getText().toString().isEmpty());
    }

    @Test
    public void resultScreenShowsCellsLargeSharesAndSavesUnderANewId() throws Exception
    {
        ActivityController<MainCrtRes> obCtl = Robolectric.buildActivity(MainCrtRes.class, serialScan()).setup();
        MainCrtRes obRes = obCtl.get();
        // Choosing the HPHT image changes the current file name and gives that image's box a red
        // background.
        obRes.onClickImgHPHT(null);
        assertEquals("Serial_TMP_HPHT_.jpg", obRes.m_sImageName);
        assertEquals(Color.parseColor("#FF0000"), ((ColorDrawable) obRes.m_BoxImgHPHT.getBackground()).getColor());
        obRes.onClickZoomOFF(null);
        assertTrue(obRes.m_ImgZoom.getZoomParamsBuf().startsWith("1.0"));

        // The provider cache is cleared first so the shared URI points into this test's folder.
        resetFileProvider();
        obRes.onClickShareFile(null);
        // Sharing starts a chooser, and the real send intent is carried inside it as EXTRA_INTENT.
        Intent obChooser = shadowOf(obRes).getNextStartedActivity();
        Intent obSend = obChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", obSend.getType());
        Uri obUri = obSend.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.diatrue.provider", obUri.getAuthority());
        assertTrue(obUri.getPath().endsWith("Serial_TMP_HPHT_.jpg"));

        assertEquals(View.VISIBLE, obRes.m_ImgBtnSave.getVisibility());
        // Saving renames the TMP files to a new timestamp-style ID, removes the TMP files and
        // hides the save button.
        obRes.onBtnSaveImages(null);
        assertTrue(obRes.m_sItemID.matches("\\d{6}-\\d{6}"));
        assertTrue(new File(dataDir(), "Serial_" + obRes.m_sItemID + "_Filtered_.jpg").isFile());
        assertFalse(new File(dataDir(), "Serial_TMP_UV_.jpg").exists());
        assertEquals(View.INVISIBLE, obRes.m_ImgBtnSave.getVisibility());

        String sSavedID = obRes.m_sItemID;
        // This lifecycle run mimics coming back from another screen. The ID must survive onRestart
        // and onResume rather than fall back to TMP from the intent.
        obCtl.pause().stop().restart().start().resume();     // back from another screen
        assertEquals(sSavedID, obRes.m_sItemID);
        obRes.onBtnWhiteSnap(null);
        assertEquals(sSavedID, nextStarted(obRes, MainCamSnap.class).getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID));
    }

    @Test
    public void snapshotWritesTheImageAndItsIconAndOpensMainResult() throws Exception
    {
        MainActivity obMain = CameraScreenTest.startCamera();
        // The snapshot path writes Snap_TMP_Snap_.jpg and a 320-wide icon, then opens MainResult
        // instead of MainCrtRes.
        obMain.onClickTakeImage(null);
        Intent[] aResult = new Intent[1];
        runUntil(() -> (aResult[0] = nextStarted(obMain, MainResult.class)) != null);
        assertTrue(new File(dataDir(), "Snap_TMP_Snap_.jpg").isFile());
        Bitmap obIcon = BitmapFactory.decodeFile(new File(dataDir(), "IconSnap_TMP_Snap_.jpg").getPath());
        assertEquals(320, obIcon.getWidth());
        ActivityController<MainResult> obCtl = Robolectric.buildActivity(MainResult.class, aResult[0]).setup();
        MainResult obRes = obCtl.get();
        assertNotNull(obRes.m_ImageVW.getDrawable());

        // The report's file name carries the item ID in its second underscore field. After
        // returning, the screen must hold that same ID, and saving again must not create another.
        obRes.onBtnReport(null);
        Intent obReport = nextStarted(obRes, MainViewReport.class);
        String sName = obReport.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        assertTrue(new File(dataDir(), sName).isFile());
        MainViewReport obView = Robolectric.buildActivity(MainViewReport.class, obReport).setup().get();
        String sText = shadowOf(obView.getWindow().getDecorView()).innerText();
        assertTrue(sText.contains(sName.split("_")[1]));
        assertTrue(sText.contains(obView.getString(R.string.disclaimer)));

        obCtl.pause().stop().restart().start().resume();     // back from the report
        assertTrue(obRes.m_sItemID.matches("\\d{6}-\\d{6}"));
        assertEquals(sName.split("_")[1], obRes.m_sItemID);
        obRes.onBtnSaveImages(null);                        // the last saved item keeps its ID
        assertEquals(sName.split("_")[1], obRes.m_sItemID);
    }

    @Test
    public void compareGemsShowsTheChosenTypeOrSaysThereIsNoImage() throws Exception
    {
        // Without an image name in the intent, the screen shows a toast instead of an image.
        MainCmpGems2 obNone = Robolectric.buildActivity(MainCmpGems2.class).setup().get();
        assertEquals("No User Image", ShadowToast.getTextOfLatestToast());

        // The scan only needs to create Serial_TMP_UV_.jpg for the comparison screen.
        serialScan();
        Intent obIntent = new Intent(RuntimeEnvironment.getApplication(), MainCmpGems2.class)
                .putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, "Serial_TMP_UV_.jpg");
        MainCmpGems2 obCmp = Robolectric.buildActivity(MainCmpGems2.class, obIntent).setup().get();
        assertNotNull(obCmp.m_ImageUser.getDrawable());
        obCmp.onBtnShowCVD(null);
        // The test expects 27 gem cells for CVD and 4 for moissanite. The pressed type's button
        // takes colorBtnBG, and the other button loses it.
        assertEquals(27, obCmp.m_BoxGemsByType.getChildCount());
        int nSelected = obCmp.getResources().getColor(R.color.colorBtnBG, null);
        assertEquals(nSelected, ((ColorDrawable) obCmp.m_ImgBtnCVD.getBackground()).getColor());
        obCmp.onBtnShowMoissanite(null);
        assertEquals(4, obCmp.m_BoxGemsByType.getChildCount());
        assertEquals(nSelected, ((ColorDrawable) obCmp.m_ImgBtnMSN.getBackground()).getColor());
        assertFalse(nSelected == ((ColorDrawable) obCmp.m_ImgBtnCVD.getBackground()).getColor());
    }

    @Test
    public void galleryListsSavedItemsAndOpensTheTappedOne() throws Exception
    {
        MainGallery obEmpty = Robolectric.buildActivity(MainGallery.class).setup().get();
        assertEquals(0, obEmpty.m_Adapter.getCount());
        View obBar = obEmpty.findViewById(R.id.progressSerial);
        // Even an empty upload must end with the progress bar INVISIBLE.
        obEmpty.m_ThrLoad.startUploadData(new ArrayList<>());
        runUntil(() -> obBar.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, obBar.getVisibility());

        MainCrtRes obRes = Robolectric.buildActivity(MainCrtRes.class, serialScan()).setup().get();
        // Saving produces exactly one gallery item, and tapping it must open MainCrtRes with the
        // saved ID.
        obRes.onBtnSaveImages(null);
        MainGallery obGal = Robolectric.buildActivity(MainGallery.class).setup().get();
        runUntil(() -> obGal.m_Adapter.getCount() == 1);
        GridView obGrid = obGal.findViewById(R.id.gridGallery);
        // The view is null here, so the click carries only position 0 and id 0.
        obGrid.performItemClick(null, 0, 0);
        Intent obOpen = nextStarted(obGal, MainCrtRes.class);
        assertEquals(obRes.m_sItemID, obOpen.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID));

        // removeSelectedItems returns how many items it removed; one is selected here.
        obGal.m_Adapter.selectIcon(0);
        assertEquals(1, obGal.m_Adapter.removeSelectedItems());
        assertEquals(0, obGal.m_Adapter.getCount());
    }

    @Test
    public void fileManagerListsVideosAndKeepsItsOwnFoldersOutOfTheSeries() throws Exception
    {
        // EvFileManager needs an activity; the gallery screen serves as one.
        EvFileManager obFM = new EvFileManager(Robolectric.buildActivity(MainGallery.class).setup().get());
        obFM.createAppDataDirs();
        // The app's own folders, just created, must not count as series, so the count is 0.
        assertEquals(0, obFM.readListDirSeries());
        File obVideos = new File(dataDir(), "Video");
        obVideos.mkdirs();
        // A one-byte file with an .mp4 name in the Video folder is enough to be listed.
        Files.write(new File(obVideos, "ogi_1_uv_.mp4").toPath(), new byte[] {1});
        assertEquals(1, obFM.readListVideos(true));
    }

    @Test
    public void editSmoothAndSharpenButtonsStartTheirScreensWithTheItem() throws Exception
    {
        MainCrtRes obRes = Robolectric.buildActivity(MainCrtRes.class, serialScan()).setup().get();
        // Edit and sharpen receive the Filtered file name, while smooth receives only the item ID.
        obRes.onBtnEditImage(null);
        assertEquals("Serial_TMP_Filtered_.jpg",
                nextStarted(obRes, MainEditImage.class).getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME));
        obRes.onBtnSmoothImage(null);
        assertEquals("TMP", nextStarted(obRes, MainSmthUV.class).getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID));
        obRes.onBtnSharpImage(null);
        assertEquals("Serial_TMP_Filtered_.jpg",
                nextStarted(obRes, MainEditSharp.class).getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME));
    }
}
