/*
 * Starts a new SubDirListTask on each run, since an AsyncTask instance can execute only once; an
 * IllegalStateException from execute is printed and dropped.
 */
package com.pelralia.MTFile;

final class SubDirListRunner implements Runnable {
    final FileManager fileManager;

    SubDirListRunner(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final void run() {
        try {
            new SubDirListTask(this).execute(new Void[0]);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
