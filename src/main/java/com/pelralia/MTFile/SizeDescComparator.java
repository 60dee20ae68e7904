/*
 * Orders FileItem entries by size, largest first, returning the second size minus the first, cast
 * to int.
 */
package com.pelralia.MTFile;

import java.util.Comparator;

final class SizeDescComparator implements Comparator {
    final FileManager fileManager;

    SizeDescComparator(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public final int compare(Object first, Object second) {
        return (int) (((FileItem) second).size - ((FileItem) first).size);
    }
}
