/*
 * Backs a grid of icon cells. Each EvGridItem is loaded from an icon file and tagged with a serial
 * ID, plus its report name when a matching report exists; getView then draws it with a background
 * colour that shows its state. setDataDirs must run before loading or deleting, because every file
 * path is built from the three directories it stores. Loaded items live in m_ListIcons and their
 * file names in m_ListIconNames. Selection flags on the items drive bulk deletion, which removes
 * each selected serial's files from disk and then drops the item from both lists. m_bOrderAZ
 * reverses the direction of both comparators.
 */
package com.example.vitapplib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

//=============================================================================
//=============================================================================
public class EvImageAdapter extends BaseAdapter {

    String        m_sLog = "VLG-ImgAdap";
    EvBitmapUtils m_BMU = null;
    /**
     * getView checks this for null before asking it for the image angle.
     */
    EvOgiParams   m_OgiParams = null;

    public Context m_Context = null;

    /**
     * Items shown by the grid; an item's index here is both its grid position and its item ID.
     */
    public ArrayList<EvGridItem>  m_ListIcons = new ArrayList<>(100);
    /**
     * loadIconList replaces this with the caller's list, so it can hold names whose icons failed
     * to load, while loadIconToItem appends only names it loaded.
     */
    public ArrayList<String>      m_ListIconNames = new ArrayList<>(100);
    /**
     * loadIconList tags an item with a report only when the report name derived from the item is
     * found in this list.
     */
    public ArrayList<String>      m_ListReports = new ArrayList<>(100);
    String                        m_sImagesDir = "";
    String                        m_sIconsDir = "";
    String                        m_sReportsDir = "";
    /**
     * Angle passed to getBitmapRotated for every cell that has a bitmap.
     */
    public float                  m_rRotGrad = 0.0f;
    /**
     * Padding in pixels on all four sides of each cell image; a value of zero or less leaves the
     * view's padding as it was.
     */
    int                           m_nPadding = 15;
    /**
     * Position of the active cell, which is painted green ahead of every other state; -1 means
     * none, the value removeAllItems restores.
     */
    public int                    m_niActive = -1;
    public boolean                m_bOrderAZ = false;

    //=========================================================================
    public EvImageAdapter(Activity i_Activ) {
        // The application context is kept rather than the activity; getView uses it to reach the
        // layout inflater.
        m_Context = i_Activ.getApplicationContext();
        m_BMU = new EvBitmapUtils();
    } // constructor

    //=========================================================================
    @Override
    public int getCount() {
        int nItems = m_ListIcons.size();
        return (nItems);
    } // getCount

    //=========================================================================
    @Override
    public long getItemId(int i_niPos) {
        // Because the position is the ID, IDs shift whenever items are removed in front of it.
        return (i_niPos); //  i_niPos is the index.
    } // getItemId

    //=========================================================================
    @Override
    public EvGridItem getItem(int i_niPos) {
        int nImages = getCount();
        // Out-of-range positions give null instead of throwing, and getView then hands back the
        // convert view untouched.
        if ((i_niPos < 0) || (i_niPos >= nImages)) {
            return (null);
        }
        EvGridItem obItem = m_ListIcons.get(i_niPos);
        if (obItem == null) {
            return (null);
        }
        return (obItem);
    } // getItem

    //=========================================================================
    @Override
    public View getView(int i_niPos, View i_obConvertView, ViewGroup i_obParent) { // returns the cell view

        EvGridItem obItem = getItem(i_niPos);
        if (obItem == null) {
            return (i_obConvertView);
        }
        View cellView;
        // A cell is inflated only when the grid offers no recycled view; passing the parent with
        // attachToRoot false gives the cell the grid's layout params without adding it twice.
        if (i_obConvertView == null) {
            LayoutInflater obInflater = (LayoutInflater) m_Context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            cellView = obInflater.inflate(R.layout.grid_item, i_obParent, false );
        } else {
            cellView = i_obConvertView;
        }
        if (cellView == null) {
            return (null);
        }
        float rRotGrad = 0;
        if (m_OgiParams != null) {
            rRotGrad = m_OgiParams.getImageAngleGrad();
        }
        ImageView obImgView = (ImageView) cellView.findViewById(R.id.image_cell);
        TextView obTextView  = (TextView)  cellView.findViewById(R.id.text_cell);

        // Image and text are set only when the item has a bitmap, so a recycled cell without one
        // keeps what it showed before.
        if (obItem.m_BMP != null) {
            Bitmap obBMP = obItem.getBitmapRotated(m_rRotGrad);
            obImgView.setImageBitmap(obBMP);
            obTextView.setText(obItem.m_sID);
        }
        if (m_nPadding > 0) {
            obImgView.setPadding(m_nPadding, m_nPadding, m_nPadding, m_nPadding);
        }
        // Colour priority is active green, then selected red, then report green, snap yellow, dual
        // magenta and finally blue; the early returns keep lower rules from overwriting a higher
        // one.
        if (m_niActive == i_niPos) {
            obImgView.setBackgroundColor(Color.parseColor("#00FF00")); // Green
            return (cellView);
        }
        if (obItem.m_bSelected) {
            obImgView.setBackgroundColor(Color.parseColor("#FF0000")); // Red
            return (cellView);
        }
        String    sType = obItem.m_sType;
        // Both loaders set m_sReport to an empty string when no report is found, so a non-empty
        // name means a report exists.
        if (obItem.m_sReport.length() > 0) {
            obImgView.setBackgroundColor(Color.parseColor("#00FF00")); // Green
        } else if (sType.compareToIgnoreCase(EvFileManager.m_sTypeSnap) == 0) {
            obImgView.setBackgroundColor(Color.parseColor("#FFFF00")); // Yellow
        } else if (sType.compareToIgnoreCase(EvFileManager.m_sTypeDual) == 0) {
            obImgView.setBackgroundColor(Color.parseColor("#FF00FF")); // Magenta
        } else {
            obImgView.setBackgroundColor(Color.parseColor("#0080C0")); // Blue Sky ?
        }
        return (cellView);
    } // getView

    //=========================================================================
    public void setDataDirs(String i_sImagesDir, String i_sIconsDir, String i_sReportsDir) {
        // Paths are later joined as dir + File.separator + name, so these must be set before any
        // load or delete call.
        m_sIconsDir = i_sIconsDir;
        m_sImagesDir = i_sImagesDir;
        m_sReportsDir = i_sReportsDir;
    }

    //=========================================================================
    public boolean loadIconToItem(String i_sFilePath) {
        // Takes a full icon path. Unlike loadIconList, it checks for the report file on disk
        // rather than in m_ListReports, and it appends to both lists. A failed load returns false
        // and leaves the lists unchanged.
        EvGridItem obItem = new EvGridItem();
        boolean   bLoad = obItem.loadIcon(i_sFilePath);
        if (bLoad == false) {
            return (false);
        }
        String sID = EvFileManager.getSerialID(obItem.m_sFileName,1);
        // This name is built from fixed text, not from the EvFileManager prefix and type constants
        // that loadIconList and deleteSerialName use.
        String sReportName = "ogi_" + sID + "_report_.txt";
        String sReportPath = m_sReportsDir + File.separator + sReportName;
        File   flReport = new File(sReportPath);
        boolean bIs = flReport.isFile();
        if (bIs) {
            obItem.m_sReport = sReportName;
        } else {
            obItem.m_sReport = "";
        }
        obItem.m_sID = sID;
        m_ListIcons.add(obItem);
        m_ListIconNames.add(obItem.m_sFileName);
        return (bLoad);
    }//loadIconToItem

    //=========================================================================
    public int loadIconList(ArrayList<String> i_ListIcons) {
        // Null input leaves both lists untouched and returns 0; an empty list still replaces the
        // names and clears the items.
        if (i_ListIcons == null) {
            return (0);
        }
        int    nReps = 0;
        // The caller's list object itself is kept, so later removals through this adapter also
        // change the caller's list.
        m_ListIconNames = i_ListIcons;
        int nFiles = i_ListIcons.size();
        m_ListIcons.clear();
        if (nFiles < 1) {
            return (0);
        }
        Log.d(m_sLog, "184:  Icons " + nFiles + ",  Dir=" + m_sIconsDir);
        for(int nf=0; nf<nFiles; nf++) {
            EvGridItem obCell = new EvGridItem();
            String sFileName = m_ListIconNames.get(nf);
            String sIconPath = m_sIconsDir + File.separator + sFileName;
            // Icons that fail to load are skipped, so the count returned can be smaller than
            // nFiles; for example, 10 names with 2 bad files give 8.
            boolean bLoad = obCell.loadIcon(sIconPath);
            if (bLoad) {
                String sID = EvFileManager.getSerialID(obCell.m_sFileName,1);
                String sReportName = EvFileManager.m_sPrefix+sID+EvFileManager.m_sTypeReport+".txt";
                // Exact-name lookup; contains scans the whole list, so the cost grows with both
                // the icon and report counts.
                if ((m_ListReports != null) && (m_ListReports.contains(sReportName))) {
                    obCell.m_sReport = sReportName;
                    Log.d(m_sLog, "199: Report = " + sReportName);
                    nReps++;
                } else {
                    obCell.m_sReport = "";
                }
                obCell.m_sID = sID;
                m_ListIcons.add(obCell);
            }
        }
        // Number of items actually loaded, not the number of names given.
        int nLoad = m_ListIcons.size();
        return (nLoad);
    } // loadIconList

    //-------------------------------------------------------------------------
    public void deselectIcon(int i_niPos) {
        if (m_ListIcons == null) {
            Log.e(m_sLog, "182: List Icons is empty");
            return;
        }
        int nIcons = m_ListIcons.size();
        // Positions outside 0..size-1 are ignored without any log.
        if ((i_niPos < 0) || (i_niPos >= nIcons)) {
            return;
        }
        EvGridItem obCell = m_ListIcons.get(i_niPos);
        obCell.m_bSelected = false;

    } //deselectIcon

    //-------------------------------------------------------------------------
    public void selectOneIcon(int i_niPos) {
        if (m_ListIcons == null) {
            Log.e(m_sLog, "260: List Icons is empty");
            return;
        }
        int nIcons = m_ListIcons.size();
        if ((i_niPos < 0) || (i_niPos >= nIcons)) {
            return;
        }
        EvGridItem obCell = m_ListIcons.get(i_niPos);
        // Sets the flag without toggling and leaves every other item's selection as it is.
        obCell.m_bSelected = true;
    } //selectOneIcon

    //-------------------------------------------------------------------------
    public void selectIcon(int i_niPos) {
        if (m_ListIcons == null) {
            Log.e(m_sLog, "275: List Icons is empty");
            return;
        }
        int nIcons = m_ListIcons.size();
        if ((i_niPos < 0) || (i_niPos >= nIcons)) {
            return;
        }
        EvGridItem obCell = m_ListIcons.get(i_niPos);
        // XOR with true toggles the flag: false becomes true and true becomes false.
        obCell.m_bSelected ^= true;
    } //selectIcon

    //-------------------------------------------------------------------------
    public int getNumSelectedItems() {
        if (m_ListIcons == null) {
            return (0);
        }
        int nIcons = m_ListIcons.size();
        if (nIcons < 1) {
            return (0);
        }
        int ncSel = 0;
        for (int ni=0; ni<nIcons; ni++) {
            EvGridItem obCell = m_ListIcons.get(ni);
            // Null entries are skipped rather than counted.
            if ((obCell != null) && (obCell.m_bSelected)) {
                ncSel++;
            }
        }
        return (ncSel);
    } //getNumSelectedItems

    //-------------------------------------------------------------------------
    public void removeAllItems()
    {
        m_ListIcons.clear();
        m_ListIconNames.clear();
        // Resetting the active index keeps a stale green highlight from landing on whatever item
        // later takes that position.
        m_niActive = -1;
    }

    //-------------------------------------------------------------------------
    public int removeSelectedItems() {
        if (m_ListIcons == null) {
            return (0);
        }
        int nIcons = m_ListIcons.size();
        if (nIcons < 1) {
            return (0);
        }
        int ncDel = 0;
        // Deletes the files of each selected serial, removes its item and returns how many serials
        // were handled.
        for (int ni=0; ni<nIcons; ni++) {
            EvGridItem obCell = m_ListIcons.get(ni);
            if ((obCell != null) && (obCell.m_bSelected)) {
                String sImageName = obCell.m_sFileName;
                // remove(Object) drops only the first entry equal to the name, so a duplicated
                // name leaves one copy behind.
                deleteSerialName(sImageName);
                m_ListIconNames.remove(sImageName);
                ncDel++;
            }
        }
        // The deleted items leave the grid too.
        m_ListIcons.removeIf(obCell -> (obCell != null) && (obCell.m_bSelected));
        // Tells the grid that its data is no longer valid, so it rebuilds from the shortened list.
        notifyDataSetInvalidated();
        return (ncDel);
    } //removeSelectedItems

    //-------------------------------------------------------------------------
    public EvGridItem getItemByPos(int i_niPos) {
        if (m_ListIcons == null) {
            return (null);
        }
        int nIcons = m_ListIcons.size();
        // Same bounds as getItem, so both return null for the same positions.
        if ((i_niPos < 0) || (nIcons <= i_niPos)) {
            return (null);
        }
        EvGridItem obCell = m_ListIcons.get(i_niPos);
        return (obCell);
    }

    //-------------------------------------------------------------------------
    public boolean deleteOneItem(int i_niPos) {
        // Deletes only the icon file; the item stays in both lists and the serial's other files
        // stay on disk.
        EvGridItem obCell = getItemByPos(i_niPos);
        if (obCell == null) {
            return (false);
        }
        String sImageName = obCell.m_sFileName;
        String sFileName = sImageName;
        String sIconPath = m_sIconsDir + File.separator + sFileName;
        EvFileManager.deleteOneFile(sIconPath);
        return (true);
    } // deleteOneItem

    //-------------------------------------------------------------------------
    public void clearAdapter() {
        m_ListIcons.clear();
        m_ListIconNames.clear();
        // Unlike removeAllItems, this also empties the report names and notifies the grid, but it
        // does not reset m_niActive.
        m_ListReports.clear();
        notifyDataSetInvalidated();
    } // clearAdapter

    //-------------------------------------------------------------------------
    public boolean deleteSerialName(String i_sImageName) {
        // Every related name is m_sPrefix + ID + type constant + extension; for an ID X, the red
        // image is m_sPrefix + X + m_sTypeRed + ".jpg" in the images directory.
        String sImageID = EvFileManager.getSerialID(i_sImageName,1);
        String sImageUV = EvFileManager.m_sPrefix + sImageID + EvFileManager.m_sTypeUV + ".jpg";
        String sImageHPHT = EvFileManager.m_sPrefix + sImageID + EvFileManager.m_sTypeHPHT + ".jpg";
        String sImageRed = EvFileManager.m_sPrefix + sImageID + EvFileManager.m_sTypeRed + ".jpg";
        String sImageSnap = EvFileManager.m_sPrefix + sImageID + EvFileManager.m_sTypeSnap + ".jpg";
        String sReport = EvFileManager.m_sPrefix + sImageID + EvFileManager.m_sTypeReport + ".txt";
        String sReportImg = EvFileManager.m_sPrefix + sImageID + EvFileManager.m_sTypeReport + ".jpg";
        String sIconPath = m_sIconsDir + File.separator + i_sImageName;
        // An image carrying the icon's own file name is also deleted from the images directory.
        String sImagePath = m_sImagesDir + File.separator + i_sImageName;
        String sRedPath = m_sImagesDir + File.separator + sImageRed;
        String sHPHTPath = m_sImagesDir + File.separator + sImageHPHT;
        String sUVPath = m_sImagesDir + File.separator + sImageUV;
        String sReportPath = m_sReportsDir + File.separator + sReport;
        String sReportImgPath = m_sReportsDir + File.separator + sReportImg;
        // Icons are deleted from the icons directory, images from the images directory and reports
        // from the reports directory.
        EvFileManager.deleteOneFile(sIconPath);
        EvFileManager.deleteOneFile(sImagePath);
        EvFileManager.deleteOneFile(sRedPath);
        EvFileManager.deleteOneFile(sHPHTPath);
        EvFileManager.deleteOneFile(sUVPath);
        if (sReport.length() > 1) {
            EvFileManager.deleteOneFile(sReportPath);
            EvFileManager.deleteOneFile(sReportImgPath);
        }
        Log.d(m_sLog, "336: Delete Serial: " + i_sImageName);
        // Returns true whatever the individual deletes did.
        return (true);
    } //deleteSerialName

    //-------------------------------------------------------------------------
    public int removeSerialItems() {
        if (m_ListIcons == null) {
            return (0);
        }
        int nIcons = m_ListIcons.size();
        if (nIcons < 1) {
            return (0);
        }
        int ncDel = 0;
        // Same flow as removeSelectedItems: delete each selected serial's files and name, then
        // drop all selected items in one pass.
        for (int ni=0; ni<nIcons; ni++) {
            EvGridItem obCell = m_ListIcons.get(ni);
            if ((obCell != null) && (obCell.m_bSelected)) {
                String sImageName = obCell.m_sFileName;
                deleteSerialName(sImageName);
                m_ListIconNames.remove(sImageName);
                ncDel++;
            }
        }
        // The deleted items leave the grid too.
        m_ListIcons.removeIf(obCell -> (obCell != null) && (obCell.m_bSelected));
        notifyDataSetInvalidated();
        return (ncDel);
    } //removeSerialItems

    //-------------------------------------------------------------------------
    public void sortNamesAZ()
    {
        // List.sort needs API 24; on older versions the names stay in their order, but the grid is
        // still notified. Only m_ListIconNames is sorted, not m_ListIcons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_ListIconNames.sort(m_obStrCompare);
        }
        notifyDataSetInvalidated();
    }

    //-------------------------------------------------------------------------
    public final Comparator<EvGridItem> m_obCompTime = new Comparator<EvGridItem>() {
    @Override public int compare(EvGridItem obIMG1, EvGridItem obIMG2)
    {
        // Larger m_nFileMsec sorts first; for 2000 against 1000 the result is -1, so the newer
        // item leads. With m_bOrderAZ set, the result is negated and the order becomes oldest
        // first.
        int nComp = 1;
        if (obIMG1.m_nFileMsec  > obIMG2.m_nFileMsec) {
            nComp = -1;
        } else if (obIMG1.m_nFileMsec == obIMG2.m_nFileMsec) {
            nComp = 0;
        }
        if (m_bOrderAZ)
        {
            return (-nComp);
        }
        return (nComp);
    }
    };

    //-------------------------------------------------------------------------
    public final Comparator<String> m_obStrCompare = new Comparator<String>() {
        @Override public int compare(String i_S1, String i_S2)
        {
            String sName1 = i_S1;
            String sName2 = i_S2;
            // Names are split on underscores. When both have at least three parts, only the second
            // part is compared, as text: "a_17_x.jpg" against "a_9_x.jpg" compares "17" with "9",
            // so 17 sorts first. Otherwise the whole names are compared, ignoring case.
            String[] asParams1 = i_S1.split("_");
            String[] asParams2 = i_S2.split("_");
            if ((asParams1.length > 2) && (asParams2.length > 2)) {
                sName1 = asParams1[1];
                sName2 = asParams2[1];
            }
            int nComp = sName1.compareToIgnoreCase(sName2);
            if (m_bOrderAZ)
            {
                return (-nComp);
            }
            return (nComp);
        }
    };
} // class EvImageAdapter
//=============================================================================
//=============================================================================
