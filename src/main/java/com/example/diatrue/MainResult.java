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

/**
 * Result screen for one serial item. Its images fill the Red/filtered, HPHT and UV cells, the
 * selected one is shown zoomable in the main area, and buttons open the other screens.
 */
public class MainResult extends AppCompatActivity {

   String        m_sLog  = "VLG-MainResult";  // Log files
   EvAppUtils   m_AU    = null;              // Applicarion Utils
   OgiFileUtils  m_FU    = null;              // File Utils
   EvBitmapUtils   m_BMU   = null;              // Bitmap Utils 
   EvImageZoom  m_ImgZoom   = null;          // Zoom for image
   OgiStoreParams m_Params   = null;          // Store parameters
   TextView      m_TextDate = null;           // Date of image
   TextView      m_TxtImgRed = null;          // Text-header for Red-image
   ImageView     m_ImageVW = null;            // ImageView for all image
   ImageView     m_ImageRed  = null;          // ImageView for ReD Source image
   ImageView     m_ImageHPHT = null;          // ImageView for HPHT image
   ImageView     m_ImageUV   = null;          // ImageView for UV image.
   ImageButton   m_ImgBtnSave = null;         // Button Save images 
   LinearLayout  m_BoxImgRed = null;          // Box image for REd-image
   LinearLayout  m_BoxImgHPHT = null;         // Box image for HPHT-image
   LinearLayout  m_BoxImgUV   = null;         // Box image for UV-image

   String        m_sAppName  = "";       // Name if Application
   String        m_sDataDir  = "";       // Main Dir for Data
   String        m_sItemID   = "";       // Serial number ID
   String        m_sImageType = "";      // Type of Image: SNP, RED,...
   String        m_sImageName = "";      // Name of Filtered(!) image only
   String        m_sImageRed = "";       // Name of Red Image
   String        m_sImageHPHT = "";      // Name of HPHT Image
   String        m_sImageUV   = "";      // Name of UV Image
   String        m_sImageShare = "";     // Any image to Share 

   /**
    * Used only for the main-area image; the cells are rotated by the angle from the stored
    * parameters instead.
    */
   float         m_rRotGrad     = 90.0f; // Rotate image: 90 Grad
   float         m_rZoomMin     = 1.0f;  // Minimal value of Zoom (1.0 = 100%)
   float         m_rZoomMax     = 8.0f;  // Maximal value of Zoom (2.0 = 200%)
   float         m_rInitZoom    = 0.9f;  // Initial Zoom of simage for possition 
   int           m_nLeftShift   = 0;    // Initial Left Shift of simage for possition
   int           m_nTopShift    = 0;    // Initial Top Shift of simage for possition
   int           m_niClickImage = 0;    // Type of Clicked Image: 0=RED, 1=HPHT, 2=UV
   boolean       m_bEnbSaveBtn  = true; // Enable/Disable Save-button

   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);

      // Hide application title over main window and full-screen mode
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Window features must be requested before setContentView below, or Android throws when the
      // content is set.
      this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN ); 

      // Connect to the main layout XML-file
      setContentView(R.layout.activity_result);

      // Hide Action Bar
      ActionBar actBar = getSupportActionBar();
      actBar.hide();


      // App name from Resources
      m_sAppName = getResources().getString(R.string.app_name);

      // Find UI elements in the GUI
      m_TextDate = (TextView) findViewById(R.id.textItemDate);
      m_TxtImgRed = (TextView) findViewById(R.id.txtImgRed);
      m_ImageVW  = (ImageView) findViewById(R.id.imageView);
      m_ImageRed = (ImageView) findViewById(R.id.imgFiltered);
      m_ImageHPHT = (ImageView) findViewById(R.id.imgHPHT);
      m_ImageUV   = (ImageView) findViewById(R.id.imgUV);
      m_BoxImgRed  = (LinearLayout) findViewById(R.id.boxImageRed);
      m_BoxImgHPHT = (LinearLayout) findViewById(R.id.boxImageHPHT);
      m_BoxImgUV   = (LinearLayout) findViewById(R.id.boxImageUV);
      m_ImgBtnSave = (ImageButton) this.findViewById(R.id.imgBtnSave);

      // Application Utilities
      m_AU = new EvAppUtils(this);
      m_AU.requestPermissions();
      m_AU.getDisplaySize();

      // Connect File Utilities 
      m_FU = new OgiFileUtils(this);
      m_FU.getOrCreateDataDir();
      m_sDataDir = m_FU.getDataDir();

      // Bitmap Utilites
      m_BMU = new EvBitmapUtils(); 

      // Set Zoom Image. Priority param is a value of Zoom.  
      m_ImgZoom  = new EvImageZoom(this, m_ImageVW);
      // Initial range; getZoomFromCamera may later raise the minimum to the stored result
      // coefficient.
      m_ImgZoom.setZoomRange( m_rZoomMin, m_rZoomMax );

      // Create parameter store file 
      m_Params = new OgiStoreParams( this );
      m_Params.getOrCreateDataDir();
      m_Params.loadUserParams(); 

      return;
   }


   @Override
   public void onStart()
   {
      super.onStart();

      // Runs on every start, so returning from another screen reloads the item's files from disk.
      initCameraImage();

      // Result images
      m_rInitZoom   = m_Params.m_rResultZoom;
      m_nLeftShift  = m_Params.m_nResultLeftShift;
      m_nTopShift   = m_Params.m_nResultTopShift; 

      // Set before getZoomFromCamera so that a zoom passed from the camera overrides the stored
      // start position.
      m_ImgZoom.setInitPos( m_rInitZoom, m_nLeftShift, m_nTopShift );

      if ( m_Params.isReversePortraitScreen() )
      {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
         // Only the main image view is turned for reverse portrait; the cell images keep their
         // rotation.
         m_ImageVW.setRotation ( 180f );
      }
      else
      {
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         m_ImageVW.setRotation ( 0f );
      }

      getZoomFromCamera();


      return;
   }


   // Set main Camera-scneen to show
   public void onClickToMain( View i_VW )
   {
      Intent obIntentMain = new Intent( this, MainActivity.class );
      startActivity( obIntentMain );

      return;
   }


   // Set main Gallery-scneen to show
   public void onClickToGallery( View i_VW )
   {
      Intent obIntentGal = new Intent( this, MainGallery.class );
      startActivity( obIntentGal );

      return;
   }


   // Set Settings screen to show
   public void onClickToSettings( View i_VW )
   {
      Intent obIntentSet = new Intent( this, MainSettings.class );
      startActivity( obIntentSet );

      return;
   }


   // Share any file with other 
   public void onClickShareFile( View i_VW )
   {
      // Sharing needs a path, which is set only after an image was shown in the main area.
      if ( m_sImageShare == "" ) return;


      // FileProvider throws IllegalArgumentException when the authority has no matching provider
      // or the file lies outside its configured paths.
      Uri imageUri = FileProvider.getUriForFile( this,
                                                 "com.example.diatrue.provider",
                                                 new File( m_sImageShare ) );


      // The JPEG type matches the files listed with the JPG extension.
      Intent inShare = new Intent(Intent.ACTION_SEND);
      inShare.setType("image/jpeg");
      inShare.putExtra(Intent.EXTRA_STREAM, imageUri);
      startActivity(Intent.createChooser(inShare, "Share"));

      return;
   }


   // Popup menu: no action
   public void onClickPopupMenu( View i_VW )
   {

      return;
   }


   // Reset all zoom and set image in initial position
   public void onClickZoomOFF( View i_VW )
   {
      // Resets to m_rZoomMin, which is the camera coefficient when a camera zoom was received, not
      // 1.0.
      m_ImgZoom.setZoomOFF( m_rZoomMin );

      return;
   }


   public void initCameraImage()
   {
      Intent intentItem = this.getIntent();

      m_sItemID = intentItem.getStringExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_ID );

      // Started without the extra, the ID becomes empty and the empty ID is still used for the
      // file lookup.
      if ( m_sItemID == null ) m_sItemID = "";

      Log.d(m_sLog, "198: Get ItemID=" + m_sItemID );

      loadImagesToIcons( m_sItemID );

      return;
   }


   // Get Zoow value for camera and use it for first view image only.
   public void getZoomFromCamera() 
   {
      Intent intentItem = this.getIntent();

      String sGetZoom = intentItem.getStringExtra( EvAppUtils.m_sEXTRA_DATA_STR );

      if ( sGetZoom == null ) sGetZoom = "";

      Log.d(m_sLog, "211: GetCameraZoom=" + sGetZoom );

      // No camera zoom passed: the start position from the stored parameters stays.
      if ( sGetZoom == "" ) return;

      Log.d(m_sLog, "213: ZoomCoef=" + m_Params.m_rResultCoef );

      m_ImgZoom.setZoomParamsFromBuf( sGetZoom, m_Params.m_rResultCoef );

      // Restore Range value for Zoom         
      m_rZoomMin = m_Params.m_rResultCoef;
      m_ImgZoom.setZoomRange( m_rZoomMin, m_rZoomMax );

      return;
   }


   //-------------------------------------------------------------------------
   //  Get File Name of Serial Image and show it on Image area.
   //-------------------------------------------------------------------------
   public void loadImagesToIcons( String i_sID )
   {  
      // Fills m_FU.m_listFileNames, which setImageOnCells reads as well.
      m_FU.readListSerialFilesByID( i_sID, OgiFileUtils.m_sExtJPG );
      int nFiles = m_FU.m_listFileNames.size();

      Log.d( m_sLog, "225: Serial ID: " + i_sID + ", Files=" + nFiles );

      // Without files the cells, main area and Save button keep their previous state.
      if ( nFiles < 1 ) return;  // No Images


      //-------------------------------------------      
      //  Get Image with Filtered sufix
      //-------------------------------------------      
      m_sImageName = m_FU.getFileNameBySuffix( m_FU.m_listFileNames, 
                                               OgiFileUtils.m_sSUFFIX_FILTERED );
      // Falls back to the first listed file when none has the filtered suffix; setImageFiltered
      // replaces this name once a Red image is shown.
      if ( m_sImageName == null )
         m_sImageName = m_FU.m_listFileNames.get( 0 );

      Log.d( m_sLog, "231: Image for ID=" + m_sImageName );


      //-------------------------------------------      
      //  Show Image in the cell
      //-------------------------------------------           
      setImageOnCells(); 

      //-------------------------------------------      
      //  Show fitst Image in Main Area
      //-------------------------------------------      
      setImageFiltered();

      //-------------------------------------------      
      //  Show / Hide Save-button, if has file
      //-------------------------------------------      
      String sSnapID = m_FU.getTemporaryID();
      String sSerialID   = m_FU.getLastSerialID();

      // Comparisons ignore case. The Save button shows only for an item still under a temporary or
      // last serial ID.
      boolean bIs1 = m_sItemID.equalsIgnoreCase( sSerialID );
      boolean bIs2 = m_sItemID.equalsIgnoreCase( sSnapID  );

      Log.d( m_sLog, "241: ID=" + m_sItemID +
                        ", IsSer=" + bIs1 +
                        ", IsSnap=" + bIs2 );

      Log.d( m_sLog, "-: ItemID=" + m_sItemID + 
                        ", SnapID=" + sSnapID + 
                        ", SerialID=" + sSerialID );


      if ( bIs1 || bIs2 ) // Serial have Temporary Snap without saving
      {
         m_ImgBtnSave.setVisibility( View.VISIBLE );
      }
      else // Serial have identificator and it saved
      {
         m_ImgBtnSave.setVisibility( View.INVISIBLE );
      }

      return;
   }


   //-------------------------------------------------------------------------
   //  Set images of serial files on cells. 
   //-------------------------------------------------------------------------
   public void setImageOnCells()
   {
      // Each non-icon file goes to a cell by its type suffix. When several files share a type, the
      // last in the list wins.
      int nFiles =  m_FU.m_listFileNames.size();
      if ( nFiles < 1 ) return;

      int nUseFiles = 0;

      // Suffix indices as used here: 0 Source, 1 UV, 2 HPHT, 3 Red/filtered, 4 Snap.
      String sTypeRed  = m_FU.getSerialSuffix(3); 
      String sTypeUV   = m_FU.getSerialSuffix(1); 
      String sTypeHPHT = m_FU.getSerialSuffix(2);
      String sTypeSource = m_FU.getSerialSuffix(0);
      String sTypeSnap = m_FU.getSerialSuffix(4);

      float rRotGrad = m_Params.getImageAngleGrad();

      for ( int ni=0; ni < nFiles; ni++ )
      {
         String sImageName = m_FU.m_listFileNames.get( ni );
         boolean bIsIcon = m_FU.isFileNameIcon( sImageName );

         Log.d( m_sLog, "268: File=" + ni +
                           ", IsIcon=" + bIsIcon +
                           ", File=" + sImageName );

         // Icon files get no cell and are not counted.
         if ( bIsIcon ) continue;  // Wrong image file

         // Counted before loading and whatever the type. Boxes are hidden below by the types
         // found, and are only ever hidden here, never shown again.
         nUseFiles++;
         //TODO: Add testing for file existance, fileCorruption, FileEmpty. Add files to log 

         // Full Path to Serial Source Image 
         String sImgPath = m_sDataDir + File.separator + sImageName;

         // Image number and Type
         String sType = m_FU.getSerialTypeFromName( sImageName );

         // Load Source BMP Image
         m_BMU.loadImageToBMP( sImgPath );

         // Rotate only this bitmap
         Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, rRotGrad );

         //TODO: Add param for stretching image.
         if ( bmpRot != null )
         {
            if ( sType.equalsIgnoreCase( sTypeRed ) )
            {
               m_ImageRed.setImageBitmap( bmpRot );
               m_sImageRed = sImageName;  
               m_niClickImage = 0;
               m_TxtImgRed.setText( "Filtered" );

               Log.d( m_sLog, "283: RED Filtered" +
                                 ", IsIcon=" + bIsIcon +
                                 ", File=" + sImageName );
            }
            else if ( sType.equalsIgnoreCase( sTypeHPHT ) )
            {
               m_ImageHPHT.setImageBitmap( bmpRot );
               m_sImageHPHT = sImageName;   
               Log.d( m_sLog, "292: HPHT" +
                                 ", IsIcon=" + bIsIcon +
                                 ", File=" + sImageName );
               m_niClickImage = 1;
            }
            else if ( sType.equalsIgnoreCase( sTypeUV ) )
            {
               m_ImageUV.setImageBitmap( bmpRot );
               m_sImageUV  = sImageName;    
               m_niClickImage = 2;
            }
            else if ( sType.equalsIgnoreCase( sTypeSource ) ||
                      sType.equalsIgnoreCase( sTypeSnap ) )
            {
               // Source and Snap images also use the Red cell, but with no header text.
               m_ImageRed.setImageBitmap( bmpRot );
               m_sImageRed = sImageName;     
               m_niClickImage = 0;

               m_TxtImgRed.setText( "" );
            }
            else  // Unknown file type. Show as Red/filtered
            {
               // Unknown types fall back to the Red cell, marked "Undefined".
               m_ImageRed.setImageBitmap( bmpRot );
               m_sImageRed = sImageName;     
               m_niClickImage = 0;
               m_TxtImgRed.setText( "Undefined" );

               Log.d( m_sLog, "319: Undefined" +
                                 ", IsIcon=" + bIsIcon +
                                 ", File=" + sImageName );
            }
         }
      }

      // Hide boxes without images
      if ( m_sImageUV.isEmpty() ) m_BoxImgUV.setVisibility( View.INVISIBLE );
      if ( m_sImageHPHT.isEmpty() ) m_BoxImgHPHT.setVisibility( View.INVISIBLE );

      return;
   }


   //-------------------------------------------------------------------------
   //  Show Red/Filtered image in the main area
   //-------------------------------------------------------------------------
   public void setImageFiltered()
   {
      if ( m_sImageRed == "" ) return;

      // Full Path to Serial Source Image 
      String sImgPath = m_sDataDir + File.separator + m_sImageRed;

      // Set Image Type
      m_sImageType = m_FU.getSerialSuffix(3); 
 
      // Load Source BMP Image
      m_BMU.loadImageToBMP( sImgPath );

      // Rotate only this bitmap
      Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, m_rRotGrad );

      // If the bitmap could not be rotated, the name and share path keep their previous values;
      // the image type was already changed above.
      if ( bmpRot == null ) return;

      // The main-area image decides what the edit, sharp, compare and report screens receive, and
      // what is shared.
      m_sImageName = m_sImageRed; 
      m_sImageShare = sImgPath;

      // TODO: add code for detect resolution and select initial Zoom value.
      m_ImageVW.setImageBitmap( bmpRot );
      // Red background marks the cell shown in the main area; the others are reset.
      m_BoxImgRed.setBackgroundColor( Color.parseColor("#FF0000") ); // Red
      m_BoxImgHPHT.setBackgroundColor( Color.parseColor("#80F0FF") );// White-Blue
      m_BoxImgUV.setBackgroundColor( Color.parseColor("#80F0FF") );  // White-Blue

      // Set Date of Image
      String sDate = m_FU.getFileDate( m_sImageRed );
      m_TextDate.setText( sDate );
 
      return;
   }


   public void onClickImgRed( View i_VW )
   {
      setImageFiltered();

      return;
   }


   public void onClickImgHPHT( View i_VW )
   {
      // Nothing happens until setImageOnCells found an HPHT file.
      if ( m_sImageHPHT == "" ) return;

      // Full Path to Serial Source Image 
      String sImgPath = m_sDataDir + File.separator + m_sImageHPHT;

      // Set Image Type
      m_sImageType = m_FU.getSerialSuffix(2); 
 
      // Load Source BMP Image
      m_BMU.loadImageToBMP( sImgPath );

      // Rotate only this bitmap
      Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, m_rRotGrad );

      if ( bmpRot == null ) return;

      m_sImageName = m_sImageHPHT; 
      m_sImageShare = sImgPath;

      // TODO: add code for detect resolution and select initial Zoom value.
      m_ImageVW.setImageBitmap( bmpRot );
      m_BoxImgHPHT.setBackgroundColor( Color.parseColor("#FF0000") ); // Red
      m_BoxImgRed.setBackgroundColor( Color.parseColor("#80F0FF") );  // White-Blue
      m_BoxImgUV.setBackgroundColor( Color.parseColor("#80F0FF") );   // White-Blue

      // Set Date of Image
      String sDate = m_FU.getFileDate( m_sImageHPHT );
      m_TextDate.setText( sDate );

      return;
   }


   public void onClickImgUV( View i_VW )
   {
      // Nothing happens until setImageOnCells found a UV file.
      if ( m_sImageUV == "" ) return;

      // Full Path to Serial Source Image 
      String sImgPath = m_sDataDir + "/" + m_sImageUV;
 
      // Set Image Type
      m_sImageType = m_FU.getSerialSuffix(1); 

      // Load Source BMP Image
      m_BMU.loadImageToBMP( sImgPath );

      // Rotate only this bitmap
      Bitmap bmpRot = m_BMU.rotateBitmap( m_BMU.m_BmpRgba, m_rRotGrad );

      if ( bmpRot == null ) return;

      m_sImageName = m_sImageUV; 
      m_sImageShare = sImgPath;

      // TODO: add code for detect resolution and select initial Zoom value.
      m_ImageVW.setImageBitmap( bmpRot );
      m_BoxImgUV.setBackgroundColor( Color.parseColor("#FF0000") ); // Red
      m_BoxImgHPHT.setBackgroundColor( Color.parseColor("#80F0FF") ); // White-Blue
      m_BoxImgRed.setBackgroundColor( Color.parseColor("#80F0FF") );  // White-Blue

      // Set Date of Image
      String sDate = m_FU.getFileDate( m_sImageUV );
      m_TextDate.setText( sDate );

      return;
   }


   //-------------------------------------------------------------------------
   //  Force to start new task - show Edit image activiti for Selected image
   //-------------------------------------------------------------------------
   public void onBtnEditImage( View i_VW )
   {
      // Passes the bare file name, not the full path.
      if ( m_sImageName == "" ) return;

      // Connect to activity - Edit selected image
      Intent obIntentImg = new Intent( this, MainEditImage.class );

      obIntentImg.putExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName );

      startActivity( obIntentImg );

      return;
   }


   //-------------------------------------------------------------------------
   //  Force to start new task - show Smooth image activiti for current item
   //-------------------------------------------------------------------------
   public void onBtnSmoothImage( View i_VW )
   {
      // The smoothing screen gets the item ID rather than one image name.
      if ( m_sItemID == "" ) return;

      // Show Smoothing activity for the item ID
      Intent obIntentSmth = new Intent( this, MainSmthUV.class );

      obIntentSmth.putExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID );

      startActivity( obIntentSmth );


      return;
   }


   //-------------------------------------------------------------------------
   //  Force to start new task - show Sharp filter image activiti for Selected image
   //-------------------------------------------------------------------------
   public void onBtnSharpImage( View i_VW )
   {
      if ( m_sImageName == "" ) return;

      // Connect to activity - Sharp filter for selected image
      Intent obIntentSharp = new Intent( this, MainEditSharp.class );

      obIntentSharp.putExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName );

      startActivity( obIntentSharp );

      return;
   }


   //-------------------------------------------------------------------------
   //  Force to start new task - show Compare Gems activity for Selected image
   //-------------------------------------------------------------------------
   public void onBtnCompareGems( View i_VW )
   {
      if ( m_sImageName == "" ) return;

      // Connect to activity - Compare Gems for selected image
      Intent obIntentCmpg = new Intent( this, MainCmpGems2.class );

      obIntentCmpg.putExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName );

      startActivity( obIntentCmpg );

      return;
   }


   //-------------------------------------------------------------------------
   //  View report for current image; temporary images are saved first
   //-------------------------------------------------------------------------
   public void onBtnReport( View i_VW )
   {
      if ( m_sImageName == "" ) return;

      // Saved first so the report opens on the renamed item, not on a temporary one.
      m_sItemID = saveTmpImages();
      // Hidden after saveTmpImages, because its reload sets the button's visibility again.
      m_ImgBtnSave.setVisibility( View.INVISIBLE );

      // Connect to activity - Report for selected image
      Intent obIntentRep = new Intent( this, MainViewReport.class );
      obIntentRep.putExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME, m_sImageName );

      startActivity( obIntentRep );

      return;
   }


   public void onBtnSaveImages( View i_VW )
   {
      m_sItemID = saveTmpImages();
      // Must follow saveTmpImages; the reload inside it would otherwise decide the button's
      // visibility.
      m_ImgBtnSave.setVisibility( View.INVISIBLE );

      return;
   }


   /**
    * Renames a temporary item and rebuilds its file names, then reloads the cells. Returns the
    * item's ID: the new one for a temporary item, else the current one.
    */
   public String saveTmpImages()
   {
      // Rename Temporary images if it used
      String sSnapID = m_FU.getTemporaryID();
      String sSerialID   = m_FU.getTemporaryID();

      boolean bIs1 = m_sItemID.equalsIgnoreCase( sSerialID );
      boolean bIs2 = m_sItemID.equalsIgnoreCase( sSnapID  );

      EvAppUtils.getFreeSpaceMb( m_sDataDir );

      String sOutID = m_sItemID;

      // Temporary files get a new serial ID. Every cell name is rebuilt from prefix, new ID and
      // type suffix, with indices 3, 2 and 1 for Red, HPHT and UV.
      if ( bIs1 ) 
      {
         sOutID = m_FU.renameTemporaryFiles();

         // Rebuild images file names and ID for view
         String sPrefix = m_FU.getSerialPrefix();
         String sSuffix = m_FU.getSerialSuffix( 3 ); // Red/Filtered image

         m_sItemID  = sOutID;
         m_sImageName = m_FU.getSerialFileName( sPrefix, sOutID, sSuffix );

         String sRed = m_FU.getSerialSuffix( 3 ); 
         m_sImageRed = m_FU.getSerialFileName( sPrefix, sOutID, sRed );

         String sHPHT = m_FU.getSerialSuffix( 2 ); 
         m_sImageHPHT = m_FU.getSerialFileName( sPrefix, sOutID, sHPHT );

         String sUV  = m_FU.getSerialSuffix( 1 ); 
         m_sImageUV  = m_FU.getSerialFileName( sPrefix, sOutID, sUV  );
      }

      if ( bIs2 ) // Image from Temporary Snap 
      {
         String sPrefix = m_FU.getSnapPrefix();
         String sID    = m_FU.getLastSerialID();
         String sSuffix = m_FU.getSerialSuffix( 4 );

         m_sItemID  = sOutID;
         m_sImageName = m_FU.getSerialFileName( sPrefix, sID, sSuffix );
      }

      // onStart reads the ID from the intent again, so the intent carries the new one.
      getIntent().putExtra( EvAppUtils.m_sEXTRA_MSG_IMAGE_ID, m_sItemID );

      // Reload from disk so the cells and main area show the files under their new names.
      loadImagesToIcons( m_sItemID );

      return sOutID;
   }

}
