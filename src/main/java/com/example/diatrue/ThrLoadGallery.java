/*
 * Feeds a list of image file names to an image adapter one file at a time. A background thread
 * paces the work, and every adapter, grid and progress-bar call runs on the main thread.
 * startUploadData shows the progress bar and starts a thread running m_LoadItemsThr, which calls
 * executeBgCommand; that method only posts messages to m_HandLoadFiles, whose arg1 picks
 * load-file, refresh-grid or hide-progress-bar and whose arg2 carries a file index. setAdapter and
 * setGallery must both run before startUploadData, because the handler uses the adapter, data
 * directory and gallery without null checks.
 */
package com.example.diatrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvImageAdapter;

import java.util.ArrayList;

public class ThrLoadGallery
{   String            m_sLog          = "VLG-LoadGallery";
    Activity          m_Activ         = null;
    MainGallery       m_MainGal       = null;
    EvAppUtils       m_AppUtils      = null;
    ProgressBar       m_ProgBar       = null;              // main progress bar
    EvImageAdapter    m_Adapter       = null;

    /**
     * Shared by the worker thread, which reads only its size, and the main-thread handler, which
     * reads names by index, so it must not change while a load runs or queued indexes would point
     * at other files.
     */
    ArrayList<String> m_ListFileNames = null;
    String            m_sDataDir      = "";
    /**
     * Set true when a load starts, then set false by the worker both when it begins and after it
     * ends.
     */
    boolean           m_bProcess      = false;

    /**
     * Codes travel in Message.arg1, not Message.what; the handler switches on arg1 only.
     */
    public static final int  THRGAL_LOAD_IMAGE  = 1001;
    public static final int  THRGAL_UPDATE_GRID = 1002;
    public static final int  THRGAL_HIDE_PROGBAR= 1003;

    public ThrLoadGallery(Activity i_Activ)
    {   m_Activ = i_Activ;
    }//ThrLoadGallery- - - - - - - - - - - - - - - - - - - - - - - - - - - -

    //=== COMMANDS ===========

    public void setAdapter(EvImageAdapter i_Adapt, String i_sDataDir)
    {   m_Adapter = i_Adapt;
        m_sDataDir= i_sDataDir;
    }//setAdapter- - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public void setGallery(MainGallery i_Gal, ProgressBar i_Bar)
    {   m_MainGal = i_Gal;
        m_ProgBar = i_Bar;
        m_AppUtils= i_Gal.m_AU;
    }//setGallery- - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public void startUploadData(ArrayList<String> i_listFileNames)
    {   m_ListFileNames = i_listFileNames;
        m_bProcess = true;
        if (m_ProgBar != null) m_ProgBar.setVisibility(View.VISIBLE);

        // Each call starts a new thread and replaces the shared list, so calls should not overlap.
        Thread  obThrGallery = new Thread(null, m_LoadItemsThr, "Load Gallery");
        obThrGallery.start();

        int nImages = m_ListFileNames.size();
        Log.d(m_sLog, "074: Start Load Gallery, Files=" + nImages);
    }//startUploadData- - - - - - - - - - - - - - - - - - - - - - - - - - -

    //=== THREADS ===========
    private Runnable m_LoadItemsThr = new Runnable()
    {
        public void run()
        {  int  nFiles;
           m_bProcess = false;
           nFiles = m_ListFileNames.size();
           // An empty list loads nothing; only the progress bar made visible in startUploadData
           // is hidden.
           if (nFiles < 1)
           {  m_HandLoadFiles.sendMessage(m_HandLoadFiles.obtainMessage(0, THRGAL_HIDE_PROGBAR, -1));
              return;
           }
           executeBgCommand(0);
           m_bProcess = false;
        }
    };// m_LoadItemsThr

    /**
     * Bound to the main looper, so messages are handled on the UI thread in the order sent, which
     * puts the final grid refresh and the progress-bar hide after every queued load.
     */
    Handler   m_HandLoadFiles = new Handler(Looper.getMainLooper())
    {   public void handleMessage(Message i_Msg)
        {   int nCode  = i_Msg.arg1;
            int niFile = i_Msg.arg2;
            String sFile = "";

         switch (nCode)
         {case THRGAL_LOAD_IMAGE:
             if (niFile >= 0)
             {   sFile = m_ListFileNames.get(niFile);
                 String sFilePath = m_sDataDir+"/"+sFile;
                 m_Adapter.loadIconToItem(sFilePath);
             }//if1
             Log.d(m_sLog, "135: Load File Pos="+niFile+", Name="+sFile);
            break;
          case THRGAL_UPDATE_GRID:
             m_MainGal.updateGrid();
             Log.d(m_sLog, "141: Update Grid");
            break;
          case THRGAL_HIDE_PROGBAR:
             if (m_ProgBar != null) m_ProgBar.setVisibility(View.INVISIBLE);
             Log.d(m_sLog, "146: LoadGrid Finished" );
            break;
         }//switch
        }//handleMsg
    };// m_HandLoadFiles

    //-------------------------------------------------------------

    public void executeBgCommand(int i_nCode)  // Background, no UI access here
    {   Message  msgLoad, msgGrid;

        // Load All Files and Update Grid View
        int nFiles = m_ListFileNames.size();
        // The pauses throttle the worker so the main thread can keep up; 14 files take 14 loads at
        // 200 ms, refreshes after files 0, 6 and 12 at 200 ms each, then 500 ms and 200 ms, about
        // 4.1 s in all.
        for (int ns=0; ns < nFiles; ns++)
        {
            msgLoad = new Message();
            msgLoad.arg1 = THRGAL_LOAD_IMAGE;
            msgLoad.arg2 = ns;
            m_HandLoadFiles.sendMessage(msgLoad);
            EvAppUtils.waitPauseMsec(200);

            // Index 0 is a multiple of 6, so the grid refreshes right after the first file, then
            // after every sixth.
            if (ns % 6 ==0)
            {  msgGrid = new Message();
               msgGrid.arg1 = THRGAL_UPDATE_GRID;
               msgGrid.arg2 = ns;
               m_HandLoadFiles.sendMessage(msgGrid);
               EvAppUtils.waitPauseMsec(200);
            }//if1
        }//for ns

        // Last Update Grid View to make sure To load all
        Log.d(m_sLog, "110: Loading Data OK, Files N="+nFiles);
        msgGrid = new Message();
        msgGrid.arg1 = THRGAL_UPDATE_GRID;
        msgGrid.arg2 = nFiles-1;
        m_HandLoadFiles.sendMessage(msgGrid);
        EvAppUtils.waitPauseMsec(500);

        //== Hide Progress Bar

        msgGrid = new Message();
        msgGrid.arg1 = THRGAL_HIDE_PROGBAR;
        msgGrid.arg2 = -1;
        m_HandLoadFiles.sendMessage(msgGrid);
        EvAppUtils.waitPauseMsec(200);

    }//executeBgCommand

}//class ThrLoadGallery
