/*
 * Adds pinch zoom and one-finger panning to a single View by putting a touch listener on it in the
 * constructor. During gestures only that listener changes the zoom: each two-finger move compares
 * the finger spacing with the previous event's spacing and multiplies or divides the scale by a
 * fixed step, while one-finger moves scroll the view by the finger delta. The scale is kept in
 * m_rScaleFactor and copied to the view's scaleX and scaleY, while the scroll offset lives in the
 * view itself. setZoomRange should come before setInitPos, because setInitPos clamps against the
 * current maximum. getZoomParamsBuf and setZoomParamsFromBuf save and restore the scale as
 * comma-separated text.
 */
package com.example.vitapplib;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class EvImageZoom
{
String m_sLog = "VLG-ImageZoom";

Activity   m_Activ = null;

/**
 * Every touch event is passed to this detector, but its listener does no scaling, so the zoom
 * logic does not depend on its results.
 */
ScaleGestureDetector      m_ScaleGestureDetector = null;

View       m_ImageVW = null;
/**
 * Current zoom, copied to the view's scaleX and scaleY. Pinch steps keep it within
 * m_rZoomMin..m_rZoomMax, but setInitPos, setZoomOFF and setZoomParamsFromBuf can set values
 * outside that range.
 */
public float m_rScaleFactor       = 1.f;
/**
 * Finger spacing in pixels at the previous pinch event; the next move is compared against it to
 * choose zoom in or zoom out.
 */
float m_rFingerSpacing        = 0.f;
public float m_rZoomMin           = 1.f;
public float m_rZoomMax           = 8.f;
/**
 * Rest scale. A release snaps back to it when the zoom is within 0.1 of it, and one-finger panning
 * is blocked near it.
 */
public float m_rInitZoom          = 1.f;
/**
 * Display density, refreshed on every touch and used as a one-dp dead zone for pinch steps.
 */
public float m_rPxOnDp            = 1.f;

public int   m_nInitLeft          = 0;
public int   m_nInitTop           = 0;
/**
 * Finger delta in pixels beyond which the edge checks in one-finger panning ignore a push further
 * past the edge.
 */
public int   m_nTouchMinShift     = 32;
public int   m_nFingers           = 0;
/**
 * Last finger position, used as the origin for the next move delta.
 */
int    m_nXM                = 0;
int    m_nYM                = 0;
/**
 * Last accepted pan delta. It is reset on ACTION_DOWN and in setInitPos.
 */
int    m_nDX                = 0;
int    m_nDY                = 0;

/**
 * True from ACTION_DOWN until ACTION_UP.
 */
public boolean m_bTouch            = false;
// =============================================================================
// Constructor
// =============================================================================
public EvImageZoom (Activity i_Activ, View i_VW)
{
    m_Activ     = i_Activ;
    m_ImageVW   = i_VW;
    m_ScaleGestureDetector = new ScaleGestureDetector (m_Activ, new ScaleListenerImage () );

    // With a null view no listener is installed. getZoomParamsBuf is the only method that checks
    // for null; the others expect a view.
    if (m_ImageVW != null) m_ImageVW.setOnTouchListener (m_HandleTouchImage);
} // constructor
// =============================================================================
// setZoomRange ()
// =============================================================================
public void setZoomRange (float i_rMin, float i_rMax)
{
    // Arguments are ordered here, so setZoomRange(8, 2) stores min 2 and max 8.
    m_rZoomMin = Math.min (i_rMin, i_rMax);
    m_rZoomMax = Math.max (i_rMin, i_rMax);
} // setZoomRange ()
// =============================================================================
// setInitPos ()
// =============================================================================
public void setInitPos (float i_rScale, int i_nDX, int i_nDY)
{
    m_rInitZoom   = i_rScale;
    m_nInitLeft   = i_nDX;
    m_nInitTop    = i_nDY;

    // The shown scale is clamped to [0.25, m_rZoomMax], but m_rInitZoom keeps the raw value. For
    // example, with max 8 a request of 10 shows 8, while the snap on release still compares
    // against 10.
    m_rScaleFactor = Math.min (Math.max (i_rScale, 0.25f), m_rZoomMax);

    m_ImageVW.setScaleX (m_rScaleFactor);
    m_ImageVW.setScaleY (m_rScaleFactor);
    // The scroll is absolute here, unlike the relative scrollBy used while panning.
    m_ImageVW.scrollTo  (m_nInitLeft, m_nInitTop);

    m_nDX = 0;
    m_nDY = 0;
} // setInitPos ()
// =============================================================================
// getFingerSpacing ()
// =============================================================================
private float getFingerSpacing (MotionEvent event)
{
// ==========================================
    if (event.getPointerCount() < 2) return 0.f;

    // Uses Pythagoras on the first two pointers. Pointers at (0,0) and (30,40) give 50; fewer than
    // two pointers gives 0.
    float rX = event.getX (0) - event.getX (1);
    float rY = event.getY (0) - event.getY (1);

    float rSP = (float) Math.sqrt (rX * rX + rY * rY);
// ==========================================

    return rSP;
} // getFingerSpacing
// =============================================================================
// setZoomOFF ()
// =============================================================================
public void  setZoomOFF (float i_rScale)
{
// ===============================================
    m_nXM         = 0;
    m_nYM         = 0;
    // A negative argument restores m_rInitZoom, so setZoomOFF(-1) with an initial zoom of 1.5
    // shows 1.5. No clamping is applied, and the scroll goes to 0,0 rather than to the initial
    // offset.
    m_rScaleFactor = i_rScale;
// =============================================== 
    if (i_rScale < 0.f) m_rScaleFactor = m_rInitZoom;

    m_ImageVW.setScaleX (m_rScaleFactor);
    m_ImageVW.setScaleY (m_rScaleFactor);
    m_ImageVW.scrollTo (0, 0);
// =============================================== 
} // setZoomOFF ()
// =============================================================================
// getZoomParamsBuf ()
// -----------------------------------------------------------------------------
// "ScaleFactor, scrollX, scrollY, 0"
// =============================================================================
public String  getZoomParamsBuf ()
{
    // The fallback has three fields and the normal result has four, ending in a constant 0.
    // setZoomParamsFromBuf reads only the first three, so it accepts either form.
    String sGet = "1.0f, 0, 0";

    if (m_ImageVW == null) return sGet;

// ==================================================
    int nSX = m_ImageVW.getScrollX ();
    int nSY = m_ImageVW.getScrollY ();
    int nPivotX = (int) m_ImageVW.getPivotX ();
    int nPivotY = (int) m_ImageVW.getPivotY ();

    // Scale 2 with scroll (120,-40) gives "2.0, 120, -40, 0".
    sGet = m_rScaleFactor + ", " + nSX + ", " + nSY + ", 0";
// ==================================================

    return sGet;
} // getZoomParamsBuf ()
// =============================================================================
// setZoomParamsFromBuf ()
// "ScaleFactor, scrollX, scrollY"
// =============================================================================
public boolean setZoomParamsFromBuf (String i_sZoomData, float i_rScaleCoef)
{
// ==========================================
    String[] asData = i_sZoomData.split (",");

    // Fewer than three comma-separated fields rejects the input and leaves the scale unchanged.
    if (asData.length < 3) return false;

    String sScaleFactor = asData[0].trim ();
    String sDX          = asData[1].trim ();
    String sDY          = asData[2].trim ();

// ==========================================
// ===> correct Scale on Coef
    float rOldScale = m_rScaleFactor;
    m_rScaleFactor = EvAppUtils.getFloatValue (sScaleFactor, 0.5f);
    m_rScaleFactor = m_rScaleFactor * i_rScaleCoef;
    // A stored 2.0 with coefficient 0.2 gives 0.4, which passes the 0.25 floor but is rejected
    // below as under 0.5. With coefficient 0.5 it gives 1.0 and is applied.
    m_rScaleFactor = Math.max (m_rScaleFactor, 0.25f);

// ===> scroll values are parsed but not applied
    int nDX = EvAppUtils.getIntValue (sDX, 0);
    int nDY = EvAppUtils.getIntValue (sDY, 0);

    // Results in [0.25, 0.5) are rejected; the field and the view keep their old scale.
    if (m_rScaleFactor < 0.5f) { m_rScaleFactor = rOldScale; return false; }

    // The restored scale is not clamped to the zoom range, so values above m_rZoomMax are shown as
    // they are.
    m_ImageVW.setScaleX (m_rScaleFactor);
    m_ImageVW.setScaleY (m_rScaleFactor);

    int nPivotX = (int) m_ImageVW.getPivotX ();
    int nPivotY = (int) m_ImageVW.getPivotY ();
// ==========================================

    return true;
} // setZoomParamsFromBuf ()
// =============================================================================
// ScaleListenerImage
// =============================================================================
protected class ScaleListenerImage extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
@Override public boolean onScale (ScaleGestureDetector i_scaleGestDet)
    {
// ==========================================
// scaling is handled in m_HandleTouchImage
        return false;
    } // onScale ()
} // ScaleListenerImage
// =============================================================================
// View.OnTouchListener  m_HandleTouchImage
// =============================================================================
protected View.OnTouchListener m_HandleTouchImage  = new View.OnTouchListener ()
{
// Every non-null event is consumed by returning true, so the view's own touch handling does not
// run for these events.
@Override public boolean onTouch (View i_VW, MotionEvent i_Event)
    {
// =======================================
    if (i_Event == null) return false;

    int nAction = i_Event.getActionMasked ();
    int niPoint = i_Event.getActionIndex ();
    m_nFingers  = i_Event.getPointerCount ();
    int nEX     = (int) i_Event.getX (niPoint);
    int nEY     = (int) i_Event.getY (niPoint);
// =======================================
    m_ScaleGestureDetector.onTouchEvent (i_Event);
// =======================================
    m_rPxOnDp = m_Activ.getResources ().getDisplayMetrics ().density;
// =======================================
    switch (nAction)
        {
// ==========================================
        case MotionEvent.ACTION_DOWN:
            // A new touch resets the pan origin and deltas, so the first move is measured from the
            // touch-down point.
            m_bTouch   = true;
            m_nXM      = nEX;
            m_nYM      = nEY;
            m_nDX      = 0;
            m_nDY      = 0;
            break;
// ==========================================
        case MotionEvent.ACTION_POINTER_DOWN:
            // A new pinch measures from its own finger spacing.
            if (m_nFingers > 1) m_rFingerSpacing = getFingerSpacing (i_Event);
            break;
// ==========================================
        case MotionEvent.ACTION_UP:
            {
            m_bTouch  = false;
            int nDX   = nEX - m_nXM;
            int nDY   = nEY - m_nYM;

            m_nXM     = nEX;
            m_nYM     = nEY;

            // A release within 0.1 of the rest scale snaps fully back. With rest 1.0, a zoom of
            // 1.08 returns to scale 1.0 and the initial scroll offset, while at 1.2 both zoom and
            // scroll are kept.
            if (Math.abs (m_rScaleFactor - m_rInitZoom) < 0.1f)
                {
                m_rScaleFactor = m_rInitZoom;
                m_ImageVW.setScaleX (m_rScaleFactor);
                m_ImageVW.setScaleY (m_rScaleFactor);
                m_ImageVW.scrollTo  (m_nInitLeft, m_nInitTop);

                m_nXM = 0;
                m_nYM = 0;
                }
            }
            break;
// ==========================================
        case  MotionEvent.ACTION_MOVE:
            {
            // Each pinch event changes the scale by this fixed factor, however far the fingers
            // moved. Growing from 1.0 to 2.0 takes 15 widening events, because 1.05^15 ≈ 2.08.
            float rMultF   = 1.05f;
            // The dead zone is one dp in pixels; at density 3 the spacing must change by more than
            // 3 px.
            float rMinDF   = m_rPxOnDp;
// =======================================
            if (m_nFingers > 1)
                {
                float rFSP = getFingerSpacing (i_Event);
                float rDFS = rFSP - m_rFingerSpacing;

                // The change is measured per event, and the stored spacing is replaced after every
                // event, even inside the dead zone. So a slow pinch whose change stays at or below
                // one dp per event never zooms.
                if      (rDFS >  rMinDF)
                    {
                    m_rScaleFactor *= rMultF;
                    // Zooming in clamps only to the maximum, while zooming out below clamps to
                    // both limits.
                    m_rScaleFactor = Math.min (m_rScaleFactor, m_rZoomMax);
                    }
                else if (rDFS < -rMinDF)
                    {
                    m_rScaleFactor /= rMultF;
                    m_rScaleFactor = Math.min (Math.max (m_rScaleFactor, m_rZoomMin), m_rZoomMax);
                    }

// ==========================================
                    m_rFingerSpacing = rFSP;
// ==========================================
                    m_ImageVW.setScaleX (m_rScaleFactor);
                    m_ImageVW.setScaleY (m_rScaleFactor);
// ==========================================
                    int nDX = nEX - m_nXM;
                    int nDY = nEY - m_nYM;
                    // Keeps the pan origin current during a pinch, so the next one-finger move is
                    // measured from the latest position.
                    m_nXM   = nEX;
                    m_nYM   = nEY;
                    }
                else // only one finger
                    {
                    try {
                        int nW   = m_ImageVW.getWidth ();
                        int nH   = m_ImageVW.getHeight ();

                        int nDX = nEX - m_nXM;
                        int nDY = nEY - m_nYM;
                        int nAX = Math.abs (nDX);
                        int nAY = Math.abs (nDY);

                        // The x delta is limited by a quarter of the height and the y delta by a
                        // quarter of the width; an 800x1200 view gives limits of 300 and 200. A
                        // larger jump is dropped before the origin is updated, and break leaves
                        // the whole switch.
                        int nMaxDX = nH / 4;
                        int nMaxDY = nW / 4;
                        if (nAX > nMaxDX) break;
                        if (nAY > nMaxDY) break;

                        int nSX = m_ImageVW.getScrollX ();
                        int nSY = m_ImageVW.getScrollY ();

                        // The origin advances before the zoom check, so moves at rest scale still
                        // move it.
                        m_nXM   = nEX;
                        m_nYM   = nEY;

                        m_nDX   = nDX;
                        m_nDY   = nDY;

                        // At or below 0.1 above the rest scale, which includes any scale under it,
                        // panning is blocked and only the field snaps to the rest value. Past a
                        // quarter-size scroll, a push of more than m_nTouchMinShift further out is
                        // ignored. For example, with a limit of 300 and scrollX 350, a 40 px
                        // leftward move is dropped but a 20 px move scrolls. The scroll is the
                        // negated delta, so the content follows the finger.
                        int nMinShift1 = m_nTouchMinShift;
                        int nMinShift2 = m_nTouchMinShift;

                        if (m_rScaleFactor - m_rInitZoom < 0.1f)
                            {
                            m_rScaleFactor = m_rInitZoom;
                            break;
                            }
                        else if (nSX >  nMaxDX  && nDX < -nMinShift1) break;
                        else if (nSX < -nMaxDX  && nDX >  nMinShift2) break;
                        else if (nSY >  nMaxDY  && nDY < -nMinShift1) break;
                        else if (nSY < -nMaxDY  && nDY >  nMinShift2) break;
                    // ==========================================
                        m_ImageVW.scrollBy  (-nDX, -nDY);
                    // ==========================================
                        }
                    catch (IllegalStateException ex)
                        {
                        Log.e (m_sLog, "189: Moving Failed, ex=" + ex.getMessage () );
                        ex.printStackTrace ();
                        }
                    } // if
            }
            break;
// ==========================================
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture resets the scroll but keeps the current scale.
            m_ImageVW.scrollTo (0, 0);
            break;
// ==========================================
        default:
            break;
        } // switch
// =======================================
    return true;
    } // on Touch ()
}; // TouchListenerImage ()
// ==============================================================================
} // class EvImageZoom
