/*
 * Shows a full-screen, title-less dialog with a transparent background and closes it again about
 * two seconds later. onCreateDialog builds the dialog and sends message 0, delayed by 2000 ms, to
 * a LoadingHandler, which dismisses the stored dialog if it is still showing.
 */
package lt.bravirex.library.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import lt.bravirex.library.R;

/**
 * Loading dialog.
 */
public class LoadingDialog extends DialogFragment {

    Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_load_soon);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        handler.sendEmptyMessageDelayed(0, 2000);

        return dialog;
    }

    /**
     * Created when the instance is constructed, before onCreateDialog runs, so the delayed message
     * always has a handler.
     */
    private Handler handler = new LoadingHandler(this);


}
