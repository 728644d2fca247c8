/*
 * Builds the error dialog on BaseDialog.createDialog with the error layout and hands this fragment
 * to the listeners of its two buttons, so they can reach the fragment and the open listener stored
 * on it.
 */
package lt.bravirex.library.dialog;

import android.app.Dialog;
import android.os.Bundle;

import lt.bravirex.library.R;
import lt.bravirex.library.bookaction.BookOpenClickListener;

/**
 * Offers a book that loaded with an error: load it again, or return it.
 */
public class ErrorDialog extends BaseDialog {

    BookOpenClickListener openListener;

    public void setOpenListener(BookOpenClickListener listener) {
        openListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // createDialog has already set the content view, which the findViewById calls below need
        // in order to find the buttons.
        Dialog dialog = createDialog(R.layout.dialog_error);
        dialog.findViewById(R.id.bt_first_action).setOnClickListener(new FirstActionClickListener(this));
        dialog.findViewById(R.id.bt_second_action).setOnClickListener(new SecondActionClickListener(this));
        return dialog;
    }
}
