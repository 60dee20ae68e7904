package com.pelralia.MTFile;

import java.util.Comparator;

/**
 * Orders FileItem entries by size, largest first, by swapping the operands.
 */
final class AvHDescComparator implements Comparator {
    final FileManager fileManager;

    AvHDescComparator(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int compare(Object ob1, Object ob2) {
        return (int) (((FileItem) ob2).size - ((FileItem) ob1).size);
    }
}
