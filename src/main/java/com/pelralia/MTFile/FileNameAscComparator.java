/*
 * Orders File objects by name alone, ascending, with String.compareTo, which is case-sensitive and
 * compares UTF-16 code units.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

final class FileNameAscComparator implements Comparator {
    final LocalFileStorage storage;

    FileNameAscComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        return ((File) fl).getName().compareTo(((File) fr).getName());
    }
}
