package com.pelralia.MTFile;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts non-hidden directories whose path contains sSearchText, and files that also end with an
 * extension for the current type filter.
 */
final class ExtensionFileFilter implements FileFilter {
    final LocalFileStorage storage;

    ExtensionFileFilter(LocalFileStorage storage) {
        this.storage = storage;
    }

    @Override
    public final boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (!file.isDirectory()) {
            if (!file.isFile()) {
                return false;
            }
        }
        if (file.getAbsolutePath().contains(this.storage.sSearchText)) {
            if (file.isDirectory()) {
                return true;
            }
            if (file.isFile()) {
                return hasTypeExtension(this.storage, file);
            }
        }
        return false;
    }

    /** Whether the file ends with an extension of the storage's current type filter. */
    static boolean hasTypeExtension(LocalFileStorage storage, File file) {
        try {
            // Only lower-case tokens can match, since the path is lower-cased first; the
            // sSearchText check in accept uses the original case.
            String path = file.getAbsolutePath().toLowerCase(Locale.US);
            // iTypeFilter is 1-based into aExtTokens; 0 or a value past the end throws, is
            // logged, and the file is rejected.
            for (String ext : (String[]) storage.aExtTokens.get(storage.iTypeFilter - 1)) {
                if (path.endsWith(ext)) {
                    return true;
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }
}
