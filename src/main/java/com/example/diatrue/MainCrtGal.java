/*
 * Shows certificate templates as an icon grid and lets the user pick which one the program uses.
 * onStart reloads stored parameters, lists the .jpg icons in the certificate icon folder and hands
 * the names to the gallery loader thread, which fills the shared image adapter. When the thread
 * reports completion through m_IvLoadCertif, the grid is bound, click handling is attached and the
 * saved template is highlighted. A tap highlights a cell, stores its template ID as the one in use
 * and opens the template view. The trash button deletes the highlighted template after
 * confirmation and reloads the grid.
 */
package com.example.diatrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.vitapplib.EvAppUtils;
import com.example.vitapplib.EvCertifParams;
import com.example.vitapplib.EvFileManager;
import com.example.vitapplib.EvGridItem;
import com.example.vitapplib.EvImageAdapter;
import com.example.vitapplib.EvOgiParams;
import com.example.vitapplib.IvStepProcess;
import com.example.vitapplib.ThrLoadGallery;

import java.util.ArrayList;

public class MainCrtGal extends AppCompatActivity
{
    // defines
    String m_sLog = "VLG-GalCrt";

	// variables
	EvAppUtils      m_AU = null;
	EvFileManager   m_FM = null;
	/**
	 * Shared by the grid view and the loader thread; it is cleared in onStart and refilled by the
	 * thread.
	 */
	EvImageAdapter  m_CrtAdapt = null;
    ThrLoadGallery  m_ThrGal = null;
    EvOgiParams     m_ParamsApp = null;
    /**
     * Maps icon file names to template IDs and holds m_niEmptyCrtPos, the ID of the template in
     * use, which saveParams persists.
     */
    EvCertifParams  m_CrtParams = null;
	
	// views
	GridView       	m_GridIcons;

	// settings
	public ArrayList<String> m_listCertifNames = new ArrayList<String>(10);
	String		 	m_sAppName   = "APP";
	String			m_sDataDir   = "";
	String			m_sImagesDir = "";
	String			m_sIconsDir  = "";
	String			m_sCertifDir  = "";
	String			m_sCertifIconsDir = "";
	float			m_rRotGrad = 0.0f;
	
	// flags and counters
	int				m_niGrid = 0;
  	boolean         m_bSelectMode = true;
	
  	boolean         m_bDeleteAllImages = false;
	/**
	 * False while the loader thread is filling the grid; endProcess sets it true once the grid is
	 * bound.
	 */
	boolean    		m_bLoadCRT = false;

	// =======================================================================
    // interfaces

	IvStepProcess m_IvLoadCertif = new IvStepProcess()
    {
        @Override
        public void initProcess(int i_nCode, String i_sMsg) { }

        @Override
        public void stepProcess(int i_nStep, String i_sMsg)
        {
            // Intermediate steps are ignored; only the end of loading matters on this screen.
            switch(i_nStep)
            {
            	default :   return;
            }
        }

        @Override
        public void endProcess(int i_nResult, String i_sMsg)
        {
            // The adapter is bound only after loading ends, so the grid shows the full set of
            // icons. The listeners are attached only here, so cells are not clickable before the
            // first load finishes.
            m_GridIcons.setAdapter(m_CrtAdapt);
            setGridListener();
            
            // Highlights the saved template now that the adapter holds items.
            selectUsedCertif();
            
            m_bLoadCRT = true;
        }
    };
	 
	//===========================================================================
	// routines
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crtgal);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// init all
		m_sAppName = getResources().getString(R.string.app_name);
		ActionBar actBar = getSupportActionBar();
		actBar.hide();

		// Gal views
		m_GridIcons = (GridView)findViewById(R.id.gridCrtIcons);
		
		// create utils Apps
		m_AU = new EvAppUtils(this);
		m_AU.requestPermissions();
		m_AU.getDisplaySize();

		// FileManager lib
		m_FM = new EvFileManager(this);
		// The directories are created before their paths are read below.
		m_FM.createAppDataDirs();

		m_sDataDir   = m_FM.getAppDataDirCommon();
		m_sImagesDir = m_FM.getDataDirImages();
        m_sIconsDir  = m_FM.getDirIconImages();
        m_sCertifDir = m_FM.getDirEmptyCertif();
        m_sCertifIconsDir = m_FM.getDirIconCertif();
        // Both parameter stores use the common data folder; their contents are loaded in onStart,
        // not here.
        m_ParamsApp = new EvOgiParams(m_sDataDir);
        m_CrtParams = new EvCertifParams(m_sDataDir);
		
		// create intent list
		m_CrtAdapt = new EvImageAdapter(this);

        // gallery loader thread
        m_ThrGal = new ThrLoadGallery();
    }

    //===========================================================================
    @Override
    public void onStart() 
    {
        super.onStart();

        // Parameters are reloaded on each start, so values saved by other screens take effect when
        // this one returns to the front.
        m_ParamsApp.loadParamsAPP();
        m_CrtParams.setCertificatesLocalDir(m_sCertifDir, m_sCertifIconsDir);
        m_CrtParams.loadParams();
        
		// set image adapter
        m_rRotGrad = 0.0f;
		// Clearing the adapter before each load keeps icons from an earlier start from being
		// listed twice. The callback and adapter must reach the thread before startUploadCrt runs.
		m_CrtAdapt.removeAllItems();
		m_ThrGal.setCallbackToMain(m_IvLoadCertif);
		m_ThrGal.setGridAdapter(m_CrtAdapt, m_rRotGrad);

		// Reverse param
        if(m_ParamsApp.m_bReversePortrait) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else                          	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // load Certif List from Certif Dir and send to Threads
        readCertifList();
        // send certif to view
        startUploadCrt();
    }

    //===========================================================================
    @Override
    protected void onResume()  
    {
		super.onResume();
		
		// On the first start the adapter may still be empty while the thread loads. In that case
		// selectUsedCertif returns at once, and endProcess does the highlighting instead.
		selectUsedCertif();
    }

    //===========================================================================
	// buttons

    //===========================================================================
	public void onCamera(View i_VW)
    {
    	// start activity camera
        Intent obIntentCam = new Intent(this, MainActivity.class);
        
        // call to camera
        startActivity(obIntentCam);
    }
    
    //===========================================================================
	public void onGallery(View i_VW)
    {
    	// start activity gallery
        Intent obIntentGal = new Intent(this, MainGallery.class);
        
        // call to gallery
        startActivity(obIntentGal);
    }
    
    //===========================================================================
	public void onSettings(View i_VW)
    {
    	// start activity settings
        Intent obIntentSet = new Intent(this, MainSettings.class);
        
        // call to settings
        startActivity(obIntentSet);
    }
    
    //===========================================================================
    public void onLoadEmptyCertif(View i_V)
    {
    	
        Intent obIntentLoad = new Intent(this, MainCrtLoad.class);

        // call to template loader
        startActivity(obIntentLoad);
    }

    //===========================================================================
    public void onSelectOrShow(View i_V)
    {
        m_bSelectMode ^= true;
    }

    //===========================================================================
    public void fixSelectedCRT(int i_niGrid)
    {
		// Turns the cell's icon file name into a template ID and saves that ID as the one in use.
		// An empty cell or an unknown name (negative ID) leaves the stored choice unchanged.
		EvGridItem obCell = m_CrtAdapt.getItemByPos(i_niGrid);
		if(obCell == null) return;
		
		String sItemName = obCell.m_sFileName;
		int    nID       = m_CrtParams.getTemplateID(sItemName);
		if(nID < 0) return;
		
		m_CrtParams.m_niEmptyCrtPos = nID;
		// Saved right away, so the choice survives restarts and is read back by onStart on any
		// later visit.
		m_CrtParams.saveParams();
		
		m_AU.shortToast("Template fixed for Certificates");
    }

    //==========================================================================
    // select in grid the template used for certificates
	public void selectUsedCertif()
	{
        // Returns at once for an empty grid, for example before the loader has finished.
        int nCrt = m_CrtAdapt.getCount();
        if(nCrt < 1) return;

		// Scans the cells for the one whose template ID equals the stored ID. If none matches,
		// niSet stays 0 and the first cell is highlighted. Example: stored ID 3 with cells mapping
		// to IDs 5, 3 and 7 gives niSet = 1.
		int niCRT = m_CrtParams.m_niEmptyCrtPos;
		int niSet = 0;
		for(int ni=0; ni<nCrt; ni++)
		{
			EvGridItem obCell = m_CrtAdapt.getItemByPos(ni);
			if(obCell == null) continue;
			
			String sItemName = obCell.m_sFileName;
			int    nID       = m_CrtParams.getTemplateID(sItemName);
			if(nID >= 0 && nID == niCRT)
			{
				niSet = ni;
				break;
			}
		}

		// The old highlight is cleared first, unless it is on the same cell that is about to be
		// selected.
		if(niSet != m_niGrid)
		{
            m_CrtAdapt.deselectIcon(m_niGrid);
        }
        m_CrtAdapt.selectOneIcon(niSet);
		m_niGrid = Math.max(niSet, 0);

        // The adapter is set again so the grid redraws with the new highlight, then the grid
        // scrolls to that cell.
        m_GridIcons.setAdapter(m_CrtAdapt);
        m_GridIcons.smoothScrollToPosition(m_niGrid);
    }

    //===========================================================================
    public void onTrash(View i_VW)
    {
        // Deletion is offered only when the adapter reports at least one selected item.
        int nDel = m_CrtAdapt.getNumSelectedItems();
    	if(nDel < 1)
    	{
    		m_AU.shortToast("No selected Items to delete");
    		return;
    	}
    	dlgRemoveItems(nDel);
    }
    
 //===========================================================================
    public void readCertifList()
    {
    	// dir grid files
    	ArrayList<String> list = m_FM.readListFiles(m_sCertifIconsDir, ".jpg", true);
    	// Icon .jpg names become the template list. A null result leaves the list null, and
    	// startUploadCrt and sendTemplateToView then return early.
    	m_listCertifNames = list; 
    	if(m_listCertifNames == null) return;
    	
    	int nIcons = m_listCertifNames.size();
    	
    	// The highlighted position goes back to the first cell on every reload, before the empty
    	// check.
    	m_niGrid = 0;
    	// An empty but non-null list only shows a toast. startUploadCrt still runs and hands the
    	// empty list to the thread.
    	if(nIcons < 1)
    	{
    		m_AU.shortToast("No one Certificate Templates");
    		return;
    	}
    	
    	m_FM.sortListByName(m_listCertifNames, true);
    }

 	//===========================================================================
   // upload Empty Certif to grid
	public void startUploadCrt()
    {
        if(m_listCertifNames == null) return;

        // Set true again in m_IvLoadCertif.endProcess when the thread reports that it is done.
        m_bLoadCRT = false;

        // The thread receives the icon names with the icon and template folders. Its result
        // arrives through the callback set in onStart.
        m_ThrGal.startUploadToGrid(m_listCertifNames, m_sCertifIconsDir, m_sCertifDir,
				m_sCertifIconsDir);
    }

    //===========================================================================
    // send Empty Certif to template view
    public void sendTemplateToView(int i_niPos)
    {
        if(m_listCertifNames == null) return;

        // get item
        Object obPos = m_GridIcons.getItemAtPosition(i_niPos);
        if(obPos == null) return;

        EvGridItem obImage = (EvGridItem)obPos;
        if(obImage == null) return;

        // get id
        String sCrtIcon = obImage.m_sFileName;
        // The icon file name is mapped to a template ID and then to the full-size template name,
        // which MainCrtTmpl receives as the image-name extra.
        int    nID = m_CrtParams.getTemplateID(sCrtIcon);

        // get big name in full dir
		String sCrtName = m_CrtParams.getEmptyCrtBigName(nID);

        // send to template view
		Intent obTarget = new Intent(this, MainCrtTmpl.class);
		
		// add image name
		obTarget.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, sCrtName);
		
		// change Activity
		startActivity(obTarget);
    }

 	//===========================================================================
    public void selectCrtIcon(int i_niPos)
    {
        // Runs on every tap before sendTemplateToView, so the tapped template is highlighted and
        // saved as the one in use before the template view opens.
        if(m_niGrid != i_niPos) m_CrtAdapt.deselectIcon(m_niGrid);
        m_CrtAdapt.selectIcon(i_niPos);
        m_niGrid = i_niPos;
        
        m_GridIcons.setAdapter(m_CrtAdapt);
        m_GridIcons.smoothScrollToPosition(i_niPos);

        // force selected item as Program Empty Certf
        fixSelectedCRT(i_niPos);
    }
    
 	//===========================================================================
    public void deleteSelectedItem()
    {
		// Works only on the template at the highlighted position m_niGrid, found by its icon file
		// name. A negative result from deleteCrtWithIcon means the item was refused, which the
		// toast reports as a fixed item.
		EvGridItem obCell = m_CrtAdapt.getItemByPos(m_niGrid);
		if(obCell == null) return;
		String sItemName = obCell.m_sFileName;
        int nID = m_CrtParams.deleteCrtWithIcon(sItemName);
        if(nID < 0)
        {
        	m_AU.shortToast("Cannot delete Fixed Item.");
        }

    	// The list is reread and the grid reloaded in either case. The invalidate call tells the
    	// grid that its current data is no longer valid.
    	readCertifList();
    	startUploadCrt();
    	m_CrtAdapt.notifyDataSetInvalidated();	
    }

 	//===========================================================================
    public void dlgRemoveItems(int i_nDel)
    {
		AlertDialog.Builder m_Dialog  = new AlertDialog.Builder(this);		
	    DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int id)
		    {
		    	dialog.cancel();
		    }					
		};
		m_Dialog.setTitle("Delete "+i_nDel+" Templates");
		m_Dialog.setMessage("Delete "+i_nDel+" Certificate Tmplates");
		// Back presses and outside taps do not dismiss the dialog, so the user must pick YES or
		// NO; NO only cancels it.
		m_Dialog.setCancelable(false);
        m_Dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            { deleteSelectedItem(); }
        });

        m_Dialog.setNegativeButton("NO", m_dlgInter);
	
       	AlertDialog dlgUser = m_Dialog.create();
       	if(dlgUser == null) return;
	 	    	
       	dlgUser.show();
    }
    
   	//===========================================================================
   	// listeners
    public void setGridListener()
    {
		// Called from endProcess after each load. Each setter replaces the earlier listener rather
		// than adding a second one.
		if(m_GridIcons == null) return;
		
        m_GridIcons.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // A tap first highlights and saves the cell, then opens the template view for it.
            public void onItemClick(AdapterView<?> i_Adap, View i_VW, int i_niPos, long i_mID)
            {
            	// select new item
            	selectCrtIcon(i_niPos);

				// send to view
				sendTemplateToView(i_niPos);
        	}
        });

        m_GridIcons.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> i_Adap, View i_VW, int i_nPos, long i_nID)
            {
            	// Returning false leaves the long press unconsumed; there is no long-press action.
            	return false;
            }
        });
    }
}
