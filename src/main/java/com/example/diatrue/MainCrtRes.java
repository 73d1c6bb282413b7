/*
 * Shows the result images of one stored item, chosen by the ID in the launching intent. The item's
 * JPG files are read from the data directory, and each non-icon file is rotated and placed in the
 * filtered, HPHT or UV cell by its type. The filtered cell's image then goes into the zoomable
 * main view. onCreate builds the helpers and loads user parameters; onStart then loads the images,
 * applies the stored zoom position, orientation and setting visibility, and lets a zoom string in
 * the intent replace that zoom. Tapping a cell swaps the main view, and the name and path it
 * leaves feed the edit, compare, snap and share actions, while saving renames a temporary item to
 * a new ID and reloads everything.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.vitapplib.EvAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvBitmapUtils;
import com.example.vitapplib.EvImageZoom;

import java.io.File;

public class MainCrtRes extends AppCompatActivity 
{
    String  m_sLog = "VLG-MainResult";
    EvAppUtils   m_AU = null;
    OgiFileUtils  m_FU = null;
    EvBitmapUtils   m_BMU = null;
    EvImageZoom  m_ImgZoom = null;
    OgiStoreParams  m_Params = null;

    TextView      m_TextDate   = null;
    TextView      m_TxtImgRed  = null;
    TextView      m_TxtRedLevel;
    ImageView     m_ImageVW = null;
    ImageView     m_ImageRed = null;
    ImageView     m_ImageHPHT = null;
    ImageView     m_ImageUV = null;

    ImageButton   m_ImgBtnSave = null;
    ImageButton   m_ImgBtnSharp = null;
    ImageButton   m_BtnCrtEdit;
    LinearLayout  m_BoxImgRed  = null;
    LinearLayout  m_BoxImgHPHT = null;
    LinearLayout  m_BoxImgUV   = null;

    String  m_sAppName = "";
    String  m_sDataDir = "";
    /**
     * Item ID read from the intent; saveTmpImages replaces it with the new ID after renaming
     * temporary files.
     */
    String  m_sItemID = "";
    String  m_sImageType = "";
    String  m_sImageName = "";
    /**
     * File names, not paths, of the image in each cell; they are joined to m_sDataDir when loaded
     * and keep their old value when a reload finds no file of that type.
     */
    String  m_sImageRed = "";
    String  m_sImageHPHT = "";
    String  m_sImageUV = "";
    /**
     * Full path of the image last shown in the main view, read by the share action.
     */
    String  m_sImageShare = "";
    /**
     * Fixed angle for the main view only; the cells use the angle from the stored parameters
     * instead.
     */
    float   m_rRotGrad   = 90.0f;

    /**
     * Lower zoom bound; getZoomFromCamera replaces it with the stored result coefficient and
     * nothing resets it, so the zoom-off action then uses that coefficient.
     */
    float   m_rZoomMin   = 1.0f;
    float   m_rZoomMax   = 8.0f;
    /**
     * Initial zoom and shifts are overwritten from the stored parameters on every onStart.
     */
    float   m_rInitZoom   = 0.9f;
    int     m_nLeftShift = 0;
    int     m_nTopShift = 0;
    int     m_niClickImage = 0;

    boolean m_bEnbSaveBtn  = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // The title must be removed before setContentView, since Android rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crtres);

        ActionBar   actBar = getSupportActionBar();
        actBar.hide();

        this.m_sAppName = getResources().getString(R.string.app_name);


        m_TextDate  = (TextView)  findViewById(R.id.textItemDate);
        m_TxtImgRed = (TextView)  findViewById(R.id.txtImgRed);
        m_TxtRedLevel      = (TextView)  findViewById(R.id.textRedLevel);
        m_ImageVW   = (ImageView) findViewById(R.id.imageView);
        m_ImageRed  = (ImageView) findViewById(R.id.imgFiltered);
        m_ImageHPHT = (ImageView) findViewById(R.id.imgHPHT);
        m_ImageUV   = (ImageView) findViewById(R.id.imgUV);

        m_BoxImgRed = (LinearLayout) findViewById(R.id.boxImageRed);
        m_BoxImgHPHT = (LinearLayout) findViewById(R.id.boxImageHPHT);
        m_BoxImgUV = (LinearLayout) findViewById(R.id.boxImageUV);

        m_ImgBtnSave   = (ImageButton) findViewById(R.id.imgBtnSave);
        m_BtnCrtEdit      = (ImageButton) findViewById(R.id.btnCrtEdit);
        m_ImgBtnSharp  = (ImageButton) findViewById(R.id.imgBtnSharp);

        m_AU  = new EvAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU  = new OgiFileUtils(this);
        // The data directory is created if needed before its path is read, because every image
        // path below is built from it.
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_BMU = new EvBitmapUtils();

        m_ImgZoom  = new EvImageZoom(this, m_ImageVW);
        // Starting range is 1 to 8; onStart may raise the minimum.
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);

        m_Params  = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        // Loaded once here; onStart reads zoom, orientation, setting flag and red level from these
        // values each time the screen starts.
        m_Params.loadUserParams();
    }

    @Override
    public void onStart() 
    {
        super.onStart();

        // Images load before the zoom start position is set, and getZoomFromCamera runs last, so
        // an intent zoom string has the final say over the stored position.
        initCameraImage();
        m_rInitZoom  = m_Params.m_rResultZoom;
        m_nLeftShift = m_Params.m_nResultLeftShift;
        m_nTopShift  = m_Params.m_nResultTopShift;
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        // In reverse portrait the main view is also turned 180 degrees; the normal branch sets the
        // turn back to 0, since onStart runs again after the setting changes.
        if( m_Params.isReversePortraitScreen() )
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            m_ImageVW.setRotation(180.f);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_ImageVW.setRotation(0.f);
        }
        // The sharp button shows only when settings are enabled; INVISIBLE keeps its space in the
        // layout.
        if( m_Params.isSettingEnabled() )
        {
            m_ImgBtnSharp.setVisibility(View.VISIBLE);
        }
        else
        {
            m_ImgBtnSharp.setVisibility(View.INVISIBLE);
        }

        m_TxtRedLevel.setText( m_Params.m_nRedLevel + " ");

        getZoomFromCamera();
    }

    /**
     * Each navigation action opens another screen on top without finishing this one.
     */
    public void onClickToMain(View i_VW)
    {
        Intent   obIntentMain = new Intent(this, MainActivity.class);

        startActivity(obIntentMain);
    }

    public void onClickToGallery(View i_VW)
    {
        Intent   obIntentGal = new Intent(this, MainGallery.class);

        startActivity(obIntentGal);
    }

    public void onClickToSettings(View i_VW)
    {
        Intent   obIntentSet = new Intent(this, MainSettings.class);

        startActivity(obIntentSet);
    }

    /**
     * Shares the image last shown in the main view. FileProvider turns the path into a content
     * URI, and the authority string must match a provider declared for the app, or getUriForFile
     * throws.
     */
    public void onClickShareFile(View i_VW)
    {
        if( m_sImageShare == ""  ) return;

        Uri imageUri = FileProvider.getUriForFile(this, "com.example.diatrue.provider",
                                                  new File(m_sImageShare));

        Intent inShare = new Intent(Intent.ACTION_SEND);
        inShare.setType("image/jpeg");
        inShare.putExtra(Intent.EXTRA_STREAM, imageUri);

        startActivity(Intent.createChooser(inShare, "Share"));
    }

    public void onClickPopupMenu(View i_VW)
    {
    }

    public void onClickZoomOFF(View i_VW)
    {
        // Resets the zoom to the current minimum, which is the result coefficient once an intent
        // zoom was applied.
        m_ImgZoom.setZoomOFF(m_rZoomMin);
    }

    public void initCameraImage()
    {
        // A missing ID is kept as an empty string, so the equalsIgnoreCase calls on m_sItemID
        // later in the load do not fail on null.
        Intent   intentItem = getIntent();
        m_sItemID = intentItem.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID);
        if( m_sItemID == null ) m_sItemID = "";
        Log.d(m_sLog, "198: Get ItemID=" + m_sItemID);

        loadImagesToIcons(m_sItemID);
    }

    public void getZoomFromCamera()
    {
        Intent   intentItem = getIntent();
        // When the extra is absent or empty, the zoom from stored parameters stays. Otherwise the
        // string is applied with the stored coefficient, which also becomes the new lower zoom
        // bound.
        String  sCamZoom = intentItem.getStringExtra(EvAppUtils.m_sEXTRA_DATA_STR);
        if( sCamZoom == null ) sCamZoom = "";
        Log.d(m_sLog, "211: GetCameraZoom=" + sCamZoom );
        if( sCamZoom.isEmpty() ) return;

        Log.d(m_sLog, "213: ZoomCoef=" + m_Params.m_rResultCoef);
        m_ImgZoom.setZoomParamsFromBuf(sCamZoom, m_Params.m_rResultCoef);

        m_rZoomMin = m_Params.m_rResultCoef;
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);
    }

    public void loadImagesToIcons(String i_sID)
    {
        // Fills m_FU.m_listFileNames, the shared list that setImageOnCells walks next. With no
        // files the method returns before any cell, the main view or the save button changes.
        m_FU.readListSerialFilesByID(i_sID, OgiFileUtils.m_sExtJPG);
        int   nFiles = m_FU.m_listFileNames.size();
        Log.d(m_sLog, "225: Serial ID: " + i_sID + ", Files=" + nFiles);
        if( nFiles < 1 ) return;

        // Prefers the filtered file, else the first listed file; setImageFiltered later overwrites
        // this with the red cell's name when that image loads.
        m_sImageName = m_FU.getFileNameBySuffix(m_FU.m_listFileNames,
                                                OgiFileUtils.m_sSUFFIX_FILTERED);
        if( m_sImageName == null ) m_sImageName = m_FU.m_listFileNames.get(0);
        Log.d(m_sLog, "231: Image for ID=" + m_sImageName);

        setImageOnCells();

        setImageFiltered();

        // Save is offered only while the item is the temporary one or the last serial one,
        // compared without case, so IDs "ab12" and "AB12" match.
        String  sSnapID   = m_FU.getTemporaryID();
        String  sSerialID = m_FU.getLastSerialID();
        boolean bIs1 = m_sItemID.equalsIgnoreCase(sSerialID);
        boolean bIs2 = m_sItemID.equalsIgnoreCase(sSnapID);
        Log.d(m_sLog, "241: ID=" + m_sItemID + ", IsSer=" + bIs1 + ", IsSnap=" + bIs2);
        Log.d(m_sLog, "-: ItemID=" + m_sItemID + ", SnapID=" + sSnapID +", SerialID="+ sSerialID);
        if(  (bIs1 == true) || (bIs2 == true) ) m_ImgBtnSave.setVisibility(View.VISIBLE);
        else m_ImgBtnSave.setVisibility(View.INVISIBLE);
    }

    public void setImageOnCells()
    {
        int   nFiles = m_FU.m_listFileNames.size();
        if( nFiles < 1 ) return;

        // serial suffix indexes: 0 source, 1 UV, 2 HPHT, 3 filtered, 4 snap
        String sTypeRed  = m_FU.getSerialSuffix(3);
        String sTypeUV   = m_FU.getSerialSuffix(1);
        String sTypeHPHT = m_FU.getSerialSuffix(2);
        String sTypeSource = m_FU.getSerialSuffix(0);
        String sTypeSnap = m_FU.getSerialSuffix(4);

        // Cells use the stored angle, while the main view uses m_rRotGrad.
        float   rRotGrad = m_Params.getImageAngleGrad();
        int   nUseFiles = 0;
        String  sImageName;
        // Files are taken in list order, and a later file of a matching type replaces an earlier
        // one in the same cell. The red cell takes filtered, source, snap and unknown types. For a
        // list of source then filtered, it ends on the filtered file labelled "Filtered"; for
        // filtered then snap, it ends on the snap file with an empty label.
        for( int   ni=0; ni < nFiles; ni++ )
        {
            sImageName = m_FU.m_listFileNames.get(ni);
            boolean bIsIcon = m_FU.isFileNameIcon(sImageName);
            Log.d(m_sLog, "268: File=" + ni + ", IsIcon=" + bIsIcon + ", File=" + sImageName);
            if( bIsIcon == true ) continue;
            // Counted before loading; the boxes below follow the types found, not this count.
            nUseFiles++;

            String  sImgPath = m_sDataDir + File.separator + sImageName;
            String sType = m_FU.getSerialTypeFromName(sImageName);

            m_BMU.loadImageToBMP(sImgPath);
            Bitmap  bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, rRotGrad);
            // A file whose rotated bitmap is null is skipped and leaves its cell and name
            // unchanged.
            if( bmpRot == null ) continue;

            if( sType.equalsIgnoreCase(sTypeRed) == true )
            {
                m_ImageRed.setImageBitmap(bmpRot);
                m_sImageRed = sImageName;
                m_niClickImage = 0;
                m_TxtImgRed.setText("Filtered");
                Log.d(m_sLog, "283: RED Filtered, IsIcon=" + bIsIcon + ", File=" + sImageName);
            }
            else if( sType.equalsIgnoreCase(sTypeHPHT) == true)
            {
                m_ImageHPHT.setImageBitmap(bmpRot);
                m_sImageHPHT = sImageName;
                Log.d(m_sLog, "292: HPHT, IsIcon=" + bIsIcon + ", File=" + sImageName);
                m_niClickImage = 1;
            }
            else if( sType.equalsIgnoreCase(sTypeUV) == true )
            {
                m_ImageUV.setImageBitmap(bmpRot);
                m_sImageUV = sImageName;
                m_niClickImage = 2;
            }
            else if( (sType.equalsIgnoreCase(sTypeSource) == true)
                || (sType.equalsIgnoreCase(sTypeSnap) == true) )
            {
                m_ImageRed.setImageBitmap(bmpRot);
                m_sImageRed = sImageName;
                m_niClickImage = 0;
                m_TxtImgRed.setText("");
            }
            else
            {
                m_ImageRed.setImageBitmap(bmpRot);
                m_sImageRed = sImageName;
                m_niClickImage = 0;
                m_TxtImgRed.setText("Undefined");
                Log.d(m_sLog, "319: Undefined, IsIcon=" + bIsIcon + ", File=" + sImageName);
            }
        }

        // Boxes without an image of their type are hidden. Nothing here makes a box visible
        // again.
        if( m_sImageUV.isEmpty() ) m_BoxImgUV.setVisibility(View.INVISIBLE);

        if( m_sImageHPHT.isEmpty() ) m_BoxImgHPHT.setVisibility(View.INVISIBLE);
    }

    public void setImageFiltered()
    {
        if( m_sImageRed == "" ) return;

        String  sImgPath = m_sDataDir + File.separator + m_sImageRed;

        // The type records which cell is shown; the three display methods set it to suffix 3, 2 or
        // 1 in the same way.
        m_sImageType = m_FU.getSerialSuffix(3);

        m_BMU.loadImageToBMP(sImgPath);
        Bitmap  bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, m_rRotGrad);
        if( bmpRot == null ) return;

        // The name and share path change only after the bitmap has loaded, so a failed load leaves
        // the previous selection for the action buttons.
        m_sImageName  = m_sImageRed;
        m_sImageShare = sImgPath;
        m_ImageVW.setImageBitmap(bmpRot);

        // The shown cell's box gets red and the other two get the shared unselected color.
        m_BoxImgRed.setBackgroundColor(Color.parseColor("#FF0000"));
        m_BoxImgHPHT.setBackgroundColor(Color.parseColor("#80F0FF"));
        m_BoxImgUV.setBackgroundColor(Color.parseColor("#80F0FF"));

        String  sDate = m_FU.getFileDate(m_sImageRed);
        m_TextDate.setText(sDate);
    }

    /**
     * Tapping the filtered cell reuses the same display path that runs at load time.
     */
    public void onClickImgRed(View i_VW)
    {
        setImageFiltered();
    }

    /**
     * Same steps as setImageFiltered, applied to the HPHT image and its box.
     */
    public void onClickImgHPHT(View i_VW)
    {
        if( m_sImageHPHT == "" ) return;

        String  sImgPath = m_sDataDir + File.separator + m_sImageHPHT;

        m_sImageType = m_FU.getSerialSuffix(2);

        m_BMU.loadImageToBMP(sImgPath);
        Bitmap bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, m_rRotGrad);
        if( bmpRot == null ) return;

        m_sImageName  = m_sImageHPHT;
        m_sImageShare = sImgPath;
        m_ImageVW.setImageBitmap(bmpRot);

        m_BoxImgHPHT.setBackgroundColor(Color.parseColor("#FF0000"));
        m_BoxImgRed.setBackgroundColor(Color.parseColor("#80F0FF"));
        m_BoxImgUV.setBackgroundColor(Color.parseColor("#80F0FF"));

        String  sDate = m_FU.getFileDate(m_sImageHPHT);
        m_TextDate.setText(sDate);
    }

    /**
     * Same steps as setImageFiltered, applied to the UV image and its box.
     */
    public void onClickImgUV(View i_VW)
    {
        if( m_sImageUV == "" ) return;

        String   sImgPath = m_sDataDir + "/" + m_sImageUV;

        m_sImageType = m_FU.getSerialSuffix(1);

        m_BMU.loadImageToBMP(sImgPath);
        Bitmap  bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, m_rRotGrad);
        if( bmpRot == null ) return;

        m_sImageName  = m_sImageUV;
        m_sImageShare = sImgPath;
        m_ImageVW.setImageBitmap(bmpRot);

        m_BoxImgUV.setBackgroundColor(Color.parseColor("#FF0000"));
        m_BoxImgHPHT.setBackgroundColor(Color.parseColor("#80F0FF"));
        m_BoxImgRed.setBackgroundColor(Color.parseColor("#80F0FF"));

        String  sDate = m_FU.getFileDate(m_sImageUV);
        m_TextDate.setText(sDate);
    }

    /**
     * Edit, sharpen and compare receive the file name of the image in the main view, while
     * smoothing receives the item ID.
     */
    public void onBtnEditImage(View i_VW)
    {
        if( m_sImageName == "" ) return;

        Intent intentImg = new Intent(this, MainEditImage.class);
        intentImg.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName);

        startActivity(intentImg);
    }

    public void onBtnSmoothImage(View i_VW)
    {
        if( m_sItemID.isEmpty() ) return;

        Intent intentImg = new Intent(this, MainSmthUV.class);
        intentImg.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID);

        startActivity(intentImg);
    }

    public void onBtnSharpImage(View i_VW)
    {
        if( m_sImageName == "" ) return;

        Intent intentImg = new Intent(this, MainEditSharp.class);
        intentImg.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName);

        startActivity(intentImg);
    }

    public void onBtnCompareGems(View i_VW)
    {
        if( m_sImageName == "" ) return;

        Intent intentCmpg = new Intent(this, MainCmpGems2.class);
        intentCmpg.putExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName );

        startActivity(intentCmpg);
    }

    /**
     * Temporary images are saved first, so the snap screen receives the final item ID. The save
     * button is hidden after the save, because loadImagesToIcons inside it may have made the
     * button visible again.
     */
    public void onBtnWhiteSnap(View i_VW)
    {
        if( m_sImageName == "" ) return;

        m_sItemID = saveTmpImages();
        m_ImgBtnSave.setVisibility(View.INVISIBLE);

        Intent intentSnap = new Intent(this, MainCamSnap.class);
        intentSnap.putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID);

        startActivity(intentSnap);
    }

    /**
     * Same save as the snap action. The edit and save buttons are hidden afterwards, after the
     * reload, for the same reason.
     */
    public void onBtnSaveImages(View i_VW)
    {
        m_sItemID = saveTmpImages();
        m_BtnCrtEdit.setVisibility(View.INVISIBLE);
        m_ImgBtnSave.setVisibility( View.INVISIBLE );
    }

    /**
     * Both IDs come from getTemporaryID, and each flag compares the item ID with one of them
     * without regard to case.
     */
    public String   saveTmpImages()
    {
        String  sSnapID   = m_FU.getTemporaryID();
        String  sSerialID = m_FU.getTemporaryID();
        boolean bIs1 = m_sItemID.equalsIgnoreCase(sSerialID);
        boolean bIs2 = m_sItemID.equalsIgnoreCase(sSnapID);

        EvAppUtils.getFreeSpaceMb(m_sDataDir);
        String  sPrefix;
        String  sSuffix, sID;
        String  sOutID = m_sItemID;

        // For a temporary item, the files are renamed under a new ID. The filtered, HPHT and UV
        // names are rebuilt from prefix, new ID and suffix, and the main name is set to the
        // filtered file, so later actions point at the renamed files.
        if( bIs1 == true )
        {
            sOutID = m_FU.renameTemporaryFiles();

            sPrefix = m_FU.getSerialPrefix();

            sSuffix = m_FU.getSerialSuffix(3) ;
            m_sItemID    = sOutID;
            m_sImageName = m_FU.getSerialFileName(sPrefix, sOutID, sSuffix);

            sSuffix = m_FU.getSerialSuffix(3);
            m_sImageRed =  m_FU.getSerialFileName( sPrefix, sOutID, sSuffix );

            sSuffix = m_FU.getSerialSuffix(2);
            m_sImageHPHT =  m_FU.getSerialFileName( sPrefix, sOutID, sSuffix );

            sSuffix = m_FU.getSerialSuffix(1) ;
            m_sImageUV =  m_FU.getSerialFileName( sPrefix, sOutID, sSuffix );
        }

        // In the snap case the current name points to the snap file under the last serial ID. The
        // item ID becomes sOutID, the new ID when the rename above ran.
        if( bIs2 == true )
        {
            sPrefix = m_FU.getSnapPrefix();
            sID = m_FU.getLastSerialID();
            sSuffix = m_FU.getSerialSuffix(4);
            m_sItemID = sOutID;

            m_sImageName = m_FU.getSerialFileName( sPrefix, sID, sSuffix );
        }

        // onStart reads the ID from the intent again, so the intent carries the new one.
        getIntent().putExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID);

        // The reload rebuilds the cells, the main view and the save button from the files found
        // under the final ID.
        loadImagesToIcons(m_sItemID);

        // Returns the current ID when the item was not a temporary one.
        return( sOutID );
    }

}
