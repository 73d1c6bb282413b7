/*
 * Downloads an image from a URL on a worker thread, decodes it into a Bitmap and saves it to a
 * file path. It then posts two messages to a handler on the main looper: the first shows the
 * bitmap in the ImageView, and the second, sent about three seconds later, reloads the saved file
 * and reports OK or Failed through the IvStepProcess callback. startDownload fills the shared URL,
 * path and bitmap fields that both the runnable and the handler read. setCallbackToMain must
 * therefore be called before startDownload, or the initProcess and endProcess reports are not
 * delivered.
 */
package com.example.vitapplib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThrDownloadURL
{
    // CONST
    String  m_sLog = "VLG-DownURL";

    // VAR: objects
    Activity          m_Activ = null;
    ImageView         m_ImgDown = null;
    EvBitmapUtils     m_BMU = null;
    IvStepProcess     m_IvStep = null;
    
    // VAR: state
    Bitmap            m_BmpGet = null;
    String            m_sSourURL = "";
    String            m_sImagePath = "";
    int               m_nIconW = 150;
    boolean           m_bProcess = false;
    
    
    public  ThrDownloadURL(Activity i_Activ, ImageView i_ImgDown)
    {
        m_Activ = i_Activ;
        m_ImgDown = i_ImgDown;
        m_BMU = new EvBitmapUtils();
    }
    
    public void setCallbackToMain(IvStepProcess i_IvStep) { m_IvStep=i_IvStep; }
    
    /**
     * The URL and path go into fields because the worker and the handler read them later, so a
     * second call made while a download runs replaces them for both.
     */
    public void startDownload(String i_sSourURL, String i_sImgPath)
    {
        m_sSourURL = i_sSourURL;
        m_sImagePath = i_sImgPath;
        m_bProcess = true;
        // ------------------------------------------------------------------
        // Запускаем в потоке скачивание изображения
        Thread obInitThr = new Thread(null, m_NetThread, "Download Image");
        // Progress start is reported on the calling thread before the worker starts, so
        // initProcess always comes before any endProcess from the handler for this start.
        if (m_IvStep!=null) m_IvStep.initProcess(0, "Wait: " + m_sSourURL);
        obInitThr.start();
    }
    
    public final static int SITE_LOAD_IMAGE = 601;
    public final static int SITE_CHECK_IMAGE = 603;
	// --------------------------------------------------------
	protected Runnable m_NetThread = new Runnable(){
		@Override
		public void run()
		{
            // An empty URL ends the worker without posting any message, so endProcess is not
            // called for this start.
            if ("".equals(m_sSourURL)) { Log.d(m_sLog, "072: No Sour URL"); return; }
            // 1. Скачиваем изображение - ЗДЕСЬ В ПОТОКЕ
            m_BmpGet = getBitmapFromURL(m_sSourURL);
            // 2. Сохраняем как изображение
            boolean bSave = m_BMU.saveBitmap(m_BmpGet, m_sImagePath);
            Log.d(m_sLog, "071: Save "+ bSave + ": " + m_sImagePath);
            // 3. Сообщение загрузить файл
            Message msgLoadImage = new Message();
            msgLoadImage.arg1 = SITE_LOAD_IMAGE;
            msgLoadImage.arg2 = 0;
            // The handler is bound to the main looper, so setImageBitmap runs on the UI thread and
            // not on this worker.
            m_ImgHandler.sendMessage(msgLoadImage);
            // 4. Пауза msec
            EvAppUtils.waitPauseMsec(3000);
            // 5. Сообщение проверить файл
            Message msgCheck = new Message();
            msgCheck.arg1 = SITE_CHECK_IMAGE;
            msgCheck.arg2 = 0;
            Log.d(m_sLog, "081: Check " + m_sImagePath );
            m_ImgHandler.sendMessage(msgCheck);
            // 6. Пауза msec
            EvAppUtils.waitPauseMsec(1000);
		}
	};
	
    // --------------------------------------------------------
	protected Handler m_ImgHandler = new Handler(Looper.getMainLooper())
	{
        @Override
        public void handleMessage(Message i_Msg)
        {
            // arg1 selects the step; arg2 is always 0 in the messages this class posts.
            int nArg1 = i_Msg.arg1;
            switch(nArg1)
            {
                // Загружаем скачанное изображение
                case SITE_LOAD_IMAGE:
                    m_bProcess = false;
                    // A null bitmap from a failed download leaves the view unchanged.
                    if (m_BmpGet != null) m_ImgDown.setImageBitmap(m_BmpGet);
                    break;
                // Проверка скачанного файла
                case SITE_CHECK_IMAGE:
                    // Reloading from disk checks the saved file rather than the in-memory bitmap:
                    // true reports endProcess(1, "OK: url") and false reports endProcess(-1,
                    // "Failed: url").
                    boolean bPrepare = m_BMU.loadImageToBMP(m_sImagePath);
                    if (bPrepare)
                    { if (m_IvStep!=null) m_IvStep.endProcess(1, "OK: "+m_sSourURL);
                      m_bProcess = true;}
                    else
                    { if (m_IvStep!=null) m_IvStep.endProcess(-1, "Failed: "+m_sSourURL);
                        m_bProcess = true;}
                    break;
                default:
                    break;
            }
        }// handleMessage
    };
    //========================================================================
    //   ПОЛУЧЕНИЕ ДАННЫХ С ИНТЕРНЕТ-САЙТОВ
    //========================================================================
	public Bitmap getBitmapFromURL (String i_sSourURL)
	{
		try {
            // Blocking network I/O runs on the worker thread; decodeStream returns null for data
            // it cannot decode, and a malformed URL or a connect or read error is caught here, so
            // both paths give null.
            URL url = new URL(i_sSourURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
            Log.e(m_sLog, "180: FailedL, EX="+ ex.getMessage());
			return null;
		}
	}
	    
}
