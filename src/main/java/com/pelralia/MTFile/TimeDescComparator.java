/*
 * Orders FileItem entries by modifiedTime, latest first, returning the second time minus the
 * first, cast to int.
 */
package com.pelralia.MTFile;

import java.util.Comparator;

final class TimeDescComparator implements Comparator {
    final FileManager fileManager;

    TimeDescComparator(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int compare(Object first, Object second) {
        return (int) (((FileItem) second).modifiedTime - ((FileItem) first).modifiedTime);
    }
}
