/*
 * Orders File objects by name alone, descending, by swapping the arguments of a case-sensitive
 * String.compareTo.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

final class FileNameDescComparator implements Comparator {
    final LocalFileStorage storage;

    FileNameDescComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        return ((File) fr).getName().compareTo(((File) fl).getName());
    }
}
