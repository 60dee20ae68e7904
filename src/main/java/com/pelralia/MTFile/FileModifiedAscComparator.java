/*
 * Orders File objects by lastModified, oldest first, comparing the long values with Long.compare
 * rather than subtracting them.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

final class FileModifiedAscComparator implements Comparator {
    final LocalFileStorage storage;

    FileModifiedAscComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        return Long.compare(((File) fl).lastModified(), ((File) fr).lastModified());
    }
}
