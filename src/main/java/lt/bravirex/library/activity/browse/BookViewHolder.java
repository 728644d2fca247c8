/*
 * Holds the views of one book card and turns taps into adapter actions. A click first closes any
 * expanded card and selects the book only if none was open. A long press expands this card through
 * BookAdapter.animateHolder and records it as the adapter's openedHolder.
 */
package lt.bravirex.library.activity.browse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import lt.bravirex.library.R;

public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    final BookAdapter adapter;
    public TextView nameView;
    public TextView authorView;
    public ImageView coverView;
    public TextView errorView;
    /**
     * Set on each bind; it is the id passed to onBookSelected.
     */
    public Long bookId;
    public ImageButton detailsButton;
    public ImageButton returnButton;
    public ImageButton openButton;
    public ImageButton reloadButton;
    /**
     * True while the buttons are shown; animateHolder and onLongClick keep it in step with
     * openedHolder.
     */
    public Boolean expanded = false;
    public Boolean loadedWithError = false;



    public BookViewHolder(BookAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        nameView = (TextView) view.findViewById(R.id.book_name);
        authorView = (TextView) view.findViewById(R.id.book_author);
        coverView = (ImageView) view.findViewById(R.id.book_cover);
        errorView = (TextView) view.findViewById(R.id.loaded_with_error);

        detailsButton = (ImageButton) view.findViewById(R.id.bt_details_book);
        returnButton = (ImageButton) view.findViewById(R.id.bt_return_book);
        openButton = (ImageButton) view.findViewById(R.id.bt_open_book);
        reloadButton = (ImageButton) view.findViewById(R.id.bt_reload_book);

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {

        adapter.tracker.log("ITEM on click");
        // If a card was open, this click only closes it; with no open card, the book is selected.
        if (!adapter.closeOpenHolder()) {
            adapter.listener.onBookSelected(bookId);
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // A long press on a card that is already expanded does nothing.
        if (!expanded) {
            adapter.closeOpenHolder();
            adapter.animateHolder(true, this);
            adapter.openedHolder = this;
            expanded = true;
        }

        // Consumes the long press, so no click follows it.
        return true;
    }
}
