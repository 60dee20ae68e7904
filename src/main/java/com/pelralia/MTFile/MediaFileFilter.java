package com.pelralia.MTFile;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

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
        if (file.isFile()) {
            try {
                String path = file.getAbsolutePath().toLowerCase(Locale.getDefault());
                for (String ext : (String[]) this.storage.aExtTokens.get(this.storage.iTypeFilter - 1)) {
                    if (path.endsWith(ext)) {
                        return true;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
