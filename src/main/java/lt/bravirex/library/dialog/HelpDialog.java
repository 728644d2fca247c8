package lt.bravirex.library.dialog;

import android.app.Dialog;
import android.os.Bundle;

import lt.bravirex.library.R;

/**
 * Shown on Back in the main screen: one button closes the app, the other the dialog.
 */
public class HelpDialog extends BaseDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(R.layout.dialog_help);
        dialog.findViewById(R.id.bt_close_app).setOnClickListener(new CloseClickListener(this));
        dialog.findViewById(R.id.bt_dismiss).setOnClickListener(new DismissClickListener(this));
        return dialog;
    }
}
