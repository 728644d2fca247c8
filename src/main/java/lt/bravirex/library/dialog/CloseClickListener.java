/*
 * On click, dismisses the owning dialog and then finishes the activity that hosts it, so that
 * screen closes too.
 */
package lt.bravirex.library.dialog;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final BaseDialog owner;

    CloseClickListener(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
        owner.getActivity().finish();
    }
}
