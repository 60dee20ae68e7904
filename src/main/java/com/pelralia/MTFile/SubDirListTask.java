/*
 * Lists one queued subdirectory in the background: each task removes the first path from the file
 * manager's aSubDir list and passes it to List with hdlrList as the callback.
 */
package com.pelralia.MTFile;

import android.os.AsyncTask;

final class SubDirListTask extends AsyncTask {
    final SubDirListRunner runner;

    SubDirListTask(SubDirListRunner runner) {
        this.runner = runner;
    }

    // Takes the next queued subdirectory and lists it.
    private Void listNextSubDir() {
        try {
            // An empty list throws IndexOutOfBoundsException here and nothing is listed; each task
            // handles exactly one entry, taken from the head of the list.
            String str = (String) this.runner.fileManager.aSubDir.get(0);
            this.runner.fileManager.aSubDir.remove(0);
            this.runner.fileManager.List(str, this.runner.fileManager.hdlrList);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        return listNextSubDir();
    }
}
