/*
 * Orders FileItem entries by size, smallest first, returning the difference of the two sizes cast
 * to int.
 */
package com.pelralia.MTFile;

import java.util.Comparator;

final class SizeAscComparator implements Comparator {
    final FileManager fileManager;

    SizeAscComparator(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int compare(Object first, Object second) {
        return (int) (((FileItem) first).size - ((FileItem) second).size);
    }
}
