package com.pelralia.MTFile;

/**
 * Runs 2 seconds after a transfer ends; moves the state to 3 or 4 and detaches the transfer from
 * its item so the row stops showing it.
 */
final class DelayedStatusUpdate implements Runnable{
    final FileTransfer owner;

    DelayedStatusUpdate(FileTransfer transfer) {
        owner = transfer;
    }

    //Executed in main thread
    @Override
    public final void run() {
        try {
            if (owner.operation == 3 && owner.state == 7) {
                //Keep showing the completed delete
                owner.state = 3;
            } else {
                //Clear last state including success and failure
                owner.state = 4;
                if (owner.item != null) {
                    owner.item.transfer = null;
                }
            }

            if (owner.listener != null)
                owner.listener.onResult(owner.self);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
