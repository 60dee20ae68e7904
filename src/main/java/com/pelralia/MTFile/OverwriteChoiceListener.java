/*
 * Handles the answer to the exists dialog that TransferStatusListener opens for a transfer in
 * state 2. It then reports the new state and lets the service schedule operations again.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.ResultCallback;

final class OverwriteChoiceListener implements ResultCallback {
    private final FileTransfer entry;
    final TransferStatusListener parent;

    OverwriteChoiceListener(TransferStatusListener statusListener, FileTransfer fileEntry) {
        parent = statusListener;
        entry = fileEntry;
    }

    @Override
    public final void onResult(Object result) {
        // 1 overwrites this transfer only. 2 also marks every transfer of the same operation still
        // in state 0 to overwrite. Any other answer ends it as state 9 for a folder or 10 for a
        // file.
        switch ((Integer)result) {
            case 1: {
                entry.state = 0;
                entry.overwrite = true;
                break;
            }

            case 2: {
                entry.state = 0;

                for (FileTransfer transfer : parent.service.operations) {
                    if (transfer.operation == entry.operation && transfer.state == 0)
                        transfer.overwrite = true;
                }

                break;
            }

            default: {
                entry.state = (entry.fileType == 10 ? 9 : 10);
            }
        }

        MTFileService.notifyOperationStatus(parent.service, entry.state, null, 0, false);
        parent.service.scheduleOperations();
    }
}
