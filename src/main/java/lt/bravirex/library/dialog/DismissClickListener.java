/*
 * On click, dismisses the owning dialog only, and the hosting activity stays open.
 */
package lt.bravirex.library.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final BaseDialog owner;

    DismissClickListener(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
