/*
 * Sorts File objects in descending order of a string key made from the first two entries of
 * storage.getFileTypeInfo, the last-modified time and the name. For example, entries "p" and "q",
 * time 1000 and name "a.jpg" give the key "p1000q.a.jpg". Keys compare as plain strings, character
 * by character.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.util.Comparator;

final class FileCacheKeyComparator implements Comparator {
    final LocalFileStorage storage;

    FileCacheKeyComparator(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final int compare(Object fl, Object fr) {
        File f1 = (File) fl;
        File f2 = (File) fr;
        String[] typeInfo1 = this.storage.getFileTypeInfo(f1);
        String cacheKey1 = new StringBuilder(String.valueOf(typeInfo1[0])).append(String.valueOf(f1.lastModified()))
                .append(typeInfo1[1]).append(".").append(f1.getName()).toString();
        String[] typeInfo2 = this.storage.getFileTypeInfo(f2);
        String cacheKey2 = new StringBuilder(String.valueOf(typeInfo2[0])).append(String.valueOf(f2.lastModified()))
                .append(typeInfo2[1]).append(".").append(f2.getName()).toString();
        return cacheKey2.compareTo(cacheKey1);
    }
}
