/*
 * Each tap on the camera-guide icon switches the scanner's guide overlay between visible and
 * invisible, then logs the tap; invisible keeps the overlay's layout space.
 */
package com.pelralia.scan;

import android.view.View;

import com.pelralia.camera.AppUtils;

final class GuideClickListener implements View.OnClickListener {
    final QrScanFragment scanner;

    GuideClickListener(QrScanFragment scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onClick(View v) {
        this.scanner.guideOverlay.setVisibility(this.scanner.guideOverlay.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        AppUtils.logSection("hdlrGuideOnClick", "");
    }
}
