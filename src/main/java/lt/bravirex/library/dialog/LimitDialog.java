/*
 * Builds the limit notice on BaseDialog.createDialog with its own layout and a single cancel
 * button, whose listener is given this fragment.
 */
package lt.bravirex.library.dialog;

import android.app.Dialog;
import android.os.Bundle;

import lt.bravirex.library.R;

/**
 * Tells that the loaded books limit is reached.
 */
public class LimitDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(R.layout.dialog_limit);
        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new CancelClickListener(this));
        return dialog;
    }
}
