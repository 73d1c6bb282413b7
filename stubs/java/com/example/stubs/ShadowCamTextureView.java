package com.example.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

    /** The next picture of the frames folder, or null where it has none. */
    @Implementation
    protected Bitmap getBitmap()
    {
        File[] aFrames = new File(System.getProperty("camera.frames", "stubs/camera")).listFiles(
                (i_Dir, i_sName) -> i_sName.matches("(?i).*\\.(jpg|jpeg|png)"));
        if (aFrames == null || aFrames.length == 0) return null;
        Arrays.sort(aFrames);
        File obFrame = aFrames[s_niFrame++ % aFrames.length];
        return BitmapFactory.decodeFile(obFrame.getPath());
    }

    /** Frames start again from the first one. */
    public static void rewindFrames() { s_niFrame = 0; }
}
