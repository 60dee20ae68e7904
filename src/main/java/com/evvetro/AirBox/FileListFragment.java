/*
 * Lists the folders and files of one file source, either the local browser or the connected host's
 * file IO, as a list or a grid, and lets the user browse, search, check items and start file
 * operations on them. onCreateView reads the arguments, picks the FileManager and builds the
 * toolbar, search bar, selection bar and grid in code. loadInBackground asks the manager for a
 * page through listCallback, and showList sets the title and attaches the adapter for the current
 * view mode. Taps go through onItemSelected: with the selection bar hidden they open folders,
 * players or files; with it shown they toggle check marks, and updateActionBar then decides which
 * action buttons appear. Flags such as isLoadingMore, listCleared, needsRefresh and visibleState
 * are shared with the helper listeners, tasks and adapters that are built with this fragment.
 */
package com.evvetro.AirBox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.MTFile.FileItem;
import com.pelralia.MTFile.FileManager;
import com.pelralia.MTFile.FileTransfer;
import com.pelralia.MTPlayer.MediaPlayerFragment;
import com.pelralia.MTPlayer.SleepTimerFragment;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.ListCallback;
import com.pelralia.camera.ListFragment;
import com.pelralia.camera.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fields left package-private can be read and written by the helper classes in this package that
 * receive this fragment in their constructors.
 */
public final class FileListFragment extends ListFragment {

	LinearLayout searchBar;
	EditText searchInput;
	LinearLayout selectionBar;
	private TextView selectAllButton;
	/**
	 * While no action button shows, this holds a hint to select files. While buttons show it is
	 * empty and only carries the left and right scroll arrows.
	 */
	TextView statusText;
	/**
	 * Holds the row of action buttons and sits centred in the same frame as statusText.
	 */
	HorizontalScrollView actionScroll;

	private TextView copyButton;
	private TextView deleteButton;
	private TextView moveButton;
	private TextView newFolderButton;
	private TextView pasteButton;
	private TextView renameButton;
	private TextView shareButton;
	private TextView downloadButton;

	private LinearLayout toolbar;
	TextView backButton;
	private TextView editButton;
	private TextView titleText;
	private TextView searchButton;
	/**
	 * Created on the first photo tap in onItemSelected and kept afterwards. collectIndicesByType
	 * gives it the positions of the photos.
	 */
	private SleepTimerFragment photoPlayer;
	/**
	 * Created on the first music or video tap and shared by both types. collectIndicesByType gives
	 * it the positions of the items of the tapped type.
	 */
	private MediaPlayerFragment mediaPlayer;
	/**
	 * The browser when FileList_IsLocal is set, otherwise the current host's file IO. It is null
	 * when there is no current host, and most methods then do nothing.
	 */
	FileManager fileSource;
	/**
	 * The folder being listed. navigateTo sets it, and showList replaces it with
	 * fileSource.ListPath() after a load that returned items.
	 */
	String currentPath;
	/**
	 * A separator followed by FileList_MediaPath, or an empty string when that argument is absent.
	 */
	String basePath;
	/**
	 * basePath plus the directory of the list type. For guests on type 12 the sub-folder is added
	 * as well. updateTitle treats this path as the root of typed lists.
	 */
	String typeRootPath;
	private String baseName;
	/**
	 * The FileList_Type argument. Type 0 is a plain folder list, types 1 to 4 start as virtual
	 * media lists, and types 12 and 13 have titles of their own.
	 */
	int fileType;
	int pageIndex;

	private MenuItem viewModeItem;

	/**
	 * The FileGridAdapter used in grid mode (viewMode 1). In list mode the FileListAdapter in
	 * adapter is used instead.
	 */
	ArrayAdapter listAdapter;
	GridView gridView;
	/**
	 * Stays 1 in list mode, and layoutGrid sets it in grid mode. loadInBackground asks for
	 * columnCount * 40 items per page.
	 */
	int columnCount;
	int columnWidth;
	int spacing;
	/**
	 * 2 means list mode and 1 means grid mode. onCreateView starts in list mode.
	 */
	private int viewMode;
	int edgePadding;
	/**
	 * loadMoreIfNeeded starts the next page once a position reaches this value. A value of zero or
	 * less turns paging off.
	 */
	int loadMoreThreshold;
	// List rows: icon square, padding around the texts (none on the right, where the check
	// column is); the search bar's padding.
	int iconSize;
	int padding;
	int paddingRight;
	int itemPadding;

	/**
	 * 0 is normal selection. In modes 1 and 5, tapping a folder navigates into it and only the
	 * paste button is offered.
	 */
	int selectMode;
	String pendingPath;
	String pendingExtension;
	/**
	 * The item whose running transfer the stop-confirmation dialog asks about. It is set just
	 * before that dialog is shown.
	 */
	FileItem pendingItem;
	List tempList;
	/**
	 * Filled by showSelectionDialog with new FileItems built from the checked items. It is created
	 * only once, in onCreateView, when still null.
	 */
	List selectedList;
	String searchKeyword;
	/**
	 * Non-zero while search results are listed. updateTitle, updateActionBar and showList then
	 * treat the list like a virtual directory.
	 */
	int searchCount;

	/**
	 * True for the roots of types 1 to 4 and after opening a type 11 item. A virtual directory
	 * shows no edit actions and its title has no path.
	 */
	boolean isVirtualDir;
	/**
	 * Set from linkOperations after an operation starts and cleared by loadInBackground. While it
	 * is true, bindIcon passes no item to the thumbnail task and handleIntent posts
	 * showListRunnable.
	 */
	boolean needsRefresh;
	/**
	 * Set before a load-more task starts and cleared by afterListLoaded, so only one page loads at
	 * a time.
	 */
	boolean isLoadingMore;
	boolean canLoadMore;
	/**
	 * Registered in onAttach and unregistered in onDestroy.
	 */
	private final BroadcastReceiver captureReceiver = new CaptureReceiver(this);
	final ListCallback loadCallback = new ListFillCallback(this);

	/**
	 * Leaves pendingItem untouched. Only the selection mode and the pending path and extension go
	 * back to their defaults.
	 */
	final void resetPending() {
		selectMode = 0;
		pendingPath = "";
		pendingExtension = "";
	}

	/**
	 * Going up a level starts the list's navigation over: types 1 to 4 list their root as a
	 * virtual directory, as onCreateView sets up.
	 */
	final void resetNavigation() {
		isVirtualDir = fileType >= 1 && fileType <= 4;
	}

	/**
	 * Called after a connection change: a load cut short by it left listCleared or isLoadingMore
	 * set, which would stop the next load from starting.
	 */
	final void resetListState() {
		listCleared = false;
		isLoadingMore = false;
	}

	/**
	 * A page has been merged into items: clearing listCleared lets LoadTask show the list.
	 */
	final void updateLoadState() {
		listCleared = false;
	}

	/**
	 * A load-more page (ListLoadTask) has ended, so the next one may start.
	 */
	final void afterListLoaded() {
		isLoadingMore = false;
	}

	/**
	 * The last item was removed after its transfer ended: the folder is listed again. The adapters
	 * call this while the list lays out its rows, so the load is posted, as their other branch posts
	 * showListRunnable.
	 */
	final void handleEmpty() {
		listView.postDelayed(loadRunnable, 50L);
	}

	/**
	 * Empties the input and the keyword, and resetting searchCount to 0 takes the list out of
	 * search mode. The search bar's visibility is not changed.
	 */
	final void clearSearch() {
		searchInput.setText("");
		searchKeyword = "";
		searchCount = 0;
	}

	/**
	 * Unchecks every item, empties selectedList and puts the select-all button back into its
	 * unselected look.
	 */
	final void clearSelection() {
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			FileItem fileItem = (FileItem) iterator.next();
			fileItem.checked = false;
		}

		// The exception is printed and swallowed so the button reset below still runs.
		try {
			selectedList.clear();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}

		selectAllButton.setSelected(false);
		selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.mt_032_check_circle_white, 0, 0);
		selectAllButton.setText(R.string._SelectAll);
	}

	/**
	 * The callback that loadInBackground passes to fileManager.List for each full load.
	 */
	final ListCallback listCallback = new ListResultCallback(this);

	/**
	 * Builds the toolbar title from currentPath and decides whether the back button shows.
	 * Example: a local source with an empty basePath, fileType 0, sRootPath "/s" and currentPath
	 * "/s/Music" gives itemRoot "/Music", the _MyDevice string plus "/Music" as the title, and a
	 * visible back button.
	 */
	private void updateTitle() {
		String keptPrefix = null;

		if (fileSource != null) {
			String title = "";
			String itemRoot = currentPath;
			int basePathLength = basePath == null ? 0 : this.basePath.length();

			String prefix;
			int type;
			boolean isRoot;
			if (itemRoot != null) {
				// An index of 0 is a prefix test. The source root is cut off so the title shows
				// paths relative to it, and an exact match becomes the separator.
				int locationHeader = itemRoot.indexOf(fileSource.sRootPath);
				if (locationHeader == 0) {
					itemRoot = itemRoot.substring(fileSource.sRootPath
							.length());
					if (itemRoot.length() == 0) {
						itemRoot = File.separator;
					}
				}

				if (basePathLength == 0) {
					if (fileSource.IsLocal()) {
						title = getString(R.string._MyDevice);
					} else if (fileSource.IsExternal()) {
						title = "OTG";
						// For external sources this length of 1 makes the separator go in front of
						// a type title further down.
						basePathLength = 1;
					}
					prefix = itemRoot;
				} else if (itemRoot.indexOf(basePath) == 0) {
					title = baseName;
					if (basePathLength == itemRoot.length()) {
						prefix = File.separator;
					} else {
						prefix = itemRoot.substring(basePathLength);
					}
				} else {
					prefix = null;
					title = itemRoot;
				}

				// Virtual roots and search results show only the "All ..." title of the type and
				// count as the root.
				if (isVirtualDir || searchCount > 0) {
					type = getTypeTitleRes(true);
					prefix = null;
					isRoot = true;
				} else if (this.fileType != 0 && fileType != 13) {
					boolean isGuest = AppMain.isGuestLogin();

					// When isGuestLogin returns false, type 12 adds no type title and keeps
					// the prefix worked out above.
					if (!isGuest && fileType == 12) {
						keptPrefix = prefix;
						type = 0;
					} else {
						type = getTypeTitleRes(false);
					}

					if (itemRoot.indexOf(typeRootPath) == 0) {
						int rootIndex = typeRootPath.length();
						if (rootIndex == itemRoot.length()) {
							prefix = keptPrefix;
							isRoot = true;
						} else if (!isGuest && fileType != 12) {
							prefix = itemRoot.substring(rootIndex);
							isRoot = false;
						} else {
							prefix = keptPrefix;
							isRoot = false;
						}
					} else {
						prefix = keptPrefix;
						isRoot = false;
					}
				} else {
					// For type 0 and type 13 lists, the root is basePath itself or the bare
					// separator.
					isRoot = basePath.compareTo(itemRoot) == 0
							|| itemRoot.compareTo(File.separator) == 0;
					type = 0;
				}
			} else {
				prefix = null;
				type = 0;
				title = "";
				isRoot = false;
			}

			if (type > 0) {
				// The separator goes between the source title and the type title only for local
				// sources or when a base length is set.
				title += (fileSource.IsLocal() || basePathLength > 0) ? File.separator
						: "";
				title += getString(type);
			}
			if (prefix != null) {
				title += prefix;
			}

			// visibleState 1 keeps the back button visible at the root and turns into 2. While
			// searching, 2 does the same. Leaving the root turns 2 back into 1.
			if (isRoot) {
				if (visibleState == 1
						|| (visibleState == 2 && searchCount > 0)) {
					visibleState = 2;
					isRoot = false;
				}
			} else if (visibleState == 2) {
				visibleState = 1;
			}

			backButton.setVisibility(isRoot ? View.INVISIBLE : View.VISIBLE);
			titleText.setText(title);
		}
	}

	/**
	 * Starts from the FileList_MediaListFlag argument. onOptionsItemSelected reads it when
	 * handling home, and resetView turns 2 back into 1.
	 */
	int visibleState;

	/**
	 * Hides every action button and then shows those that fit the checked items, the select mode,
	 * the source and the list state. The count of checked folders and files drives the choice.
	 */
	final void updateActionBar() {
		boolean hasActions = true;
		copyButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		moveButton.setVisibility(View.GONE);
		newFolderButton.setVisibility(View.GONE);
		pasteButton.setVisibility(View.GONE);
		renameButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		downloadButton.setVisibility(View.GONE);

		if (fileSource != null) {
			int dirCount = 0;
			int fileCount = 0;
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				FileItem item = (FileItem) iterator.next();
				if (item.checked) {
					if (item.isDirectory()) {
						dirCount++;
					} else {
						fileCount++;
					}
				}
			}

			boolean anyShown;
			boolean isGuest = AppMain.isGuestLogin();
			boolean isLocal = fileSource.IsLocal();

			// Download or upload is offered only for a selection of plain files with at least one
			// file and no directories, outside select modes 1 and 5, and not when
			// isGuestLogin returns true on a local source.
			if (isGuest && isLocal || dirCount != 0 || fileCount <= 0
					|| selectMode == 1
					|| selectMode == 5) {
				anyShown = false;
			} else {
				downloadButton.setVisibility(View.VISIBLE);
				anyShown = true;
				// Once download is offered, isLocal is forced true so the next check cannot take
				// the branch for an isGuestLogin result on a non-local source, and the normal
				// edit buttons are still worked out.
				isLocal = true;
			}

			// On a remote source under a guest login, in virtual directories and in search results
			// no edit buttons appear, so the download button alone decides whether any action
			// shows.
			if (isGuest && !isLocal || isVirtualDir || searchCount != 0) {
				hasActions = anyShown;
			} else {
				boolean hasChecked = dirCount > 0 || fileCount > 0;
				if (selectMode != 1
						&& selectMode != 5) {
					if (hasChecked) {
						copyButton.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.VISIBLE);
						moveButton.setVisibility(View.VISIBLE);
						anyShown = true;
					}
					// New folder is offered only while nothing is checked.
					if (!hasChecked && !isVirtualDir && searchCount == 0) {
						newFolderButton.setVisibility(View.VISIBLE);
						anyShown = true;
					}
					// Rename appears only in list mode with exactly one checked item. In that case
					// hasActions stays true even though anyShown may still be false.
					if (viewMode == 2
							&& dirCount + fileCount == 1) {
						renameButton.setVisibility(View.VISIBLE);
					} else {
						hasActions = anyShown;
					}
				} else {
					// Select modes 1 and 5 offer only paste, and hasActions stays true.
					pasteButton.setVisibility(View.VISIBLE);
				}
			}

			// With actions shown, the hint text is cleared so the buttons stand alone in the
			// frame. scrollCheckRunnable is posted 100 ms later, after the new buttons have been
			// laid out.
			if (hasActions) {
				statusText.setText("");
				actionScroll.postDelayed(scrollCheckRunnable, 100L);
			} else {
				statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				statusText.setText(R.string._PleaseSelectFiles);
			}
		}
	}

	/**
	 * Builds an icon-over-text button and, when layout is given, adds it to layout. Toolbar
	 * buttons are 45 dp wide and use bodyFont; all other buttons are 60 dp wide and use titleFont.
	 * A title of 0 gives an icon-only button.
	 */
	private TextView createActionButton(LinearLayout layout, int icon,
			int title, int visibility, View.OnClickListener clickListener) {
		TextView button = new TextView(context);
		// The negative padding of 5 dp pulls the label up against the icon.
		button.setCompoundDrawablePadding((int) (BaseActivity.instance.density * -5.0F));
		button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		button.setGravity(Gravity.CENTER);

		if (title > 0) {
			button.setText(title);
		}

		int buttonWidth = 0;
		if (layout.equals(toolbar)) {
			buttonWidth = 45;
			button.setShadowLayer(BaseActivity.instance.density, 0.0F,
					BaseActivity.instance.density, Color.TRANSPARENT);
			button.setTextColor(Color.WHITE);
			button.setTextSize(11.0F);
			button.setTypeface(AppConstants.bodyFont, Typeface.NORMAL);
		} else {
			buttonWidth = 60;
			button.setShadowLayer(BaseActivity.instance.density, 0.0F,
					BaseActivity.instance.density, Color.TRANSPARENT);
			button.setTextColor(Color.WHITE);
			button.setTextSize(11.0F);
			button.setTypeface(AppConstants.titleFont, Typeface.NORMAL);
		}

		if (clickListener != null) {
			button.setOnClickListener(clickListener);
		}

		if (layout != null) {
			// The width is given in dp and scaled by density. The height fills the bar.
			layout.addView(button, (int) (buttonWidth * BaseActivity.instance.density),
					LinearLayout.LayoutParams.MATCH_PARENT);
		}

		button.setVisibility(visibility);
		return button;
	}

	/**
	 * Rebuilds selectedList from the checked items and counts folders and files. With a listener
	 * it shows a confirm dialog with the title (none when 0) and a message from _DirectoriesFiles
	 * with the two counts, for example 2 folders and 3 files. Any of the caught exceptions skips
	 * the dialog.
	 */
	final void showSelectionDialog(int title, ResultCallback dialogListener) {
		try {
			selectedList.clear();

			Iterator iterator = items.iterator();
			int dirCount = 0;
			int fileCount = 0;
			while (iterator.hasNext()) {
				FileItem fileItem = (FileItem) iterator.next();
				if (fileItem.checked) {
					if (fileItem.isDirectory()) {
						dirCount++;
					} else {
						fileCount++;
					}
					selectedList.add(new FileItem(fileItem));
				}
			}

			if (dialogListener != null) {
				String titleText = title > 0 ? getString(title) : null;
				String message = String.format(
						getString(R.string._DirectoriesFiles), dirCount, fileCount);

				AppUtils.showConfirmDialog(context, titleText, message, null, null, null, dialogListener);

			}

		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Operation 4 moves from the host to the browser and operation 7 from the browser to the host.
	 * The onItemSelected messages name these download and upload. Every other operation works
	 * inside fileSource with no source manager. Whether or not it starts, the selection bar is
	 * then toggled off, which also clears the pending state and the check marks.
	 */
	final void startOperation(int operation, boolean start) {
		AppUtils.logSection("ActionStart",
				"Operation: " + String.valueOf(operation) + "\n* Start....: " + String.valueOf(start));
		if (start) {
			FileManager source = null;
			FileManager target;
			switch (operation) {
			case 4:
				source = AppMain.fileService.currentHost.fileIO;
				target = AppMain.fileService.browser;
				break;
			case 7:
				source = AppMain.fileService.browser;
				target = AppMain.fileService.currentHost.fileIO;
				break;
			default:
				target = fileSource;
				break;
			}
			// needsRefresh is updated only when the service accepts the operations. linkOperations
			// ties them to the listed items.
			if (AppMain.fileService.startOperations(source, target, selectedList, operation, target.IsOverwriteIfExists())) {
				needsRefresh = AppMain.fileService.linkOperations(fileSource, items);
			}
		}
		toggleSelectionBar(false);
	}

	/**
	 * Runs CreateOrRenameTask with the old and new path. From Honeycomb on, the thread pool lets
	 * it run alongside other tasks instead of waiting in the serial queue. An
	 * IllegalStateException from a task that cannot start is printed and ignored.
	 */
	final void runFileTask(String oldPath, String newPath) {
		if (fileSource != null) {
			try {
				AsyncTask task = new CreateOrRenameTask(this);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					task.execute(new String[]{oldPath, newPath});
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{oldPath, newPath});
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	final void openItem(FileItem fileItem) {
		boolean isLocal = false;
		int mediaType;
		// List types 2, 3 and 4 become media types 1, 2 and 4. Other types keep the item's own
		// media type, which the listing stores in progress (the 1-based entry of the external
		// MIME list that holds its extension).
		switch (fileItem.type) {
		case 2:
			mediaType = 1;
			break;
		case 3:
			mediaType = 2;
			break;
		case 4:
			mediaType = 4;
			break;
		default:
			mediaType = fileItem.progress;
			break;
		}

		String path;
		if (fileItem.type == 1) {
			// Remote documents are downloaded first and opened afterwards
			if (!fileSource.IsLocal() && !fileItem.isCached()) {
				FileTransfer transfer = new FileTransfer(4, fileItem,
						AppMain.fileService.currentHost.fileIO, AppMain.fileService.browser, false,
						new StatusListener(this));
				AppMain.mainActivity.showTextMessage(getString(R.string._Loading));
				transfer.startInBackground(mediaType);
				return;
			}
			// Local documents open from their listed path as it stands. All other types are
			// resolved to an absolute path, and a cached copy counts as local.
			path = fileItem.path;
			isLocal = fileSource.IsLocal();
		} else {
			path = fileSource.GetAbsolutePath(fileItem.path);
			if (fileSource.IsLocal() || fileItem.isCached()) {
				isLocal = true;
			}
		}
		AppUtils.openFileWithApp(activity, path, mediaType, isLocal);
	}

	/**
	 * Starts a full reload of the new folder.
	 */
	final void navigateTo(String path) {
		currentPath = path;
		startLoad(true);
	}

	/**
	 * Sets a fixed icon for documents, folders and unknown types, and queues a thumbnail load for
	 * music, photos and videos with the type icon as fallback. Only types 10 and 11 can return
	 * false, which happens when they have no transfer.
	 */
	final boolean bindIcon(int position, ImageView imageView, FileItem fileItem, View itemView) {
		boolean useThumbnail = false;
		int icon;
		boolean result;
		switch (fileItem.type) {
		case 1:
			icon = R.drawable.list_documents;
			result = true;
			break;
		case 2:
			icon = R.drawable.list_music;
			useThumbnail = true;
			result = true;
			break;
		case 3:
			icon = R.drawable.list_photos;
			useThumbnail = true;
			result = true;
			break;
		case 4:
			icon = R.drawable.list_videos;
			useThumbnail = true;
			result = true;
			break;
		case 10:
		case 11:
			result = fileItem.transfer != null;
			icon = R.drawable.list_directory;
			break;
		default:
			icon = R.drawable.list_unknown;
			result = true;
			break;
		}

		if (!useThumbnail) {
			imageView.setImageResource(icon);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else if (fileSource != null) {
			fileSource.GetThumbnailTaskAdd(position, fileItem.thumbnailPath, imageView, itemView, icon,
					needsRefresh ? null : fileItem);
		}
		return result;
	}

	/**
	 * Each listener, runnable and callback below is created once per fragment and given this
	 * fragment. onCreateView attaches most of them to views, and the rest are posted or passed on
	 * later.
	 */
	private final View.OnClickListener backClickListener = new FileOpenClickListener(this);

	private final View.OnClickListener editClickListener = new ClosePanelClickListener(this);

	private final View.OnClickListener searchGoClickListener = new SearchClickListener(this);

	private final View.OnClickListener searchClickListener = new TogglePanelClickListener(this);

	private final Animation.AnimationListener slideAnimListener = new PanelHideAnimationListener(this);

	private final View.OnClickListener cancelClickListener = new DismissClickListener(this);

	private final View.OnClickListener selectAllClickListener = new SelectAllClickListener(this);

	private final AbsListView.OnScrollListener scrollListener = new ScrollStateListener(this);

	final Runnable refreshRunnable = new ClearRefreshRunnable(this);

	private final Runnable reloadRunnable = new SetRefreshRunnable(this);

	private final Runnable columnsRunnable = new RefreshRunnable(this);

	private final DialogInterface.OnClickListener dialogClickListener = new MenuClickListener(this);

	final Animation.AnimationListener toggleAnimListener = new PanelShowAnimationListener(this);

	private final Runnable scrollCheckRunnable = new UpdateRunnable(this);

	private final ResultCallback confirmListener = new PendingItemCallback(this);
	
	private final View.OnClickListener copyClickListener = new CopyClickListener(this);

	private final View.OnClickListener deleteClickListener = new DeleteClickListener(this);

	private final View.OnClickListener moveClickListener = new MoveClickListener(this);

	final ResultCallback newFolderCallback = new NewFolderCallback(this);
	
	private final View.OnClickListener newFolderClickListener = new NewFolderClickListener(this);

	private final View.OnClickListener pasteClickListener = new ActionClickListener(this);

	final ResultCallback renameCallback = new RenameCallback(this);

	private final View.OnClickListener renameClickListener = new RenameClickListener(this);

	private final View.OnClickListener shareClickListener = new ShareClickListener(this);

	private final View.OnClickListener downloadClickListener = new ToolbarClickListener(this);

	/**
	 * Passing no listener only rebuilds selectedList. The result tells whether at least one item
	 * is checked.
	 */
	final boolean refreshSelection() {
		showSelectionDialog(0, null);
		return !selectedList.isEmpty();
	}

	final View.OnClickListener checkClickListener = new CheckClickListener(this);

	/**
	 * Collects the positions of all items of one type and hands them to the photo player for type
	 * 3 or to the media player for other types, but only if that player already exists.
	 */
	final int collectIndicesByType(int type) {
		List indices = new ArrayList<>();
		int resultIndex = 0;
		int index = 0;

		// The loop stops only when the index passes the end. An IndexOutOfBoundsException from a
		// list that shrank mid-scan ends it early, keeping what was collected so far.
		while (true) {
			try {
				if (index < this.items.size()) {
					FileItem item = (FileItem) this.items.get(index);
					if (item != null && item.type == type) {
						// Returns the position of the selected item within the items of this type.
						// Example: types [3, 2, 3, 3] with selectedIndex 2 and type 3 give
						// indices [0, 2, 3] and a result of 1. The result is -1 when there is no
						// item of that type.
						if (index == selectedIndex) {
							resultIndex = indices.size();
						}
						indices.add(index);
					}

					++index;
					continue;
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			if (indices.isEmpty()) {
				resultIndex = -1;
			} else if (type == 3) {
				if (this.photoPlayer != null) {
					this.photoPlayer.setItems(indices);
				}
			} else if (this.mediaPlayer != null) {
				this.mediaPlayer.setItems(indices);
			}

			return resultIndex;
		}

	}

	/**
	 * Reload from the menu passes true, which also clears the search and hides the search and
	 * selection bars. In every case the keyboard is hidden, the pending state and check marks are
	 * dropped, and the folder is listed again.
	 */
	final void resetView(boolean showInteraction) {
		if (showInteraction) {

			clearSearch();
			searchBar.setVisibility(View.GONE);
			selectionBar.setVisibility(View.GONE);
		}
		AppUtils.toggleKeyboard(context, searchInput,
				false, 0L);
		if (visibleState == 2) {
			visibleState = 1;
		}
		resetPending();
		clearSelection();
		startLoad(true);
	}

	/**
	 * With false the bar toggles: it hides when visible and shows when gone. With true it always
	 * shows.
	 */
	final void toggleSelectionBar(boolean isShowSelection) {
		boolean show = isShowSelection
				|| selectionBar.getVisibility() == View.GONE;
		float from = 0.0F;
		float to = 0.0F;
		if (show) {
			selectionBar.setVisibility(View.VISIBLE);
			// Showing slides up from one bar height below its place to rest, and hiding slides the
			// other way. A bar that has never been laid out has height 0, so its first show has no
			// slide.
			from = (float) selectionBar.getHeight();
			updateActionBar();
		} else {
			to = (float) selectionBar.getHeight();
		}

		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F,
				from, to);
		animation.setAnimationListener(slideAnimListener);
		animation.setDuration(200L);
		animation.setFillBefore(show);
		selectionBar.clearAnimation();
		selectionBar.startAnimation(animation);

		// Hiding drops the pending path and extension as well as every check mark.
		if (!isShowSelection) {
			resetPending();
			clearSelection();
		}
		notifyDataChanged();
	}

	/**
	 * Returns the string resource for the list type, or 0 when the type has none. The "All ..."
	 * variants exist only for types 1 to 4 and are used at virtual roots and in search results.
	 */
	final int getTypeTitleRes(boolean withAll) {
		int title = 0;

		if (withAll) {
			switch (fileType) {
			case 1:
				title = R.string._AllDocuments;
				break;
			case 2:
				title = R.string._AllMusic;
				break;
			case 3:
				title = R.string._AllPhotos;
				break;
			case 4:
				title = R.string._AllVideos;
				break;
			default:
				break;
			}
		} else {
			switch (fileType) {
			case 1:
				title = R.string._Documents;
				break;
			case 2:
				title = R.string._Music;
				break;
			case 3:
				title = R.string._Photos;
				break;
			case 4:
				title = R.string._Videos;
				break;
			case 12:
				title = R.string._PublicFiles;
				break;
			case 13:
				// Type 13 is titled as downloaded files on a local source and as uploaded files on
				// a remote one.
				title = fileSource != null && fileSource.IsLocal() ? R.string._DownloadedFiles
						: R.string._UploadedFiles;
				break;
			default:
				break;
			}
		}

		return title;
	}

	// Shows the left/right arrows when the action buttons overflow the scroll view
	final void updateScrollArrows(int scrollX) {
		int leftIcon;
		int rightIcon;
		// Arrows are shown only while action buttons show, which is when the status text is empty.
		if (statusText.getText().length() == 0) {
			int width = actionScroll.getWidth();
			if (width > 0) {
				// The 64 units subtract the 32-unit left and right padding that onCreateView puts
				// on actionScroll. Example: density 2, scroll width 400 and buttons 500 give a
				// visible width of 272 and an overflow of 228.
				int visibleWidth = width - (int) (BaseActivity.instance.density * 64.0F);
				int overflow = actionScroll.getChildAt(0).getWidth() - visibleWidth;
				if (overflow > 0) {
					leftIcon = R.drawable.mt_h20_arrow_left_white;
					rightIcon = R.drawable.mt_h20_arrow_right_white;
					// With an overflow of 228, a scrollX of 0 shows only the right arrow, 228
					// shows only the left, and 100 shows both.
					if (scrollX <= 0) {
						leftIcon = 0;
					} else if (scrollX >= overflow) {
						rightIcon = 0;
					}
				} else {
					rightIcon = 0;
					leftIcon = 0;
				}
			} else {
				rightIcon = 0;
				leftIcon = 0;
			}
		} else {
			rightIcon = 0;
			leftIcon = 0;
		}
		statusText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
	}

	/**
	 * Fetches the next page only for local sources, when no page is loading, the list was not just
	 * cleared, more pages remain and the given position has reached a positive threshold.
	 * isLoadingMore is set before the task starts so later scroll calls skip.
	 */
	final void loadMoreIfNeeded(int position) {
		if (fileSource != null && fileSource.IsLocal() && !isLoadingMore && !listCleared && canLoadMore
				&& loadMoreThreshold > 0 && position >= loadMoreThreshold) {
			isLoadingMore = true;
			try {
				AsyncTask task = new ListLoadTask(this);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					task.execute(new Void[0]);
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fits as many 75 dp columns as the grid's current width allows and spreads the leftover
	 * pixels over the spacing and the side padding, then shows the grid in place of the list.
	 */
	final void layoutGrid() {
		int width = gridView.getWidth();
		int minSpacing = (int) (BaseActivity.instance.density * 1.0F);
		// Worked example with density 2 and width 1080: minSpacing 2, columnWidth 150,
		// columnCount (1080 - 4) / 152 = 7, itemsWidth 1050, spacing 30 / 8 = 3, remaining 1080 -
		// 1050 - 18 = 12, so 6 px of padding on each side. itemsWidth uses the same 75 * density
		// as columnWidth from onCreateView, so the two must stay in step.
		columnCount = (width - minSpacing * 2) / (minSpacing + columnWidth);
		int itemsWidth = (int) (BaseActivity.instance.density * 75.0F) * columnCount;
		spacing = (width - itemsWidth) / (columnCount + 1);
		int remaining = width - itemsWidth - (columnCount - 1) * spacing;
		edgePadding = remaining / 2;
		int rightPadding = remaining - edgePadding;
		gridView.setColumnWidth(columnWidth);
		gridView.setHorizontalSpacing(spacing);
		gridView.setNumColumns(columnCount);
		// The top and bottom padding is the smaller of edge padding and spacing, so 3 px in the
		// example above.
		int min = Math.min(edgePadding, spacing);
		gridView.setPadding(edgePadding, min, rightPadding, min);
		gridView.setVerticalSpacing(spacing);
		gridView.setVisibility(View.VISIBLE);
		// The grid and the list share one frame, and only one is visible at a time.
		listView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected final void onConnectionRestored() {
		if (fileSource == null || !fileSource.IsLocal()) {
			resetListState();

			if (AppMain.fileService != null && AppMain.fileService.isConnectedToHost()
					&& !AppUtils.isAnotherAppOnTop(context)) {
				activity.runOnUiThread(reloadRunnable);
			} else {
				activity.runOnUiThread(loadRunnable);
			}
		}
	}

	@Override
	protected final void loadInBackground() {
		// Without a source, or with a remote source whose service is not connected, no list is
		// requested and the service is asked to connect instead.
		if (fileSource == null
				|| (!fileSource.IsLocal() && (AppMain.fileService == null || !AppMain.fileService
						.isConnectedToHost()))) {
			if (AppMain.fileService != null) {
				AppMain.fileService.connectHost(-1, true, 2);
			}
		} else {
			pageIndex = 0;
			needsRefresh = false;

			FileManager fileManager = fileSource;
			String existing = currentPath;
			String source = null;

			// A remote listing gets basePath only when isGuestLogin returns false; for guests the
			// base is null. Local listings always get basePath.
			if (fileSource == null || !fileSource.IsLocal()) {
				boolean isGuest = AppMain.isGuestLogin();
				if (!isGuest) {
					source = basePath;
				}
			} else {
				source = basePath;
			}

			boolean isSearch = (isVirtualDir || searchCount > 0);
			// The page starts at 0 and holds columnCount * 40 items, so 40 in list mode and 280
			// with 7 grid columns.
			fileManager.List(existing, source, fileType, isSearch, false, 0,
					columnCount * 40, searchKeyword, listCallback);
		}
	}

	@Override
	public final boolean isDisplayable() {
		if (!listCleared) {
			backClickListener.onClick(null);
		}
		return true;
	}

	@Override
	protected final void showLoading() {
		// The grid adapter is removed while a load runs. showList or the view-mode switch attaches
		// it again.
		gridView.setAdapter(null);
		// getString needs an attached fragment, so the title is updated only when the fragment is
		// added.
		if (isAdded()) {
			updateTitle();
		}
		super.showLoading();
	}

	@Override
	protected final void showList() {
		// After a load that returned items, the manager's reported path becomes currentPath.
		if (!items.isEmpty() && fileSource != null) {
			currentPath = fileSource.ListPath();
		}

		if (isAdded()) {
			AppUtils.logBanner("LoadDataEnd",
					"aList.size: " + String.valueOf(items.size()));
			updateTitle();

			// An empty remote list shows the service status and an empty local list shows
			// _NoRecord. Edit is disabled in virtual directories and search results, and search
			// stays enabled only while its bar is open.
			if (items.isEmpty()) {
				if (AppMain.fileService != null) {
					TextView emptyView = (TextView) listView.getEmptyView();
					if (emptyView != null) {
						if (fileSource == null || !fileSource.IsLocal()) {
							emptyView
									.setText(AppMain.fileService.getStatusText());
						} else {
							emptyView.setText(R.string._NoRecord);
						}
					}
				}
				editButton.setEnabled(!isVirtualDir && searchCount == 0);
				searchButton.setEnabled(searchBar.getVisibility() == View.VISIBLE);
			} else {
				editButton.setEnabled(true);
				searchButton.setEnabled(true);
			}

			TextView emptyView = (TextView) listView.getEmptyView();
			if (emptyView != null) {
				emptyView.setTextColor(Color.RED);
			}

			if (viewMode == 2) {
				listView.setAdapter(adapter);
			} else {
				gridView.setAdapter(listAdapter);
			}

			notifyDataChanged();
			AppMain.mainActivity.hideMessage();
			AppUtils.logError("LoadDataEnd",
					"aList.size: " + String.valueOf(items.size()));
		}
	}

	@Override
	protected final void notifyDataChanged() {
		if (viewMode == 2) {
			super.notifyDataChanged();
		} else if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String mediaPath = null;
		String mediaName = null;
		int listType = 0;
		int flag = 0;
		boolean isLocal = false;

		super.onCreateView(inflater, container, savedInstanceState);
		Bundle arguments = mArguments;
		if (arguments != null) {
			mediaPath = arguments.getString("FileList_MediaPath");
			mediaName = arguments.getString("FileList_MediaName");
			listType = arguments.getInt("FileList_Type");
			flag = arguments.getInt("FileList_MediaListFlag");
			isLocal = arguments.getBoolean("FileList_IsLocal");
		}

		basePath = mediaPath == null ? "" : File.separator + mediaPath;
		// The display name falls back to basePath when FileList_MediaName is absent.
		baseName = mediaName == null ? basePath : mediaName;
		fileType = listType;
		visibleState = flag;
		// AppMain.fileService must exist here. A remote list gets no source when there is no
		// current host.
		fileSource = isLocal ? AppMain.fileService.browser
				: AppMain.fileService.currentHost == null ? null
						: AppMain.fileService.currentHost.fileIO;

		if (fileSource != null) {

			isVirtualDir = false;
			typeRootPath = basePath;

			switch (fileType) {
			case 0:
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				isVirtualDir = true;
				break;
			case 12: {
				boolean isGuest = AppMain.isGuestLogin();
				if (isGuest) {
					// The separator before the sub-folder is added only when the sub-folder is not
					// empty.
					typeRootPath += fileSource
							.GetDirectoryPathByType(fileType)
							+ (AppMain.mainActivity.subFolder.length() > 0 ? File.separator
									: "") + AppMain.mainActivity.subFolder;
					break;
				}
			}
			// When isGuestLogin returns false, case 12 falls through to here and uses only
			// the type directory, without the sub-folder.
			default:
				typeRootPath += fileSource.GetDirectoryPathByType(fileType);
				break;
			}

			// The list opens at the file path the manager builds from typeRootPath.
			currentPath = fileSource.GetFilePath(typeRootPath, true);
		}

		viewMode = 2;

		if (selectedList == null) {
			selectedList = new ArrayList<>();
		}

		searchInput = new EditText(context);
		columnCount = 1;
		// layoutGrid uses the same 75 dp for the width of its items.
		columnWidth = (int) (75.0F * BaseActivity.instance.density);
		spacing = (int) (1.0F * BaseActivity.instance.density);
		iconSize = (int) (50.0F * BaseActivity.instance.density);
		padding = (int) (5.0F * BaseActivity.instance.density);
		paddingRight = 0;
		itemPadding = padding;
		edgePadding = (int) (2.0F * BaseActivity.instance.density);
		searchKeyword = "";
		searchCount = 0;
		resetPending();

		if (adapter == null) {
			adapter = new FileListAdapter(this, context, items);
		}

		// createView builds the list and its empty view and returns the content column that the
		// bars below are inserted into.
		LinearLayout content = (LinearLayout) createView(inflater,
				R.drawable.mt_032_home_white, -1513240,
				0,
				-1, -2565928,
				-16777088, 0,
				-65536, 17.0F,
				1, AppConstants.captionFont, true,
				scrollListener);

		if (listAdapter == null) {
			listAdapter = new FileGridAdapter(this, context, items);
		}

		// The grid goes in at index 0 of the list's parent frame, beneath the list. It shares the
		// list's empty view and its item and scroll listeners, and stays invisible until
		// layoutGrid runs.
		FrameLayout parent = (FrameLayout) listView.getParent();
		gridView = new GridView(context);
		gridView.setAdapter(listAdapter);
		gridView.setBackgroundColor(-1513240);
		gridView.setColumnWidth(columnWidth);
		gridView.setEmptyView(listView.getEmptyView());
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		gridView.setHorizontalSpacing(spacing);
		gridView.setNumColumns(columnCount);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnScrollListener(scrollListener);
		gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		gridView.setVerticalSpacing(spacing);
		gridView.setVisibility(View.INVISIBLE);
		parent.addView(gridView, 0, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		toolbar = new LinearLayout(context);
		toolbar.setBackgroundColor(Color.DKGRAY);
		content.addView(
				toolbar,
				0,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (BaseActivity.instance.density * 45.0F)));
		// The back button starts invisible. updateTitle decides whether it shows.
		backButton = createActionButton(toolbar,
				R.drawable.mt_032_go_left_white, R.string._Back, View.INVISIBLE,
				backClickListener);

		titleText = new TextView(context);
		titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		titleText.setShadowLayer(BaseActivity.instance.density, 0.0F,
				BaseActivity.instance.density, Color.TRANSPARENT);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(17.0F);
		titleText.setTypeface(AppConstants.headingFont, Typeface.NORMAL);
		// With a weight of 1 the title fills the space between the back button and the search and
		// edit buttons.
		toolbar.addView(titleText,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		searchButton = createActionButton(toolbar,
				R.drawable.mt_032_search_white, R.string._Search, View.VISIBLE,
				searchClickListener);
		// The search button starts hidden. Its enabled state is set in showList.
		searchButton.setVisibility(View.GONE);
		editButton = createActionButton(toolbar,
				R.drawable.mt_032_pencil_white, R.string._Edit, View.VISIBLE,
				editClickListener);

		searchBar = new LinearLayout(context);
		searchBar.setBackgroundColor(Color.GRAY);
		searchBar.setPadding(itemPadding, itemPadding, 0, itemPadding);
		searchBar.setVisibility(View.GONE);

		// scale is read before BaseActivity.update(), so the search bar height uses whatever
		// density held before the update.
		float scale = BaseActivity.instance.density;
		BaseActivity.update();
		content.addView(
				searchBar,
				1,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (scale * 45.0F)));
		searchInput = AppUtils
				.createEditText(context, false, true, false, null, null);
		searchInput.setBackgroundColor(Color.WHITE);
		searchBar.addView(searchInput,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		// The go button has no label and starts the search.
		createActionButton(searchBar, R.drawable.mt_032_go_white, 0,
				View.VISIBLE, searchGoClickListener);

		selectionBar = new LinearLayout(context);
		selectionBar.setBackgroundColor(Color.BLACK);
		selectionBar.setVisibility(View.GONE);
		// The 50 dp selection bar is added last, below the list.
		content.addView(selectionBar, LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (BaseActivity.instance.density * 50.0F));
		createActionButton(selectionBar, R.drawable.mt_032_cancel_circle_white, R.string._Cancel, View.VISIBLE,
				cancelClickListener);

		// The frame stacks the status text and the action scroll view, so the hint and the buttons
		// take the same space.
		FrameLayout statusFrame = new FrameLayout(context);
		selectionBar.addView(statusFrame, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));

		selectAllButton = createActionButton(selectionBar,
				R.drawable.mt_032_check_circle_white, R.string._SelectAll,
				View.VISIBLE, selectAllClickListener);

		statusText = new TextView(context);
		statusText.setCompoundDrawablePadding((int) (BaseActivity.instance.density * 10.0F));
		statusText.setGravity(Gravity.CENTER);
		statusText.setShadowLayer(BaseActivity.instance.density, 0.0F,
				BaseActivity.instance.density, Color.TRANSPARENT);
		statusText.setTextColor(Color.WHITE);
		statusText.setTextSize(17.0F);
		statusText.setTypeface(AppConstants.menuFont, Typeface.NORMAL);
		statusFrame.addView(statusText,
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		actionScroll = new ToolbarScrollView(this, context);
		actionScroll.setHorizontalScrollBarEnabled(false);
		// updateScrollArrows subtracts twice this padding, so the two values must stay in step.
		int padding = (int) (BaseActivity.instance.density * 32.0F);
		actionScroll.setPadding(padding, 0, padding, 0);

		LinearLayout buttonsLayout = new LinearLayout(context);
		downloadButton = createActionButton(buttonsLayout,
				R.drawable.mt_032_download_white, R.string._Download,
				View.GONE, downloadClickListener);
		// The id starts at 4. onResume switches it to 8, together with the upload icon and text,
		// for local sources.
		downloadButton.setId(4);

		copyButton = createActionButton(buttonsLayout,
				R.drawable.mt_032_copy_white, R.string._Copy, View.GONE,
				copyClickListener);
		deleteButton = createActionButton(buttonsLayout,
				R.drawable.mt_032_trash_white, R.string._Delete, View.GONE,
				deleteClickListener);
		moveButton = createActionButton(buttonsLayout,
				R.drawable.mt_032_move_white, R.string._Move, View.GONE,
				moveClickListener);
		newFolderButton = createActionButton(buttonsLayout,
				R.drawable.mt_032_add_folder_white, R.string._NewFolder,
				View.GONE, newFolderClickListener);
		pasteButton = createActionButton(buttonsLayout,
				R.drawable.mt_032_paste_white, R.string._Paste, View.GONE,
				pasteClickListener);
		renameButton = createActionButton(buttonsLayout,
				R.drawable.mt_032_pencil_white, R.string._Rename, View.GONE,
				renameClickListener);
		shareButton = createActionButton(buttonsLayout,
				R.drawable.mt_032_share_white, R.string._Share, View.GONE,
				shareClickListener);

		actionScroll.addView(buttonsLayout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		statusFrame.addView(
				actionScroll,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		return content;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		LocalBroadcastManager broadmanager = LocalBroadcastManager.getInstance(this.activity);
		if (broadmanager != null) {
			broadmanager.registerReceiver(captureReceiver,
					new IntentFilter(BaseActivity.currentMessage + "_CAPTURE"));
		}
	}

	@Override
	protected final void handleIntent(Intent intent) {
		if (intent != null) {
			if (intent.getBooleanExtra("MTFileService_AutoBackup", false)) {
				AppMain.mainActivity.showBackup();
			}

			if (needsRefresh) {
				activity.runOnUiThread(showListRunnable);
			}

			intent.getIntExtra("MTFileOperation_State", -1);
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		addMenuItem(menu, 1, R.drawable.mt_032_camera_white);
		// The item is kept so its icon can be swapped when the view mode changes.
		viewModeItem = addMenuItem(menu, 3, R.drawable.mt_032_grid_white);
		addMenuItem(menu, 2, R.drawable.mt_032_reload_white);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected final void onItemSelected(Object obj) {
		boolean isSelected = false;
		if (obj != null) {
			FileItem fileItem = (FileItem) obj;

			if (selectionBar.getVisibility() == View.GONE) {
				if (fileItem.transfer != null && fileItem.transfer.state <= 1) {
					int messageId = 0;
					switch (fileItem.transfer.operation) {
					case 2:
						messageId = R.string._CopyConfirmStop;
						break;
					case 3:
						messageId = R.string._DeleteConfirmStop;
						break;
					case 4:
						messageId = R.string._DownloadConfirmStop;
						break;
					case 5:
						messageId = R.string._MoveConfirmStop;
						break;
					case 6:
						messageId = R.string._ShareConfirmStop;
						break;
					case 7:
						messageId = R.string._UploadConfirmStop;
						break;
					default:
						break;
					}

					if (messageId > 0) {
						pendingItem = fileItem;
						AppUtils.showConfirmDialog(context, getString(messageId),
								fileItem.name, null, null,
								AppMain.fileService.countOperations(fileItem.transfer.operation) > 1
										? getString(R.string._CancelAll) : null,
								confirmListener);
					}
				} else if (fileItem.transfer != null
						&& fileItem.transfer.operation == 3) {
					AppUtils.showAlertById(context, R.string._DeleteCompleted, 0);

				} else if (fileItem.isDirectory()) {
					// A real folder leaves search mode and virtual mode before it loads.
					clearSearch();
					isVirtualDir = false;
					navigateTo(fileItem.path);
				} else if (fileItem.type == 11) {
					clearSearch();
					isVirtualDir = true;
					navigateTo(fileItem.path);
				} else if (fileSource != null) {
					switch (fileItem.type) {
					case 2:
					case 4:
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayerFragment();
						}

						if (mediaPlayer != null) {
							mediaPlayer
									.setListener(new ThumbnailPlayerCallbacks(this));
							// The start index is the tapped item's place among the items of its
							// type. For music the player type is 1 with an album background, and
							// for video it is 3.
							int position = collectIndicesByType(fileItem.type);
							if (position >= 0) {
								Bundle extras = new Bundle();
								extras.putInt("MT_Player_BackgroundID",
										fileItem.type == 2 ? R.drawable.mt_200_album
												: 0);
								extras.putBoolean(
										"MT_Player_ShowActivityIndicator", false);
								extras.putInt("MT_Player_StartIndex", position);
								extras.putInt(
										"MT_Player_Type",
										fileItem.type == 2 ? 1 : 3);
								mediaPlayer.setArguments(extras);
								mediaPlayer.setPlaybackEngine(AppMain.player);

								BaseActivity.instance
										.replaceFragmentWithAnim(mediaPlayer, 3);
								// This break leaves the switch, so openItem runs only when no item
								// of the type was found.
								break;
							}

							openItem(fileItem);

						}
						break;
					case 3:
						if (photoPlayer == null) {
							photoPlayer = new SleepTimerFragment();
						}

						if (photoPlayer != null) {
							photoPlayer.setListener(new ImagePlayerCallbacks(this));

							Bundle extras = new Bundle();
							extras.putInt("MT_Player_BackgroundID",
									R.drawable.mt_200_thumbnail);
							extras.putInt("MT_Player_StartIndex",
									collectIndicesByType(fileItem.type));
							photoPlayer.setArguments(extras);
							BaseActivity.instance
									.replaceFragmentWithAnim(photoPlayer, 3);
						}
						break;
					default:
						openItem(fileItem);
						break;
					}
				}
			} else if (fileItem.transfer == null
					|| fileItem.transfer.state > 3) {
				if (selectMode == 1
						|| selectMode == 5) {
					// In select modes 1 and 5, a tap on a folder opens it unless that folder is
					// one of the selected items.
					if (fileItem.isDirectory()) {
						Iterator iterator = selectedList.iterator();
						while (iterator.hasNext()) {
							FileItem selectedItem = (FileItem) iterator.next();
							if (selectedItem.path
									.compareTo(fileItem.path) == 0) {
								isSelected = true;
								break;
							}
						}

						if (!isSelected) {
							navigateTo(fileItem.path);
						}
					}
				} else {
					// In other modes the tap toggles the check mark and the action buttons are
					// worked out again.
					fileItem.checked = !fileItem.checked;
					updateActionBar();
					notifyDataChanged();
				}
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// While listCleared is set, menu taps are ignored but still reported as handled.
		if (!listCleared) {

			switch (item.getItemId()) {
			case 1:
				AppMain.mainActivity.openCamera();
				break;
			case 2:
				resetView(true);
				break;
			case 3:
				if (viewMode == 2) {
					viewModeItem.setIcon(R.drawable.mt_032_list_white);
					viewMode = 1;
					gridView.setAdapter(listAdapter);
					// The columns are laid out 100 ms later through columnsRunnable, after the
					// grid has been laid out.
					gridView.postDelayed(columnsRunnable, 100L);
				} else {
					viewModeItem.setIcon(R.drawable.mt_032_grid_white);
					viewMode = 2;
					// Back in list mode, one column means a page size of 40.
					columnCount = 1;
					listView.setAdapter(adapter);
					listView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.INVISIBLE);
				}
				notifyDataChanged();
				break;
			case android.R.id.home:
				// Passes 1 when visibleState is 0 and 2 otherwise.
				BaseActivity.instance.popBackStack(visibleState == 0 ? 1 : 2);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
			}

		}
		return handled;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tempList = new ArrayList<>();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a rotation the grid's columns are laid out again, 100 ms later.
		if (viewMode == 1) {
			gridView.postDelayed(columnsRunnable, 100L);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Queued thumbnail loads are dropped and the photo player's list is cleared, since both
		// may point at positions in the old list.
		if (fileSource != null) {
			fileSource.GetThumbnailTaskClearAll();
			if (photoPlayer != null) {
				photoPlayer.clearItems();
			}

			if (fileSource.IsLocal()) {
				downloadButton
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.mt_032_upload_white,
								0, 0);
				downloadButton.setId(8);
				// A string resource named FileList_Toolbar_Upload is looked up by name, and
				// _Upload is used when none is found.
				int uploadResId = AppUtils.getResourceId(context,
						"FileList_Toolbar_Upload", "string");
				downloadButton
						.setText(uploadResId <= 0 ? R.string._Upload
								: uploadResId);
			}
		}
	}

	@Override
	public final void onPause() {
		// listCleared is cleared on pause so menu taps and isDisplayable are not blocked when the
		// fragment comes back, and pending thumbnail loads are dropped.
		listCleared = false;
		if (fileSource != null) {
			fileSource.GetThumbnailTaskClearAll();
		}
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		if (captureReceiver != null) {
			LocalBroadcastManager broadmanager = LocalBroadcastManager
					.getInstance(activity);
			if (broadmanager != null) {
				broadmanager
						.unregisterReceiver(captureReceiver);
			}
		}
		super.onDestroy();
	}

}
