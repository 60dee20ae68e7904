/*
 * Orders File objects by File.length, smallest first, using Long.compare; a missing file has
 * length 0 and so sorts first.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

final class FileSizeAscComparator implements Comparator {
    final LocalFileStorage storage;

    FileSizeAscComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        return Long.compare(((File) fl).length(), ((File) fr).length());
    }
}
