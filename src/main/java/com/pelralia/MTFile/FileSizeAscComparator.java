package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

/**
 * Orders File objects by length, smallest first; a missing file reports length 0 and sorts first.
 */
final class FileSizeAscComparator implements Comparator {
    final LocalFileStorage storage;

    FileSizeAscComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        File f = (File) fl;
        File f2 = (File) fr;
        return Long.compare(f.length(), f2.length());
    }
}
