/*
 * Processes a loaded directory listing by filtering its entries into the shared FileManager's aDir
 * list or its aSubDir queue. While subdirectories remain queued, it posts rnblList after 5 ms and
 * aDir keeps growing. Once aSubDir is empty, it derives the current and parent paths relative to
 * sRootPath, passes aDir to hdlr_List and then clears both collections.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.ListCallback;

import java.util.List;

final class ListResultHandler implements ListCallback
{
	final FileManager browser;

	ListResultHandler(FileManager fileManager)
	{
		browser = fileManager;
	}

	@Override
	public final void onListLoaded(List list)
	{
		AppUtils.logBanner("hdlrList:OnResult", (new StringBuilder("RootPath...: ")).append(browser.sRootPath).append("\n* ListPath...: ").append(browser.sListPath).append("\n* TypeFilter.: ").append(String.valueOf(browser.iTypeFilter)).toString());
		if (list != null) {
			try {
				for (FileItem fileItem : (List<FileItem>)list) {
					if (fileItem.name.length() <= 0 || fileItem.name.indexOf('.') == 0) {
                        continue;
                    }

					browser.ParseFileTypeFromExtension(fileItem);
					// Filter values 0, 12 and 13 admit every type, and type 10 always passes; any
					// other entry must match the filter exactly.
					if (browser.iTypeFilter == 0 || browser.iTypeFilter == 12 || browser.iTypeFilter == 13 || fileItem.type == 10 || fileItem.type == browser.iTypeFilter) {
						if (browser.bListSubDir && fileItem.isDirectory()) {
							browser.aSubDir.add(fileItem.path);
						} else if (!browser.bHideUnknown || fileItem.type != 14) {
							// The key is the extension plus a dot, for example "jpg.", so that
							// "jp" alone cannot match inside "jpg.".
							String s = (new StringBuilder(String.valueOf(fileItem.extension))).append(".").toString();
							if (fileItem.extension.length() != 0 && browser.sHideExtensionList.contains(s)) {
								// extension is hidden: skip this entry
                            } else {
								for (int j = 0; j < browser.aExternalMime.size(); j++) {
									if (!((String)browser.aExternalMime.get(j)).contains(s)) {
                                        continue;
                                    }
									// Stores the 1-based index of the first aExternalMime string
									// containing the key; with no match, progress is left
									// untouched.
									fileItem.progress = j + 1;
									break;
								}

								browser.aDir.add(fileItem);
							}
						}
					}
				}

				if (browser.aSubDir.isEmpty()) {
					if (browser.sListPath.startsWith(browser.sRootPath)) {
						browser.sCurrentPath = AppUtils.removeTrailingSlash(browser.sListPath.substring(browser.sRootPath.length()));
						int i = browser.sCurrentPath.lastIndexOf('/');
						// With no slash at all, the path falls back to root "/" with an empty
						// parent.
						if (i < 0 ) {
							browser.sParentPath = "";
							browser.sCurrentPath = "/";
						} else if (i == 0) {
							// A lone "/" is root and has no parent, while "/a" has parent "/".
							browser.sParentPath = (browser.sCurrentPath.length() == 1) ? "" : "/";
						} else {
							// For example, "/a/b" has its last slash at index 2, which gives
							// parent "/a".
							browser.sParentPath = browser.sCurrentPath.substring(0, i);
						}
					}

					AppUtils.logMessage((new StringBuilder("ParentPath.: ")).append(browser.sParentPath).append("\n* CurrentPath: ").append(browser.sCurrentPath).toString());
					if (browser.hdlr_List != null) {
						browser.hdlr_List.onListLoaded(browser.aDir);
                    }

					browser.aDir.clear();
					browser.aSubDir.clear();
				} else {
					// Subdirectories are still pending, so aDir is neither reported nor cleared
					// yet.
					BaseActivity.rootLayout.postDelayed(browser.rnblList, 5L);
                }
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
            }
		} else if (browser.hdlr_List != null) {
			browser.hdlr_List.onListLoaded(browser.aDir);
        }

		AppUtils.logError("hdlrList:OnResult", (new StringBuilder("DirCount...: ")).append(String.valueOf(browser.aDir.size())).append("\n* SubDirCount: ").append(String.valueOf(browser.aSubDir.size())).toString());
	}
}
