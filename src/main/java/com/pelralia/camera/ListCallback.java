/*
 * Receives a raw List of loaded items; XmlRowHandler keeps one.
 */
package com.pelralia.camera;

import java.util.List;

public interface ListCallback {
    void onListLoaded( List list );
}
