/*
 * Shows the user's stone image together with a container of reference gem pictures, one picture
 * set per gem type, for visual comparison. onCreate builds the full-screen layout and helpers.
 * onStart reloads user params, loads the image named in the launching intent, sets the zoom start
 * and orientation, and resets the pictures to the m_anDiamondID set. Each type button fills the
 * container through createGemsView and highlights itself through selectGemsButton. m_nGemType is
 * the shared index, 0 to 3, that links the chosen array to the highlighted button.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.vitapplib.EvAppUtils;
import com.example.ogivitlib3.OgiFileUtils;
import com.example.ogivitlib3.OgiStoreParams;
import com.example.vitapplib.EvBitmapUtils;
import com.example.vitapplib.EvImageZoom;

public class MainCmpGems2 extends AppCompatActivity
{
    String m_sLog = "VLG-CmpGems2";

    EvAppUtils m_AU = null;
    OgiFileUtils m_FU = null;
    EvBitmapUtils m_BMU = null;
    EvImageZoom m_ImgZoom = null;
    OgiStoreParams m_Params = null;

    /**
     * Drawable IDs per gem type, shown in array order; index 0 uses m_anDiamondID, 1 m_anCvdID, 2
     * m_anCzmID and 3 m_anMoissaniteID.
     */
    int[] m_anDiamondID =
            {
            R.drawable.de1, R.drawable.df1, R.drawable.dg1, R.drawable.dh1, R.drawable.di1, R.drawable.dj1,
            R.drawable.dk1, R.drawable.dl1, R.drawable.dm1, R.drawable.dn1, R.drawable.do1, R.drawable.dp1
            };
    int[] m_anCvdID =
            {
            R.drawable.cvd0, R.drawable.cvd1, R.drawable.cvd2, R.drawable.cvd3, R.drawable.cvd4, R.drawable.cvd5,
            R.drawable.cvd6, R.drawable.cvd7, R.drawable.cvd8, R.drawable.cvd9, R.drawable.cvd10, R.drawable.cvd11,
            R.drawable.cvd12, R.drawable.cvd13, R.drawable.cvd14, R.drawable.cvd15, R.drawable.cvd16, R.drawable.cvd17,
            R.drawable.cvd18, R.drawable.cvd19, R.drawable.cvd20, R.drawable.cvd22,
            R.drawable.cvd23, R.drawable.cvd24, R.drawable.cvd25, R.drawable.cvd26, R.drawable.cvd27
            };
    int[] m_anCzmID = {R.drawable.cz1, R.drawable.cz2, R.drawable.cz3, R.drawable.cz4, R.drawable.cz5, R.drawable.cz6, R.drawable.cz7, R.drawable.cz8};
    int[] m_anMoissaniteID = {R.drawable.moissanite0, R.drawable.moissanite2, R.drawable.moissanite3, R.drawable.moissanite4};

    ImageView m_ImageUser = null;
    ImageButton m_ImgBtnDMN = null;
    ImageButton m_ImgBtnCVD = null;
    ImageButton m_ImgBtnCZ = null;
    ImageButton m_ImgBtnMSN = null;
    LinearLayout m_BoxGemsByType = null;

    String m_sAppName = "";
    String m_sDataDir = "";
    String m_sImageName = "";

    /**
     * Degrees passed to rotateBitmap in getUserImage; the view's own rotation is set separately in
     * onStart.
     */
    float m_rRotGrad = 0.0F;
    float m_rZoomMin = 1.0F;
    float m_rZoomMax = 8.0F;
    /**
     * Start zoom and offsets, replaced in each onStart by the stored compare values.
     */
    float m_rInitZoom = 0.0F;
    int m_nLeftShift = 0;
    int m_nTopShift = 0;
    int  m_nGemType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both window changes come before setContentView, because requestWindowFeature fails once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide Status Bar

        setContentView(R.layout.activity_main_cmp_gems2);

        ActionBar actBar = getSupportActionBar();
        // The action bar is hidden too, leaving the layout the whole screen.
        actBar.hide();

        m_sAppName = getResources().getString(R.string.app_name);

        m_ImageUser = (ImageView) findViewById(R.id.imageUser);

        m_BoxGemsByType = (LinearLayout) findViewById(R.id.boxGemsByType);
        m_ImgBtnDMN = (ImageButton) findViewById(R.id.imgBtnDiamond);
        m_ImgBtnCVD = (ImageButton) findViewById(R.id.imgBtnCVD);
        m_ImgBtnCZ = (ImageButton) findViewById(R.id.imgBtnCZ);
        m_ImgBtnMSN = (ImageButton) findViewById(R.id.imgBtnMoissanite);

        m_AU = new EvAppUtils(this);
        m_AU.requestPermissions();
        m_AU.getDisplaySize();

        m_FU = new OgiFileUtils(this);
        m_FU.getOrCreateDataDir();
        m_sDataDir = m_FU.getDataDir();

        m_BMU = new EvBitmapUtils();

        //for Zoom - User Image
        m_ImgZoom = new EvImageZoom(this, m_ImageUser);
        m_ImgZoom.setZoomRange(m_rZoomMin, m_rZoomMax);

        m_Params = new OgiStoreParams(this);
        // User params are loaded in onStart rather than here, so each return to the screen reads
        // fresh values.
        m_Params.getOrCreateDataDir();

    }

    @Override
    public void onStart()
    {
        super.onStart();

        m_Params.loadUserParams();
        getUserImage();

        // The compare zoom and offsets are stored apart from the camera screen's values.
        m_rInitZoom = m_Params.m_rCompareZoom;
        m_nLeftShift = m_Params.m_nCompareLeftShift;
        m_nTopShift = m_Params.m_nCompareTopShift;
        m_ImgZoom.setInitPos(m_rInitZoom, m_nLeftShift, m_nTopShift);

        // The view is rotated by -90 degrees in reverse portrait and by -270 otherwise; the two
        // differ by 180 degrees, matching the flipped screen.
        if (m_Params.isReversePortraitScreen())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            m_ImageUser.setRotation(-90F);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            m_ImageUser.setRotation(-270F);
        }

        // Each start resets to the diamond set, so a type chosen before leaving is not kept.
        m_nGemType = 0;
        createGemsView(m_anDiamondID);
        selectGemsButton(m_nGemType);
    }

    public void getUserImage()
    {
        Intent intentItem = getIntent();
        m_sImageName = intentItem.getStringExtra(EvAppUtils.m_sEXTRA_MSG_IMAGE_NAME);
        // With no name extra, the field becomes empty and a toast is shown; the view keeps
        // whatever it held.
        if (m_sImageName == null)
        {
            m_sImageName = "";
            m_AU.showToast("No User Image", true);
            return;
        }

        // The name is joined to the data directory with '/', for example dir plus "/" plus
        // "a.jpg".
        String sImgPath = m_sDataDir + "/" + m_sImageName;
        m_BMU.loadImageToBMP(sImgPath);

        // rotateBitmap works on m_BMU.m_BmpRgba, filled by loadImageToBMP just above; a null
        // result leaves the view unchanged.
        Bitmap bmpRot = m_BMU.rotateBitmap(m_BMU.m_BmpRgba, m_rRotGrad);

        if (bmpRot == null)
        {
            return;
        }
        m_ImageUser.setImageBitmap(bmpRot);
    }

    public void onClickToMain(View i_VW)
    {
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    public void onClickToGallery(View i_VW)
    {
        Intent obIntentGal = new Intent(this, MainGallery.class);
        startActivity(obIntentGal);
    }

    public void onClickToSettings(View i_VW)
    {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    public void onBtnShowDiamonds(View i_VW)
    {
        // Each handler sets the type index before rebuilding, because selectGemsButton highlights
        // by that same index.
        m_nGemType = 0;
        createGemsView(m_anDiamondID);
        selectGemsButton(m_nGemType);
    }

    public void onBtnShowCVD(View i_VW)
    {
        m_nGemType = 1;
        createGemsView(m_anCvdID);
        selectGemsButton(m_nGemType);
    }

    public void onBtnShowCZ(View i_VW)
    {
        m_nGemType = 2;
        createGemsView(m_anCzmID);
        selectGemsButton(m_nGemType);
    }

    public void onBtnShowMoissanite(View i_VW)
    {
        m_nGemType = 3;
        createGemsView(m_anMoissaniteID);
        selectGemsButton(m_nGemType);
    }

    public void onClickSaveResults(View i_VW)
    {
        Toast obToast = Toast.makeText(this, "It will be Compare Gems Result", Toast.LENGTH_SHORT);
        obToast.setGravity(Gravity.CENTER, 0, 0);
        obToast.show();
    }

    public void createGemsView(int[] i_anGemIDS)
    {
        // An empty array returns before removeAllViews, so the previous pictures stay on screen.
        int nGems = i_anGemIDS.length;
        if(nGems < 1) return;

        LinearLayout.LayoutParams lvParams;
        // Each picture is 430 by 550 pixels, with 6 pixel side margins and a 3 pixel top margin;
        // every view shares this one params object.
        lvParams = new LinearLayout.LayoutParams(430, 550);
        lvParams.leftMargin = 6;
        lvParams.rightMargin = 6;
        lvParams.topMargin = 3;

        // Old pictures are removed first so switching replaces rather than appends; for example
        // diamonds then moissanite leaves 4 views, not 12 plus 4, which would make 16.
        m_BoxGemsByType.removeAllViews();
        for(int ng=0; ng<nGems; ng++)
        {
            ImageView obImgVW = new ImageView(this);
            obImgVW.setLayoutParams(lvParams);
            obImgVW.setScaleType(ImageView.ScaleType.FIT_CENTER);
            obImgVW.setImageResource(i_anGemIDS[ng]);
            m_BoxGemsByType.addView(obImgVW);
        }
    }

    public void selectGemsButton(int i_nType)
    {
        // All four buttons are reset to the base color first, so only the chosen one stays
        // highlighted; an index outside 0 to 3 highlights m_ImgBtnDMN.
        m_ImgBtnDMN.setBackgroundResource(R.color.colorBG);
        m_ImgBtnCVD.setBackgroundResource(R.color.colorBG);
        m_ImgBtnCZ.setBackgroundResource(R.color.colorBG);
        m_ImgBtnMSN.setBackgroundResource(R.color.colorBG);

        int nColorBG = this.getResources().getColor(R.color.colorBtnBG);
        switch (i_nType)
        {
            case 0: m_ImgBtnDMN.setBackgroundColor(nColorBG); break;
            case 1: m_ImgBtnCVD.setBackgroundColor(nColorBG); break;
            case 2: m_ImgBtnCZ.setBackgroundColor(nColorBG); break;
            case 3: m_ImgBtnMSN.setBackgroundColor(nColorBG); break;
            default: m_ImgBtnDMN.setBackgroundColor(nColorBG); break;

        }

    }
}
