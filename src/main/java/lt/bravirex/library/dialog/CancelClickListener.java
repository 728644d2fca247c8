/*
 * Closes the owning limit dialog on click and does nothing else.
 */
package lt.bravirex.library.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final LimitDialog owner;

    CancelClickListener(LimitDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
