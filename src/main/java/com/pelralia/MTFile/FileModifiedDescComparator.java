/*
 * Orders File objects by lastModified, newest first, by swapping the arguments given to
 * Long.compare, so equal times compare as 0.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

final class FileModifiedDescComparator implements Comparator {
    final LocalFileStorage storage;

    FileModifiedDescComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        return Long.compare(((File) fr).lastModified(), ((File) fl).lastModified());
    }
}
