/*
 * Merges a page of file items into the owning fragment's items list, orders and de-duplicates it,
 * and sets loadMoreThreshold so the list knows when to request the next page. A null or empty page
 * ends paging, and for a remote source reporting 404 it switches the service to offline mode; a
 * non-empty remote page switches it back. Afterwards the service links pending operations to the
 * items and the load state is updated. A load-more refreshes directly, virtual or search listings
 * post showListRunnable, and other listings may get a title row at the top.
 */
package com.evvetro.AirBox;

import com.pelralia.MTFile.FileItem;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.ListCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class ListResultCallback implements ListCallback {
    final FileListFragment owner;

    ListResultCallback(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onListLoaded(List itemList) {
        if (this.owner.fileSource != null) {
            boolean isUi;
            if (itemList == null || itemList.isEmpty()) {
                this.owner.loadMoreThreshold = -2;
                if (this.owner.fileSource.StatusCode() == 404 && !this.owner.fileSource.IsLocal()) {
                    AppMain.fileService.setOfflineMode(true);
                }
            } else {
                // Advances by the page size that ListLoadTask requests, columnCount * 40. With 2
                // columns, the next request starts 80 further on.
                this.owner.pageIndex += this.owner.columnCount * 40;
                try {
                    // The size before merging, compared with the final size below to tell whether
                    // this page added anything.
                    int lastCount = this.owner.items.size();
                    Iterator it;
                    FileItem item;
                    if (this.owner.searchCount == 0) {
                        // A first load replaces the old list, while a load-more appends to it. In
                        // search mode the list is never cleared here.
                        if (!this.owner.isLoadingMore) {
                            this.owner.items.clear();
                        }
                        this.owner.items.addAll(itemList);
                    } else {
                        // keep only entries whose name contains the search keyword
                        it = itemList.iterator();
                        while (it.hasNext()) {
                            item = (FileItem) it.next();
                            // Case-sensitive substring test on the name. An empty keyword matches
                            // every item.
                            if (item.name.indexOf(this.owner.searchKeyword) >= 0) {
                                this.owner.items.add(item);
                            }
                        }
                    }
                    if (!this.owner.items.isEmpty()) {
                        int n;
                        FileItem lastItem;
                        if (this.owner.isVirtualDir) {
                            // Virtual listings rely only on the source's own Sort across all
                            // entries, folders included.
                            this.owner.fileSource.Sort(this.owner.items);
                        } else {
                            // directories first, sorted by name, then the files
                            List dir = new ArrayList();
                            itemList = new ArrayList();
                            it = this.owner.items.iterator();
                            while (it.hasNext()) {
                                item = (FileItem) it.next();
                                if (item.isDirectory()) {
                                    dir.add(item);
                                } else {
                                    itemList.add(item);
                                }
                            }
                            // Folders always use the name comparator, while files use the source's
                            // Sort. Changing that sort therefore reorders files but never folders.
                            Collections.sort(dir, this.owner.fileSource.compNameAscend);
                            this.owner.fileSource.Sort(itemList);
                            this.owner.items.clear();
                            this.owner.items.addAll(dir);
                            this.owner.items.addAll(itemList);
                        }
                        if (this.owner.isVirtualDir || this.owner.searchCount > 0) {
                            // drop adjacent entries with the same name
                            String pathLast = "";
                            // Walks backwards so that each remove leaves the indices still to
                            // visit unchanged. Only a name equal to its immediate neighbour goes,
                            // so duplicates separated by another name both stay. For [a, a, b] the
                            // scan sees b, then a at index 1, then removes index 0.
                            for (n = this.owner.items.size() - 1; n >= 0; n--) {
                                lastItem = (FileItem) this.owner.items.get(n);
                                if (lastItem != null) {
                                    if (lastItem.name.compareTo(pathLast) == 0) {
                                        this.owner.items.remove(n);
                                    } else {
                                        pathLast = lastItem.name;
                                    }
                                }
                            }
                        }
                        // Traced thresholds: a first page of 30 gives 15. A later page that still
                        // leaves fewer than 40 items gives -1. A total of 100 gives 80. No growth
                        // gives -2.
                        n = this.owner.items.size();
                        if (n > lastCount) {
                            if (n < 40) {
                                if (lastCount > 0) {
                                    this.owner.loadMoreThreshold = -1;
                                } else {
                                    this.owner.loadMoreThreshold = n / 2;
                                }
                            } else {
                                this.owner.loadMoreThreshold = n - 20;
                            }
                        } else {
                            this.owner.loadMoreThreshold = -2;
                        }
                    }
                    if (!this.owner.fileSource.IsLocal()) {
                        AppMain.fileService.setOfflineMode(false);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            // Runs for empty pages as well, so needsRefresh always reflects the current items.
            this.owner.needsRefresh = AppMain.fileService.linkOperations(this.owner.fileSource, this.owner.items);
            this.owner.updateLoadState();
            // Load-more refreshes directly. Virtual and search listings post showListRunnable to
            // the UI thread. Other listings post nothing here.
            if (this.owner.isLoadingMore) {
                isUi = false;
                // After appending, the indices of items of the current fileType are collected
                // again.
                this.owner.notifyDataChangedOnUiThread();
                this.owner.collectIndicesByType(this.owner.fileType);
            } else if (this.owner.isVirtualDir || this.owner.searchCount > 0) {
                isUi = true;
            } else {
                isUi = false;
                // For file types other than 0 and 13, a type-11 row is inserted at position 0 when
                // getTypeTitleRes(true) returns a string id.
                if (!(this.owner.fileType == 0 || this.owner.fileType == 13)) {
                    FileItem aNew = new FileItem();
                    int infoId = this.owner.getTypeTitleRes(true);
                    if (infoId > 0) {
                        aNew.name = this.owner.getString(infoId);
                        // The row is inserted after sorting and de-duplication, so it stays at
                        // position 0 and is not removed as a duplicate.
                        aNew.path = this.owner.fileSource.GetFilePath(this.owner.basePath, true);
                        aNew.type = 11;
                        this.owner.items.add(0, aNew);
                    }
                }
            }
            if (isUi) {
                this.owner.activity.runOnUiThread(this.owner.showListRunnable);
            }
            AppUtils.logSection("hdlrList:OnResult", "aList.size: " + String.valueOf(this.owner.items.size()));
        }
    }
}
