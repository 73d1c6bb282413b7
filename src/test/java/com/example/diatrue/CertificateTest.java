/*
 * Robolectric tests of the certificate screens, run against a local HTTP server that starts before
 * each test and stops after it. The server answers each request with the stubs/certificate file
 * that matches the last path segment, or 404 if there is none, and records every requested name.
 * Before each test the stored certificate URL is pointed at the server's port, and the screens
 * read it from there. Asynchronous downloads and file writes are awaited with
 * ResultScreensTest.runUntil. Native graphics mode makes decoded bitmaps report real widths.
 */
package com.example.diatrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvCertifParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs against stubs/certificate served on this machine, the URL set through CrtUrl. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificateTest
{
    HttpServer m_Server = null;
    /**
     * Holds the file names requested from the server, in the order they arrive. Tests check which
     * template numbers were asked for.
     */
    List<String> m_asRequests = new ArrayList<>();

    static File dataDir() { return RuntimeEnvironment.getApplication().getExternalFilesDir(null); }

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_Server.createContext("/certificate/", i_Exchange -> {
            // Only the last path segment is used, so every request maps onto the flat stubs
            // directory.
            String sName = new File(i_Exchange.getRequestURI().getPath()).getName();
            m_asRequests.add(sName);
            File obFile = new File("stubs/certificate", sName);
            byte[] acBody = obFile.isFile() ? Files.readAllBytes(obFile.toPath()) : new byte[0];
            // In this API a length of -1 means no body and 0 would mean chunked, so missing or
            // empty files are sent without a body.
            i_Exchange.sendResponseHeaders(obFile.isFile() ? 200 : 404, acBody.length > 0 ? acBody.length : -1);
            try (OutputStream obOut = i_Exchange.getResponseBody()) { obOut.write(acBody); }
        });
        m_Server.start();
        dataDir().mkdirs();
        // The stored parameters are loaded first, so saving changes only the URL directory and
        // keeps the other stored values.
        EvCertifParams obCrt = new EvCertifParams(dataDir().getPath());
        obCrt.loadParams();
        obCrt.m_sCrtUrlDir = "http://127.0.0.1:" + m_Server.getAddress().getPort() + "/certificate";
        obCrt.saveParams();
    }

    @After
    public void stopServer() { m_Server.stop(0); }

    /**
     * Reads the saved certificate parameters from disk again, which shows what the screens stored.
     */
    static EvCertifParams storedCrt()
    {
        EvCertifParams obCrt = new EvCertifParams(dataDir().getPath());
        obCrt.loadParams();
        return obCrt;
    }

    void downloadTemplates()
    {
        // Waits until the request for template 03 has been made and the progress indicator has
        // been hidden, meaning the download loop has ended.
        MainCrtLoad obLoad = Robolectric.buildActivity(MainCrtLoad.class).setup().get();
        ResultScreensTest.runUntil(() -> m_asRequests.contains("ogicrt_03_big.jpg")
                && obLoad.m_ProgWaitCRT.getVisibility() != View.VISIBLE);
        assertNotNull(obLoad.m_ImageDown.getDrawable());
    }

    @Test
    public void templatesDownloadWithIconsUntilTheFirstMissingNumber() throws Exception
    {
        downloadTemplates();
        // Templates 00 to 02 must be saved, each with a 250-pixel-wide icon. Template 03 is the
        // first number with no stub file, so 04 is never requested.
        for (int ni = 0; ni < 3; ni++) {
            assertTrue(new File(dataDir(), "CertifBlank/ogicrt_0" + ni + "_big.jpg").isFile());
            assertEquals(250, BitmapFactory.decodeFile(new File(dataDir(), "IconCertif/ogicrt_0" + ni + "_icon.jpg").getPath()).getWidth());
        }
        assertFalse(m_asRequests.contains("ogicrt_04_big.jpg"));
        assertEquals("http://127.0.0.1:" + m_Server.getAddress().getPort() + "/certificate", storedCrt().m_sCrtUrlDir);
    }

    @Test
    public void titleDownloadsForAUserIdAndAnUnknownIdFails() throws Exception
    {
        MainCrtTitle obTitle = Robolectric.buildActivity(MainCrtTitle.class).setup().get();
        // Unknown ID 999 has to end with a status starting with Failed.
        obTitle.m_EdTitleID.setText("999");
        obTitle.onLoadTitleCrt(null);
        TextView obStatus = obTitle.m_TextFileName;
        ResultScreensTest.runUntil(() -> obStatus.getText().toString().startsWith("Failed"));
        assertTrue(obStatus.getText().toString().startsWith("Failed"));

        // The padded ID is stored trimmed as 1001, and the downloaded title image is 1700 pixels
        // wide.
        obTitle.m_EdTitleID.setText(" 1001 ");
        obTitle.onLoadTitleCrt(null);
        ResultScreensTest.runUntil(() -> "CrtID".contentEquals(obStatus.getText()));
        assertEquals(1700, BitmapFactory.decodeFile(new File(dataDir(), "crt_title_.jpg").getPath()).getWidth());
        assertNotNull(obTitle.m_ImageDown.getDrawable());
        assertEquals("1001", storedCrt().m_sUserID);
    }

    @Test
    public void templateGalleryFixesTheTappedTemplateAndDeletesOnlyOthers() throws Exception
    {
        downloadTemplates();
        MainCrtGal obGal = Robolectric.buildActivity(MainCrtGal.class).setup().get();
        ResultScreensTest.runUntil(() -> obGal.m_bLoadCRT);
        GridView obGrid = obGal.findViewById(R.id.gridCrtIcons);
        assertEquals(3, obGrid.getAdapter().getCount());
        // Tapping item 1 stores 1 as the fixed template position and opens MainCrtTmpl with that
        // template's big image name.
        obGrid.performItemClick(null, 1, 1);
        assertEquals("Template fixed for Certificates", ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedCrt().m_niEmptyCrtPos);
        Intent obTmpl = shadowOf(obGal).getNextStartedActivity();
        assertEquals("ogicrt_01_big.jpg", obTmpl.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME));
        MainCrtTmpl obShow = Robolectric.buildActivity(MainCrtTmpl.class, obTmpl).setup().get();
        assertNotNull(((android.widget.ImageView) obShow.findViewById(R.id.imgCrtTmpl)).getDrawable());

        // Deleting while the fixed template is selected is refused, and its file stays.
        obGal.onTrash(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        CameraScreenTest.idle(10);
        assertEquals("Cannot delete Fixed Item.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dataDir(), "CertifBlank/ogicrt_01_big.jpg").isFile());

        EvCertifParams obCrt = storedCrt();          // fixed one not among them: the first is selected
        // Position 7 matches none of the three templates, so the first template is selected. Trash
        // then deletes both its big image and its icon.
        obCrt.m_niEmptyCrtPos = 7;
        obCrt.saveParams();
        MainCrtGal obGal2 = Robolectric.buildActivity(MainCrtGal.class).setup().get();
        ResultScreensTest.runUntil(() -> obGal2.m_bLoadCRT);
        obGal2.onTrash(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        CameraScreenTest.idle(10);
        assertFalse(new File(dataDir(), "CertifBlank/ogicrt_00_big.jpg").exists());
        assertFalse(new File(dataDir(), "IconCertif/ogicrt_00_icon.jpg").exists());
    }

    @Test
    public void daylightPhotoDataDrawingAndSharingMakeTheCertificate() throws Exception
    {
        downloadTemplates();
        MainCrtTitle obTitle = Robolectric.buildActivity(MainCrtTitle.class).setup().get();
        obTitle.m_EdTitleID.setText("1001");
        obTitle.onLoadTitleCrt(null);
        ResultScreensTest.runUntil(() -> "CrtID".contentEquals(obTitle.m_TextFileName.getText()));

        // The result screen starts from the serial scan intent, and the white-snap button passes a
        // capture ID of six digits, a dash and six digits.
        MainCrtRes obRes = Robolectric.buildActivity(MainCrtRes.class, ResultScreensTest.serialScan()).setup().get();
        obRes.onBtnWhiteSnap(null);
        Intent obSnapIntent = ResultScreensTest.nextStarted(obRes, MainCamSnap.class);
        String sID = obSnapIntent.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        assertTrue(sID.matches("\\d{6}-\\d{6}"));
        MainCamSnap obSnap = Robolectric.buildActivity(MainCamSnap.class, obSnapIntent).setup().get();
        CameraScreenTest.idle(100);
        obSnap.onClickTakeDayImage(null);
        Intent[] aEdit = new Intent[1];
        // A one-element array lets the polling lambda keep the intent it finds.
        ResultScreensTest.runUntil(() -> (aEdit[0] = ResultScreensTest.nextStarted(obSnap, MainCrtEdit.class)) != null);
        // The daylight snapshot is saved under a name built from the capture ID.
        assertTrue(new File(dataDir(), "Serial_" + sID + "_daysnap_.jpg").isFile());
        assertEquals(sID, aEdit[0].getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID));

        MainCrtEdit obEdit = Robolectric.buildActivity(MainCrtEdit.class, aEdit[0]).setup().get();
        assertNotNull(((android.widget.ImageView) obEdit.findViewById(R.id.btnTitleCrt)).getDrawable());
        assertNotNull(obEdit.m_ImgDay.getDrawable());
        obEdit.m_EdCertifID.setText("C-77");
        obEdit.m_EdProdType.setText("Round diamond");
        obEdit.m_EdGrossWgt.setText("1.25");
        obEdit.m_EdDiamWgt.setText("1.02");
        obEdit.m_EdConclusion.setText("Natural diamond\nNo treatment");
        // The saved data, including the multi-line conclusion, is read back by a fresh edit
        // screen.
        obEdit.onSaveData(null);
        MainCrtEdit obAgain = Robolectric.buildActivity(MainCrtEdit.class, aEdit[0]).setup().get();
        assertEquals("C-77", obAgain.m_EdCertifID.getText().toString());
        assertEquals("1.25", obAgain.m_EdGrossWgt.getText().toString());
        assertEquals("Natural diamond\nNo treatment", obAgain.m_EdConclusion.getText().toString());

        obAgain.onDrawCertif(null);
        Intent obDrawIntent = ResultScreensTest.nextStarted(obAgain, MainCrtDraw.class);
        MainCrtDraw obDraw = Robolectric.buildActivity(MainCrtDraw.class, obDrawIntent).setup().get();
        // The share button stays hidden until ogi_certificate.jpg exists, and that image must be
        // 2300 pixels wide.
        assertEquals(View.INVISIBLE, obDraw.m_BtnShareCRT.getVisibility());   // until the file is saved
        File obCrtFile = new File(dataDir(), "ogi_certificate.jpg");
        ResultScreensTest.runUntil(obCrtFile::isFile);
        assertEquals(View.VISIBLE, obDraw.m_BtnShareCRT.getVisibility());
        assertEquals(2300, BitmapFactory.decodeFile(obCrtFile.getPath()).getWidth());
        assertEquals("C-77", ((TextView) obDraw.findViewById(R.id.textCertID)).getText().toString());
        ResultScreensTest.resetFileProvider();
        obDraw.onClickShareCrt(null);
        // Sharing goes through a chooser, so the send intent is read from its EXTRA_INTENT. The
        // stream URI must use the app's provider authority.
        Intent obSend = shadowOf(obDraw).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri obUri = obSend.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.diatrue.provider", obUri.getAuthority());
        assertTrue(obUri.getPath().endsWith("ogi_certificate.jpg"));
    }
}
