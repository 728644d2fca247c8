/*
 * Shows one index letter and sends it as the new search query when tapped.
 */
package lt.bravirex.library.activity.browse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import lt.bravirex.library.R;

public class LetterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final LetterIndexAdapter adapter;
    public TextView letterView;
    public Boolean selected = false;



    public LetterViewHolder(LetterIndexAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        letterView = (TextView) view.findViewById(R.id.letter_text);

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        adapter.tracker.log("ITEM on click");
        // The letter text itself becomes the search query passed to the adapter's listener.
        adapter.listener.onSearchQueryChanged(letterView.getText().toString());
    }
}
