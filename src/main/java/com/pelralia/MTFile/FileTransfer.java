/*
 * Tracks one file operation from setup to its final on-screen status; operations are coded 1
 * backup, 2 copy, 3 delete, 4 download, 5 move, 6 share and 7 upload. The constructor fixes the
 * name, size, target path and file systems. startInBackground retargets the work to a hidden temp
 * file and hands runOperation to a BackgroundTransferTask worker. During the work, SizeCallback
 * and ProgressCallback update size, bytesDone, progress and state, and the listener hears each
 * change. updateView draws the state on the main thread and, once the transfer has finished, posts
 * DelayedStatusUpdate 2 s later to settle it.
 */
package com.pelralia.MTFile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.HttpRequestTracker;
import com.pelralia.camera.ResultCallback;

import java.io.File;

public final class FileTransfer {
    
    /**
     * Each callback holds this transfer and writes straight into its fields: sizeCallback goes
     * with the source stream, progressCallback with the write to the target.
     */
    private final HttpRequestTracker sizeCallback = new SizeCallback(this);
    private final HttpRequestTracker progressCallback = new ProgressCallback(this);
    private final Runnable delayedUpdate = new DelayedStatusUpdate(this);

    /**
     * The callbacks and DelayedStatusUpdate pass this reference to the listener.
     */
    public FileTransfer self = this;
    public FileManager source;
    public FileManager fileSystem;
    /**
     * Set by updateView when a finished state is first drawn; while it is non-null, no further
     * delayed update is posted.
     */
    FileItem item;

    public String name;
    public String targetPath;
    /**
     * An empty string means no temp file; deleteTempFile resets it to empty only when the file
     * existed and was removed.
     */
    private String tempPath;

    public int fileType;
    public int operation;
    /**
     * State codes as updateView shows them: 0 pending, 1 processing, 5 aborting, 6 aborted, 7
     * completed, 8 failed, and 9 to 11 failed because a directory exists, a file exists or space
     * is short. runOperation sets 2 when the target exists and overwrite is off, and
     * DelayedStatusUpdate sets 3 or 4.
     */
    public int state;
    /**
     * Percent from 0 to 100, computed by ProgressCallback.shouldAbort from bytesDone and size.
     */
    public int progress;

    public boolean visible;
    public boolean overwrite;

    /**
     * Starts as the item's size and is replaced by whatever length is passed to either callback's
     * onStart.
     */
    long size;
    long bytesDone;
    /**
     * The last value from GetFreeSpace; 0 is treated as unknown and passes every space check.
     */
    public long freeSpace;

    public int startId;

    /**
     * fileItem's path becomes name, and a leading dot in its name marks the transfer hidden. Only
     * backup (1) re-derives the type from the extension before fileType is copied.
     */
    public FileTransfer(int opCode, FileItem fileItem, FileManager sourceFileSystem,
                        FileManager targetFileSystem, boolean bOverwrite, ResultCallback hdlr_Callback) {
        name = fileItem.path;
        operation = opCode;
        state = 0;
        size = fileItem.size;
        overwrite = bOverwrite;
        visible = !fileItem.name.startsWith(".");
        tempPath = "";

        //Backup
        if (operation == 1)
            sourceFileSystem.ParseFileTypeFromExtension(fileItem);
        fileType = fileItem.type;

        // For any operation other than 1, 4 and 7, sPath stays null, and GetFilePath receives null
        // as the directory.
        String sPath = null;
        switch (operation) {
            //Backup
            case 1:
                sPath = targetFileSystem.GetBackupDirectoryPath(fileType);
                break;
            //Download, upload
            case 4:
            case 7:
                sPath = targetFileSystem.GetTransfersDirectoryPath(false);
                break;
            default:
                break;
        }

        // The target keeps the source's file name inside the chosen directory.
        targetPath = targetFileSystem.GetFilePath(sPath, true) +
                AppUtils.getFileName(name, false);
        source = sourceFileSystem;
        fileSystem = targetFileSystem;
        listener = hdlr_Callback;
    }

    /**
     * If the file is already gone, tempPath is left as it is.
     */
    private void deleteTempFile() {
        if (tempPath.length() > 0) {
            File fileTemp = new File(tempPath);
            if (fileTemp.exists()) {
                fileTemp.delete();
                tempPath = "";
            }
        }
    }

    /**
     * Only states 0 and 1 change; a finished or failed transfer keeps its state.
     * ProgressCallback.shouldAbort returns true once state is 6.
     */
    public final void abort() {
        //Pending or processing becomes aborted
        if (state <= 1)
            state = 6;
    }

    /**
     * Called from the worker thread by setState and ProgressCallback, and from the main thread by
     * DelayedStatusUpdate, so implementations must handle both threads.
     */
    public ResultCallback listener;

    /**
     * Assigns the state and notifies in one step; runOperation assigns state directly wherever a
     * later onFinished or setState reports it.
     */
    final void setState(int newState) {
        state = newState;

        if (listener != null)
            listener.onResult(self);
    }

    /**
     * Called on the main thread to draw the current state. The status text is a string-resource
     * name built from an operation prefix and a state suffix. Example: download (4) in state 10
     * gives "_DownloadFailed", then " - " and the "_ErrorFileExist" string.
     */
    public final boolean updateView(Context context, ProgressBar pgbStatus, TextView txtStatus,
                                    TextView txtValue, FileItem item) {
        boolean bFinished;
        // The bar tint for every operation other than download (blue) and upload (red).
        int iColor = 0xFFFF8000;
        String sStatus, sPrefix, sError = null;

        switch (operation) {
            //Download
            case 4:
                iColor = Color.BLUE;
                break;
            //Upload
            case 7:
                iColor = Color.RED;
                break;
            default:
                break;
        }

        switch (operation) {
            case 1:
                sPrefix = "_Backup";
                break;
            case 2:
                sPrefix = "_Copy";
                break;
            case 3:
                sPrefix = "_Delete";
                break;
            case 4:
                sPrefix = "_Download";
                break;
            case 5:
                sPrefix = "_Move";
                break;
            case 6:
                sPrefix = "_Share";
                break;
            case 7:
                sPrefix = "_Upload";
                break;
            default:
                sPrefix = null;
                break;
        }

        switch (state) {
            case 1:
                sStatus = sPrefix + "Processing";
                break;
            case 5:
                sStatus = sPrefix + "Aborting";
                break;
            case 6:
                sStatus = sPrefix + "Aborted";
                break;
            case 7:
                sStatus = sPrefix + "Completed";
                break;
            //Errors
            case 8:
            case 9:
            case 10:
            case 11:
                sStatus = sPrefix + "Failed";
                switch (state) {
                    case 9:
                        sError = "_ErrorDirectoryExist";
                        break;
                    case 10:
                        sError = "_ErrorFileExist";
                        break;
                    case 11:
                        sError = "_ErrorNotEnoughSpace";
                        break;
                    default:
                        break;
                }
                break;
            // States 0, 2, 3 and 4 show the generic "_Processing" string without an operation
            // prefix.
            default:
                sStatus = "_Processing";
                break;
        }

        sStatus = AppUtils.getStringByName(context, sStatus) +
                (sError == null ? "" : (" - " + AppUtils.getStringByName(context, sError)));

        // Finished means aborting, aborted, completed or any failure. Without a status view, any
        // state above 1 counts as finished, which includes 2, 3 and 4.
        if (txtStatus != null && sStatus != null) {
            switch (state) {
                case 1:
                    bFinished = false;
                    break;
                case 5:
                case 6:
                    bFinished = true;
                    break;
                case 7:
                    progress = 100; //Sync UI
                    bFinished = true;
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    bFinished = true;
                    break;
                default:
                    bFinished = false;
                    break;
            }
            txtStatus.setText(sStatus);
        } else
            bFinished = (state > 1);

        if (pgbStatus != null) {
            pgbStatus.setProgress(progress);
            pgbStatus.getProgressDrawable().setColorFilter(iColor, PorterDuff.Mode.SRC_IN);

            //Start delayed update, but do not start multiple delayed updates
            if (bFinished && this.item == null) {
                // Once item is set, the check above skips posting on every later call.
                this.item = item;
                // postDelayed runs DelayedStatusUpdate on the main thread 2 s later; it keeps a
                // completed delete as state 3 and otherwise clears the state to 4.
                pgbStatus.postDelayed(delayedUpdate, 2000L);
            }
        }
        if (txtValue != null) {
            txtValue.setText(String.valueOf(progress) + "%");
        }

        // True only in state 3, the state DelayedStatusUpdate leaves after a completed delete.
        return (state == 3);
    }

    /**
     * Runs on a background thread through BackgroundTransferTask; every path ends in setState or
     * onFinished so the listener sees the final state.
     */
    public final void runOperation() {
            boolean bResult;
            // With no target file system, nothing runs and the state stays unchanged.
            if (fileSystem != null) {
                // Items whose name starts with a dot skip all work and go straight to completed
                // (state 7).
                if (visible) {
                    // progress is reset before state 1 is reported, so the first listener call
                    // shows 0%.
                    progress = 0;
                    setState(1);
                    switch (operation) {
                        //Backup, upload
                        case 1:
                        case 7:
                            // Example: backing up or uploading 100 MB needs more than 220 MB free;
                            // with 200 MB free, the transfer ends in state 11 without opening the
                            // source.
                            freeSpace = fileSystem.GetFreeSpace(null);
                            //Requires free space of 2.2 times the file size, zero means unknown
                            if (source != null && (freeSpace == 0 || freeSpace > size * 2.2f)) {
                                if (overwrite || !fileSystem.IsExists(targetPath, null)) {
                                    // Backup skips the readiness check on the target storage that
                                    // upload requires.
                                    if (operation == 1 ||
                                            fileSystem.IsReady(true, fileSystem.sStorageDirectory)) {
                                        // Any positive result from Create counts as success here,
                                        // unlike download, where the result must equal size.
                                        bResult = (fileSystem.Create(
                                                source.GetInputStream(name, sizeCallback), targetPath,
                                                size, progressCallback) > 0);
                                        if (!bResult)
                                            state = 8;
                                        // This runs after success and after failure alike, and
                                        // removes the file at tempPath whenever tempPath is set.
                                        deleteTempFile();
                                    } else
                                        bResult = false;
                                } else {
                                    //Show 100% if this is a auto-backup
                                    if (operation == 1) {
                                        // An existing target counts as done for auto-backup, and
                                        // onFinished then shows 100%; other uploads end in state
                                        // 2.
                                        state = 7;
                                        bResult = true;
                                    } else {
                                        state = 2;
                                        bResult = false;
                                    }
                                }
                                // On success, onFinished sets progress to 100 and turns state 1
                                // into 7; a 2, 7 or 8 set above is kept.
                                progressCallback.onFinished(bResult);
                            } else
                                setState(11);
                            break;
                        //Copy
                        case 2:
                            // Example: copying 100 MB needs more than 150 MB free.
                            freeSpace = fileSystem.GetFreeSpace(null);
                            //Requires free space of 1.5 times the file size, zero means unknown
                            if (freeSpace == 0 || freeSpace > size * 1.5f) {
                                if (overwrite || !fileSystem.IsExists(targetPath, null)) {
                                    // Copy reads name on the target file system itself; the source
                                    // stream is not used.
                                    bResult = fileSystem.Copy(name, targetPath, overwrite, progressCallback);
                                } else {
                                    bResult = false;
                                    state = 2;
                                }
                                progressCallback.onFinished(bResult);
                            } else
                                setState(11);
                            break;
                        //Delete
                        case 3:
                            // Delete gets only progressCallback; nothing here changes the state.
                            fileSystem.Delete(name, progressCallback);
                            break;
                        //Download
                        case 4:
                            freeSpace = fileSystem.GetFreeSpace(null);
                            //Requires free space of 1.1 times the file size, zero means unknown
                            if (source != null && (freeSpace == 0 || freeSpace > size * 1.1f)) {
                                if (overwrite || !fileSystem.IsExists(targetPath, null)) {
                                    if (fileSystem.IsReady(true, fileSystem.sStorageDirectory)) {
                                        // size is read after Create returns, so the count written
                                        // must equal any length that onStart reported during the
                                        // call.
                                        bResult = (fileSystem.Create(
                                                source.GetInputStream(name, sizeCallback), targetPath,
                                                size, progressCallback) == size);
                                        // A failed or aborted download removes the partial target
                                        // file; a failed one ends as failed, a stopped one as stopped.
                                        if (!bResult || state == 6) {
                                            if (state != 6)
                                                state = 8;
                                            // Pointing tempPath at the target lets deleteTempFile
                                            // remove the partial file.
                                            tempPath = targetPath;
                                            deleteTempFile();
                                        }
                                        // sizeCallback is told the result after any partial file
                                        // has been removed.
                                        sizeCallback.onFinished(bResult);
                                    } else
                                        bResult = false;
                                } else {
                                    bResult = false;
                                    state = 2;
                                }
                                // Example: a download that wrote fewer bytes than size arrives
                                // here in state 8, which is kept, because onFinished only turns
                                // state 1 into 7.
                                progressCallback.onFinished(bResult);
                            } else
                                setState(11);
                            break;
                        //Move
                        case 5:
                            // Move has no space check and no progress callback; it finishes
                            // through the setState below.
                            if (overwrite || !fileSystem.IsExists(targetPath, null)) {
                                if (!fileSystem.Move(name, targetPath, overwrite, null))
                                    state = 8;
                            } else {
                                state = 2;
                            }
                            // Success leaves state 1, which is reported as 7; states 2 and 8 are
                            // reported as they are.
                            setState((state == 1) ? 7 : state);
                            break;
                        default:
                            break;
                    }
                } else {
                    //Show 100% progress.
                    setState(7);
                }
            }
    }

    /**
     * Prepares a hidden target in the transfers folder and runs runOperation on a worker thread;
     * the forced overwrite skips the existence checks there.
     */
    @SuppressLint("NewApi")
    public final void startInBackground(int startId) {
        //Always overwrites backup temp file
        overwrite = true;
        //Download to the transfers folder under a hidden temp name
        targetPath = fileSystem.GetFilePath(
                fileSystem.GetTransfersDirectoryPath(false), true) +
                "/." + AppUtils.getFileName(name, false).substring(1);
        // The target name drops the file name's first character and gains "/." in front; tempPath
        // points at the same file.
        tempPath = targetPath;

        //Remember the service start id
        this.startId = startId;

        try {
            BackgroundTransferTask task = new BackgroundTransferTask(this);
            // From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool
            // executor lets several transfers run at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                task.execute();
            else
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (IllegalStateException exState) {
            // If the task fails to start, the state stays as it was and the listener is not
            // notified.
            exState.printStackTrace();
        }
    }
}
