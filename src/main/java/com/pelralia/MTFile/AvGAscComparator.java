package com.pelralia.MTFile;

import java.util.Comparator;

/**
 * Orders FileItem entries by modifiedTime, oldest first; both arguments must be FileItem.
 */
final class AvGAscComparator implements Comparator {
    final FileManager fileManager;

    AvGAscComparator(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int compare(Object ob1, Object ob2) {
        return (int) (((FileItem) ob1).modifiedTime - ((FileItem) ob2).modifiedTime);
    }
}
