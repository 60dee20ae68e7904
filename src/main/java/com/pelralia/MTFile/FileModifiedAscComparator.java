package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

/**
 * Orders File objects by lastModified, oldest first; a missing file reports 0 and sorts first.
 */
final class FileModifiedAscComparator implements Comparator {
    final LocalFileStorage storage;

    FileModifiedAscComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        File f = (File) fl;
        File f2 = (File) fr;
        return Long.compare(f.lastModified(), f2.lastModified());
    }
}
