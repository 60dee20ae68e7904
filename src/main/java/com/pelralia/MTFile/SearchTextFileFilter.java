/*
 * Accepts visible directories and regular files whose absolute path contains storage.sSearchText,
 * a case-sensitive match; hidden entries and anything else are rejected.
 */
package com.pelralia.MTFile;

import java.io.File;
import java.io.FileFilter;

final class SearchTextFileFilter implements FileFilter {
    final LocalFileStorage storage;

    SearchTextFileFilter(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final boolean accept(File file) {
        return !file.isHidden() ? (file.isDirectory() || file.isFile()) ? file.getAbsolutePath().contains(this.storage.sSearchText) : false : false;
    }
}
