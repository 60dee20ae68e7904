/*
 * Holds one file or folder entry for listings and transfers: display name, extension, formatted
 * date and size text, full path and a local thumbnail path. The path-taking constructors derive
 * these through init. init resets every field and then cuts the name out of the full path relative
 * to a root. reset sets rowId to -1, which hasRowId treats as having no row.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public final class FileItem {
	public String name;
	public String dateText;
	public String sizeText;
	public String path;
    public String extension;
    public String thumbnailPath;
	public long modifiedTime;
	public long size;
	public int type;
	public int state;
	public int flags;
	public int progress;
	public long rowId;
	public int position;
	public int duration, width, height;  // MediaStore duration (ms) and size of a listed media item
	public boolean selected;
	public boolean checked;
	public FileTransfer transfer;

    public FileItem() {
		reset();
	}
	
	/**
	 * Copies only the fields listed below; a null item leaves the values from reset.
	 */
	public FileItem(FileItem item) {
		reset();
		
		if (item != null) {
			name = item.name;
			dateText = item.dateText;
			sizeText = item.sizeText;
			path = item.path;
            extension = item.extension;
            thumbnailPath = item.thumbnailPath;
			modifiedTime = item.modifiedTime;
			size = item.size;
			type = item.type;
			state = item.state;
			progress = item.progress;
			rowId = item.rowId;
			selected = item.selected;
		}
	}
	
	public FileItem(String rootPath,
                    String fullPath,
                    String dateString,
                    long fileSize,
                    boolean isFolder,
                    boolean removeExtension) {
		init(rootPath, fullPath, fileSize, isFolder, -1, removeExtension);
		
		// dateString is parsed as a day-name, day, month, year, time and zone text in the US
		// locale, then formatted in the phone's default time zone.
		modifiedTime = com.pelralia.camera.AppUtils.parseDateToMillis(dateString,
		        "EEE, dd MMM yyyy HH:mm:ss z",
		        Locale.US);
		dateText = com.pelralia.camera.AppUtils.formatMillis(modifiedTime,
                null,
                TimeZone.getDefault());
	}
	
	public FileItem(String rootPath,
			        String fullPath,
			        long timeMillis,
			        long fileSize,
			        boolean isFolder,
			        long id,
			        boolean removeExtension) {
		init(rootPath, fullPath, fileSize, isFolder, id, removeExtension);
		
		modifiedTime = timeMillis;
		dateText = com.pelralia.camera.AppUtils.formatMillis(modifiedTime,
                null,
                TimeZone.getDefault());
	}
	
	public final String getThumbnailPath(boolean local) {
		String path = null;
		
		if (local) {
			path = thumbnailPath;
		}
		else {
			// Remote thumbnails sit in a .thumbnail folder beside the file, e.g. /a/b.mp4 gives
			// /a/.thumbnail/b.mp4.jpg. A path with no slash after index 0 returns null.
			int n = this.path.lastIndexOf('/');
			
			if (n > 0) {
				path = this.path.substring(0, n) + "/.thumbnail" + this.path.substring(n) + ".jpg";
			}
		}
		
		return path;
	}
	
	/** True when the item's path is a file on this phone, so it opens without a download. */
	public final boolean isCached() {
		return path.length() > 0 && new File(path).isFile();
	}
	
	public final boolean hasRowId() {
		return (rowId != -1);
	}
	
	//-- type 10: directory, 14: file
	public final boolean isDirectory() {
		return (type == 10);
	}
	
	private void init(String rootPath,
			          String fullPath,
			          long fileSize,
			          boolean isFolder,
			          long id,
			          boolean removeExtension) {
		try {
			reset();
		
			path = fullPath;
			rowId = id;
		
			// A one-character root keeps the leading separator. A trailing separator is dropped,
			// so "/root/dir/" under "/root" is cut to "/dir" and named "dir".
			int rootLen = rootPath.length();
			int rootFrom = (rootLen == 1 ? 0 : rootLen);
			int fullTo = fullPath.length();
		
			if (fullTo > 1) {
				if (fullPath.charAt(fullTo - 1) == File.separatorChar)
					fullTo--;
			}
		
			if (rootFrom >= fullTo)
				fullPath = File.separator;
			else
				fullPath = fullPath.substring(rootFrom, fullTo);
		
			int n = fullPath.lastIndexOf(File.separatorChar);
		
			if (n >= 0)
				fullPath = fullPath.substring(n + 1); //-- extract name only
		
			n = fullPath.lastIndexOf('.');
			extension = (n > 0 ? fullPath.substring(n).toLowerCase(Locale.US) : "");
		
			name = (removeExtension && n > 0 ? fullPath.substring(0, n) : fullPath);
            // The cache name is the full path without its first separator, with separators turned
            // into underscores, e.g. /a/b.jpg gives a_b.jpg.jpg. An empty path throws here, and
            // the catch leaves size and type at their reset values.
            thumbnailPath = com.pelralia.camera.AppUtils.appCachePath +
                    path.substring(path.charAt(0) == File.separatorChar ? 1 : 0).replaceAll(File.separator, "_") + ".jpg";
			
			size = fileSize;
		
			// Uses decimal units and switches only at ten of the next unit, e.g. 9999 bytes shows
			// 9999B and 15000000 shows 15MB.
			if (size >= 10000000000L)
				sizeText = (size / 1000000000L) + "GB";
			else
			if (size >= 10000000L)
				sizeText = (size / 1000000L) + "MB";
			else
			if (size >= 10000L)
				sizeText = (size / 1000L) + "KB";
			else
				sizeText = size + "B";
			
			type = (isFolder ? 10 : 14);
			progress = 0;
		}
		catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	private void reset() {
		name = "";
		dateText = "";
		sizeText = "0";
		path = "";
        extension = "";
        thumbnailPath = "";
		modifiedTime = 0;
		size = 0;
		type = 14;
		state = 0;
		progress = 0;
		rowId = -1;
		selected = false;
		transfer = null;
	}
}
