/*
 * Loads, transforms, combines and saves Android bitmaps for image work. One image is held as
 * m_BMP, a mutable ARGB_8888 base, with a working copy m_BmpRgba made from it; the loaders fill
 * both and cache the size in m_nBmpW/m_nBmpH. addBitmap, addBitmapAsRed and cutBitmapSize rebuild
 * m_BmpRgba, and saveImage rotates it by m_rRotAngle and writes a JPEG, so a load must come first;
 * these stateful methods return null while m_BMP or m_BmpRgba is null. The other methods work on
 * bitmaps passed in: video frames, resizing, rotation, rectangle and ellipse crops, threshold
 * overlays, channel differences and dark-pixel cleaning. Pixel loops read whole bitmaps into int
 * arrays with getPixels, index them row-major as y*width+x, and write back with setPixels.
 */
package com.example.vitapplib;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class EvBitmapUtils {
    String m_sLog = "VLG-BMU";
    /**
     * Decode options shared by every loadImageToBMP call; the constructor sets inMutable so
     * decoded bitmaps can be edited.
     */
    public BitmapFactory.Options m_BmpOptions = null;
    /**
     * Base image. addBitmap writes into it, so overlays build up here; the other editing methods
     * only read it.
     */
    public Bitmap m_BMP = null;
    /**
     * Working image rebuilt from m_BMP by the editing methods; saveImage writes this one, not
     * m_BMP.
     */
    public Bitmap m_BmpRgba = null;
    File m_FileImage = null;
    String m_sImagePath = "";

    /**
     * Rotation in degrees that saveImage applies before writing; values under 0.01 in magnitude
     * mean no rotation.
     */
    public float m_rRotAngle = 0;
    /**
     * Cached size of whichever bitmap last set it: a loaded image, a video frame or m_BMP during
     * an edit.
     */
    public int m_nBmpW = 0;
    public int m_nBmpH = 0;
    /**
     * Result of the last loadImageToBMP call, false after a failed one.
     */
    boolean m_bImgLoaded = false;

    /**
     * inMutable is set here once, so decodes in loadImageToBMP return editable bitmaps.
     */
    public EvBitmapUtils() {
        m_BmpOptions = new BitmapFactory.Options();
        m_BmpOptions.inMutable = true;
    } // constructor

    /**
     * Returns false without touching the bitmaps when the path is not an existing regular file. On
     * success m_BMP, m_BmpRgba and the cached size all describe the new image.
     */
    public boolean loadImageToBMP(String i_sImgPath) {
        m_FileImage = new File(i_sImgPath);
        if (! m_FileImage.isFile()) {
            return false;
        }
        boolean bLoad = false;
        try {
            // decodeFile returns null for data it cannot decode, which leaves bLoad false rather
            // than throwing.
            Bitmap obBMP = BitmapFactory.decodeFile(i_sImgPath, m_BmpOptions);
            if (obBMP != null) {
                // The copy forces ARGB_8888, so every pixel method that follows can use 32-bit
                // ARGB ints whatever format the file had.
                m_BMP = obBMP.copy(Bitmap.Config.ARGB_8888, true);
                m_nBmpW = m_BMP.getWidth();
                m_nBmpH = m_BMP.getHeight();
                bLoad = true;
            }
        } // try
        catch (Exception ex) {
            Log.e(m_sLog, "063: Load Bmp Failed, Path=" + m_sImagePath + ", EX=" + ex.getMessage());
            bLoad = false;
        }
        // Path and flag are stored even when decoding failed.
        m_sImagePath = i_sImgPath;
        m_bImgLoaded = bLoad;
        // If decoding failed but an earlier image is still held, m_BmpRgba is reset to a copy of
        // that earlier m_BMP.
        if (m_BMP != null) {
            m_BmpRgba = m_BMP.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bLoad;
    } // loadImageToBMP

    /**
     * Fills m_BMP and m_BmpRgba with separate mutable ARGB_8888 copies of a drawable resource, but
     * returns the decoded bitmap itself, not one of the copies. Returns null when the resource
     * cannot be decoded.
     */
    public Bitmap loadImageFromResource(Activity i_Activ, int i_nResID) {
        Resources obRes = i_Activ.getResources();
        Bitmap bmpRes = BitmapFactory.decodeResource(obRes, i_nResID);
        if (bmpRes == null) {
            return null;
        }
        m_BMP = bmpRes.copy(Bitmap.Config.ARGB_8888,true);
        m_BmpRgba = bmpRes.copy(Bitmap.Config.ARGB_8888,true);
        m_nBmpW = m_BMP.getWidth();
        m_nBmpH = m_BMP.getHeight();
        // m_BmpRgba ends as a copy of m_BMP, so both start with equal pixels.
        m_BmpRgba = m_BMP.copy(Bitmap.Config.ARGB_8888, true);
        return bmpRes;
    } // loadImageFromResource

    /**
     * Cached value; see m_nBmpW for which bitmap last set it.
     */
    public int getWidth() {
        return m_nBmpW;
    }

    public int getHeight() {
        return m_nBmpH;
    }

    /**
     * Built from the cached size, so after getBmpFromVideo it gives the frame's bounds rather than
     * m_BMP's.
     */
    public Rect getBmpRect() {
        Rect rcGem = new Rect(0,0,m_nBmpW,m_nBmpH);
        return rcGem;
    }

    /**
     * Angle is in degrees, as Matrix.postRotate takes it. The result covers the rotated bounds, so
     * 100x50 turned by 90 gives 50x100.
     */
    public Bitmap rotateBitmap(Bitmap i_BmpSour, float i_rAngle) {
        if (i_BmpSour == null) {
            return  null;
        }
        // Near-zero angles return the input object itself, not a copy, so callers must not assume
        // a new bitmap.
        if (Math.abs(i_rAngle) < 0.01f) {
            return i_BmpSour;
        }
        Matrix obMatr = new Matrix();
        obMatr.postRotate(i_rAngle);
        int nBW = i_BmpSour.getWidth();
        int nBH = i_BmpSour.getHeight();
        // The final true turns on filtering, which smooths angles that are not multiples of 90.
        Bitmap obBmpRot = Bitmap.createBitmap(i_BmpSour, 0, 0, nBW, nBH, obMatr, true);
        return obBmpRot;
    } // rotateBitmap

    /**
     * The time is in microseconds, as getFrameAtTime takes it. Returns null for directories, files
     * under 64 bytes, no frame or any exception; on success it also overwrites m_nBmpW/m_nBmpH
     * with the frame size.
     */
    public Bitmap getBmpFromVideo(String i_sVideoPath, long i_nTimePosMks) {
        MediaMetadataRetriever obRetriever = new MediaMetadataRetriever();
        Bitmap outBmp = null;
        try {
            Log.d(m_sLog, "089: Image Load from Video: " + i_sVideoPath);
            File obFile = new File(i_sVideoPath);
            if (obFile.isDirectory()) {
                Log.d(m_sLog,"092: It is Directory\n" + i_sVideoPath);
                return null;
            }
            boolean bIsFile = obFile.isFile();
            if (! bIsFile) {
                Log.d(m_sLog,"098: It is not a File\n" + i_sVideoPath);
            }
            String sName = obFile.getName();
            long nLen = obFile.length();

            // A file under 64 bytes is rejected before the retriever opens it.
            if (nLen < 64) {
                Log.d(m_sLog,"105: Very small file, L=" + nLen + ", " + sName);
                return null;
            }
            obRetriever.setDataSource(i_sVideoPath);
            // If no duration is reported, parseLong throws and the catch below leaves outBmp null.
            // The value is only logged.
            String sTimeVideo = obRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long nTV = Long.parseLong(sTimeVideo);
            Log.d(m_sLog,"113: Video Time=" + nTV + ", Path=" + i_sVideoPath);
            // OPTION_CLOSEST_SYNC returns the sync frame nearest the time, which can be before or
            // after it.
            outBmp = obRetriever.getFrameAtTime(i_nTimePosMks, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (outBmp == null) {
                Log.d(m_sLog,"117: Cannot Load Video " + i_sVideoPath);
                return null;
            }
            // Shared state changes here, so getWidth and getBmpRect now report the frame size.
            m_nBmpW = outBmp.getWidth();
            m_nBmpH = outBmp.getHeight();
            Log.d(m_sLog,"122: Bitmap from Video " + sName + ", W=" + m_nBmpW + ", H=" + m_nBmpH);
        } // try
        catch (Exception EX) {
            Log.e(m_sLog,"126: BMP from Video Failed, Path=" + i_sVideoPath
                    + ", EX=" + EX.getMessage());
        }
        // Reached after success or a caught exception; the early returns above leave this function
        // before it.
        try {
            obRetriever.release();
        } // try
        catch (Exception EX) {
            Log.e(m_sLog,"167: canot release BMP, EX=" + EX.getMessage());
        }
        return outBmp;
    } // getBmpFromVideo

    /**
     * Returns null for a null bitmap or a width under 1. A height under 1 asks for the height that
     * keeps the aspect ratio.
     */
    public Bitmap resizeBitmap (Bitmap i_Bmp, int i_nW, int i_nH, boolean i_bBilinearFilter) {
        if ((i_Bmp == null) || (i_nW < 1)) {
            return  null;
        }
        int nW = i_nW;
        int nH = i_nH;
        int nBmpW = i_Bmp.getWidth();
        int nBmpH = i_Bmp.getHeight();
        // Example: 1920x1080 to width 160 gives rHW 0.5625, and 160*0.5625+0.5 = 90.5 truncates to
        // 90. The +0.5 rounds to the nearest pixel.
        if (nH < 1) {
            // keep aspect ratio
            float rHW = (float)nBmpH / nBmpW;
            nH = (int) (nW * rHW + 0.5f);
        }
        // The filter flag picks bilinear sampling (true) or nearest-neighbour (false).
        Bitmap bmpRgba = Bitmap.createScaledBitmap (i_Bmp, nW, nH, i_bBilinearFilter);
        return bmpRgba;
    } // resizeBitmap

    /**
     * Returns false for a null bitmap or when opening or writing the file throws; otherwise true.
     */
    public  boolean saveBitmap(Bitmap i_Bmp, String i_sSavePath) {
        if (i_Bmp == null) {
            return false;
        }
        File obFileSave = new File(i_sSavePath);
        try {
            // The output is JPEG at quality 100, so alpha is not preserved. An existing file at
            // the path is overwritten. The stream is closed on errors too.
            try (FileOutputStream fos = new FileOutputStream(obFileSave)) {
                i_Bmp.compress(Bitmap.CompressFormat.JPEG, 100,fos);
                fos.flush();
            }
        }
        catch (Exception ex) {
            Log.e(m_sLog,"164: Cannot save Bitmap " + i_sSavePath + ", Ex=" + ex.getMessage());
            return false;
        }
        return true;
    }  // saveBitmap

    /**
     * m_BMP must be set by a load first. The copy is a separate mutable ARGB_8888 bitmap, so edits
     * to it leave m_BMP unchanged.
     */
    public Bitmap getBmpCopy() {
        Bitmap obBmp = m_BMP.copy(Bitmap.Config.ARGB_8888, true);
        return obBmp;
    } // getBmpCopy

    /**
     * Takes the frame nearest time 0 and scales it to the given width, keeping the aspect ratio
     * with bilinear filtering. Through getBmpFromVideo it also resets the cached size to the full
     * frame, not the icon.
     */
    public Bitmap getIconFromVideo(String i_sVideoPath, int i_nIconWidth) {
        Bitmap obBmp = getBmpFromVideo(i_sVideoPath, 0);
        if (obBmp == null) {
            Log.d(m_sLog, "187: Cannot get Bmp from Video " + i_sVideoPath);
            return null;
        }
        int nBmpW = obBmp.getWidth();
        int nBmpH = obBmp.getHeight();
        Log.d(m_sLog, "192: VideoToBMP W=" + nBmpW + ", H=" + nBmpH);
        // Height -1 selects the aspect-keeping branch in resizeBitmap; a width under 1 gives null
        // here.
        Bitmap obIcon = resizeBitmap(obBmp, i_nIconWidth, -1, true);
        if (obIcon == null) {
            return null;
        }
        int nW = obIcon.getWidth();
        int nH = obIcon.getHeight();
        Log.d(m_sLog, "197: Icon W=" + nW + ", H=" + nH);
        return obIcon;
    } // getIconFromVideo

    /**
     * Pastes i_BmpAdd onto m_BMP with its top-left at the ROI's top-left; only overlay pixels
     * whose grey level reaches i_nMinLevel replace the base, as opaque colour. The ROI's right and
     * bottom edges are exclusive.
     */
    public Bitmap addBitmap(Bitmap i_BmpAdd, Rect i_rcROI, int i_nMinLevel) {
        if ((m_BMP == null) || (m_BmpRgba == null)) {
            return null;
        }
        if (i_BmpAdd == null) {
            return null;
        }
        m_nBmpW = m_BMP.getWidth();
        m_nBmpH = m_BMP.getHeight();
        int nWadd = i_BmpAdd.getWidth();
        int nHadd = i_BmpAdd.getHeight();
        int nRL = i_rcROI.left;
        int nRR = i_rcROI.right;
        int nRT = i_rcROI.top;
        int nRB = i_rcROI.bottom;
        // Far edges of the overlay in base coordinates, so the loops stop at whichever ends first:
        // the ROI, the base or the overlay.
        int nWA2 = nRL + nWadd;
        int nHA2 = nRT + nHadd;
        // Example: base 100x80, overlay 30x20, ROI (90,70,200,200): nR = min(200,100,120) = 100
        // and nB = min(200,80,90) = 80, so x runs 90..99 and y 70..79.
        int nL = Math.max(i_rcROI.left, 0);
        int nR = Math.min(Math.min(i_rcROI.right, m_nBmpW), nWA2);
        int nT = Math.max(nRT, 0);
        int nB = Math.min(Math.min(nRB, m_nBmpH), nHA2);
        int nColorBase = Color.BLACK;
        int nColorAdd = Color.BLACK;
        int nA0, nA1;
        int nR0, nR1;
        int nG0, nG1;
        int nB0, nB1;

        int nx, ny;
        int niBase, niAdd;
        // anPixSet starts as a full copy of the base, so pixels outside the clipped ROI keep their
        // value.
        int nMaxBufBase = m_nBmpW * m_nBmpH;
        int [] anPixBase = new int[nMaxBufBase];
        int [] anPixSet = new int[nMaxBufBase];
        m_BMP.getPixels(anPixBase, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH);
        m_BMP.getPixels(anPixSet, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH);
        int nMaxBufAdd = nWadd * nHadd;
        int [] anPixAdd = new int[nMaxBufAdd];
        i_BmpAdd.getPixels(anPixAdd, 0,nWadd,0,0,nWadd,nHadd);
        int nGrey0, nGrey1;
        int nSetPx = 0;
        for (ny = nT; ny < nB; ny++) {
            for (nx = nL; nx < nR; nx++) {
                niBase = ny * m_nBmpW + nx;
                // The overlay is indexed relative to the ROI origin. In the example above, base
                // (95,75) reads overlay (5,5), index 5*30+5 = 155.
                niAdd = (ny - nRT) * nWadd + nx - nRL;
                nColorBase = anPixBase[niBase];
                nA0 = Color.alpha(nColorBase);
                nR0 = Color.red(nColorBase);
                nG0 = Color.green(nColorBase);
                nB0 = Color.blue(nColorBase);
                nColorAdd = anPixAdd[niAdd];
                nA1 = Color.alpha(nColorAdd);
                nR1 = Color.red(nColorAdd);
                nG1 = Color.green(nColorAdd);
                nB1 = Color.blue(nColorAdd);
                // Luma weights 0.299/0.587/0.114. Example (200,100,50): 59.8+58.7+5.7 = 124.2,
                // truncated to 124.
                nGrey0 = (int)(0.299 * nR0 + 0.587 * nG0 + 0.114 * nB0);
                nGrey1 = (int)(0.299 * nR1 + 0.587 * nG1 + 0.114 * nB1);
                // Dark overlay pixels leave the base pixel as it was; bright ones replace it with
                // alpha forced to 255.
                if (nGrey1 < i_nMinLevel) {
                    anPixSet[niBase] = nColorBase;
                } // if - leave base color
                else {
                    nR1 = Math.min(nR1, 255);
                    nG1 = Math.min(nG1, 255);
                    nB1 = Math.min(nB1, 255);
                    int nARGB = Color.argb(255,nR1, nG1, nB1);
                    anPixSet[niBase] = nARGB;
                    nSetPx += 1;
                } // else - added color
            } // nx
        } // ny
        // Both m_BMP and m_BmpRgba receive the result, so successive calls accumulate overlays.
        // m_BmpRgba is made again from m_BMP, as cutBitmapSize may have left it smaller.
        m_BMP.setPixels(anPixSet,0,m_nBmpW,0,0,m_nBmpW,m_nBmpH);
        m_BmpRgba = m_BMP.copy(Bitmap.Config.ARGB_8888, true);
        return m_BmpRgba;
    } // addBitmap

    /**
     * Works like addBitmap without an offset: a pixel at (x,y) of i_Bmp2 lands on (x,y) of i_Bmp1.
     * The result is a new copy of i_Bmp1 and neither input is changed.
     */
    public Bitmap sum2bitmaps(Bitmap i_Bmp1, Bitmap i_Bmp2, Rect i_rcROI, int i_nMinLevel) {
        if ((i_Bmp1 == null) || (i_Bmp2 == null)) {
            return null;
        }
        int nW1 = i_Bmp1.getWidth();
        int nH1 = i_Bmp1.getHeight();
        int nW2 = i_Bmp2.getWidth();
        int nH2 = i_Bmp2.getHeight();
        int nL = Math.max(i_rcROI.left, 0);
        // The ROI is clipped to both bitmaps' sizes, so the index on each array stays in range.
        int nR = Math.min(Math.min(i_rcROI.right, nW1), nW2);
        int nT = Math.max(i_rcROI.top, 0);
        int nB = Math.min(Math.min(i_rcROI.bottom, nH1), nH2);
        int nA0, nA1;
        int nR0, nR1;
        int nG0, nG1;
        int nB0, nB1;
        int nx, ny;
        int niBase, niAdd;
        int nMaxBufBase = nW1 * nH1;
        int [] anPixBase = new int[nMaxBufBase];
        int [] anPixSet = new int[nMaxBufBase];
        i_Bmp1.getPixels(anPixBase, 0, nW1, 0, 0, nW1, nH1);
        i_Bmp1.getPixels(anPixSet, 0, nW1, 0, 0, nW1, nH1);
        int nMaxBufAdd = nW2 * nH2;
        int [] anPixAdd = new int[nMaxBufAdd];
        i_Bmp2.getPixels(anPixAdd, 0, nW2, 0, 0, nW2, nH2);
        int nGrey0, nGrey1;
        int nSetPx = 0;
        for (ny = nT; ny < nB; ny++) {
            for (nx = nL; nx < nR; nx++) {
                niBase = ny * nW1 + nx;
                // Same coordinates in both images; only the row stride differs when the widths
                // differ.
                niAdd = ny * nW2 + nx;
                int nColorBase = anPixBase[niBase];
                nA0 = Color.alpha(nColorBase);
                nR0 = Color.red(nColorBase);
                nG0 = Color.green(nColorBase);
                nB0 = Color.blue(nColorBase);
                int nColorAdd = anPixAdd[niAdd];
                nA1 = Color.alpha(nColorAdd);
                nR1 = Color.red(nColorAdd);
                nG1 = Color.green(nColorAdd);
                nB1 = Color.blue(nColorAdd);
                nGrey0 = (int)(0.299 * nR0 + 0.587 * nG0 + 0.114 * nB0);
                nGrey1 = (int)(0.299 * nR1 + 0.587 * nG1 + 0.114 * nB1);
                if (nGrey1 < i_nMinLevel) {
                    anPixSet[niBase] = nColorBase;
                } // if - leave base color
                else {
                    nR1 = Math.min(nR1, 255);
                    nG1 = Math.min(nG1, 255);
                    nB1 = Math.min(nB1, 255);
                    int nARGB = Color.argb(255,nR1, nG1, nB1);
                    anPixSet[niBase] = nARGB;
                    nSetPx += 1;
                } // else - added color
            } // nx
        } // ny
        Log.d(m_sLog, "358: Set Pix = " + nSetPx);
        // Copying i_Bmp1 keeps its size, and setPixels then replaces every pixel with the merged
        // buffer.
        Bitmap bmpOut = i_Bmp1.copy(Bitmap.Config.ARGB_8888, true);
        bmpOut.setPixels(anPixSet, 0, nW1, 0, 0, nW1, nH1);
        return bmpOut;
    } // sum2bitmaps

    /**
     * Inside the clipped ROI every pixel becomes opaque: pure red where i_Bmp2's grey level
     * reaches i_nRedLevel, otherwise i_Bmp1's colour with alpha 255. Outside the ROI i_Bmp1 is
     * copied unchanged into a new bitmap.
     */
    public Bitmap sumBitmapFiltered(Bitmap i_Bmp1, Bitmap i_Bmp2, Rect i_rcROI, int i_nGreenLevel, int i_nRedLevel) {
        if ((i_Bmp1 == null) || (i_Bmp2 == null)) {
            return null;
        }
        int nW1 = i_Bmp1.getWidth();
        int nH1 = i_Bmp1.getHeight();
        int nW2 = i_Bmp2.getWidth();
        int nH2 = i_Bmp2.getHeight();
        int nL = Math.max(i_rcROI.left, 0);
        int nR = Math.min(Math.min(i_rcROI.right, nW1), nW2);
        int nT = Math.max(i_rcROI.top, 0);
        int nB = Math.min(Math.min(i_rcROI.bottom, nH1), nH2);
        int nA0, nA1;
        int nR0, nR1;
        int nG0, nG1;
        int nB0, nB1;
        int nx, ny;
        int niBase, niAdd;
        int nMaxBufBase = nW1 * nH1;
        int [] anPixBase = new int[nMaxBufBase];
        int [] anPixSet = new int[nMaxBufBase];
        i_Bmp1.getPixels(anPixBase, 0, nW1, 0, 0, nW1, nH1);
        i_Bmp1.getPixels(anPixSet, 0, nW1, 0, 0, nW1, nH1);
        int nMaxBufAdd = nW2 * nH2;
        int [] anPixAdd = new int[nMaxBufAdd];
        i_Bmp2.getPixels(anPixAdd, 0, nW2, 0, 0, nW2, nH2);
        int nGrey0, nGrey1;
        int nSetPx = 0;
        for (ny = nT; ny < nB; ny++) {
            for (nx = nL; nx < nR; nx++) {
                niBase = ny * nW1 + nx;
                niAdd = ny * nW2 + nx;
                int nColorBase = anPixBase[niBase];
                nA0 = Color.alpha(nColorBase);
                nR0 = Color.red(nColorBase);
                nG0 = Color.green(nColorBase);
                nB0 = Color.blue(nColorBase);
                int nColorAdd = anPixAdd[niAdd];
                nA1 = Color.alpha(nColorAdd);
                nR1 = Color.red(nColorAdd);
                nG1 = Color.green(nColorAdd);
                nB1 = Color.blue(nColorAdd);
                nGrey0 = (int)(0.299 * nR0 + 0.587 * nG0 + 0.114 * nB0);
                nGrey1 = (int)(0.299 * nR1 + 0.587 * nG1 + 0.114 * nB1);
                // Example with level 128: i_Bmp2 pixel (200,200,200) has grey 200, so the output
                // is (255,0,0).
                if (nGrey1 >= i_nRedLevel) {
                    nR0 = 255;
                    nG0 = 0;
                    nB0 = 0;
                }
                // Alpha is set to 255 even where the base stays, so transparent base pixels inside
                // the ROI become opaque.
                int nARGB = Color.argb(255,nR0, nG0, nB0);
                anPixSet[niBase] = nARGB;
                nSetPx += 1;
            } // nx
        } // ny
        Log.d(m_sLog, "358: Set Pix = " + nSetPx);
        Bitmap bmpOut = i_Bmp1.copy(Bitmap.Config.ARGB_8888, true);
        bmpOut.setPixels(anPixSet, 0, nW1, 0, 0, nW1, nH1);
        return bmpOut;
    } // sumBitmapFiltered

    /**
     * Marks places where the overlay is bright on top of m_BMP without moving or scaling it. The
     * result goes into m_BmpRgba and is returned. i_nRedLevel is the grey threshold on the
     * overlay.
     */
    public Bitmap addBitmapAsRed(Bitmap i_BmpAdd, int i_nRedLevel, int i_nGreenLevel, Rect i_rcROI) {
        if ((m_BMP == null) || (m_BmpRgba == null)) {
            return null;
        }
        if (i_BmpAdd == null) {
            return null;
        }
        m_nBmpW = m_BMP.getWidth();
        m_nBmpH = m_BMP.getHeight();
        int nWadd = i_BmpAdd.getWidth();
        int nHadd = i_BmpAdd.getHeight();
        int nL = Math.max(i_rcROI.left, 0);
        // Overlay coordinates match base coordinates, so the ROI is clipped to both sizes.
        int nR = Math.min(Math.min(i_rcROI.right, m_nBmpW), nWadd);
        int nT = Math.max(i_rcROI.top, 0);
        int nB = Math.min(Math.min(i_rcROI.bottom, m_nBmpH), nHadd);
        int nColorBase = Color.BLACK;
        int nColorAdd = Color.BLACK;
        int nA0, nA1;
        int nR0, nR1;
        int nG0, nG1;
        int nB0, nB1;
        int nx, ny;
        int niPos, niBase, niAdd;
        int nMaxBufBase = m_nBmpW * m_nBmpH;
        int [] anPixBase = new int[nMaxBufBase];
        int [] anPixSet = new int[nMaxBufBase];
        m_BMP.getPixels(anPixBase, 0, m_nBmpW, 0, 0, m_nBmpW, m_nBmpH);
        int nMaxBufAdd = nWadd * nHadd;
        int [] anPixAdd = new int[nMaxBufAdd];
        i_BmpAdd.getPixels(anPixAdd, 0,nWadd,0,0,nWadd,nHadd);
        int nGrey0, nGrey1;
        int nSetPx = 0;
        // Copies the whole base first, so pixels outside the ROI come through unchanged.
        for (ny = 0; ny < m_nBmpH; ny++) {
            for (nx = 0; nx < m_nBmpW; nx++) {
                niPos = ny * m_nBmpW + nx;
                anPixSet[niPos] = anPixBase[niPos];
            } // nx
        } // ny
        for (ny = nT; ny < nB; ny++) {
            for (nx = nL; nx < nR; nx++) {
                niBase = ny * m_nBmpW + nx;
                niAdd = ny * nWadd + nx;
                nColorBase = anPixBase[niBase];
                nA0 = Color.alpha(nColorBase);
                nR0 = Color.red(nColorBase);
                nG0 = Color.green(nColorBase);
                nB0 = Color.blue(nColorBase);
                nColorAdd = anPixAdd[niAdd];
                nA1 = Color.alpha(nColorAdd);
                nR1 = Color.red(nColorAdd);
                nG1 = Color.green(nColorAdd);
                nB1 = Color.blue(nColorAdd);
                nGrey0 = (int)(0.299 * nR0 + 0.587 * nG0 + 0.114 * nB0);
                nGrey1 = (int)(0.299 * nR1 + 0.587 * nG1 + 0.114 * nB1);
                // A marked pixel keeps the base's brightness in the red channel only. Example:
                // base (100,150,200) has grey 29.9+88.05+22.8 = 140.75 → 140, so it becomes
                // (140,0,0).
                if (nGrey1 >= i_nRedLevel) {
                    nR0 = nGrey0;
                    nG0 = 0;
                    nB0 = 0;
                }
                int nARGB = Color.argb(255,nR0, nG0, nB0);
                anPixSet[niBase] = nARGB;
                nSetPx += 1;
            } // nx
        } // ny
        // Only m_BmpRgba is written and m_BMP stays as loaded, so repeated calls do not
        // accumulate; each call starts again from m_BMP, at its full size.
        m_BmpRgba = m_BMP.copy(Bitmap.Config.ARGB_8888, true);
        m_BmpRgba.setPixels(anPixSet,0,m_nBmpW,0,0,m_nBmpW,m_nBmpH);
        return m_BmpRgba;
    } // addBitmapAsRed

    /**
     * Writes m_BmpRgba after rotating it by m_rRotAngle, so the saved file matches the rotation
     * applied for display. Returns false when there is no working image.
     */
    public boolean saveImage(String i_sImagePath) {
        if (m_BmpRgba != null) {
            // With a zero angle rotateBitmap returns m_BmpRgba itself, so no extra bitmap is made.
            Bitmap bmpRot = rotateBitmap(m_BmpRgba, m_rRotAngle);
            boolean bSave = saveBitmap(bmpRot, i_sImagePath);
            return bSave;
        }
        else {
            return false;
        }
    } // saveImage

    /**
     * Crops m_BMP from its top-left corner into m_BmpRgba; m_BMP keeps its size. A size of 0 or
     * less keeps that dimension, and larger sizes are clamped.
     */
    public Bitmap cutBitmapSize(int i_nSetW, int i_nSetH) {
        if ((m_BMP == null) || (m_BmpRgba == null)) {
            return null;
        }
        m_nBmpW = m_BMP.getWidth();
        m_nBmpH = m_BMP.getHeight();
        // Example: m_BMP 640x480 with (500,0) gives 500x480; with (800,300) it gives 640x300.
        int nSetW = m_nBmpW;
        if (i_nSetW > 0) {
            nSetW = Math.min(m_nBmpW, i_nSetW);
        }
        int nSetH = m_nBmpH;
        if (i_nSetH > 0) {
            nSetH = Math.min(m_nBmpH, i_nSetH);
        }
        // createBitmap may return m_BMP itself when the crop is the full size, so m_BmpRgba can
        // then be the same object as m_BMP.
        m_BmpRgba = Bitmap.createBitmap(m_BMP, 0, 0, nSetW, nSetH);
        return m_BmpRgba;
    }  // cutBitmapSize

    /**
     * Same luma weights as the blend loops, but the result is clamped to 0..255 for inputs outside
     * the byte range.
     */
    public int getGreyValue(int i_nRed, int i_nGreen, int i_nBlue) {
        int nGrey = (int)(0.299 * i_nRed + 0.587 * i_nGreen + 0.114 *i_nBlue);
        // Example: (-100,0,0) gives -29.9, the cast truncates toward zero to -29, and the clamp
        // makes it 0.
        nGrey = Math.min(nGrey, 255);
        nGrey = Math.max(nGrey, 0);
        return nGrey;
    } // getGreyValue

    /**
     * Returns a new bitmap the size of i_Bmp. Pixels with grey at or below i_nGreyMin become 0
     * (transparent black); brighter ones keep only the channels above i_nGreyMin and become
     * opaque.
     */
    public Bitmap cleanBmp(Bitmap i_Bmp, int i_nGreyMin) {
        if (i_Bmp == null) {
            Log.e(m_sLog, "349: No Bitmap to Clean");
            return null;
        }
        int nBW = i_Bmp.getWidth();
        int nBH = i_Bmp.getHeight();
        int nMaxBuf = nBW * nBH;
        int [] anPix = new int[nMaxBuf];
        int [] anOut = new int[nMaxBuf];
        i_Bmp.getPixels(anPix, 0, nBW, 0, 0, nBW, nBH);
        int nw, nh;
        // Column-first loops, but niPos is still row-major, so every pixel is visited exactly
        // once.
        for (nw = 0; nw < nBW; nw++) {
            for (nh = 0; nh < nBH; nh++) {
                int niPos = nh * nBW + nw;
                int nColorVal = anPix[niPos];
                int nA = Color.alpha(nColorVal);
                int nR = Color.red(nColorVal);
                int nG = Color.green(nColorVal);
                int nB = Color.blue(nColorVal);
                int nGrey = getGreyValue(nR, nG, nB);
                // The comparison is inclusive, so a pixel whose grey equals the threshold is
                // cleared.
                if (nGrey <= i_nGreyMin) {
                    anOut[niPos] = 0;
                } // if - Set Black
                else {
                    // Example with threshold 40: (200,30,10) has grey 78 and survives, then its
                    // green and blue drop to 0, giving (200,0,0).
                    nR = (nR <= i_nGreyMin) ? 0 : nR;
                    nG = (nG <= i_nGreyMin) ? 0 : nG;
                    nB = (nB <= i_nGreyMin) ? 0 : nB;
                    int nSet = Color.argb(255, nR, nG, nB);
                    anOut[niPos] = nSet;
                } // else - set clear color
            } // for nh
        } // for nw
        // The copy gives the output the input's size; all pixels are then replaced from anOut.
        Bitmap bmpClean = i_Bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmpClean.setPixels(anOut, 0, nBW, 0, 0, nBW, nBH);
        return bmpClean;
    } // cleanBmp

    /**
     * Returns a sub-bitmap for the rectangle. Coordinates are clamped into the image, and right
     * and bottom are treated as inclusive. Returns null if the clamped rectangle has no width or
     * no height.
     */
    public Bitmap getPartInRect(Bitmap i_Bmp, Rect i_rcGet) {
        if (i_Bmp == null) {
            return null;
        }
        int nW = i_Bmp.getWidth();
        int nH = i_Bmp.getHeight();
        // Clamping to nW-1 means a rectangle past the right edge ends on the last column. Example:
        // width 100, left 90, right 200 gives nL 90, nR 99, width 10.
        int nL = Math.max(Math.min(i_rcGet.left, nW - 1), 0);
        int nR = Math.max(Math.min(i_rcGet.right, nW - 1), 0);
        // This also rejects a rectangle lying wholly off one side, since both edges clamp to the
        // same column.
        if (nL >= nR) {
            return null;
        }
        int nT = Math.max(Math.min(i_rcGet.top, nH - 1), 0);
        int nB = Math.max(Math.min(i_rcGet.bottom, nH - 1), 0);
        if (nT >= nB) {
            return null;
        }
        // +1 because both edges are inclusive: (10,20,50,60) gives a 41x41 bitmap starting at
        // (10,20).
        int nW2 = nR - nL + 1;
        int nH2 = nB - nT + 1;
        Bitmap bmpRect = Bitmap.createBitmap(i_Bmp, nL, nT, nW2, nH2);
        return bmpRect;
    } // getPartInRect

    /**
     * Subtracts i_Bmp2 from i_Bmp1 channel by channel, treating results below 0 as 0. Alpha is set
     * to 255 and the result is a new bitmap. Returns null when the sizes differ.
     */
    public Bitmap diffBitmaps(Bitmap i_Bmp1, Bitmap i_Bmp2) {
        if ((i_Bmp1 == null) || (i_Bmp2 == null)) {
            return null;
        }
        int nW1 = i_Bmp1.getWidth();
        int nH1 = i_Bmp1.getHeight();
        int nW2 = i_Bmp2.getWidth();
        int nH2 = i_Bmp2.getHeight();
        // The pixel loop indexes both arrays with one stride, so the sizes must match exactly.
        if ((nW1 != nW2) || (nH1 != nH2)) {
            Log.e(m_sLog, "651: Diffeent Sizes og Bmp1 and Bmp2");
            return null;
        }
        int [] anPixA = new int[nW1 * nH1];
        int [] anPixB = new int[nW1 * nH1];
        int [] anPixOut = new int[nW1 * nH1];
        i_Bmp1.getPixels(anPixA, 0, nW1, 0, 0, nW1, nH1);
        i_Bmp2.getPixels(anPixB, 0, nW1, 0, 0, nW1, nH1);
        int nx, ny;
        for ( ny = 0; ny < nH1; ny++) {
            for ( nx = 0; nx < nW1; nx++) {
                int niPix = ny * nW1 + nx;
                int nColorA = anPixA[niPix];
                int nAA = Color.alpha(nColorA);
                int nRA = Color.red(nColorA);
                int nGA = Color.green(nColorA);
                int nBA = Color.blue(nColorA);
                int nColorB = anPixB[niPix];
                int nAB = Color.alpha(nColorB);
                int nRB = Color.red(nColorB);
                int nGB = Color.green(nColorB);
                int nBB = Color.blue(nColorB);
                // Example: (100,50,200) minus (120,20,200) gives (0,30,0); only increases from
                // i_Bmp2 to i_Bmp1 are lost.
                int nRedAB = Math.max(nRA - nRB, 0);
                int nGreenAB = Math.max(nGA - nGB, 0);
                int nBlueAB = Math.max(nBA - nBB, 0);
                int nARGB = Color.argb(255, nRedAB, nGreenAB, nBlueAB);
                anPixOut[niPix] = nARGB;
            } // nx
        } // ny
        Log.d(m_sLog, "689: Bmp Diffrence OK, W=" + nW1 + ", H=" + nH1);
        Bitmap bmpOut = i_Bmp1.copy(Bitmap.Config.ARGB_8888, true);
        bmpOut.setPixels(anPixOut, 0, nW1, 0, 0, nW1, nH1);
        return bmpOut;
    } // diffBitmaps

    /**
     * Crops like getPartInRect, then makes pixels outside the inscribed ellipse fully transparent
     * (0). The crop is copied when it is not mutable, as when it equals a whole immutable source.
     */
    public Bitmap getPartInOval(Bitmap i_Bmp, Rect i_rcOval) {
        if (i_Bmp == null) {
            return null;
        }
        int nW = i_Bmp.getWidth();
        int nH = i_Bmp.getHeight();
        // Same clamping and inclusive edges as getPartInRect, so nL < nR and nT < nB make the crop
        // at least 2x2.
        int nL = Math.max(Math.min(i_rcOval.left, nW - 1), 0);
        int nR = Math.max(Math.min(i_rcOval.right, nW - 1), 0);
        if (nL >= nR) {
            return null;
        }
        int nT = Math.max(Math.min(i_rcOval.top, nH - 1), 0);
        int nB = Math.max(Math.min(i_rcOval.bottom, nH - 1), 0);
        if (nT >= nB) {
            return null;
        }
        int nW2 = nR - nL + 1;
        int nH2 = nB - nT + 1;
        Bitmap bmpRect = Bitmap.createBitmap(i_Bmp, nL, nT, nW2, nH2);
        if (bmpRect == null) {
            return null;
        }
        // createBitmap can return the source itself or an immutable crop, and setPixels needs a
        // mutable one.
        if (!bmpRect.isMutable()) bmpRect = bmpRect.copy(Bitmap.Config.ARGB_8888, true);
        int nBW = bmpRect.getWidth();
        int nBH = bmpRect.getHeight();
        int nX0, nY0;
        // Integer centre and semi-axes: a 41x41 crop gives centre (20,20) and radius 20, so
        // a²=b²=400.
        nX0 = nBW / 2;
        nY0 = nBH / 2;
        // Example: corner (0,0) gives 400/400+400/400 = 2 and turns transparent, while edge
        // midpoint (0,20) gives exactly 1 and is kept.
        float rA2 = nX0 * nX0;
        float rB2 = nY0 * nY0;
        int nMaxPix = nBW * nBH;
        int [] anPixBuf = new int[nMaxPix];
        int nx, ny;
        bmpRect.getPixels(anPixBuf, 0, nBW, 0, 0, nBW, nBH);
        int nSet0 = 0;
        for (ny = 0; ny < nBH; ny++) {
            for (nx = 0; nx < nBW; nx++) {
                int niPix = ny * nBW + nx;
                // ellipse equation: outside pixels become transparent
                float rVal = (nx - nX0) * (nx - nX0) / rA2 + (ny - nY0) * (ny - nY0) / rB2;
                // Only pixels strictly outside the ellipse are changed; pixels inside keep their
                // colour and alpha.
                if (!(rVal <= 1.0f)) {
                    anPixBuf[niPix] = 0;
                    nSet0 += 1;
                }
            } // nx
        } // ny
        bmpRect.setPixels(anPixBuf, 0, nBW, 0, 0, nBW, nBH);
        Log.d(m_sLog, "738: Part.Bmp W=" + nBW + ", H=" + nBH);
        Log.d(m_sLog, "--: Pix.Outside Oval, Set0=" + nSet0);
        return bmpRect;
    } // getPartInOval

    /**
     * Makes a new ARGB_8888 bitmap filled with one colour, or returns null when either size is
     * below 1. i_nRGB is used as a full ARGB int, so its top byte is the alpha: 0xFF00FF00 is
     * opaque green, but 0x0000FF00 is fully transparent.
     */
    public Bitmap createBitmap (int i_nW, int i_nH, int i_nRGB) {
        if ((i_nW < 1) || (i_nH < 1)) {
            return null;
        }
        Bitmap.Config bmpConf = Bitmap.Config.ARGB_8888;
        int nSize = i_nW * i_nH;
        // One array entry per pixel, in the row-major order createBitmap reads it.
        int [] anColors = new int[nSize];
        for (int ni = 0; ni < nSize; ni++) {
            anColors[ni] = i_nRGB;
        }
        Bitmap bmpNew = Bitmap.createBitmap (anColors, i_nW, i_nH, bmpConf);
        return bmpNew;
    } // createBitmap

} // class EvBitmapUtils
