package com.pelralia.MTFile;

import java.io.File;
import java.io.FileFilter;

/**
 * ExtensionFileFilter without a search text: accepts non-hidden directories, and non-hidden files
 * that end with an extension for the current type filter.
 */
final class MediaFileFilter implements FileFilter {
    final LocalFileStorage storage;

    MediaFileFilter(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        return file.isFile() && ExtensionFileFilter.hasTypeExtension(this.storage, file);
    }
}
