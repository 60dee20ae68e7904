/*
 * Orders File objects by File.length, largest first, by swapping the arguments of Long.compare;
 * missing files, with length 0, go last.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

final class FileSizeDescComparator implements Comparator {
    final LocalFileStorage storage;

    FileSizeDescComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        return Long.compare(((File) fr).length(), ((File) fl).length());
    }
}
