/*
 * Orders FileItem entries by modifiedTime, earliest first, returning the difference of the two
 * times cast to int.
 */
package com.pelralia.MTFile;

import java.util.Comparator;

final class TimeAscComparator implements Comparator {
    final FileManager fileManager;

    TimeAscComparator(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int compare(Object first, Object second) {
        return (int) (((FileItem) first).modifiedTime - ((FileItem) second).modifiedTime);
    }
}
