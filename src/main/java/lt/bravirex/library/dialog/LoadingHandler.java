/*
 * Receives the delayed message from LoadingDialog. For code 0 it dismisses that dialog, but only
 * if the dialog exists and is still showing. Any other code is ignored.
 */
package lt.bravirex.library.dialog;

import android.os.Handler;
import android.os.Message;

/**
 * Loading handler.
 */
class LoadingHandler extends Handler {

    final LoadingDialog owner;

    LoadingHandler(LoadingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (owner.dialog != null && owner.dialog.isShowing())
                    owner.dialog.dismiss();
                break;
        }
    }

}
