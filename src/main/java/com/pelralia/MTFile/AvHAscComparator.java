package com.pelralia.MTFile;

import java.util.Comparator;

/**
 * Orders FileItem entries by size, smallest first; both arguments must be FileItem.
 */
final class AvHAscComparator implements Comparator {
    final FileManager fileManager;

    AvHAscComparator(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int compare(Object ob1, Object ob2) {
        return (int) (((FileItem) ob1).size - ((FileItem) ob2).size);
    }
}
