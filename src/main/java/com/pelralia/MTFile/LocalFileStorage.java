/*
 * Serves a file manager backed by the device's own storage: java.io.File handles listing, copying,
 * moving, deleting and creating, and MediaStore queries supply audio, image and video listings.
 * List walks one folder or, when bListSubDir is set, a whole tree, then sorts and pages the result
 * into the shared aList, hands it to a ListCallback and clears it; in tree mode it also merges in
 * MediaStore rows. Paging, filtering and sorting come from inherited state (iRecordStart,
 * iRecordPerPage, iTypeFilter, iSortBy, iSortOrder, sSearchText) that callers set before listing.
 * Copy and Delete report progress to a ProgressListener, which can stop them by answering true
 * from shouldAbort, and most operations leave a status number such as 201 or 412 in iStatusCode.
 */
package com.pelralia.MTFile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.AsyncImageLoader;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.ListCallback;
import com.pelralia.camera.ProgressListener;
import com.pelralia.camera.ResultCallback;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class LocalFileStorage extends FileManager {
	private final AsyncImageLoader imageLoader;
	private final FileFilter mediaFileFilter;
	private final Comparator nameAscComparator;
	private final Comparator nameDescComparator;
	private final Comparator sizeAscComparator;
	private final Comparator sizeDescComparator;
	private final Comparator dateAscComparator;
	private final Comparator dateDescComparator;
	private final Comparator typeComparator;
	private final FileFilter searchFileFilter;
	private final FileFilter searchMediaFilter;
	/**
	 * Scratch lists for List: folders found but not yet handled, and files gathered. In tree mode
	 * they carry over from one folder to the next and are emptied only once the walk ends.
	 */
	private List directories;
	private List files;
	
	
	public LocalFileStorage(final Context context, final String _sRoot, final String _sTemp, final String _sMaster, final String _sBackup, final String _sTransfers, final String _sUnknown, final List _aExtras, final boolean _bDefaults, final boolean _bHideExtension) {
		// The base class receives null or 0 for the arguments this storage does not use.
		super(context, null, 0, _sRoot, _sTemp, null, _sMaster, _sBackup, null, _sTransfers, _sUnknown, _aExtras, _bDefaults, _bHideExtension);
		nameAscComparator = new FileNameAscComparator(this);
		nameDescComparator = new FileNameDescComparator(this);
		sizeAscComparator = new FileSizeAscComparator(this);
		sizeDescComparator = new FileSizeDescComparator(this);
		dateAscComparator = new FileModifiedAscComparator(this);
		dateDescComparator = new FileModifiedDescComparator(this);
		typeComparator = new FileCacheKeyComparator(this);
		searchFileFilter = new SearchTextFileFilter(this);
		searchMediaFilter = new ExtensionFileFilter(this);
		mediaFileFilter = new MediaFileFilter(this);
		// The comparators, filters and loader all keep a reference to this instance; the loader
		// also becomes the image source of mtImageManager.
		imageLoader = new MediaThumbnailLoader(this);
		mtImageManager.imageSource = imageLoader;
		bLocal = true;
		directories = new ArrayList();
		files = new ArrayList();
		return;
	}
	
	
	/**
	 * Fixes the page size at 100 and queries MediaStore for the type in _iTypeFilter. The result
	 * is the cursor's row count, and because the query carries a LIMIT this is the number of rows
	 * in the page (at most 100), not the library total. A null _aList means rows go to the shared
	 * aList.
	 */
	public final int listAssets(final int _iTypeFilter, final int _iRecordStart, List _aList) {
		iTypeFilter = _iTypeFilter;
		iRecordStart = _iRecordStart;
		iRecordPerPage = 100;
		if (_aList == null)
			_aList = aList;
		AppUtils.logBanner("ListAsset", "\n* RecordStart..: " + String.valueOf(iRecordStart) + "\n* RecordPerPage: " + String.valueOf(iRecordPerPage));
		final int iTotalRecord = queryMediaStore(false, _aList);
		AppUtils.logError("ListAsset", "ListCount....: " + String.valueOf(_aList.size()));
		return iTotalRecord;
	}
	
	
	public final void Abort() {
		return;
	}
	
	
	@SuppressLint("InlinedApi")
	private int queryMediaStore(final boolean _bCountOnly, final List _aList) {
		String sSelection = "";
		String[] aSelectionArgs = null;
		String sOrderBy = "";
		String sOrderType = "";
		Cursor cursor = null;
		Uri uri = null;
		int col_data = 0;
		int col_duration = 0;
		int col_id = 0;
		int col_width = 0;
		int col_height = 0;
		int col_modified = 0;
		int col_size = 0;
		int iTotalCount = 0;
		final List _alist = (_aList == null ? (List)aList : (List)_aList);
		AppUtils.logBanner("LoadAsset", "\n* RecordStart..: " + String.valueOf(iRecordStart) + "\n* RecordPerPage: " + String.valueOf(iRecordPerPage));
		if ((cntn_Resolver != null)) {
			// The search matches any part of the stored file path: text "cat" gives the pattern
			// %cat%. A % or _ typed into the search acts as a SQL wildcard.
			if (sSearchText.length() == 0)
				sSelection = " IS NOT NULL";
			else {
				// The search text is bound as an argument instead of being pasted into the SQL
				sSelection = " LIKE ?";
				aSelectionArgs = new String[]{"%" + sSearchText + "%"};
			}
			String sLimit = "";
			// The provider has no separate limit argument here, so LIMIT and OFFSET ride on the
			// end of the sort clause: start 200 with 100 per page adds " LIMIT 100 OFFSET 200".
			if ((_bCountOnly == false) && (iRecordPerPage > 0))
				sLimit = " LIMIT "+ String.valueOf(iRecordPerPage) +" OFFSET "+ String.valueOf(iRecordStart);
			// iSortOrder is used only for the explicit sort keys 1 to 3; the default ordering is
			// always newest first, then title A to Z.
			if (iSortOrder == 1)
				sOrderType = " DESC";
			switch (iTypeFilter) {
				default:
				break;
				
				case 2: //Audio;
				switch (iSortBy) {
					default:
					sOrderBy = MediaStore.Audio.Media.DATE_MODIFIED +" DESC, "+ MediaStore.Audio.Media.TITLE +" ASC";
					break;
					
					case 1:
					sOrderBy = MediaStore.Audio.Media.TITLE + sOrderType;
					break;
					
					case 2:
					sOrderBy = MediaStore.Audio.Media.SIZE + sOrderType;
					break;
					
					case 3:
					sOrderBy = MediaStore.Audio.Media.DATE_MODIFIED + sOrderType;
					break;
				}
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// The selection closes and reopens brackets so that, inside the provider's own
				// brackets, it becomes a filter followed by GROUP BY title. Together with DISTINCT
				// on the first column, this leaves one row per title, and only rows flagged as
				// music are kept.
				cursor = cntn_Resolver.query(uri, new String[]{"DISTINCT "+ MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.IS_MUSIC +" != 0) AND ("+ MediaStore.Audio.Media.DATA + sSelection+") GROUP BY ("+ MediaStore.Audio.Media.TITLE, aSelectionArgs, sOrderBy + sLimit);
				if (cursor != null) {
					col_id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
					col_data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					col_duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
					col_modified = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
					col_size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
				}
				break;
				
				case 3: //Images;
				switch (iSortBy) {
					default:
					sOrderBy = MediaStore.Images.Media.DATE_MODIFIED +" DESC, "+ MediaStore.Images.Media.TITLE +" ASC";
					break;
					
					case 1:
					sOrderBy = MediaStore.Images.Media.TITLE + sOrderType;
					break;
					
					case 2:
					sOrderBy = MediaStore.Images.Media.SIZE + sOrderType;
					break;
					
					case 3:
					sOrderBy = MediaStore.Images.Media.DATE_MODIFIED + sOrderType;
					break;
				}
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// Same shape as the audio query without the music flag; height and width are read
				// as well.
				cursor = cntn_Resolver.query(uri, new String[]{"DISTINCT "+ MediaStore.Images.Media.TITLE, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH}, MediaStore.Images.Media.DATA + sSelection+") GROUP BY ("+ MediaStore.Images.Media.TITLE, aSelectionArgs, sOrderBy + sLimit);
				if (cursor != null) {
					col_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					col_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					col_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
					col_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
					col_height = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
					col_width = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
				}
				break;
				
				case 4: //Video;
				switch (iSortBy) {
					default:
					sOrderBy = MediaStore.Video.Media.DATE_MODIFIED +" DESC, "+ MediaStore.Video.Media.TITLE +" ASC";
					break;
					
					case 1:
					sOrderBy = MediaStore.Video.Media.TITLE + sOrderType;
					break;
					
					case 2:
					sOrderBy = MediaStore.Video.Media.SIZE + sOrderType;
					break;
					
					case 3:
					sOrderBy = MediaStore.Video.Media.DATE_MODIFIED + sOrderType;
					break;
				}
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				cursor = cntn_Resolver.query(uri, new String[]{"DISTINCT "+ MediaStore.Video.Media.TITLE, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.WIDTH}, MediaStore.Video.Media.DATA + sSelection+") GROUP BY ("+ MediaStore.Video.Media.TITLE, aSelectionArgs, sOrderBy + sLimit);
				if (cursor != null) {
					col_id = cursor.getColumnIndex(MediaStore.Video.Media._ID);
					col_data = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					col_duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
					col_modified = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
					col_size = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
					col_height = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
					col_width = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
				}
				break;
			}
			// getCount reports the rows of this cursor, so for a paged query it is the page size,
			// and for a count-only query it is the full match count.
			if (cursor != null) {
				AppUtils.logMessage("ContentCount.: " + String.valueOf(iTotalCount = cursor.getCount()));
				try {
					if (_bCountOnly == false) {
						while (cursor.moveToNext()) {
							// MediaStore stores modification times in seconds, so they are scaled
							// to milliseconds: 1700000000 becomes 1700000000000.
							final FileItem _item = new FileItem("", cursor.getString(col_data), (1000 * cursor.getLong(col_modified)), cursor.getLong(col_size), false, cursor.getLong(col_id), bHideExtension);
							// Column 0 always holds the title, so an index of 0 can only mean the
							// column was never looked up for this type. Images leave col_duration
							// at 0 and skip it, and a column the cursor lacks gives -1, which is
							// also skipped.
							if (col_duration > 0)
								_item.duration = cursor.getInt(col_duration);
							if (col_height > 0)
								_item.height = cursor.getInt(col_height);
							if (col_width > 0)
								_item.width = cursor.getInt(col_width);
							_alist.add(_item);
						}
					}
				} catch (IllegalArgumentException ae) {
					ae.printStackTrace();
				} catch (IndexOutOfBoundsException ae) {
					ae.printStackTrace();
				} catch (UnsupportedOperationException ae) {
					ae.printStackTrace();
				}
				// Cursor exceptions above are only logged, so the rows added before the failure
				// stay in the list and the cursor is still closed.
				cursor.close();
			}
		}
		AppUtils.logError("LoadAsset", "ListCount....: " + String.valueOf(_alist.size()));
		return iTotalCount;
	}
	
	
	/**
	 * Deletes depth first, children before their folder, because a folder can only be removed once
	 * it is empty. Each removed entry counts 1 toward the listener, and the walk stops at the
	 * first child that fails or when shouldAbort returns true. The result is false in either case,
	 * which keeps the folders above it.
	 */
	private boolean deleteFileTree(final File _file, final ProgressListener _callBack) {
		boolean bReturn = false;
		if (_file.exists()) {
			if (_file.isDirectory()) {
				final File[] afile = _file.listFiles();
				// An unreadable folder keeps its entries, so its own delete below fails.
				for (final File _child : (afile == null ? new File[0] : afile)) {
					if (!deleteFileTree(_child, _callBack)) {
						break;
					}
				}
			}
			if (((bReturn = _file.delete()) == true) && (_callBack != null)) {
				bReturn = (_callBack.shouldAbort(1) == false);
			}
		}
		return bReturn;
	}
	
	
	private boolean copyDirectory(final File m_fromDirFile, final File m_toDirFile, final ProgressListener _callBack) {
		boolean bReturn = false;
		// mkdir fails when the target already exists or its parent is missing, and the copy then
		// returns false without touching anything.
		if (m_toDirFile.mkdir() == true) {
			bReturn = true;
			final String m_toDirectoryPath = m_toDirFile.getAbsolutePath();
			final File[] afile = m_fromDirFile.listFiles();
			// A folder that cannot be read cannot be copied.
			if (afile == null)
				return false;
			for (final File _inFile : afile) {
				// Every entry goes back through Copy, so a nested file or folder also sets
				// iStatusCode and fires onFinished on the listener. The copy stops at the first
				// entry that fails, leaving the entries already copied in place.
				if (Copy(_inFile.getAbsolutePath(), (m_toDirectoryPath + File.separator + _inFile.getName()), bOverwriteIfExists, _callBack) == false) {
					return false;
				}
			}
		}
		return bReturn;
	}
	
	
	/**
	 * Counts the entry itself plus everything beneath it: a folder holding two files gives 3, the
	 * same units deleteFileTree reports to the listener.
	 */
	private int countFiles(final File _file) {
		int i = 0;
		if (_file.exists()) {
			final File[] afile = _file.listFiles();
			// An unreadable folder counts as itself alone.
			if (_file.isDirectory() && afile != null) {
				for (final File file : afile) {
					i += countFiles(file);
				}
			}
			++i;
		}
		return i;
	}
	
	
	private static boolean copyFile(final File _in, final File _out, final ProgressListener _callBack) {
		boolean bReturn = false;
		if ((_in != null) && (_out != null)) {
			FileInputStream in = null;
			FileOutputStream out = null;
			final byte[] buffer = new byte[8192];
			// The source length is taken before copying and serves as the test of success
			// afterwards.
			final long lBytes = _in.length();
			try { 
				in = new FileInputStream(_in); 
				out = new FileOutputStream(_out);
				if (_callBack != null)
					_callBack.onStart(lBytes);
				boolean bAborting = false;
				// The copy goes in 8 KiB blocks; the listener hears each block size and can stop
				// the copy between blocks.
				while (bAborting == false) {
					final int nread = in.read(buffer);
					if (nread >= 0) {
						out.write(buffer, 0, nread);
						if (_callBack != null)
							bAborting = _callBack.shouldAbort(nread);
					} else
						break;
				}
			} catch (FileNotFoundException fn) {
				fn.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			} catch (SecurityException se) {
				se.printStackTrace();
			}
			if (out != null) {
				try {
						out.flush();
					} catch (IOException ie) { ie.printStackTrace(); }
					try {
						out.close();
					} catch (IOException ie) { ie.printStackTrace(); }
			}
		    if (in != null)
		    try {
		    	in.close();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		    // Whether the copy finished, failed or was stopped, it succeeds only when the output
		    // has exactly the source's length; otherwise the partial output is removed. An empty
		    // source reads -1 at once and passes with length 0.
		    if (_out.length() == lBytes)
		    	bReturn = true;
		    else
		    	_out.delete();
		}
		return bReturn;
	}
	
	
	public final boolean Copy(final String _path, final String _toPath, final boolean _bForceSave, final ProgressListener _callBack) {
		final File _infile = new File(_path);
		final File _outfile = new File(_toPath);
		final boolean bReturn = (_infile.isDirectory() ? (copyDirectory(_infile, _outfile, _callBack) == true) : (copyFile(_infile, _outfile, _callBack) == true));
		// 201 on success, 412 on any failure.
		iStatusCode = (bReturn == true ? 201 : 412);
		if (_callBack != null)
			_callBack.onFinished(bReturn);
		return bReturn;
	}
	
	
	/**
	 * Writes the stream to _toPath in 16 KiB blocks and returns the resulting file length, or 0
	 * when _contents is null. The input stream is closed here in every case, so the caller gives
	 * it up.
	 */
	public final long Create(final InputStream _contents, final String _toPath, final long _contentLength, final ProgressListener _callBack) {
		long i = 0L;
		if (_contents != null) {
			final File outfile = new File(_toPath);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(outfile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
    		final byte[] buffer = new byte[16384];
    		int nLength;
    		boolean bAborting = false;
    		// The loop runs only if the output file opened. A read of zero bytes just loops again,
    		// a negative read ends the copy, and any read or write error ends it after logging.
    		while ((out != null) && (bAborting == false)) {
    			try {
    				nLength = _contents.read(buffer);
    			if (nLength >= 0) {
        			if (nLength > 0) {
        				out.write(buffer, 0, nLength);
        				if (_callBack != null)
        					bAborting = _callBack.shouldAbort(nLength);
        			}
        		} else
        			break;
    			} catch (FileNotFoundException e) {
    				e.printStackTrace();
    				break;
    			} catch (IOException e) {
    				e.printStackTrace();
    				break;
    			} catch (SecurityException e) {
    				e.printStackTrace();
    				break;
    			}
    		}
    		if (out != null) {
				try {
						out.flush();
					} catch (IOException ie) { ie.printStackTrace(); }
					try {
						out.close();
					} catch (IOException ie) { ie.printStackTrace(); }
			}
			try {
				_contents.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The length is read back from the file, so a write that stopped early returns the
			// bytes actually stored.
			i = outfile.length();
		}
		return i;
	}
	
	
	public final boolean CreateDirectory(final String _path, final ResultCallback _b) {
		final File dir = new File(_path);
		// An existing path counts as failure (405), even when it is already a folder. mkdirs also
		// creates missing parent folders.
		final boolean bReturn = !dir.exists() && dir.mkdirs() == true;
		iStatusCode = ((bReturn == true) ? 201 : 405);
		if (_b != null)
			_b.onResult(bReturn);
		return bReturn;
	}
	
	
	public final long GetFreeSpace(final ResultCallback _callBack) {
		final File _tmplocal = new File(GetFilePath(null, true));
		// File.getFreeSpace returns 0 when the path does not name an existing location.
		final long _result = _tmplocal.getFreeSpace();
		if (_callBack != null)
			_callBack.onResult(_result);
		AppUtils.logSection("GetFreeSpace", "Result: " + String.valueOf(_result));
		return _result;
	}
	
	
	public final long GetFileCount(final String _url, final int _iIndex) {
		// The base call runs first for its own effects; the count comes from a MediaStore query
		// with no LIMIT, using the current type, search text and filters.
		super.GetFileCount(_url, _iIndex);
		return queryMediaStore(true, null);
	}
	
	
	/**
	 * Returns null when the file cannot be opened. Otherwise the caller owns the stream and must
	 * close it.
	 */
	public final InputStream GetInputStream(final String _path, final ProgressListener _callBack) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(_path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	
	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * sample size chosen from them. A requested width or height of 0 is replaced by the screen
	 * size, and the caller's options object is changed in place. Running out of memory gives null.
	 */
	public final Bitmap LoadImage(final String _url, final int _iReqWidth, final int _iReqHeight, BitmapFactory.Options _options) {
		Bitmap bitmap = null;
		try {
			if (_options == null)
				_options = new BitmapFactory.Options();
			_options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(_url, _options);
			_options.inSampleSize = AppUtils.calculateSampleSize(_options.outWidth, _options.outHeight, (_iReqWidth == 0 ? BaseActivity.instance.screenWidth : _iReqWidth), (_iReqHeight == 0 ? BaseActivity.instance.screenHeight : _iReqHeight));
			_options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(_url, _options);
			AppUtils.logSection("LoadImage", "\n* Path..: "+ _url +"\n* Size..: "+ String.valueOf(_options.outWidth) + "x" + String.valueOf(_options.outHeight) +"\n* Sample: "+ String.valueOf(_options.inSampleSize) +"\n* Result: "+ String.valueOf(bitmap != null));
		} catch (OutOfMemoryError ome) {
			ome.printStackTrace();
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		}
		return bitmap;
	}
	
	
	public final boolean Move(final String _path, final String _toPath, final boolean _bForceSave, final ResultCallback _b) {
		final File _infile = new File(_path);
		final File _outfile = new File(_toPath);
		// The existing target is deleted first only when _bForceSave is set; the move itself is a
		// single rename, so it succeeds only where File.renameTo can do it directly.
		if ((_outfile.exists()) && (_bForceSave == true))
			_outfile.delete();
		final boolean bResult = _infile.renameTo(_outfile);
		iStatusCode = ((bResult == true) ? 201 : 412);
		if (_b != null)
			_b.onResult(bResult);
		return bResult;
	}
	
	
	public final boolean Delete(final String _path, final ProgressListener _callBack) {
		boolean bResult = false;
		final File infile = new File(_path);
		if (infile.exists()) {
			// The count is sent to the listener before deleting, so progress can be shown as a
			// fraction of nCount.
			final int nCount = countFiles(infile);
			if (nCount > 0) {
				if (_callBack != null)
					_callBack.onStart(nCount);
				bResult = deleteFileTree(infile, _callBack);
			}
		}
		// 204 when the whole tree went, 404 for a missing path or any failed or stopped delete.
		iStatusCode = ((bResult == true) ? 204 : 404);
		if (_callBack != null)
			_callBack.onFinished(bResult);
		return bResult;
	}
	
	
	public final boolean IsExists(final String _path, final ResultCallback b) {
		final File infile = new File(_path);
		return infile.exists();
	}
	
	
	/**
	 * Lists _path into the shared aList and hands it to _b, which must not be null. Without
	 * bListSubDir it gives one page of that folder: folders sorted by name, followed by files in
	 * the chosen order. With bListSubDir it walks the tree breadth first, collecting files only,
	 * then pages that whole set and appends MediaStore rows.
	 */
	public final void List(final String _path, final ListCallback _b) {
		List alProcess = null;
		File dir = null;
		File[] files_list;
		int i;
		int nIndex;
		try {
			String sPath = _path;
			aList.clear();
			directories.clear();
			files.clear();
			while ((sPath != null) && (sPath.length() > 0)) {
				AppUtils.logBanner("LoadLocal", "Path.........: " + sPath + "\n* RecordStart..: " + String.valueOf(iRecordStart) + "\n* RecordPerPage: " + String.valueOf(iRecordPerPage));
				dir = new File(sPath);
				// Clearing the path ends the loop unless tree mode queues another folder below.
				sPath = null;
				files_list = null;
				alProcess = null;
				final boolean _bSearchEnabled = (sSearchText.length() > 0);
				switch (iTypeFilter) {
					default:
					files_list = (_bSearchEnabled == true ? dir.listFiles(searchFileFilter) : dir.listFiles());
					break;
					
					case 1:
					case 2:
					case 3:
					case 4:
					// Types 1 to 4 use the media filters; any other type lists everything, or only
					// search matches when search text is set.
					files_list = (_bSearchEnabled == true ? dir.listFiles(searchMediaFilter) : dir.listFiles(mediaFileFilter));
					break;
				}
				// An unreadable folder counts as empty, so a recursive walk goes on with its queue.
				if (files_list == null)
					files_list = new File[0];
				nIndex = iRecordStart;
				i = 0;
				try {
					if (files_list != null) {
						int n = files_list.length;
						int iIndex;
						for (i = 0; i < n; ++i) {
							final File _file = files_list[i];
							if (_file.isDirectory() == true)
								directories.add(_file);
							else
								files.add(_file);
						}
						// In tree mode the first pending folder becomes the next path, and new
						// subfolders join the end of the queue. Paging runs only once the queue is
						// empty, on the files gathered from every visited folder.
						if (bListSubDir == true) {
							if (directories.isEmpty() == true) {
								alProcess = new ArrayList();
							} else {
								final File _tmpdir = (File)directories.get(0);
								if (_tmpdir != null)
									sPath = _tmpdir.getAbsolutePath();
								directories.remove(0);
							}
						} else {
							Collections.sort(directories, nameAscComparator);
							alProcess = new ArrayList();
							alProcess.addAll(directories);
						}
						if (alProcess != null) {
							Comparator comp_sort = null;
							switch (iSortBy) {
								default:
								comp_sort = typeComparator;
								break;
								
								case 1:
								comp_sort = (iSortOrder == 1 ? nameDescComparator : nameAscComparator);
								break;
								
								case 2:
								comp_sort = (iSortOrder == 1 ? sizeDescComparator : sizeAscComparator);
								break;
								
								case 3:
								comp_sort = (iSortOrder == 1 ? dateDescComparator : dateAscComparator);
								break;
							}
							Collections.sort(files, comp_sort);
							alProcess.addAll(files);
							n = alProcess.size();
							// Pages from iRecordStart: with 3 folders, 10 files, start 0 and 5 per
							// page, the page is the 3 folders and the first 2 files. A start at or
							// past the end adds nothing.
							iIndex = (iRecordStart + iRecordPerPage);
							if (iIndex >= n)
								iIndex = n;
							AppUtils.logMessage("RecordStart..: " + String.valueOf(iRecordStart) + "\n* RecordPerPage: " + String.valueOf(iIndex));
							while (nIndex < iIndex) {
								final File _file = (File)alProcess.get(nIndex);
								if (_file != null) {
									final FileItem item = new FileItem("", _file.getAbsolutePath(), _file.lastModified(), _file.length(), _file.isDirectory(), -1, bHideExtension);
									aList.add(item);
								}
								++nIndex;
							}
							alProcess.clear();
							directories.clear();
							files.clear();
						}
					}
				} catch (IllegalArgumentException ae) {
					ae.printStackTrace();
				} catch (IndexOutOfBoundsException ae) {
					ae.printStackTrace();
				} catch (UnsupportedOperationException ae) {
					ae.printStackTrace();
				}
				AppUtils.logError("LoadLocal", "ListCount....: " + String.valueOf(aList.size()));
			}
			if ((bListSubDir == true) && (bLocal == true)) {
				// MediaStore rows are appended to aList and sorted with compNameAscend. Walking
				// backwards, an entry is dropped when its name matches the kept entry just after
				// it, so runs of equal names collapse to one.
				queryMediaStore(false, null);
				Collections.sort(aList, compNameAscend);
				try {
					FileItem item;
					String sName = "";
					i = aList.size() - 1;
					while (i >= 0) {
						item = (FileItem)aList.get(i);
						if (item != null) {
							if (item.name.compareTo(sName) == 0)
								aList.remove(i);
							else
								sName = item.name;
						}
						--i;
					}
				} catch (IndexOutOfBoundsException ae) {
					ae.printStackTrace();
				}
			}
			// The callback receives the shared aList itself, and the list is cleared right after
			// it returns, so a receiver that keeps the items must copy them first.
			_b.onListLoaded(aList);
			bListResult = true;
			iStatusCode = 207;
			aList.clear();
		} catch (UnsupportedOperationException uoe) {
			uoe.printStackTrace();
		}
	}
	
	
	/**
	 * Returns a pair: the 1-based position of the first group in aExtTokens that holds a suffix of
	 * the lower-cased path, and that suffix. With groups {.mp3} and {.jpg, .png}, a file named
	 * a.PNG gives {"2", ".png"}. No match, or a null token list, gives {"0", ""}, and only
	 * lower-case suffixes can ever match.
	 */
	final String[] getFileTypeInfo(final File file) {
		String[] arrTypeInfo = new String[2];
		int iIndex = 1;
		arrTypeInfo[0] = "0";
		try {
			for (final Object _tokens : aExtTokens) {
				final String[] _arr = (String[])_tokens;
				for (final String _ext : _arr) {
					if (file.getAbsolutePath().toLowerCase(Locale.US).endsWith(_ext)) {
						arrTypeInfo[1] = _ext;
						break;
					}
				}
				if (arrTypeInfo[1] == null)
					iIndex++;
				else {
					arrTypeInfo[0] = String.valueOf(iIndex);
					break;
				}
			}
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		if (arrTypeInfo[1] == null)
			arrTypeInfo[1] = "";
		return arrTypeInfo;
	}
	
}
