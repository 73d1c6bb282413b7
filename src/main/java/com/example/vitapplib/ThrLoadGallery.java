/*
 * Loads gallery icons into an EvImageAdapter on a worker thread and then tells the caller through
 * IvStepProcess that the grid can be updated. setGridAdapter must be called before
 * startUploadToGrid, because that method calls the adapter directly. startUploadToGrid stores the
 * file list and directories and passes the directories to the adapter; it then either reports "No
 * Images" at once for an empty list or starts the thread. The thread loads icons for the whole
 * list, pauses, and posts GAL_UPDATE_GRID to a main-looper handler that calls endProcess. The
 * handler also accepts GAL_LOAD_IMAGE to load one icon by its list index.
 */
package com.example.vitapplib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

public class ThrLoadGallery
{
    // CONST
    String                    m_sLog = "VLG-ThrGallery";

    // VAR: objects
    EvImageAdapter          m_ImgAdapt = null;
    IvStepProcess           m_IvStep = null;
    
    // VAR: state
    ArrayList<String>       m_ListFileNames=null;     // Список имён файлов, контейнер
    String                  m_sIconsDir = "";
    String                  m_sImagesDir = "";
    float                   m_rRotGrad = 0.0f;
    boolean                 m_bProcess = false;
    
    /**
     * The rotation is kept here and also written straight into the adapter's own field, so the
     * adapter uses the same angle.
     */
    public void setGridAdapter(EvImageAdapter i_ImgAdapt, float i_rRotGrad)
    {
        m_ImgAdapt = i_ImgAdapt;
        m_rRotGrad = i_rRotGrad;
        m_ImgAdapt.m_rRotGrad = i_rRotGrad;
    }
    
    public void setCallbackToMain(IvStepProcess i_IvStep) { m_IvStep=i_IvStep; }
    
    // ------------------------------------------------------------------
    public void startUploadToGrid( ArrayList<String> i_listFileNames, String i_sIconsDir, String i_sImagesDir, String i_sReportsDir)
    {
        m_ListFileNames = i_listFileNames;
        m_sIconsDir = i_sIconsDir;
        m_sImagesDir = i_sImagesDir;
        m_ImgAdapt.setDataDirs(i_sImagesDir, i_sIconsDir, i_sReportsDir);
        // An empty list reports endProcess(1, "No Images") on the calling thread and starts no
        // worker; a null list throws NullPointerException at this size check.
        if (m_ListFileNames.size() < 1)
        {
            if (m_IvStep!=null) m_IvStep.endProcess(1, "No Images");
              return;
        }
        
        m_bProcess = true;
        // ------------------------------------------------------------------
        // Запускаем в потоке загрузку списка иконок и имён файлов в просмотр
        Thread obThrGallery = new Thread( null, m_LoadItemsThr, "Load Gallery");
        obThrGallery.start();
    }
    
    // ------------------------------------------------------------------
    // BACKGROUND process
    // =================
    public static final int GAL_LOAD_IMAGE = 301;
    public static final int GAL_UPDATE_GRID = 303;
    
    private Runnable m_LoadItemsThr = new Runnable() {
        @Override
        public void run() {
            // Фоновая загрузка списка ITEMS
            if (m_ListFileNames.size() <1) return;
            m_bProcess = true;
            bgLoadingProcess();
            // The flag returns to false only after bgLoadingProcess has finished, including its
            // final 100 ms pause after posting the update.
            m_bProcess = false;
        }
    };
    
    // ------------------------------------------------------------------
    public void bgLoadingProcess()
    {
        if (m_ListFileNames.size() <1) return;

        // 1.2. Загружаем иконки однократно весь список
        m_ImgAdapt.loadIconList(m_ListFileNames);
       
        EvAppUtils.waitPauseMsec(500);
        // 2.2. Сообщение Хендлеру обновления GRID
        Message msgUpdate = new Message();
        msgUpdate.arg1 = GAL_UPDATE_GRID;
        msgUpdate.arg2 = 0;
        // Posting to the main-looper handler means endProcess("Update Grid") runs on the UI
        // thread, about 500 ms after the icons finish loading.
        m_HandLoading.sendMessage(msgUpdate);
        // 3.Пауза msec
        EvAppUtils.waitPauseMsec(100);
    }
    
    // ------------------------------------------------------------------
    // HandLoading: ОБРАБОТКА сообщений в потоке ГЛАВНОГО Activity
    Handler m_HandLoading = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message i_Msg)
        {
            int nCode = i_Msg.arg1;
            // For GAL_LOAD_IMAGE, arg2 is an index into m_ListFileNames; a negative index is
            // ignored, and an index at or past the list size throws IndexOutOfBoundsException.
            int niFile = i_Msg.arg2;
            String  sFileName = "";
            String  sFilePath = "";
            
            switch ( nCode )
            {
                case GAL_LOAD_IMAGE:
                    // Все исключительные ситуации
                    if (niFile < 0) break;
                    sFileName = m_ListFileNames.get(niFile);
                    // For example, icons dir "/sdcard/icons" and file name "a.jpg" give
                    // "/sdcard/icons/a.jpg" on Android, where the separator is "/".
                    sFilePath = m_sIconsDir + File.separator + sFileName;
                    m_ImgAdapt.loadIconToItem(sFilePath);
                    break;
                // Обновить список - вариант ГРУППОВОЙ загрузки иконок
                case GAL_UPDATE_GRID:
                    if (m_IvStep!=null) m_IvStep.endProcess(1, "Update Grid");
                    break;
                default:
                    break;
            }
        }
    };
    
}
