/*
 * Manages the app's private storage on external media: it creates a top data directory and fixed
 * subdirectories, lists their contents into public name lists, deletes files directly or after a
 * confirmation dialog, and builds and parses image names of the form prefix_ID_type_.ext. The
 * expected order is construct with an Activity, call createAppDataDirs to fill the m_sDir* path
 * fields, then call the readList* methods, whose results the getters return. Every read and delete
 * method works on those path fields or on paths passed in. Sorting goes through one shared
 * comparator whose direction is held in the m_bOrderAZ field.
 */
package com.example.vitapplib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class EvFileManager
{
    /**
     * Log tag shared by every log call, including those in the static helpers, which is why it is
     * static.
     */
    static String m_sLog = "VLG-FM";
    /**
     * Matched ignoring case by readListFiles, but with case-sensitive endsWith in deleteEmptyFiles
     * and readListSerialImages, so ".JPG" files are found by the first and not by the others.
     */
    public static String m_sExtImage = ".jpg";
    public static String m_sExtVideo = ".mp4";
    /**
     * First segment of names built by the getFileName* methods, so after splitting on underscores
     * the ID starts at segment 1.
     */
    public static String m_sPrefix = "ogi_";
    // Spectral Types in the data files
    public static String m_sTypeUV = "_uv_";
    public static String m_sTypeHPHT = "_hpht_";
    public static String m_sTypeRed = "_red_";
    public static String m_sTypeLight = "_light_";
    public static String m_sTypeFluor = "_fluor_";
    public static String m_sTypeDual = "_dual_";
    public static String m_sTypeIcon = "_icon_";
    /**
     * Holds the same text as m_sTypeDual.
     */
    public static String m_sIconDual = "_dual_";
    public static String m_sTypeSnap = "_snap_";
    /**
     * Not among the types that isSerialImage accepts.
     */
    public static String m_sTypeReport = "_report_";

    Activity m_Activ = null;        // Parent Activity for Dialogs
    /**
     * Application context, taken in the constructor; used here only for getExternalFilesDir, while
     * dialogs and toasts use the Activity.
     */
    Context m_Context = null;       // System Access from outside activity

    /**
     * The readList* methods replace these list objects rather than filling them, so after a read
     * of a missing or empty directory the field and its getter hold null.
     */
    public ArrayList<String> m_listCommonNames = new ArrayList<String>(20);      // List of the top data dir - images and dir series
    public ArrayList<String> m_listImageNames = new ArrayList<String>(100);      // List of image file names, contains only name.ext, no top dirs
    public ArrayList<String> m_listVideoNames = new ArrayList<String>(100);
    public ArrayList<String> m_listIconImages = new ArrayList<String>(100);
    public ArrayList<String> m_listIconVideos = new ArrayList<String>(100);
    /**
     * Unlike the lists above, this one is cleared and refilled in place by readListDirSeries, so
     * it keeps its identity and is never set to null by the shown code.
     */
    public ArrayList<String> m_listImageSeries = new ArrayList<String>(20);      // List of alert series dir names - only one level
    public ArrayList<String> m_listReports = new ArrayList<String>(50);

    // Subdirs inside the App Top general Data Dir contain files for the Data Views
    public String       m_sSubdirImages = "Images";     // Subdirs Project Dirs in ...\Android\Data\<pckg>\files
    public String       m_sSubdirVideos = "Video";      // So to be cleaned on the app removal
    public String       m_sSubdirIconImages = "IconImages";
    public String       m_sSubdirIconVideos = "IconVideos";
    public String       m_sSubdirReports = "Reports";
    public String       m_sSubdirCRT = "CertifBlank";
    public String       m_sSubdirIconCRT = "IconCertif";
    /**
     * Checked with case-sensitive startsWith in readListSerialImages.
     */
    public String       m_sSerialPrefix = "FV_";            // Prefix of serial image files

    /**
     * Stays empty until createAppDataDirs runs; an empty string is also what the create methods
     * return on failure.
     */
    public String       m_sAppCommonDir = "";         // Full path of the app common data dir
    public String       m_sDirImages = "";            // Dir path inside app folder
    public String       m_sDirVideos = "";
    public String       m_sDirIconImages = "";
    public String       m_sDirIconVideos = "";
    public String       m_sDirReports = "";
    public String       m_sDirCertif = "";            // Subdir for certificates forms
    public String       m_sDirIconCertif = "";        // Subdir for series forms

    public String       m_sTemporaryID = "IMG_TMP";

    /**
     * Shared direction flag read by m_obCompareByName on every comparison; sortListByName sets it
     * just before sorting, so the flag in force during a sort is the one passed to that call.
     */
    boolean             m_bOrderAZ = true;

    /**
     * Case-insensitive name order, reversed when m_bOrderAZ is false. Example: for "b.jpg" and
     * "A.jpg" compareToIgnoreCase is positive, so "A.jpg" comes first in A-Z order and second in
     * Z-A order.
     */
    public final Comparator<String> m_obCompareByName =
            new Comparator<String>() {
                public int compare(String i_S1, String i_S2)
                {
                    int nComp = i_S1.compareToIgnoreCase(i_S2);     // 0 if equal, < 0 left < right, > 0  l > r
                        if(!m_bOrderAZ)
                            return -nComp;
                    return nComp;
                }
                };              // END Comparator

    /**
     * The Activity must be non-null, because its application context is fetched at once.
     */
    public EvFileManager(Activity i_Activ )
    {
        m_Activ = i_Activ;      // Save current activity
        m_Context = i_Activ.getApplicationContext();
    }

    // Fast message
    public void shortToast( String i_sMessage)
    {
        // A null Activity only logs, so callers get no toast and no exception.
        Activity obActiv = m_Activ;
        if( obActiv == null ) {
            Log.e(m_sLog, "047: shorToast Activity=null");
            return;
        }
        int nShort = Toast.LENGTH_SHORT;
        Toast obToast = Toast.makeText(obActiv, i_sMessage, nShort);
        // Centers the toast on screen instead of the default bottom position.
        obToast.setGravity(Gravity.CENTER, 0, 0);
        obToast.show();
    }


    /**
     * Order matters: the common dir must be set first, because createSubdir builds every
     * subdirectory path on m_sAppCommonDir. Each field gets the full path, or an empty string if
     * that directory could not be made.
     */
    public void createAppDataDirs()
    {
        m_sAppCommonDir = createAppCommonDir();
        m_sDirImages = createSubdir( m_sSubdirImages );
        m_sDirVideos = createSubdir( m_sSubdirVideos );
        m_sDirIconImages = createSubdir( m_sSubdirIconImages );
        m_sDirIconVideos = createSubdir( m_sSubdirIconVideos );
        m_sDirReports = createSubdir( m_sSubdirReports );
        m_sDirCertif = createSubdir( m_sSubdirCRT );
        m_sDirIconCertif = createSubdir( m_sSubdirIconCRT );
    }

    // Create/Open top data folder
    public String createAppCommonDir()
    {
        String sDataDirPath = "";
        // App-specific external files directory, removed with the app; null means shared storage
        // is not available.
        File fileExtDir = m_Context.getExternalFilesDir(null);
        if (fileExtDir == null) {        // Shared storage is not available
            shortToast("Cannot create APP Top Data Dir");
            return "";
        }
        sDataDirPath = fileExtDir.getAbsolutePath();
        boolean bIsDir = fileExtDir.isDirectory();
        if(bIsDir) {
            Log.d(m_sLog, "061: Data Path Opened: " + sDataDirPath);
        }
        else {
            // mkdirs also creates any missing parent directories; false means the directory was
            // not created.
            boolean bNewDir = fileExtDir.mkdirs();
            if (bNewDir) {
                // ownerOnly=false asks for write permission for all users, not just the owner.
                fileExtDir.setWritable(true, false);
                Log.d(m_sLog, "095: New Data Path Created: " + sDataDirPath);
            }
            else {
                Log.e(m_sLog, "099: Cannot create new APP Dir: " + sDataDirPath);
                shortToast("Cannot create APP Top Data Dir");
                return "";
            }
        }
        return sDataDirPath;
    }

    /**
     * Returns the existing or newly created full path of a subdirectory of the common dir, or ""
     * after logging and toasting a failure. With an empty m_sAppCommonDir the path starts at the
     * separator.
     */
    public String createSubdir( String i_sSubdirs )
    {
        String sSubdirPath = m_sAppCommonDir + File.separator + i_sSubdirs;
        File obFileDir = new File(sSubdirPath);
        boolean bIsDir = obFileDir.isDirectory();
        if(bIsDir) {
            return sSubdirPath;
        }
        else {
            boolean bNewDir = obFileDir.mkdirs();
            if (bNewDir) {
                obFileDir.setWritable(true, false);
                Log.d(m_sLog, "111: New Data Path Created: " + sSubdirPath);
                return sSubdirPath;
            } else {
                Log.e(m_sLog, "128: Cannot create APP Type Dir: " + sSubdirPath);
                shortToast("Cannot create additional Data Dir ");
                return "";
            }
        }
    }

    /**
     * Writes the title, the directory and each indexed name to the debug log; the list must be
     * non-null, because size() is called on it first.
     */
    public void logoutFileNames(ArrayList<String> i_ListNames, String i_sFilesDir, String i_sTitle) {
        int nFiles = i_ListNames.size();
        Log.d(m_sLog, "143: "+i_sTitle );
        Log.d(m_sLog, "-: DIR="+i_sFilesDir );
        Log.d(m_sLog, "-: Names in List="+nFiles);
        if( nFiles < 1 )
            return;
        for(int nf=0; nf < nFiles; nf++) {
            String sName = i_ListNames.get(nf);
            Log.d(m_sLog, "-: "+nf+": " + sName);
        }
    }

    /**
     * Returns the entry names (no directory part) in the directory, or null when the path is not a
     * directory or holds no entries. A non-empty directory with no matches gives an empty list.
     * The entries come back in the order File.list gives them, which is unspecified, so callers
     * sort with sortListByName when order matters.
     */
    public ArrayList<String> readListFiles(String i_sDataPath, String i_sFilesExt, boolean i_bPassEmptyFile )
    {
        if( i_sDataPath == "" )
            return null;

        File obPath = new File(i_sDataPath);
        boolean bIsDir = obPath.isDirectory();
        if( ! bIsDir )
            return null;
        String[] asInpNames = obPath.list();

        int nFiles = asInpNames.length;
        if( nFiles < 1 )
            return null;
        ArrayList<String> listNames = new ArrayList<String>(100);
        listNames.clear();
        for(int nf=0; nf < nFiles; nf++) {
            String sFileName = asInpNames[nf];
            // With no extension every entry is listed, directories included, and the empty-file
            // flag is ignored.
            if( i_sFilesExt == "" ) {
                listNames.add(sFileName);
            }
            else {
                // Suffix match ignoring case: for ".jpg", both "a.JPG" and "a.jpg" pass.
                String sExtLow = i_sFilesExt.toLowerCase();
                String sFileLow = sFileName.toLowerCase();
                boolean bIsExt = sFileLow.endsWith(sExtLow);
                if (bIsExt) {
                    // Only when the flag is set are directories with a matching suffix and
                    // zero-length files dropped; otherwise any matching name is kept.
                    if (i_bPassEmptyFile) {
                        String sFilePath = i_sDataPath + File.separator + sFileName;
                        File obFile = new File(sFilePath);
                        if (!obFile.isFile()) {
                            Log.d(m_sLog, "186: It is Not a File " + sFileName);
                            continue;
                        }
                        if (obFile.length() < 1)       // Skip empty files
                        {
                            continue;
                        }
                    }
                    listNames.add(sFileName);
                }
            }
        }
        int nNames = listNames.size();
        return listNames;
    }

    /////////////////////// SEGMENT PUBLIC

    public int readListAppDirsAndFiles(boolean i_bPassEmptyFile )
    {
        // Lists every entry of the top data dir, files and subdirectories alike, and returns their
        // count, 0 if the list is null.
        ArrayList<String> list = readListFiles( m_sAppCommonDir, "", i_bPassEmptyFile);
        m_listCommonNames = list;
        if( list == null )
            return 0;
        int nItems = list.size();
        return nItems;
    }

    public int readListImages(boolean i_bPassEmptyFile )
    {
        // Each list reader below follows the same pattern: read the matching names, store the list
        // (possibly null) in its field, and return its size or 0.
        ArrayList<String> list = readListFiles( m_sDirImages, m_sExtImage, i_bPassEmptyFile);
        m_listImageNames = list;
        if( list == null )
            return 0;
        int nFiles = list.size();
        return nFiles;
    }

    public int readListIconImages(boolean i_bPassEmptyFile )
    {
        ArrayList<String> list = readListFiles( m_sDirIconImages, m_sExtImage, i_bPassEmptyFile);
        m_listIconImages = list;
        if( list == null )
            return 0;
        int nFiles = list.size();
        return nFiles;
    }


    public int readListVideos(boolean i_bPassEmptyFile )
    {
        ArrayList<String> list = readListFiles( m_sDirVideos, m_sExtVideo, i_bPassEmptyFile);
        m_listVideoNames = list;
        if( list == null )
            return 0;
        int nFiles = list.size();
        Log.d(m_sLog, "229: Video Files = " + nFiles);
        return nFiles;
    }

    public int readListIconVideos( boolean i_bPassEmptyFile )
    {
        ArrayList<String> list = readListFiles( m_sDirIconVideos, m_sExtImage, i_bPassEmptyFile);
        // Looks strange - but it seems that preferred format for Icons is .jpg
        m_listIconVideos = list;
        if( list == null )
            return 0;
        int nFiles = list.size();
        Log.d(m_sLog, "239: Video Icons = " + nFiles);
        return nFiles;
    }

    public int readListReports( )
    {
        // The empty-file flag is always false here, so empty ".txt" files are listed too.
        ArrayList<String> list = readListFiles( m_sDirReports, ".txt", false);
        m_listReports = list;
        if( list == null )
            return 0;
        int nFiles = list.size();
        return nFiles;
    }


    /**
     * Strips the directory and the last extension. Example: "/a/b/ogi_x.jpg" gives "ogi_x";
     * "file.jpg" gives "file"; "/a.b/file" gives "file", because the only dot lies in the
     * directory part.
     */
    public static String getNameWithoutExtAndDir(String i_sFilePath )
    {
        // Leave only the last Name segment from the long name with dirs
        int nLen = i_sFilePath.length();
        int niExt = i_sFilePath.lastIndexOf('.');       // Last dot pos
        int niDir = i_sFilePath.lastIndexOf(File.separator);       // Last separator pos
        if( niExt < 0 && niDir < 0 )
            return i_sFilePath;

        // A dot before the last separator belongs to a directory name, so the name runs to the end
        // of the string.
        if( niExt < niDir )         // In some cases there are no dots included in file names
            niExt = nLen;

        if( niExt < 0 )
            niExt = nLen;
        if( niExt >= nLen )
            niExt = nLen;

        if( niDir < 0 )
            niDir = -1;
        if( niDir >= nLen )
            return i_sFilePath;

        // niDir is -1 when there is no separator, so the substring then starts at 0.
        String sID = i_sFilePath.substring(niDir+1, niExt);
        return sID;
    }

    /**
     * Removes only the last extension: "a.b.jpg" gives "a.b"; a name without a dot comes back
     * unchanged.
     */
    public static String getNameWithoutExt(String i_sFileName )
    {
        // Cut the part from the last dot
        int niLast = i_sFileName.lastIndexOf('.');      // Last dot pos
        if( niLast < 0 )
        {
            return i_sFileName;
        }
        String sID = i_sFileName.substring(0,niLast);

        return sID;
    }

    /**
     * The result keeps the dot: "x.jpg" gives ".jpg" and "x" gives "". This matches the format of
     * m_sExtImage and m_sExtVideo.
     */
    public static String getFileExt( String i_sFileName )
    {
        // The part after the last dot
        int niLast = i_sFileName.lastIndexOf('.');      // Last dot pos
        if( niLast < 0 )
        {
            return "";        // No Extension
        }
        String sExt = i_sFileName.substring(niLast);
        return sExt;
    }

    /**
     * Sorts in place; a null list or one with fewer than two names is left as it is, and the
     * direction flag is then also left unchanged.
     */
    public void sortListByName(ArrayList<String> io_asNames, boolean i_bOrderAZ )
    {
        if( io_asNames == null )
            return;
        if( io_asNames.size() < 2 )
            return;
        m_bOrderAZ = i_bOrderAZ;
        io_asNames.sort( m_obCompareByName);
    }

    /**
     * Returns true only when the path is a regular file and File.delete reports success;
     * directories and missing paths give false without an attempt.
     */
    public static boolean deleteOneFile( String i_sFilePath )
    {
        File obFile = new File( i_sFilePath);
        if( ! obFile.isFile() ) {
            Log.d(m_sLog, "318: It is not a File: " + i_sFilePath );
            return false;
        }
        else
            try{
                return obFile.delete();
            }
            catch (SecurityException ES)
            {
                Log.e(m_sLog, "327: Cannot delete file " + i_sFilePath + ", EX=" + ES.getMessage() );
                ES.printStackTrace();
                return false;
            }
    }

    /**
     * Any path that is not a regular file is passed to File.delete, which removes a directory only
     * when it is empty; that is why dlgRemoveFolder clears the contents first.
     */
    public boolean deleteFolder( String i_sDirPath )        // Only EMPTY folder can be deleted
    {
        File obFile = new File( i_sDirPath);
        if( obFile.isFile() ) {
            return false;
        }
        try{
            obFile.delete();        // Not sure if it is OK to delete a non-Empty folder
            return true;
        }
        catch (SecurityException ES)
        {
            Log.e(m_sLog, "330: Cannot delete Folder " + i_sDirPath + ", EX=" + ES.getMessage() );
            ES.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the entries whose names end with the extension, ignoring case; an empty extension
     * selects every entry. Subdirectories are listed too, but deleteOneFile refuses them.
     */
    public int deleteAllFilesInPath(String i_sFilesPath, String i_sFilesExt )
    {
        // Only deletes files with the given extension
        ArrayList<String> listFiles = readListFiles( i_sFilesPath, i_sFilesExt, false);
        if( listFiles == null )
            return 0;
        int nFiles = listFiles.size();
        if( nFiles < 1 )
            return 0;
        for(int nf=0; nf < nFiles; nf++) {
            String sFileName = listFiles.get(nf);
            String sFilePath = i_sFilesPath + File.separator + sFileName;
            deleteOneFile( sFilePath );
        }
        // The count is of names selected for deletion, not of files actually removed, since
        // results of deleteOneFile are not checked.
        return nFiles;
    }

    /**
     * Returns -1 when the path is not a directory, 0 when it has no entries, otherwise the number
     * of zero-length regular files removed. The extension filter here is case-sensitive.
     */
    public int deleteEmptyFiles(String i_sDataPath, String i_sFilesExt )
    {
        if( i_sDataPath == "" )
            return -1;

        File obPath = new File(i_sDataPath);
        boolean bIsDir = obPath.isDirectory();
        if( ! bIsDir )
            return -1;
        String[] asInpNames = obPath.list();

        int nFiles = asInpNames.length;
        if( nFiles < 1 )
            return 0;
        int ncDel = 0;
        for(int nf=0; nf < nFiles; nf++) {
            String sFileName = asInpNames[nf];
            boolean bIsExt;
            if (i_sFilesExt.isEmpty() )
                bIsExt = true;
            else
                bIsExt = sFileName.endsWith( i_sFilesExt );
            if( bIsExt) {
                String sFilePath = i_sDataPath + File.separator + sFileName;
                File obFile = new File(sFilePath);
                if (obFile.isFile()) {
                    long lLen = obFile.length();
                // length() also reports 0 for a file it cannot read, so such files are treated as
                // empty too.
                if (lLen <= 0 )         // Empty file
                    try{
                        obFile.delete();
                        ncDel ++;
                    }
                    catch (SecurityException ES)
                    {
                        Log.e(m_sLog, "365: Cannot delete file " + sFilePath + ", EX=" + ES.getMessage() );
                        ES.printStackTrace();
                    }
                }
            }
        }
        Log.d(m_sLog, "369: Deleted Empty Files N=" + ncDel +", Ext=" + i_sFilesExt);
        return ncDel;
    }

/////////////////////////////////////////////////////////// SEGMENT DIALOGS

    public void dlgRemoveFile( String i_sFilePath )
    {
///////////////////////////////////////////////////////////////////// DIALOGS ////////////////////////////////
        AlertDialog.Builder m_Dialog = new AlertDialog.Builder(m_Activ);
        // The "NO" button only cancels the dialog; the file is left untouched.
        DialogInterface.OnClickListener m_dlgInter = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int id)
            {
                Log.d( m_sLog, "371: Dlg Cancel removing Items");
                dialog.cancel();
            }
        };
        m_Dialog.setTitle( "Clean the Video Gallery" );
        m_Dialog.setMessage( "Delete Selected Images" );
        // Not cancelable, so back presses or touches outside do not dismiss it; the user must
        // press a button.
        m_Dialog.setCancelable( false );
        m_Dialog.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Log.d(m_sLog, "518: Try to Delete File" );
                }
                catch (RuntimeException EX) {
                    Log.e(m_sLog, "522: Error EX="+EX.getLocalizedMessage() );
                }
                finally {
                    Log.e(m_sLog, "526: Remove One File" );
                    // The delete runs in the click callback on the UI thread, after show() has
                    // long returned, so callers cannot learn the outcome from this method.
                    deleteOneFile( i_sFilePath );
                }
            } });
        m_Dialog.setNegativeButton( "NO", m_dlgInter );
        AlertDialog dlgUser = m_Dialog.create();
        if(dlgUser == null)
            return;
        dlgUser.show();
        return;
    }

    /**
     * Asks for confirmation, and only on "yes" deletes the entries matching the extension in the
     * folder through deleteAllFilesInPath. The method returns as soon as the dialog is shown.
     */
    public void dlgCleanFolder(Context i_Cont, String i_sDataPath, String i_sFilesExt, String i_sDlgTitle)
    {
///////////////////////////////////////////////////////////////////// DIALOGS ////////////////////////////////
        AlertDialog.Builder obDialog = new AlertDialog.Builder(i_Cont );
        DialogInterface.OnClickListener obDlgInter = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface obDlgIntf,int i_nID)
            {
                obDlgIntf.cancel();
            }
        };
        obDialog.setTitle( i_sDlgTitle );
        obDialog.setMessage( "Delete All Items in the Gallery" );
        obDialog.setCancelable( false );
        obDialog.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e(m_sLog, "277: Remove Items in Path " + i_sDataPath);
                deleteAllFilesInPath( i_sDataPath, i_sFilesExt );
            } });
        obDialog.setNegativeButton( "NO", obDlgInter );
        AlertDialog dlgUser = obDialog.create();
        if(dlgUser == null)
            return;
        dlgUser.show();
    }

    /**
     * Same dialog as dlgCleanFolder, but the confirm action empties the folder and then tries to
     * delete the folder itself.
     */
    public void dlgRemoveFolder(Context i_Cont, String i_sDataPath, String i_sDlgTitle)
    {
///////////////////////////////////////////////////////////////////// DIALOGS ////////////////////////////////
        // Prompt for the folder delete confirmation
        AlertDialog.Builder obDialog = new AlertDialog.Builder(i_Cont );
        DialogInterface.OnClickListener obDlgInter = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface obDlgIntf,int i_nID)
            {
                obDlgIntf.cancel();
            }
        };
        obDialog.setTitle( i_sDlgTitle );
        obDialog.setMessage( "Delete All Items in the Gallery" );
        obDialog.setCancelable( false );
        obDialog.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e(m_sLog, "502: Remove Folder " + i_sDataPath);
                // The empty extension selects every entry, so all regular files are removed before
                // the folder delete; subdirectories are not removed, so a folder holding them
                // stays.
                deleteAllFilesInPath( i_sDataPath, "" );
                deleteFolder( i_sDataPath );
            } });
        obDialog.setNegativeButton( "NO", obDlgInter );
        AlertDialog dlgUser = obDialog.create();
        if(dlgUser == null)
            return;
        dlgUser.show();
    }

    //////////////////////////////////////
    public int readListDirSeries( )        // Reads the main dir content - the list of alert series
    {
        // In fact, it reads the whole top menu list to find the series

        readListAppDirsAndFiles(false);
        // readListAppDirsAndFiles has just replaced m_listCommonNames with a new list or null.
        ArrayList<String> list = m_listCommonNames;
        if( list == null )
            return 0;
        int nItems = list.size();
        m_listImageSeries.clear();
        for(int ns=0; ns < nItems; ns++) {
            String sDir = m_listCommonNames.get(ns);
            // The common list holds bare names, so each entry is joined to the top dir to test
            // whether it is a directory; plain files in the top dir are skipped.
            String sPath = m_sAppCommonDir + File.separator + sDir;
            File obFileDir = new File(sPath);
            boolean bIsDir = obFileDir.isDirectory();
            if (bIsDir) {
                // The app's own subfolders are excluded, compared ignoring case. Any other
                // subfolder is listed as a series.
                if(sDir.equalsIgnoreCase(m_sSubdirImages))
                {
                    continue;
                }
                if(sDir.equalsIgnoreCase(m_sSubdirVideos))
                {
                    continue;
                }
                if(sDir.equalsIgnoreCase(m_sSubdirIconImages))
                {
                    continue;
                }
                if(sDir.equalsIgnoreCase(m_sSubdirIconVideos))
                {
                    continue;
                }
                if(sDir.equalsIgnoreCase(m_sSubdirReports) || sDir.equalsIgnoreCase(m_sSubdirCRT)
                        || sDir.equalsIgnoreCase(m_sSubdirIconCRT))
                {
                    continue;
                }

                // Example: with entries "Images", "Reports", "run1" and "a.jpg" in the top dir,
                // only "run1" is added and the method returns 1.
                m_listImageSeries.add( sDir );
                Log.d(m_sLog, "480: SeriesDir=" +sDir );
            }
        }
        int nDirs = m_listImageSeries.size();
        Log.d(m_sLog, "484: Jpg Series=" + nDirs);
        return nDirs;
    }


    /**
     * Lists regular files whose names start with the serial prefix and end with the extension
     * (both case-sensitive). It returns null when the path is not a directory or has no entries,
     * and otherwise a list that may be empty.
     */
    public ArrayList<String> readListSerialImages(String i_sDataPath, String i_sFilesExt, boolean i_bPassEmptyFile )
    {
        // Selects files with the serial prefix and the given extension
        if( i_sDataPath == "" )
            return null;

        File obPath = new File(i_sDataPath);
        boolean bIsDir = obPath.isDirectory();
        if( ! bIsDir )
            return null;
        String[] asInpNames = obPath.list();

        int nFiles = asInpNames.length;
        if( nFiles < 1 )
            return null;
        ArrayList<String> listNames = new ArrayList<String>(100);

        for(int nf=0; nf < nFiles; nf++) {
            String sFileName = asInpNames[nf];
            String sFilePath = i_sDataPath + File.separator + sFileName;
            File obFile = new File(sFilePath);
            // Only regular files are considered; directories are skipped whatever their names.
            if (obFile.isFile()) {
                if(i_bPassEmptyFile)
                    if (obFile.length() < 1)       // Skip empty files
                        continue;
                // Example: "FV_X.jpg" passes this check, while "fv_X.jpg" and "ogi_X.jpg" do not.
                if( !sFileName.startsWith(m_sSerialPrefix ) )
                    continue;
                if (i_sFilesExt == "") {
                    listNames.add(sFileName);
                }
                else {
                    boolean bIsExt = sFileName.endsWith( i_sFilesExt);
                    if (bIsExt)
                    {
                        listNames.add(sFileName);
                    }
                }
            }
        }
        int nNames = listNames.size();
        Log.d(m_sLog, "529: readListFilesByExt=" + i_sFilesExt + ", N=" + nNames + " from " + nFiles);
        return listNames;
    }


    /**
     * Gives a 13-character ID: two-digit year, month and day, an underscore, then hours, minutes
     * and seconds, in the default time zone. Its one underscore is why getImageID joins two name
     * segments.
     */
    public static String getCurrentTimeStamp()
    {
        SimpleDateFormat    obSDF;
        obSDF = new SimpleDateFormat("yyMMdd_HHmmss" );
        String sCurID = obSDF.format( new Date());
        return sCurID;
    }


    /**
     * For names built as prefix_ID_type_.ext, where the ID holds one underscore, this returns the
     * ID. Example: "ogi_X_Y_uv_.jpg" splits into [ogi, X, Y, uv, .jpg] and gives "X_Y".
     */
    public static String getImageID( String i_sImageName )
    {
        // Extract the ID from the underscore separated name segments
        // WARNING! Will fail with names <> YYMMDD with dots and/or undersc

        String sID = i_sImageName;
        // With fewer than three segments the part before the first dot is returned instead:
        // "a_b.jpg" splits into two segments and gives "a_b".
        String[] asParams = i_sImageName.split("_");
        if( asParams.length < 3 ) {
            // No separators in the name
            String[] asParams1 = i_sImageName.split("\\.");
            int nVals = asParams1.length;
            if( nVals < 1 )
                return i_sImageName;
            sID = asParams1[0];
        }
        else {
            // NOw segment 1 and 2 combined to one name
            sID = asParams[1];
            String sID2 = asParams[2];
            sID =  sID + "_"+ sID2;
        }
        return sID;
    }


    /**
     * Returns segment i_niPos of the underscore-split name, joined with the following segment when
     * the name has four or more segments, or "" when the position is out of range.
     */
    public static String getSerialID( String i_sImageName, int i_niPos )
    {
        // Extract the ID from the underscore separated name segments
        // WARNING! Will fail with names <> YYMMDD with dots and/or undersc
        // SOmetimes we need to extract full ID, sometimes only number

        String[] asParams = i_sImageName.split("_");
        int nVals = asParams.length;
        if( i_niPos < 0 )
            return "";
        if( i_niPos >= nVals )
            return "";

        // When i_niPos is the last segment, the text before the first dot of the whole name is
        // returned. Example: "FV_7.jpg" at position 1 gives "FV_7".
        if( nVals <= i_niPos+1 ) {
            // No separators after the position
            String[] asParams1 = i_sImageName.split("\\.");
            if( asParams1.length < 1 )
                return i_sImageName;
            return asParams1[0];
        }

        String sID1 = asParams[i_niPos];

        // NOw segment 1 and 2 combined to one name
        if( nVals < 4 )
            return sID1;

        // Example: "ogi_X_Y_uv_.jpg" at position 1 gives "X_Y", while "FV_X_Y.jpg" has only three
        // segments and gives just "X".
        String sID2 = asParams[i_niPos+1];
        String sID =  sID1 + "_"+ sID2;
        return sID;
    }


    /**
     * Wraps the chosen underscore segment in underscores so that it can be compared to the
     * m_sType* markers. Example: "ogi_X_Y_uv_.jpg" at position 3 gives "_uv_"; an out-of-range
     * position gives "".
     */
    public static String getImageType( String i_sImageName, int i_niSuffixPos )
    {
        // Returns the type segment surrounded by underscores
        // WARNING! Will fail with names <> YYMMDD with dots and/or undersc
        String[] asParams = i_sImageName.split("_");
        int nVals = asParams.length;
        if( nVals <= i_niSuffixPos )
            return "";
        if( i_niSuffixPos < 0 )
            return "";
        if( i_niSuffixPos >= nVals )
            return "";

        String sSuffix = asParams[i_niSuffixPos];
        String sType = "_" + sSuffix + "_";
        return sType;
    }


    /**
     * Example: "ogi_X_Y_uv_.jpg" splits into exactly five segments, segment 3 is "uv", "_uv_"
     * matches m_sTypeUV, so the result is true.
     */
    public static boolean isSerialImage( String i_sImageName )
    {
        // Returns true if the fourth underscore segment is a known image type
        // OR false in any other case of name mistake or failure
        String[] asParams = i_sImageName.split("_");
        // Exactly five segments are required: prefix, two ID parts, type, and the trailing ".ext".
        // Java's split drops trailing empty strings, so a name ending in "_" has fewer segments.
        if( asParams.length != 5 )
            return false;
        String sType0 = asParams[3];     // Only the type segment
        String sType = "_" + sType0 + "_";
        if( sType.equalsIgnoreCase(m_sTypeUV) ) return true;
        if( sType.equalsIgnoreCase(m_sTypeHPHT) ) return true;
        if( sType.equalsIgnoreCase(m_sTypeRed) ) return true;
        if( sType.equalsIgnoreCase(m_sTypeSnap) ) return true;
        if( sType.equalsIgnoreCase(m_sTypeIcon) ) return true;
        if( sType.equalsIgnoreCase(m_sTypeDual) ) return true;
        if( sType.equalsIgnoreCase(m_sTypeLight) ) return true;
        if( sType.equalsIgnoreCase(m_sTypeFluor) ) return true;
        return false;
    }


    /**
     * Last-modified time as "dd/MM/yy HH:mm:ss" in the default time zone, or "" for a path that is
     * not a regular file.
     */
    public String getFileDate( String i_sFilePath )
    {
        File obFile = new File(i_sFilePath);
        boolean bIsFile = obFile.isFile();
        if( ! bIsFile )
            return "";

        long nDateMsec = obFile.lastModified();
        Date obDate = new Date(nDateMsec);
        SimpleDateFormat obSDF = new SimpleDateFormat("dd/MM/yy HH:mm:ss");         // Time format 23:59:59
        String sDate = obSDF.format(obDate);
        return sDate;
    }

    /**
     * Same as getFileDate with a pattern supplied by the caller; SimpleDateFormat throws
     * IllegalArgumentException for an invalid pattern.
     */
    public String getFileDateFormat( String i_sFilePath, String i_sFormat )
    {
        File obFile = new File(i_sFilePath);
        boolean bIsFile = obFile.isFile();
        if( ! bIsFile )
            return "";

        long nDateMsec = obFile.lastModified();
        Date obDate = new Date(nDateMsec);
        SimpleDateFormat obSDF = new SimpleDateFormat(i_sFormat);
        String sDate = obSDF.format(obDate);
        return sDate;
    }

    /**
     * Only a regular file is renamed; false is returned when the source is not a file or
     * File.renameTo reports failure.
     */
    public boolean renameFile(String i_sOldPath, String i_sNewPath)
    {
        File obFileOld = new File(i_sOldPath);        // Old File Path
        boolean bIsFile = obFileOld.isFile();
        if( ! bIsFile )
            return false;

        File obFileNew = new File(i_sNewPath);        // New File Path
        boolean bRename = obFileOld.renameTo(obFileNew);
        return bRename;
    }

/////////////// ACCESS METHODS
    public ArrayList<String> getCommonItemsList( )
    {
        // These getters return the field objects themselves, so the caller sees later reads, and
        // null after a read of a missing or empty directory.
        return m_listCommonNames;
    }

    public ArrayList<String> getImagesList( )
    {
        return m_listImageNames;
    }

    public ArrayList<String> getIconImageList( ) {
        return m_listIconImages;
    }

    public ArrayList<String> getVideoList()
    {
        return m_listVideoNames;
    }

    public ArrayList<String> getIconVideoList() {
        return m_listIconVideos;
    }

    public ArrayList<String> getImageSeriesList()
    {
        return m_listImageSeries;
    }

    public String getAppDataDirCommon( )
    {
        return m_sAppCommonDir;
    }

    public String getDataDirImages( )
    {
        return m_sDirImages;
    }
    public String getDataDirVideo()
    {
        return m_sDirVideos;
    }

    public String getDirIconImages() { return  m_sDirIconImages; }
    public String getDirIconVideos() { return m_sDirIconVideos; }

    public String getDirReports()
    {
        return m_sDirReports;
    }

    public String getDirEmptyCertif()
    {
        return m_sDirCertif;
    }
    public String getDirIconCertif()
    {
        return m_sDirIconCertif;
    }

    /**
     * Builds a name that the parsers above read back: with ID "X_Y" from getCurrentTimeStamp this
     * gives "ogi_X_Y_uv_.jpg". The getFileName* methods below differ only in the type marker.
     */
    public String getFileNameUV( String i_sID )
    {
        String sImageUV = m_sPrefix + i_sID + m_sTypeUV + m_sExtImage;
        return sImageUV ;       // Type contains underscores before and after
    }

    public String getFileNameHPHT( String i_sID )
    {
        String sImageDark = m_sPrefix + i_sID + m_sTypeHPHT + m_sExtImage;
        return sImageDark ;
    }

    public String getFileNameRed( String i_sID )
    {
        String sImageRed = m_sPrefix + i_sID + m_sTypeRed + m_sExtImage;
        return sImageRed ;
    }

    public String getFileNameLight( String i_sID )
    {
        String sImageLt = m_sPrefix + i_sID + m_sTypeLight + m_sExtImage;
        return sImageLt ;
    }



////////////////////////////////////////////// OLD FUNCTIONS Support of previous app versions
    public String     getOldSerID()
    {
        SimpleDateFormat    obSDF;
        // A hyphen joins date and time here, so the whole ID stays one underscore segment in the
        // old "Serial_" names.
        obSDF = new SimpleDateFormat("yyMMdd-HHmmss" );
        String sSerialID = obSDF.format( new Date());
        return sSerialID;
    }

    /**
     * Returns segment 1 of an old-style name, or "ID" for a null or empty name or one with fewer
     * than four underscore segments.
     */
    public String getOldSerIDbyName( String i_sOldImageName )
    {
        // For the old names
        // In the name of type Serial_270619-103558_Filtered_.jpg
        if( i_sOldImageName == null )
            return "ID";
        if( i_sOldImageName == "" )
            return "ID";
        String[] asParams = i_sOldImageName.split("_");
        if( asParams.length < 4 )
            return "ID";
        // Example: "Serial_A_Filtered_.jpg" splits into [Serial, A, Filtered, .jpg] and gives "A".
        String sID = asParams[1];
        return sID;
    }

    /**
     * Builds the old name layout, which gives four underscore segments when the ID has no
     * underscore, as getOldSerIDbyName requires.
     */
    public String getOldDaylightName( String i_sOldSerialID )
    {
        String sOldName = "Serial_"+i_sOldSerialID+"_daysnap_.jpg";
        return sOldName;
    }
    public String getOldFilteredName( String i_sOldSerialID )
    {
        String sOldName = "Serial_"+i_sOldSerialID+"_Filtered_.jpg";
        return sOldName;
    }

    public String getOldUvName( String i_sOldSerialID )
    {
        String sOldName = "Serial_"+i_sOldSerialID+"_UV_.jpg";
        return sOldName;
    }

    public String getOldHphtName( String i_sOldSerialID )
    {
        String sOldName = "Serial_"+i_sOldSerialID+"_HPHT_.jpg";
        return sOldName;
    }

///////////////////// END OLD Methods

}
