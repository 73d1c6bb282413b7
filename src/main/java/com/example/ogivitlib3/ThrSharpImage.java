/*
 * Sharpening runs on its own thread and is synchronised through the volatile m_bDone flag.
 * startSharpProcess clears the flag and starts a worker that runs sharpenFile and then sets the
 * flag again, while waitSharpResult polls the flag from the caller's thread. Source and result
 * files are resolved against m_ImgParams.m_sDataDir, and the strength is read from m_ImgParams
 * each time a run starts. The views are only touched through runOnUiThread in showProgress, and
 * the finished bitmap stays in m_BmpResult.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.vitapplib.EvAppUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sharpens an image file of the data dir into another on a worker thread (unsharp mask: the
 * image plus strength x its difference to the box-blurred image, strength m_nImgSharp / 50),
 * showing the progress in the text view and the result in the image view.
 */
public class ThrSharpImage
{
    String m_sLog = "VLG-ThrSharp";
    Activity m_Activ = null;
    OgiImageParams m_ImgParams = null;
    ImageView m_ImageView = null;
    TextView m_TextView = null;
    /**
     * Starts true, so waiting before any run returns at once. It is volatile so that the worker
     * thread's write is seen by the waiting thread.
     */
    volatile boolean m_bDone = true;
    /**
     * Written on the worker thread; read it only after waitSharpResult has returned true.
     */
    public Bitmap m_BmpResult = null;

    public ThrSharpImage(Activity i_Activ, OgiImageParams i_ImgParams)
    {
        m_Activ = i_Activ;
        m_ImgParams = i_ImgParams;
    }

    public void setImageView(ImageView i_ImageView, TextView i_TextView)
    {
        m_ImageView = i_ImageView;
        m_TextView = i_TextView;
    }

    void showProgress(final String i_sMsg, final Bitmap i_Bmp)
    {
        // Views may only be changed on the UI thread, so the worker posts its updates here. A null
        // bitmap updates the text only.
        m_Activ.runOnUiThread(() -> {
            if (m_TextView != null) m_TextView.setText(i_sMsg);
            if (m_ImageView != null && i_Bmp != null) m_ImageView.setImageBitmap(i_Bmp);
        });
    }

    /** Sharpens i_sNameSour into i_sNameDest with a blur window of i_nWinSize pixels. */
    public void startSharpProcess(final String i_sNameSour, final String i_sNameDest, final int i_nWinSize)
    {
        // Cleared before the thread starts, so a waitSharpResult that follows right away does not
        // see the true left over from the last run.
        m_bDone = false;
        new Thread(() -> {
            sharpenFile(i_sNameSour, i_sNameDest, i_nWinSize);
            m_bDone = true;
        }, "Sharp Image").start();
    }

    public boolean waitSharpResult(int i_nMsec)
    {
        // Polls in 20 ms steps; for example, 1000 ms allows at most 50 pauses. A limit of 0 or
        // less returns the current state without waiting.
        for (int nt = 0; nt < i_nMsec && !m_bDone; nt += 20)
            EvAppUtils.waitPauseMsec(20);
        return m_bDone;
    }

    void sharpenFile(String i_sNameSour, String i_sNameDest, int i_nWinSize)
    {
        Bitmap obSour = BitmapFactory.decodeFile(new File(m_ImgParams.m_sDataDir, i_sNameSour).getPath());
        // The file is missing or cannot be decoded. The worker still sets m_bDone after this
        // return, so waiters are released.
        if (obSour == null) {
            showProgress("No Image to Sharpen", null);
            return;
        }
        // nR is half the window: a size of 5 gives nR = 2 and a 5x5 box, and a size of 4 also
        // gives nR = 2, so even sizes act like the next odd size.
        int nW = obSour.getWidth(), nH = obSour.getHeight(), nR = i_nWinSize / 2;
        int[] anPix = new int[nW * nH];
        obSour.getPixels(anPix, 0, nW, 0, 0, nW, nH);
        // A value of 50 gives strength 1.0 and 100 gives 2.0. At 0 every output pixel equals its
        // source.
        float rStrength = m_ImgParams.m_nImgSharp / 50f;
        int[] anOut = new int[nW * nH];
        int[][] anChannels = new int[3][];
        for (int nc = 0; nc < 3; nc++) {
            // The shifts 16, 8 and 0 pick red, green and blue out of the packed ARGB ints, in that
            // order.
            int nShift = 16 - 8 * nc;
            // Summed-area table with an extra zero row and column. Entry (y+1, x+1) holds the sum
            // of all pixels at or above y and at or left of x, built as the running sum of the row
            // plus the entry one row up.
            long[] anSum = new long[(nW + 1) * (nH + 1)];          // integral image of the channel
            for (int ny = 0; ny < nH; ny++) {
                long nRow = 0;
                for (int nx = 0; nx < nW; nx++) {
                    nRow += (anPix[ny * nW + nx] >> nShift) & 0xFF;
                    anSum[(ny + 1) * (nW + 1) + nx + 1] = anSum[ny * (nW + 1) + nx + 1] + nRow;
                }
            }
            int[] anVal = new int[nW * nH];
            for (int ny = 0; ny < nH; ny++) {
                // The box is clipped at the image edges. With ny = 0 and nR = 2 it covers rows 0
                // to 2 (nT = 0, nB = 3), so edge pixels average over fewer samples, and the
                // divisor below uses the clipped area.
                int nT = Math.max(ny - nR, 0), nB = Math.min(ny + nR + 1, nH);
                for (int nx = 0; nx < nW; nx++) {
                    int nL = Math.max(nx - nR, 0), nRt = Math.min(nx + nR + 1, nW);
                    // Four-corner lookup that gives the sum of any box in constant time, however
                    // large the window.
                    long nBox = anSum[nB * (nW + 1) + nRt] - anSum[nT * (nW + 1) + nRt]
                            - anSum[nB * (nW + 1) + nL] + anSum[nT * (nW + 1) + nL];
                    float rBlur = nBox / (float) ((nB - nT) * (nRt - nL));
                    int nSour = (anPix[ny * nW + nx] >> nShift) & 0xFF;
                    // For example, source 100, blur 80 and strength 1 give 120. Source 250 with
                    // blur 200 gives 300, which is clamped to 255.
                    anVal[ny * nW + nx] = Math.max(0, Math.min(255, Math.round(nSour + rStrength * (nSour - rBlur))));
                }
            }
            anChannels[nc] = anVal;
            // Reports 33, 66 and 99 percent after the three channels.
            showProgress("Sharpening " + (nc + 1) * 33 + "%", null);
        }
        for (int np = 0; np < anOut.length; np++)
            anOut[np] = Color.rgb(anChannels[0][np], anChannels[1][np], anChannels[2][np]);
        Bitmap obResult = Bitmap.createBitmap(anOut, nW, nH, Bitmap.Config.ARGB_8888);
        // Overwrites the destination file as JPEG at quality 95. If the save fails, the failure is
        // only logged, and the bitmap is still kept and shown.
        try (FileOutputStream obOut = new FileOutputStream(new File(m_ImgParams.m_sDataDir, i_sNameDest))) {
            obResult.compress(Bitmap.CompressFormat.JPEG, 95, obOut);
        } catch (Exception ex) {
            Log.e(m_sLog, "Cannot save " + i_sNameDest + ", EX=" + ex.getMessage());
        }
        m_BmpResult = obResult;
        showProgress("Sharpened: " + m_ImgParams.m_nImgSharp, obResult);
    }
} // ThrSharpImage
