package com.example.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the camera preview (a device): the TextureView becomes available when attached,
 * telling its listener, and its frames are the picture files of the folder named by
 * -Dcamera.frames (default stubs/camera), in name order, the next one for each getBitmap().
 */
@Implements(TextureView.class)
public class ShadowCamTextureView extends ShadowTextureView
{
    static int s_niFrame = 0;
    @RealObject TextureView m_RealView;
    SurfaceTexture m_Surface = null;

    @ForType(TextureView.class)
    interface TextureViewReflector
    {
        @Direct void onAttachedToWindow();
    }

    @Implementation
    protected void onAttachedToWindow()
    {
        reflector(TextureViewReflector.class, m_RealView).onAttachedToWindow();
        m_Surface = new SurfaceTexture(0);
        new Handler(Looper.getMainLooper()).post(() -> {
            TextureView.SurfaceTextureListener obListener = m_RealView.getSurfaceTextureListener();
            if (obListener != null && m_Surface != null)
                obListener.onSurfaceTextureAvailable(m_Surface, m_RealView.getWidth(), m_RealView.getHeight());
        });
    }

    @Implementation
    protected void onDetachedFromWindowInternal()
    {
        m_Surface = null;
    }

    @Implementation
    protected boolean isAvailable() { return m_Surface != null; }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() { return m_Surface; }

    /** The picture i_niFrame of the frames folder, in name order, or null where it has none. */
    static Bitmap frame(int i_niFrame)
    {
        File[] aFrames = new File(System.getProperty("camera.frames", "stubs/camera")).listFiles(
                (i_Dir, i_sName) -> i_sName.matches("(?i).*\\.(jpg|jpeg|png)"));
        if (aFrames == null || aFrames.length == 0) return null;
        Arrays.sort(aFrames);
        return BitmapFactory.decodeFile(aFrames[i_niFrame % aFrames.length].getPath());
    }

    /** Each capture takes the next picture. */
    @Implementation
    protected Bitmap getBitmap() { return frame(s_niFrame++); }

    /** The preview shows the picture that the next capture takes. */
    @Implementation
    protected void draw(Canvas i_Canvas)
    {
        Bitmap obFrame = m_Surface == null ? null : frame(s_niFrame);
        if (obFrame != null)
            i_Canvas.drawBitmap(obFrame, null, new Rect(0, 0, m_RealView.getWidth(), m_RealView.getHeight()), null);
    }

    /** Frames start again from the first one. */
    public static void rewindFrames() { s_niFrame = 0; }
}
