/*
 * On click, asks the error dialog's open listener, if one is set, to remove the book, then
 * dismisses the dialog whether or not a listener was present.
 */
package lt.bravirex.library.dialog;

import android.view.View;

/**
 * Second action click listener.
 */
class SecondActionClickListener implements View.OnClickListener {

    final ErrorDialog owner;

    SecondActionClickListener(ErrorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.openListener != null)
            owner.openListener.removeBook(view);

        owner.dismiss();
    }
}
