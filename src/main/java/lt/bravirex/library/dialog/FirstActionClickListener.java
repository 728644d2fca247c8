/*
 * On click, asks the error dialog's open listener, if one is set, to download the book, then
 * dismisses the dialog in every case.
 */
package lt.bravirex.library.dialog;

import android.view.View;

/**
 * First action click listener.
 */
class FirstActionClickListener implements View.OnClickListener {

    final ErrorDialog owner;

    FirstActionClickListener(ErrorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.openListener != null)
            owner.openListener.downloadBook(view);

        owner.dismiss();
    }
}
