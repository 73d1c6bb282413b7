/*
 * Robolectric tests that write small synthetic images into the app's external files folder and
 * then drive the edit, smooth and sharpen screens on them. Each test writes its image before it
 * builds the activity, because the screens read the file by name or by item ID from that folder.
 * The images are written as PNG under .jpg names, so pixel values stay exact and the asserts can
 * compare them. The helpers runUntil from ResultScreensTest, and idle and storeUserParams from
 * CameraScreenTest, let the background image threads finish before the checks run. The last test
 * calls the bitmap utilities directly, without a screen.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import com.example.ogivitlib3.OgiImageParams;
import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvBitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest
{
    /**
     * The screens and the parameter loaders read from the same getExternalFilesDir(null) folder,
     * so files written here are the ones they find.
     */
    static File dataDir() { return RuntimeEnvironment.getApplication().getExternalFilesDir(null); }

    /** A grey image whose left part up to i_nEdgeX is dark; the pixel i_nSpot (if >= 0) is white. */
    static void writeImage(String i_sName, int i_nW, int i_nH, int i_nEdgeX, int i_nSpot) throws Exception
    {
        // ARGB_8888 keeps the exact values given to setPixel. For example, writeImage(n, 40, 20,
        // 20, -1) gives columns 0–19 grey 50 and columns 20–39 grey 200, with no white spot. An
        // i_nEdgeX of 0 makes every pixel light.
        Bitmap obBmp = Bitmap.createBitmap(i_nW, i_nH, Bitmap.Config.ARGB_8888);
        for (int ny = 0; ny < i_nH; ny++)
            for (int nx = 0; nx < i_nW; nx++)
                obBmp.setPixel(nx, ny, nx < i_nEdgeX ? Color.rgb(50, 50, 50) : Color.rgb(200, 200, 200));
        // The spot lies on the diagonal at (i_nSpot, i_nSpot), so it must be less than both the
        // width and the height.
        if (i_nSpot >= 0) obBmp.setPixel(i_nSpot, i_nSpot, Color.WHITE);
        dataDir().mkdirs();
        try (FileOutputStream obOut = new FileOutputStream(new File(dataDir(), i_sName))) {
            // PNG ignores the quality value and is lossless, so the pixels survive exactly.
            // BitmapFactory decodes by content, so the .jpg name does not matter.
            obBmp.compress(Bitmap.CompressFormat.PNG, 100, obOut);
        }
    }

    static Intent withExtra(Class<?> i_Class, String i_sKey, String i_sValue)
    {
        return new Intent(RuntimeEnvironment.getApplication(), i_Class).putExtra(i_sKey, i_sValue);
    }

    @Test
    public void editTurnsTheImageBy90AndSavesIt() throws Exception
    {
        // The image is 40×20. One 90-degree turn swaps the sides, so the reopened screen must
        // report 20×40.
        writeImage("Snap_A1_Snap_.jpg", 40, 20, 20, -1);
        Intent obIntent = withExtra(MainEditImage.class, EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, "Snap_A1_Snap_.jpg");
        MainEditImage obEdit = Robolectric.buildActivity(MainEditImage.class, obIntent).setup().get();
        obEdit.onClickRotate90(null);
        // The image is saved before a second activity opens with the same intent, so the size
        // check proves the turned image reached the file, not only memory.
        obEdit.onClickSaveImage(null);
        MainEditImage obAgain = Robolectric.buildActivity(MainEditImage.class, obIntent).setup().get();
        assertEquals(20, obAgain.m_BMU.m_BmpRgba.getWidth());
        assertEquals(40, obAgain.m_BMU.m_BmpRgba.getHeight());
    }

    @Test
    public void smoothRemovesALoneBrightPixelFromTheUvImage() throws Exception
    {
        // With an edge of 0, every pixel is 200 except a white 255 pixel at (15,15). The screen
        // gets only the ID A2 and must find Serial_A2_UV_.jpg itself. A red value below 215 in the
        // saved file shows that the spot was pulled toward its neighbours and written back.
        writeImage("Serial_A2_UV_.jpg", 30, 30, 0, 15);
        MainSmthUV obSmth = Robolectric.buildActivity(MainSmthUV.class,
                withExtra(MainSmthUV.class, EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, "A2")).setup().get();
        // Smoothing runs off the main thread, so the test polls until its bitmap exists.
        ResultScreensTest.runUntil(() -> obSmth.m_SmthUV.m_BmpSmooth != null);
        assertNotNull(obSmth.m_ImageSmooth.getDrawable());
        Bitmap obSaved = BitmapFactory.decodeFile(new File(dataDir(), "Serial_A2_UV_.jpg").getPath());
        assertTrue(Color.red(obSaved.getPixel(15, 15)) < 215);

        MainSmthUV obNone = Robolectric.buildActivity(MainSmthUV.class,
                withExtra(MainSmthUV.class, EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, "NONE")).setup().get();
        assertEquals("No UV Image", obNone.m_TextName.getText().toString());
    }

    @Test
    public void sharpenSteepensEdgesAndTheSavedStrengthReachesTheNextScan() throws Exception
    {
        MainEditSharp obNone = Robolectric.buildActivity(MainEditSharp.class).setup().get();
        assertEquals("No Image to Sharpen", obNone.m_TextResult.getText().toString());

        // The edge lies between column 19 (value 50) and column 20 (value 200), and the asserts
        // read these pixels on row 5.
        writeImage("Serial_A3_UV_.jpg", 40, 10, 20, -1);
        MainEditSharp obSharp = Robolectric.buildActivity(MainEditSharp.class,
                withExtra(MainEditSharp.class, EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, "Serial_A3_UV_.jpg")).setup().get();
        // The strength is set before sharpenImage. Waiting for the text "Sharpened: 100" makes
        // sure the checked result came from this strength.
        obSharp.m_BarSharp.setProgress(100);
        obSharp.sharpenImage();
        ResultScreensTest.runUntil(() -> obSharp.m_ThrSharp.m_BmpResult != null
                && obSharp.m_TextResult.getText().toString().startsWith("Sharpened: 100"));
        Bitmap obResult = obSharp.m_ThrSharp.m_BmpResult;
        assertTrue(Color.red(obResult.getPixel(19, 5)) < 40);       // dark side of the edge darker
        assertTrue(Color.red(obResult.getPixel(20, 5)) > 210);      // light side lighter
        // At x=2 every neighbour is also 50, so sharpening must leave the value exactly unchanged.
        assertEquals(50, Color.red(obResult.getPixel(2, 5)));       // flat area stays
        obSharp.onClickSaveSharp(null);
        // A fresh OgiImageParams reads the params file from the same folder, which checks that the
        // saved strength was written to disk.
        OgiImageParams obParams = new OgiImageParams();
        obParams.setDataDir(dataDir().getPath());
        obParams.loadParamsFile();
        assertEquals(100, obParams.m_nImgSharp);

        // With median smoothing enabled, the serial scan must run both the sharpen and the
        // smoothing threads before it opens MainCrtRes.
        CameraScreenTest.storeUserParams("EnbMedianSmooth=true");
        MainActivity obMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraScreenTest.idle(100);
        obMain.onClickUsbUV(null);
        obMain.onClickSerialImages(null);
        ResultScreensTest.runUntil(() -> ResultScreensTest.nextStarted(obMain, MainCrtRes.class) != null);
        assertNotNull(obMain.m_ThrCamSerial.m_ThrSharp.m_BmpResult);
        assertNotNull(obMain.m_ThrCamSerial.m_SmthUV.m_BmpSmooth);
    }

    @Test
    public void bitmapToolsKeepTheBaseOutsideTheRegionAndWriteBitmapsTheyMayWrite()
    {
        EvBitmapUtils obBMU = new EvBitmapUtils();
        Bitmap obBase = obBMU.createBitmap(4, 4, Color.BLUE);
        Bitmap obAdd = obBMU.createBitmap(4, 4, Color.WHITE);
        // The ROI holds only pixels x 0–1 and y 0–1 of the 4×4 images, so (1,1) is inside it and
        // (3,3) is outside.
        Rect rcROI = new Rect(0, 0, 2, 2);
        assertEquals(Color.WHITE, obBMU.sum2bitmaps(obBase, obAdd, rcROI, 10).getPixel(1, 1));
        assertEquals(Color.BLUE, obBMU.sum2bitmaps(obBase, obAdd, rcROI, 10).getPixel(3, 3));
        assertEquals(Color.RED, obBMU.sumBitmapFiltered(obBase, obAdd, rcROI, 0, 10).getPixel(1, 1));
        assertEquals(Color.BLUE, obBMU.sumBitmapFiltered(obBase, obAdd, rcROI, 0, 10).getPixel(3, 3));

        // Mutable copies are used so that the methods can write into m_BMP and m_BmpRgba.
        obBMU.m_BMP = obBase.copy(Bitmap.Config.ARGB_8888, true);
        obBMU.m_BmpRgba = obBase.copy(Bitmap.Config.ARGB_8888, true);
        assertEquals(2, obBMU.cutBitmapSize(2, 2).getWidth());
        assertEquals(4, obBMU.addBitmapAsRed(obAdd, 10, 0, obBMU.getBmpRect()).getWidth());

        // The input is an immutable copy, so the method must not need to write into it. The test
        // expects the corner (0,0) to be fully transparent (0) and (2,2) to keep the blue.
        Bitmap obOval = obBMU.getPartInOval(obBase.copy(Bitmap.Config.ARGB_8888, false), new Rect(0, 0, 3, 3));
        assertEquals(0, obOval.getPixel(0, 0));
        assertEquals(Color.BLUE, obOval.getPixel(2, 2));
    }
}
