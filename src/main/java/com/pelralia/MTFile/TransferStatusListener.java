/*
 * Turns FileTransfer updates into status reports and dialogs. Updates in state 0 or 1 are
 * throttled through service.lastOperationTime, while other states always pass. State 2 opens an
 * overwrite dialog answered by OverwriteChoiceListener, and states 9, 10 and 11 show alerts.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.ResultCallback;

final class TransferStatusListener implements ResultCallback {
    final MTFileService service;

    TransferStatusListener(MTFileService receiver) {
        service = receiver;
    }

    @Override
    public final void onResult(Object result) {
        FileTransfer transfer;
        String text = null;
        boolean b = true;
        boolean send = true;
        long now;

        if (result == null)
            return;

        transfer = (FileTransfer)result;

        //-- progress updates are sent at most every 250 ms
        if (transfer.state <= 1) {
            now = System.currentTimeMillis();

            // The time is stored only when an update goes out. For example, after one sent at 0
            // ms, one at 100 ms is dropped and one at 300 ms is sent.
            if (now - service.lastOperationTime > 250L) {
                service.lastOperationTime = now;
                send = true;
            }
            else
                send = false;
        }

        if (send) {
            text = AppUtils.getFileName(transfer.targetPath, true);

            // The last argument to notifyOperationStatus is true when no transfer of the same
            // operation is still in state 0 or 1. State 2 always counts as unfinished, since it
            // waits on the dialog.
            if (transfer.state != 2) {
                b = false;

                for (FileTransfer item : service.operations) {
                    if (item.operation == transfer.operation && item.state <= 1) {
                        b = true;
                        break;
                    }
                }
            }

            MTFileService.notifyOperationStatus(service, transfer.state, text, transfer.freeSpace, !b);

            switch (transfer.state) {
                case 2: {
                    AppUtils.postUiDialog(service.activity,
                            AppUtils.getStringByName(service.activity, (transfer.fileType == 10 ?
                                    "_ErrorDirectoryExist" : "_ErrorFileExist")), text,
                            null,
                            AppUtils.getStringByName(service.activity, "_Overwrite"),
                            AppUtils.getStringByName(service.activity, "_OverwriteAll"),
                            new OverwriteChoiceListener(this, transfer));
                    break;
                }

                case 9: {
                    AppUtils.showAlert(service.activity, AppUtils.getStringByName(service.activity, "_ErrorDirectoryExist"), text);
                    break;
                }

                case 10: {
                    AppUtils.showAlert(service.activity, AppUtils.getStringByName(service.activity, "_ErrorFileExist"), text);
                    break;
                }

                case 11: {
                    // When the service is offline, its own error and storage messages replace the
                    // not-enough-space text.
                    if (service.isOffline())
                        AppUtils.showAlert(service.activity, service.errorMessage, service.noStorageMessage);
                    else
                        AppUtils.showAlert(service.activity, AppUtils.getStringByName(service.activity, "_ErrorNotEnoughSpace"), text);

                    break;
                }
            }
        }
    }
}
