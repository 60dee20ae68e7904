/*
 * Abstract base for a storage back end that composes media directory paths, holds listing, filter
 * and sort settings, and queues thumbnail loads, while subclasses do the real I/O through the
 * abstract Copy, Create, Delete, List, LoadImage, Move and IsExists methods. The public List
 * overload stores paging, filter and search settings in fields, clears the directory lists, may
 * cancel thumbnail tasks and create default directories, then hands off to the abstract List with
 * the internal hdlrList handler. Paths are built by concatenating root, media path, master
 * directory and a group subdirectory. Sort picks one of the comparator fields from iSortBy and
 * iSortOrder, which SetSortParams maintains. Thumbnails go through the ImageLoader's task list and
 * bitmap cache.
 */
package com.pelralia.MTFile;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.ImageLoader;
import com.pelralia.camera.ListCallback;
import com.pelralia.camera.ProgressListener;
import com.pelralia.camera.ResultCallback;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public abstract class FileManager
{
//  Declarations
	// Sort Constants
	public static final int       SORT_BY_DEFAULT            = 0, SORT_BY_NAME  = 1, SORT_BY_SIZE    = 2, SORT_BY_TIME    = 3;
	/**
	 * A toggle request rather than an order: SetSortParams flips iSortOrder when it receives this
	 * value, and its toggle branch stores only ascend or descend.
	 */
	public static final int       SORT_ORDER_TOGGLE          = 2;
	public static final int       SORT_ORDER_ASCEND          = 0, SORT_ORDER_DESCEND = 1;
	// Constants
	public  static final int      DEFAULT_THUMBNAIL_SIZE     = 75;
	public  static final int      TIMEOUT_LIST               = 900, TIMEOUT_CREATE = 600, TIMEOUT_COPY = 120;
	public  static final int      TIMEOUT_MOVE               = 60, TIMEOUT_DELETE = 60;
	public  static final int      TIMEOUT_CREATE_DIRECTORY   = 60;
	// Common
	protected Context             cntx_Parent;
	/**
	 * Stays null when the constructor receives a null context.
	 */
	protected ContentResolver     cntn_Resolver;
	protected ImageLoader         mtImageManager;
	/**
	 * Defaults to 10 in the basic constructor; the full constructor overwrites it with its timeout
	 * argument.
	 */
	protected int                 iTimeout;
	// File Manager
	public String                 sRootPath;
	protected String              sTempPath;
	/**
	 * These directory fields are given a leading separator by the full constructor, so they can be
	 * appended straight after sMasterDirectory without adding one.
	 */
	protected String              sStorageDirectory;
	protected String              sMasterDirectory;
	protected String              sBackupDirectory;
	protected String              sPublicDirectory;
	protected String              sTransfersDirectory;
	protected String              sUnknownDirectory;
	/**
	 * Plain directory names; CreateDefaultDirectories joins each to the master path with
	 * File.separator and skips empty entries.
	 */
	protected List                aExtraDirectories;
	protected int                 iTypeFilter;
	protected boolean             bBusy, bExternal, bLocal;
	protected boolean             bDefaultDirectories;
	protected boolean             bHideExtension      ,  bHideUnknown, bOverwriteIfExists   ;
	protected String              sHideExtensionList;
	/**
	 * aExtensions holds one dot-delimited string per media group, and aExtTokens holds a ".ext"
	 * array for each entry in the same order, rebuilt by SetExtTokens whenever aExtensions
	 * changes.
	 */
	protected List                aExtensions    ,  aExternalMime, aExtTokens                          ;
	protected boolean             bListSubDir, bLoadTransfersDirectory;
	protected int                 iRecordStart, iRecordPerPage;
	/**
	 * aDir and aSubDir are cleared at the start of each public List call.
	 */
	protected List                aList, aDir, aSubDir;
	/**
	 * sMediaPath is inserted between sRootPath and sMasterDirectory when default directories are
	 * created; sListPath is the path last passed to List.
	 */
	protected String              sParentPath, sCurrentPath  , sMediaPath, sListPath;
	/**
	 * Set once CreateDefaultDirectories finishes, so List creates the directories only on its
	 * first call.
	 */
	protected boolean             bCreatedDirectories;
	protected String              sSearchText;
	/**
	 * The caller's callback stored by List; the abstract List receives hdlrList instead, not this
	 * field.
	 */
	protected ListCallback        hdlr_List;
	protected String              sError;
	protected int                 iStatusCode;
	protected boolean             bListResult;
	/**
	 * Both start at 0, which selects the default type-time-extension-name ordering.
	 */
	protected int                 iSortBy    , iSortOrder;
	protected HostSettings        mt_Host;
	/**
	 * Each comparator is built once per manager with a back reference to it, and Sort reuses them
	 * on every call.
	 */
	public    final Comparator    compNameAscend             = new NameAscendComparator(this);
	private   final Comparator    compNameDescend            = new NameDescComparator(this);
	public    final Comparator    compTypeTimeExtName        = new EntryOrderComparator(this);
	private   final Comparator    compSizeAscend             = new SizeAscComparator(this);
	private   final Comparator    compSizeDescend            = new SizeDescComparator(this);
	private   final Comparator    compTimeAscend             = new TimeAscComparator(this);
	private   final Comparator    compTimeDescend            = new TimeDescComparator(this);
	// Handlers
	protected final ListCallback hdlrList                    = new ListResultHandler(this);
	// Runnables
	final Runnable          rnblList                   = new SubDirListRunner(this);
	
//  Public Methods
	public FileManager(Context context)
	{
		cntx_Parent = context;
		// Only a non-null context supplies a content resolver.
		if (cntx_Parent != null)
		{
			cntn_Resolver = cntx_Parent.getContentResolver();
		}
		mtImageManager    = new ImageLoader();
		iTimeout          = 10;
		// File Manager
		sRootPath          = "";
		sTempPath          = "";
		sStorageDirectory  = "";
		sMasterDirectory   = "";
		sBackupDirectory   = "";
		sPublicDirectory   = "";
		sTransfersDirectory= "";
		sUnknownDirectory  = "";
		aExtraDirectories  = new ArrayList();
		iTypeFilter        = 0;
		bLocal             = false;
		bDefaultDirectories= true;
		bHideExtension     = false;
		bHideUnknown       = false;
		bOverwriteIfExists = true;
		sHideExtensionList = "";
		// The constructor fills this list in a fixed order of documents, audio, images and videos,
		// then builds the tokens. ParseFileTypeFromExtension maps index n to type n + 1, giving
		// types 1 to 4, the same group numbers GetDirectoryPathByType maps to its default
		// subfolders.
		aExtensions        = new ArrayList();
		aExternalMime      = new ArrayList();
		aExtTokens         = new ArrayList();
		aList              = new ArrayList();
		aDir               = new ArrayList();
		aSubDir            = new ArrayList();
		sParentPath        = "";
		sCurrentPath       = "";
		sMediaPath         = "";
		sListPath          = "";
		bCreatedDirectories= false;
		sSearchText        = "";
		sError             = "";
		iStatusCode        = 0;
		bListResult        = false;
		//  File Media Formats
		//   * Documents
    aExtensions.add(".csv.doc.docx.epub.htm.html.odp.pdf.ppt.pptx.rtf.txt.xls.xlsx.");
    //   * Audiofiles
    aExtensions.add(".aac.aif.m4a.mid.midi.mp3.ogg.wav.wma.");
    //   * Imagefiles
    aExtensions.add(".bmp.gif.jpeg.jpg.png.tif.tiff.");
    //   * Videofiles
    aExtensions.add(".3gp.asf.avi.divx.mkv.mov.mp4.mpeg.mpg.rm.rmvb.wmv.");
    // -----------------------------
    SetExtTokens();
	}

	public FileManager(Context context, HostSettings host,
											int timeout  ,
											String root  , String temporary,
      						     String storage, String master, String backup, String pub, String transfers, String unknown,
								  		 List extras, boolean defaults, boolean hideextension)
	{
		// Runs the basic constructor first, so every default and the extension tokens exist before
		// the arguments below override them.
		this(context);
		// ---------------------------------
		mt_Host             = host;
		iTimeout            = timeout;
		// Null root or temp path becomes an empty string, so later concatenation never inserts the
		// text "null".
		sRootPath           = (root      == null) ? "" : root;
		sTempPath           = (temporary == null) ? "" : temporary;
		sStorageDirectory   = AppUtils.prependSeparator(storage);
		sMasterDirectory    = AppUtils.prependSeparator(master);
		sBackupDirectory    = AppUtils.prependSeparator(backup);
	  sPublicDirectory    = AppUtils.prependSeparator(pub);
		sTransfersDirectory = AppUtils.prependSeparator(transfers);
    sUnknownDirectory   = AppUtils.prependSeparator(unknown);
    // Copies the caller's extras into the existing list rather than keeping the caller's list.
    AppUtils.replaceListContents(aExtraDirectories, extras);
    bDefaultDirectories = defaults;
		bHideExtension      = hideextension;
	}
	
	/**
	 * Splits each group string on a literal dot, counts the non-empty pieces, then fills an array
	 * of that size with a dot restored in front of each. For example, ".bmp.gif." splits into "",
	 * "bmp", "gif", giving {".bmp", ".gif"}. A string of only dots splits to nothing and adds an
	 * empty array, which keeps the token list index-aligned with aExtensions.
	 */
	private void SetExtTokens()
	{
		try
		{
			// Cleared first so repeated calls replace the tokens instead of appending to them.
			aExtTokens.clear();
			for (String extlist : (List<String>) aExtensions)
			{
				String[] extensions = extlist.split("\\.");
				if (extensions.length > 0)
				{
					int count = 0;
					for (String extension : extensions)
					{
						if (extension.length() > 0) count ++;
					}
					String[] tokens = new String[count];
					count = 0;
					for (String extension : extensions)
					{
						if (extension.length() > 0)
						{
							tokens[count] = "." + extension;
							count ++;
						}
					}
					aExtTokens.add(tokens);
				}
				else
				{
					aExtTokens.add(extensions);
				}
			}
		}
		catch (NullPointerException     e){ e.printStackTrace(); }
		catch (PatternSyntaxException   e){ e.printStackTrace(); }
		catch (UnsupportedOperationException e){ e.printStackTrace(); }
	}
	
//  Abstract Methods
	 abstract public  void Abort                  ();
	 abstract public  boolean Copy                (String sourcePath,
											                              String targetPath,
											                              boolean bTracked,
											                              ProgressListener hdlr_Progress);
	 abstract public  boolean CreateDirectory     (String sPath, ResultCallback hdlr_Result);
	 abstract public  long Create                 (InputStream stream    ,
	                                                  String      sPath     ,
	                                                  long        size      ,
                                                    ProgressListener hdlr_Progress);
	 abstract public  boolean Delete              (String sPath, ProgressListener hdlr_Progress);
   abstract public  InputStream GetInputStream  (String sPath, ProgressListener hdlr_Progress);
	 /**
	  * Receives the internal hdlrList from the public List overload after that overload has stored
	  * the listing settings.
	  */
	 abstract public  void List                   (String sPath, ListCallback hdlr_List);
	 /**
	  * ImageLoadTask calls this with 0, 0 and null options.
	  */
	 abstract  public Bitmap LoadImage            (String file, int width, int height, BitmapFactory.Options options);
	 abstract public  boolean Move                (String sourcePath,
											                              String targetPath,
											                              boolean bTracked,
											                              ResultCallback hdlr_Result);
//  Public Methods
	public String GetAbsolutePath(String sPath)
	{
		// Prefixes the host's WebDAV URL, or nothing if there is no host; a null path adds
		// nothing.
		return (mt_Host == null ? "" : mt_Host.webdavUrl) + ((sPath == null) ? "" : sPath);
	}
	
	/**
	 * Appends the backup directory and then a subfolder for the media group; only groups 2, 3 and
	 * 4 get one. For example, master "/M", backup "/B" and group 3 give "/M/B/Photos"; group 1
	 * gives "/M/B".
	 */
	public String GetBackupDirectoryPath(int iGroupID)
	{
  	String sPath = sMasterDirectory;
  	// -------------------------------
    if (sBackupDirectory.length() > 0)
    {
      sPath += sBackupDirectory;
    }
    switch (iGroupID)
    {
    case 2:
    	sPath += File.separator + "Music";
    	break;
    case 3:
      sPath += File.separator + "Photos";
      break;
    case 4:
      sPath += File.separator + "Videos";
      break;
    }
    return sPath;
	}
	
	public String GetBasePath()
	{
		return (mt_Host == null ? "" : mt_Host.webdavUrl);
	}
	
	/**
	 * Groups 0 and 12 to 14 always map to a fixed subdirectory, while 1 to 4 map to their default
	 * folders only when bDefaultDirectories is set. Any other group returns the master directory
	 * alone. For example, with master "/M", group 2 gives "/M/Music" when defaults are on and "/M"
	 * when they are off.
	 */
	public String GetDirectoryPathByType(int groupID)
	{
		String subdir = null;
		//   * Server Path
		switch (groupID)
		{
		case 0:
			subdir = "/" ;
		  break;
		case 12:
			subdir = sPublicDirectory   ;
			break;
    case 13:
    	subdir = sTransfersDirectory;
    	break;
    case 14:
    	subdir = sUnknownDirectory;
    	break;
		default:
		  if (bDefaultDirectories)
		  {
			  switch (groupID)
			  {
			  case 1:
				  subdir = "/Documents";
				  break;
			  case 2:
				  subdir = "/Music";
				  break;
			  case 3:
				  subdir = "/Photos";
				  break;
			  case 4:
				  subdir = "/Videos";
				  break;
			  }  // End switch
		  }
		}
		//   * Result
		return (subdir==null)?sMasterDirectory:(sMasterDirectory + subdir);
	}

	/**
	 * The storage directory is inserted only for server paths, and a null path falls back to
	 * sCurrentPath, e.g. root "/r", storage "/s" and path "/a/" with isServer true give "/r/s/a".
	 */
	public String GetFilePath(String path, boolean isServer)
	{
		return sRootPath + (isServer ? sStorageDirectory : "") +
					 AppUtils.removeTrailingSlash((path == null) ? sCurrentPath : path);
	}
	
	public long GetFileCount(String path, int filter)
	{
		iTypeFilter = filter;
		return 0;
	}
	
	/**
	 * Returns 0 when there is no host or host controller, and invokes the callback with the result
	 * in either case.
	 */
	public long GetFreeSpace(ResultCallback hdlr_Result)
	{
// -------------------------------
long   lResult      = 0;
// -------------------------------
  if ((mt_Host != null) && (mt_Host.hostController != null))
  {
		lResult = mt_Host.hostController.GetFreeSpace(-1);
  }
  if (hdlr_Result != null) hdlr_Result.onResult(lResult);
  AppUtils.logSection("GetFreeSpace", "Result: " + String.valueOf(lResult));
  return lResult;
	}
	
  public boolean IsOverwriteIfExists()
  {
  	return bOverwriteIfExists;
  }
	
	/**
	 * Stores the media path, with null becoming an empty string, before creating directories,
	 * because CreateDefaultDirectories builds its paths from that field.
	 */
	public boolean IsReady(boolean bCreateDefaults, String sMediaPath)
	{
		this.sMediaPath = (sMediaPath==null) ? "":sMediaPath;
		// Without a creation request this reports ready without touching storage.
		return (bCreateDefaults)? CreateDefaultDirectories(null):true;
	}
	
	/**
	 * Queues the master directory first, then its children, then creates each one in queue order.
	 * The result of each CreateDirectory call is ignored, so the method returns true once the loop
	 * completes. It returns false, and passes false to the callback, only if one of the caught
	 * exceptions escapes from the list handling.
	 */
	public boolean CreateDefaultDirectories(ResultCallback hdlr_Result)
	{
// -------------------------------
  boolean bResult  = false;
  String  sPath;
// -------------------------------
    try
    {
    	List aCreateList = new ArrayList();
    	//  * Master Directory
      if (sMasterDirectory.length() > 0)
      {
      	aCreateList.add(sRootPath + sMediaPath + sMasterDirectory);
      }
      //  * Default Directories
      if (bDefaultDirectories == true)
      {
      	// sPath is reused below for the public directory path.
      	sPath = sRootPath + sMediaPath + sMasterDirectory;
        aCreateList.add(sPath + "/Music"    );
        aCreateList.add(sPath + "/Photos"   );
        aCreateList.add(sPath + "/Videos"   );
        aCreateList.add(sPath + "/Documents");
      }
      //  * Transfers Directory
      if (sTransfersDirectory.length() > 0)
      {
      	aCreateList.add(sRootPath + sMediaPath + sMasterDirectory + sTransfersDirectory);
      }
      //  * Unknown Directory
      if (sUnknownDirectory.length() > 0)
      {
      	aCreateList.add(sRootPath + sMediaPath + sMasterDirectory + sUnknownDirectory);
      }
      //  * Destination Directory
      //  ** Backup Directory
      if (sBackupDirectory.length() > 0 && ! IsLocal())
      {
      	aCreateList.add(sRootPath + sMediaPath + sMasterDirectory + sBackupDirectory)  ;
      }
      //  ** Public Directory
      if (sPublicDirectory.length() > 0)
      {
      	// Set to false when the public path matches, ignoring case, a directory already queued,
      	// for example when the public and transfers directories have the same name; the public
      	// directory is then not added twice.
      	boolean bFound = true;
      	sPath = sRootPath + sMediaPath + sMasterDirectory + sPublicDirectory;
      	// Prevent Redundant Creation
      	for (String temp : (List<String>) aCreateList)
      	{
      		if (temp.equalsIgnoreCase(sPath))
      		{
      			bFound = false;
      			break;
      		}
      	}
      	if (bFound) aCreateList.add(sPath);
      }
      //  * Extra Select directories
      for (String dir : (List<String>) aExtraDirectories)
      {
      	// Extra names carry no leading separator, so one is added when joining them.
      	if (dir.length() > 0)
      	{
          aCreateList.add(sRootPath + sMediaPath + sMasterDirectory +
        								File.separator + dir);
      	}
      }
      //  * Create
      for (String path : (List<String>) aCreateList)
      {
      	AppUtils.logSection("CreateDefaultDirectories", path);
      	CreateDirectory(path, null);
      }
      bResult = true;
      // -------------------------------
      bCreatedDirectories = true;
      aCreateList.clear();
      bResult = true;
    }
    catch (ClassCastException e){ e.printStackTrace(); }
    catch (IllegalArgumentException  e){ e.printStackTrace(); }
    catch (UnsupportedOperationException e){ e.printStackTrace(); }
    if (hdlr_Result != null) hdlr_Result.onResult(bResult);
    return bResult;
	}
	
	public String CurrentPath()
	{
		return sCurrentPath;
	}


	@SuppressLint("NewApi")
	public void AsyncLoadImage(String path, ImageView imgviewer)
	{
		try
		{
			// A new task is built on each call, because an AsyncTask can be executed only once;
			// the IllegalStateException from execute is caught.
			ImageLoadTask task = new ImageLoadTask(this);
			task.execute(path, imgviewer);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	public void GetThumbnailTaskAdd(int viewID, String sPath, ImageView imgviewer,
																	View refid, int resid, FileItem detail)
	{
		if (this.mtImageManager != null)
		{
			ImageLoader loader = this.mtImageManager;
			AppUtils.logBanner("Add", "ID.....: " + String.valueOf(viewID) + "\n* Path...: " + sPath);
			// The cache is keyed by path, and a hit is shown at once; applyBitmap is called even
			// when the lookup returns null.
			Bitmap bitmap = (Bitmap) loader.bitmapCache.get(sPath);
			ImageLoader.applyBitmap(bitmap, imgviewer, refid, resid);
			if (bitmap != null)
			{
				AppUtils.logError("Add", "\n* LoadMem: " + sPath);
			}
			else
			{
				try
				{
					com.pelralia.camera.ImageLoadTask task = new com.pelralia.camera.ImageLoadTask(loader, viewID, sPath, imgviewer,
					                                       refid, resid, detail);
					// The view is tagged with the path before its load task is queued.
					if (imgviewer != null) imgviewer.setTag(sPath);
					// Queued tasks carry viewID, which GetThumbnailTaskClear uses to decide which
					// tasks to drop.
					loader.tasks.add(task);
					loader.processQueue();
					AppUtils.logError("Add", "Count..: " + String.valueOf(loader.tasks.size()) +
					                       "\n* Result.: " + String.valueOf(true));
				}
				catch (UnsupportedOperationException e){ e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * Keeps tasks whose view id lies in [viewID - numPublic, numVisible + numPublic] and cancels
	 * the rest, removes them, and evicts their cached bitmaps. For example, viewID 20, numVisible
	 * 30 and numPublic 5 keep ids 15 to 35.
	 */
	public void GetThumbnailTaskClear(int viewID, int numVisible, int numPublic)
	{
		if (this.mtImageManager != null)
		{
			ImageLoader loader = this.mtImageManager;
			AppUtils.logBanner("Clear", "Start: " + String.valueOf(viewID)    +
			                           "\n* End..: " + String.valueOf(numVisible) +
			                           "\n* Count: " + String.valueOf(numPublic)  +
			                           "\n* Size1: " + String.valueOf(loader.tasks.size()));
			int size = loader.tasks.size();
			if (size > 0)
			{
				// Tasks outside of this range are cancelled and dropped
				int rangeStart = viewID - numPublic;
				int rangeEnd   = numVisible + numPublic;
				// Walks backwards so remove(n) does not shift entries that have not been visited
				// yet. An index error ends the loop early.
				for (int n = size - 1; n >= 0; n --)
				{
					try
					{
						com.pelralia.camera.ImageLoadTask task = (com.pelralia.camera.ImageLoadTask) loader.tasks.get(n);
						if (task != null && (com.pelralia.camera.ImageLoadTask.getViewId(task) < rangeStart ||
						                     com.pelralia.camera.ImageLoadTask.getViewId(task) > rangeEnd))
						{
							if (task.getStatus() != AsyncTask.Status.FINISHED)
							{
								task.cancel(true);
							}
							loader.tasks.remove(n);
							loader.bitmapCache.remove(com.pelralia.camera.ImageLoadTask.getPath(task));
						}
					}
					catch (IndexOutOfBoundsException e)
					{
						e.printStackTrace();
						break;
					}
				}
				// Called after pruning so the remaining queued tasks can proceed.
				loader.processQueue();
				AppUtils.logMessage("Range: " + String.valueOf(rangeStart) + "~" + String.valueOf(rangeEnd));
			}
			AppUtils.logError("Clear", "Size2: " + String.valueOf(loader.tasks.size()));
		}
	}
	
	public void GetThumbnailTaskClearAll()
	{
		if (this.mtImageManager != null)
		{
			ImageLoader loader = this.mtImageManager;
			AppUtils.logSection("ClearAll", String.valueOf(loader.tasks.size()));
			try
			{
				for (int n = loader.tasks.size() - 1; n >= 0; n --)
				{
					com.pelralia.camera.ImageLoadTask task = (com.pelralia.camera.ImageLoadTask) loader.tasks.get(n);
					if (task != null)
					{
						// Status is read before cancelling, so a task that was running stays in
						// the list and its bitmap stays cached, while all others are removed and
						// evicted.
						AsyncTask.Status status = task.getStatus();
						if (status != AsyncTask.Status.FINISHED)
						{
							task.cancel(true);
						}
						// Running tasks stay in the list
						if (status != AsyncTask.Status.RUNNING)
						{
							loader.tasks.remove(n);
							loader.bitmapCache.remove(com.pelralia.camera.ImageLoadTask.getPath(task));
						}
					}
				}
			}
			catch (IndexOutOfBoundsException e){ e.printStackTrace(); }
		}
	}
	
	/**
	 * Uses the public directory only when the caller and the host both report a connection and a
	 * public directory is set; otherwise it uses the transfers directory if set, else the master
	 * directory alone.
	 */
	public String GetTransfersDirectoryPath(boolean IsConnected)
	{
		String sPath = sMasterDirectory;
	  if (IsConnected && mt_Host != null && mt_Host.isConnected() && sPublicDirectory.length() > 0)
    {
      sPath += sPublicDirectory;
    }
    else
    if (sTransfersDirectory.length() > 0)
    {
      sPath += sTransfersDirectory;
    }
    return sPath;
	}
	
	public boolean IsBusy()
	{
	  return bBusy;
	}
	
	abstract public boolean IsExists(String path, ResultCallback hdlr_Result);
	
	public boolean IsExternal()
	{
		return bExternal;
	}
	
	public boolean IsLocal()
	{
		return bLocal;
	}
	
	public void List(String sListPath, String sMediaPath, int iFilter,
									 boolean bListSubdirs, boolean bTransfersCheck, int iStart, int iMax,
									 String query, ListCallback hdlr_Result)
	{
		AppUtils.logSection("List",
																		  "\n* Path.........: " + sListPath         +
																		  "\n* MediaPath....: " + sMediaPath        +
																		  "\n* TypeFilter...: " + String.valueOf(iFilter)   +
																		  "\n* ListSubDir...: " + String.valueOf(bListSubdirs)  +
						                                  "\n* LoadXfersDir.: " + String.valueOf(bTransfersCheck) +
																		  "\n* RecordStart..: " + String.valueOf(iStart)   +
																		  "\n* RecordPerPage: " + String.valueOf(iMax)     +
																		  "\n* SearchText...: " + query);
		// Each listing setting is stored in a field before the abstract List runs, so subclass
		// code and hdlrList can read the current request from the fields.
		this.sListPath      = sListPath;
		iTypeFilter         = iFilter;
		bListSubDir         = bListSubdirs;
		bLoadTransfersDirectory = bTransfersCheck;
		iRecordStart        = iStart;
		iRecordPerPage      = iMax;
		sSearchText         = (query == null ? "" : query);
		hdlr_List           = hdlr_Result;
    try
    {
			aDir.clear();
			aSubDir.clear();
		}
		catch (UnsupportedOperationException e){ e.printStackTrace(); }
		// A request for the first record, start 0, counts as a fresh listing and drops every
		// thumbnail task that is not running.
		if (iStart == 0) GetThumbnailTaskClearAll();
		// Uses the sMediaPath parameter, which hides the field; IsReady then copies it into the
		// field.
		if (! bCreatedDirectories && sMediaPath != null)
		{
			IsReady(true, sMediaPath);
		}
		List(this.sListPath, hdlrList);
	}
	
	public String ListPath()
	{
		return sListPath;
	}
	
	public String MasterDirectory()
  {
		return sMasterDirectory;
  }
	
	public String MediaPath()
	{
		return sMediaPath;
	}

	public String ParentPath()
  {
    return sParentPath;
  }

  public void ParseFileTypeFromExtension(FileItem detail)
  {
    // Only items of type 14, the group GetDirectoryPathByType maps to the unknown directory, with
    // a non-empty extension are reclassified.
    if (detail.type == 14 && detail.extension.length() > 0)
    {
      boolean found = false;
      // A trailing dot is added so the search matches a whole token within the group strings. For
      // example, ".jpg" becomes ".jpg.", is found in the images string at index 2, and the item
      // gets type 3.
      String  extension = detail.extension + ".";
      int     n;
      for (n = 0; n < aExtensions.size(); n ++)
      {
        try
        {
	        if (((String) aExtensions.get(n)).contains(extension))
	        {
	        	found = true;
	        	break;
	        }
        }
        catch (IndexOutOfBoundsException e){ e.printStackTrace(); }
	    }
      // If no group string contains the extension, the type stays 14.
      if (found == true)
      {
	      detail.type = (n + 1);
      }
    }
  }
  
	public boolean Rename(String sourcePath, String targetPath, ResultCallback hdlr_Result)
	{
		// A rename is an untracked Move.
		return Move(sourcePath, targetPath, false, hdlr_Result);
	}
	
	public void SetExternalMime(List mimes)
  {
		AppUtils.replaceListContents(aExternalMime, mimes);
  }
	
  public void SetHideExtensionList(String hidelist)
  {
  	this.sHideExtensionList = hidelist;
  }
	
  public void SetHideUnknown(boolean is)
  {
  	bHideUnknown = is;
  }
	
  public void SetOverwriteIfExists(boolean setvalue)
  {
  	bOverwriteIfExists = setvalue;
  }
	
  /**
   * Switching to a new sort key turns a toggle request into ascending, while a toggle with the
   * same key flips the current order. Negative keys and orders are ignored. For example, name
   * ascending plus (SORT_BY_NAME, SORT_ORDER_TOGGLE) becomes name descending, while (SORT_BY_SIZE,
   * SORT_ORDER_TOGGLE) becomes size ascending.
   */
  public void SetSortParams(int sortby, int sortorder)
  {
  	if (sortby >= SORT_BY_DEFAULT && iSortBy != sortby)
  	{
    	iSortBy = sortby;
    	if (sortorder == SORT_ORDER_TOGGLE) sortorder = SORT_ORDER_ASCEND;
  	}
  	if (sortorder == SORT_ORDER_TOGGLE)
  	{
    	iSortOrder = (iSortOrder == SORT_ORDER_ASCEND) ? SORT_ORDER_DESCEND:SORT_ORDER_ASCEND;
  	}
  	else
  	if (sortorder >= SORT_ORDER_ASCEND)
  	{
    	iSortOrder = sortorder;
  	}
  }
  
	public void SetSupportedExtensions(List extensions)
	{
		AppUtils.replaceListContents(aExtensions, extensions);
    // Tokens are rebuilt right after the replacement so aExtTokens stays index-aligned with
    // aExtensions.
    SetExtTokens();
	}
	
  /**
   * Sorts the list in place with the comparator chosen from iSortBy and iSortOrder; any order
   * other than descend sorts ascending. The name comparators cast each element to FileItem.
   */
  public void Sort(List data)
  {
// -------------------------------
  Comparator new_comparator;
// -------------------------------
  //  Build new comparator
    switch (iSortBy)
    {
    case SORT_BY_NAME:
    	if (iSortOrder == SORT_ORDER_DESCEND)
      {
        new_comparator = compNameDescend;
      }
    	else
    	{
        new_comparator = compNameAscend;
      }
    	break;
    case SORT_BY_SIZE:
      if (iSortOrder == SORT_ORDER_DESCEND)
      {
        new_comparator = compSizeDescend;
      }
      else
      {
        new_comparator = compSizeAscend;
      }
      break;
    case SORT_BY_TIME:
      if (iSortOrder == SORT_ORDER_DESCEND)
      {
        new_comparator = compTimeDescend;
      }
      else
      {
        new_comparator = compTimeAscend;
      }
      break;
    default:
      new_comparator = compTypeTimeExtName;
    }
    //  Sort the data according to the type being sorted.
    Collections.sort(data, new_comparator);
  }

	public int StatusCode()
  {
	  return iStatusCode;
  }
}
