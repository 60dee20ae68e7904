package com.pelralia.MTFile;

import java.util.Comparator;

/**
 * Orders FileItem entries by modifiedTime, newest first, by swapping the operands.
 */
final class AvGDescComparator implements Comparator {
    final FileManager fileManager;

    AvGDescComparator(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int compare(Object ob1, Object ob2) {
        return (int) (((FileItem) ob2).modifiedTime - ((FileItem) ob1).modifiedTime);
    }
}
