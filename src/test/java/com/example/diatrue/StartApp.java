/*
 * Keeps a stack of ActivityControllers whose head is the screen in front. launch pauses and stops
 * the current head before pushing the new screen. follow starts the app's own started intents,
 * grants permission requests and pops finished screens, resuming the one below. After the intent
 * is built from system properties, each step runs through doStep, which ends with idle and follow,
 * and then report prints that screen's state. idle advances the paused main looper in 20 ms slices
 * and also sleeps real time, so background threads can post results.
 */
package com.example.diatrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.vitapplib.EvCertifParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app in Robolectric like a phone (see README). -Dapp.activity names the
 * first screen (default MainActivity), -Dapp.extras=K=V;... its extras, -Dapp.steps=S;S;... what
 * a user does: click an id (btnGallery) or a button's text, type (editTextPSW=text), drag a bar
 * (barSharp=80), pick a grid item (gridGallery#0), press a dialog button (dialog:yes), back,
 * wait:ms. After each step it prints the screen and writes target/screen-N.png. -Dapp.crturl sets
 * the certificate server's URL first. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class StartApp
{
    /**
     * Push, peek and pop all work on the head, so the head is always the front screen.
     */
    Deque<ActivityController<? extends Activity>> m_Stack = new ArrayDeque<>();
    /**
     * The toast count seen at the last report, so only a newly shown toast is printed.
     */
    int m_nToasts = 0;
    /**
     * The dialog printed last, so the same dialog is not printed again at each step.
     */
    Dialog m_LastDialog = null;

    @Test
    public void start() throws Exception
    {
        // The regex strips any package prefix, so "MainGallery" and
        // "com.example.diatrue.MainGallery" give the same class in com.example.diatrue.
        String sActivity = System.getProperty("app.activity", "MainActivity");
        Intent obIntent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName("com.example.diatrue." + sActivity.replaceAll(".*\\.", "")));
        // Entries without "=" are ignored. The limit of 2 keeps later "=" in the value, so "K=a=b"
        // puts the string "a=b" under K.
        for (String sExtra : System.getProperty("app.extras", "").split(";")) {
            if (sExtra.contains("=")) obIntent.putExtra(sExtra.split("=", 2)[0], sExtra.split("=", 2)[1]);
        }
        String sCrtUrl = System.getProperty("app.crturl", "");
        if (!sCrtUrl.isEmpty()) {            // the certificate server's URL setting, before the launch
            EvCertifParams obCrt = new EvCertifParams(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath());
            // The stored certificate params are loaded first, so only the URL changes when they
            // are saved again.
            obCrt.loadParams();
            obCrt.m_sCrtUrlDir = sCrtUrl;
            obCrt.saveParams();
        }
        launch(obIntent);
        // follow runs right after the launch, because the first screen may start another one or
        // request permissions during setup.
        follow();
        report(0, "start " + sActivity);
        int nStep = 0;
        for (String sStep : System.getProperty("app.steps", "").split(";")) {
            // An empty property splits into one empty string, which this skips.
            if (sStep.isEmpty()) continue;
            doStep(sStep);
            report(++nStep, sStep);
        }
    }

    Activity top() { return m_Stack.peek().get(); }

    @SuppressWarnings("unchecked")
    void launch(Intent i_Intent)
    {
        // The current screen is paused and stopped, as when a phone covers it with a new one.
        if (!m_Stack.isEmpty()) m_Stack.peek().pause().stop();
        Class<? extends Activity> obClass;
        try {
            // The class comes from the intent's component, so only explicit intents can be
            // launched.
            obClass = (Class<? extends Activity>) Class.forName(i_Intent.getComponent().getClassName());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        m_Stack.push(Robolectric.buildActivity(obClass, i_Intent).setup());
        idle(50);
    }

    /** Follows the screens that the app started or finished, as a phone would. */
    void follow()
    {
        // At most 20 rounds, each handling one started intent or one finished screen. The method
        // returns as soon as neither is pending.
        for (int nLoop = 0; nLoop < 20; nLoop++) {
            Intent obNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (obNext != null) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(obNext.getAction())) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                            obNext.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
                    System.out.println("  permissions granted");
                }
                else if (obNext.getComponent() != null
                        && obNext.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
                    launch(obNext);
                else
                    System.out.println("  intent not followed: " + obNext + " extras=" + obNext.getExtras());
                continue;
            }
            // A finishing front screen is destroyed, and the one below is restarted and resumed,
            // as on going back. If none remains, the method returns.
            if (!m_Stack.isEmpty() && top().isFinishing()) {
                m_Stack.pop().pause().stop().destroy();
                if (m_Stack.isEmpty()) return;
                m_Stack.peek().restart().resume();
                idle(50);
                continue;
            }
            return;
        }
    }

    void idle(int i_nMsec)
    {
        // The loop runs i_nMsec/20 + 1 slices. For example, idle(50) runs slices at nt 0, 20 and
        // 40: three slices, 60 ms of looper time and 60 ms of sleep.
        for (int nt = 0; nt <= i_nMsec; nt += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException ex) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    View find(String i_sId)
    {
        // getIdentifier returns 0 for an unknown id name. The search then falls back to a button's
        // text.
        int nId = top().getResources().getIdentifier(i_sId, "id", top().getPackageName());
        View obView = nId == 0 ? null : top().findViewById(nId);
        if (obView == null) obView = findByText(top().getWindow().getDecorView(), i_sId);
        if (obView == null) throw new IllegalArgumentException("No view " + i_sId + " on " + top().getLocalClassName());
        return obView;
    }

    /** A shown button by its text, for those that have no id. */
    View findByText(View i_View, String i_sText)
    {
        // A hidden view ends the search of its whole subtree, so only shown buttons match.
        // Matching ignores case, and the first hit in depth-first order wins.
        if (!i_View.isShown()) return null;
        if (i_View instanceof Button && ((Button) i_View).getText().toString().equalsIgnoreCase(i_sText)) return i_View;
        if (!(i_View instanceof ViewGroup)) return null;
        for (int nc = 0; nc < ((ViewGroup) i_View).getChildCount(); nc++) {
            View obFound = findByText(((ViewGroup) i_View).getChildAt(nc), i_sText);
            if (obFound != null) return obFound;
        }
        return null;
    }

    void doStep(String i_sStep)
    {
        // The order of the checks matters. A step such as "editTextPSW=a#b" contains "#" and is
        // handled as a grid step before the "=" case is reached.
        if (i_sStep.equals("back")) top().onBackPressed();
        else if (i_sStep.startsWith("wait:")) idle(Integer.parseInt(i_sStep.substring(5)));
        else if (i_sStep.startsWith("dialog:")) {
            Dialog obDlg = ShadowDialog.getLatestDialog();
            if (obDlg == null || !obDlg.isShowing()) throw new IllegalStateException("No dialog shown");
            // Any step not ending in "yes", such as "dialog:no", presses the negative button.
            int nButton = i_sStep.endsWith("yes") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE;
            // Both platform and AppCompat alert dialogs are handled; any other dialog class fails
            // the cast.
            if (obDlg instanceof android.app.AlertDialog) ((android.app.AlertDialog) obDlg).getButton(nButton).performClick();
            else ((androidx.appcompat.app.AlertDialog) obDlg).getButton(nButton).performClick();
        }
        else if (i_sStep.contains("#")) {
            AdapterView<?> obGrid = (AdapterView<?>) find(i_sStep.split("#")[0]);
            int niPos = Integer.parseInt(i_sStep.split("#")[1]);
            // The item view comes from the adapter, so listeners receive a real view. Its position
            // also serves as its id.
            obGrid.performItemClick(obGrid.getAdapter().getView(niPos, null, obGrid), niPos, niPos);
        }
        else if (i_sStep.contains("=")) {
            View obView = find(i_sStep.split("=", 2)[0]);
            String sValue = i_sStep.split("=", 2)[1];
            if (obView instanceof SeekBar) {             // a bar is dragged to the value
                // The listener is read by reflection from the SeekBar's field. Calling the start
                // and stop tracking callbacks around setProgress mimics a drag, so code that acts
                // on release also runs.
                SeekBar.OnSeekBarChangeListener obListener = ReflectionHelpers.getField(obView, "mOnSeekBarChangeListener");
                if (obListener != null) obListener.onStartTrackingTouch((SeekBar) obView);
                ((SeekBar) obView).setProgress(Integer.parseInt(sValue));
                if (obListener != null) obListener.onStopTrackingTouch((SeekBar) obView);
            }
            else ((EditText) obView).setText(sValue.replace("\\n", "\n"));
        }
        else {                                           // scrolled into sight, as a user would
            View obView = find(i_sStep);
            // requestRectangleOnScreen makes scrolling parents bring the view into sight before
            // the click.
            obView.requestRectangleOnScreen(new Rect(0, 0, obView.getWidth(), obView.getHeight()), true);
            obView.performClick();
        }
        idle(50);
        follow();
    }

    void report(int i_nStep, String i_sStep) throws Exception
    {
        Activity obActiv = top();
        System.out.println("== step " + i_nStep + " [" + i_sStep + "] screen: " + obActiv.getLocalClassName());
        StringBuilder obTexts = new StringBuilder();
        collectTexts(obActiv.getWindow().getDecorView(), obTexts);
        System.out.println("  texts:" + obTexts);
        // shownToastCount is cumulative, so comparing it with the last count shows whether a new
        // toast appeared.
        int nToasts = ShadowToast.shownToastCount();
        if (nToasts > m_nToasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        m_nToasts = nToasts;
        Dialog obDlg = ShadowDialog.getLatestDialog();
        if (obDlg != null && obDlg != m_LastDialog && obDlg.isShowing()) {
            StringBuilder obDlgTexts = new StringBuilder();
            collectTexts(obDlg.getWindow().getDecorView(), obDlgTexts);
            System.out.println("  dialog:" + obDlgTexts);
            m_LastDialog = obDlg;
        }
        View obRoot = obActiv.getWindow().getDecorView();
        // A screenshot is taken only when the decor view has been laid out with a nonzero size.
        // Files go to target/ under the working directory, and step 0 is the launch.
        if (obRoot.getWidth() > 0 && obRoot.getHeight() > 0) {
            Bitmap obBmp = Bitmap.createBitmap(obRoot.getWidth(), obRoot.getHeight(), Bitmap.Config.ARGB_8888);
            obRoot.draw(new Canvas(obBmp));
            new File("target").mkdirs();
            try (FileOutputStream obOut = new FileOutputStream("target/screen-" + i_nStep + ".png")) {
                obBmp.compress(Bitmap.CompressFormat.PNG, 100, obOut);
            }
        }
    }

    void collectTexts(View i_View, StringBuilder io_Texts)
    {
        if (!i_View.isShown()) return;
        if (i_View instanceof TextView && ((TextView) i_View).getText().length() > 0) {
            // Ids whose top byte is 0x7f belong to the app's package, so their entry names can be
            // looked up. Framework ids and NO_ID get no name prefix.
            String sId = (i_View.getId() >>> 24) == 0x7f ? i_View.getResources().getResourceEntryName(i_View.getId()) + "=" : "";
            // Button texts are printed in brackets, which sets them apart from plain labels.
            io_Texts.append(i_View instanceof Button ? " [" : " ").append(sId).append(((TextView) i_View).getText())
                    .append(i_View instanceof Button ? "]" : "");
        }
        if (i_View instanceof ViewGroup) {
            for (int nc = 0; nc < ((ViewGroup) i_View).getChildCount(); nc++)
                collectTexts(((ViewGroup) i_View).getChildAt(nc), io_Texts);
        }
    }
}
