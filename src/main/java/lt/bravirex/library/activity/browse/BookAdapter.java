/*
 * Binds cursor rows into book cards in a RecyclerView and keeps track of one card that a long
 * press has expanded to show action buttons. In AVAILABLE mode each row is parsed as a catalog
 * book. Otherwise it is parsed as a loaded book, and an error status switches the card to a
 * grayscale cover with return and reload buttons. BookViewHolder's long click calls animateHolder
 * and sets openedHolder. Item clicks, touches passed to onTouch and finished book actions call
 * closeOpenHolder, so only the most recently long-pressed card stays expanded. Covers are fetched
 * asynchronously by the universal image loader.
 */
package lt.bravirex.library.activity.browse;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import lt.bravirex.library.R;
import lt.bravirex.library.activity.availablebooks.OnBookSelectedListener;
import lt.bravirex.library.activity.mybooks.MyBooksFragment;
import lt.bravirex.library.bo.BaseBookBO;
import lt.bravirex.library.bo.LoadedBookBO;
import lt.bravirex.library.bookaction.BookActionCallback;
import lt.bravirex.library.bookaction.BookDetailsClickListener;
import lt.bravirex.library.bookaction.BookOpenClickListener;
import lt.bravirex.library.bookaction.BookRemoveClickListener;
import lt.bravirex.library.components.CursorRecyclerAdapter;
import lt.bravirex.library.components.GrayscaleImageAware;
import lt.bravirex.library.db.BookDao;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.logging.DebugLogger;
import lt.bravirex.library.resource.StoragePaths;

public class BookAdapter extends CursorRecyclerAdapter<BookViewHolder> implements View.OnTouchListener, BookActionCallback {


    /**
     * Shared logger; view holders reach it through adapter.tracker.
     */
    DebugLogger tracker = new DebugLogger();

    /**
     * Currently expanded holder, or null. BookViewHolder.onLongClick sets it and closeOpenHolder
     * clears it.
     */
    BookViewHolder openedHolder = null;

    private Fragment fragment;
    /**
     * Public so each BookViewHolder can forward a plain item click as a book selection.
     */
    public OnBookSelectedListener listener;
    /**
     * Decides how onBindViewHolder parses a row and whether the error status is checked.
     */
    private BookListMode mode;



    public BookAdapter(OnBookSelectedListener listener, Fragment fragment, Cursor cursor, BookListMode mode) {
        super(fragment.getActivity(), cursor);
        this.fragment = fragment;
        this.listener = listener;
        this.mode = mode;

    }


    /**
     * Expanding shrinks the cover from 1.0 to 0.8 around its centre; collapsing goes from 0.8 back
     * to 1.0. Fill-after keeps the end scale once the 500 ms animation ends, so the cover stays
     * shrunk while the card is open.
     */
    void animateHolder(boolean makeExpanded, BookViewHolder holder) {
        holder.expanded = makeExpanded;
        int vis = makeExpanded ? View.VISIBLE : View.GONE;

        float scaleFrom = makeExpanded ? 1.0f : 0.8f;
        float scaleTo = makeExpanded ? 0.8f : 1.0f;


        Animation expand = new ScaleAnimation(scaleFrom, scaleTo, scaleFrom, scaleTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        expand.setDuration(500);

        AnimationSet animation = new AnimationSet(true);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.addAnimation(expand);

        holder.coverView.startAnimation(animation);

        // Cards for books loaded with an error offer only return and reload; details and open stay
        // hidden even when expanding.
        if(holder.loadedWithError){
            holder.returnButton.setVisibility(vis);
            holder.reloadButton.setVisibility(vis);
            holder.detailsButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.GONE);
        }
        else{
            holder.detailsButton.setVisibility(vis);
            // Return is offered only when the list is hosted by MyBooksFragment.
            if (fragment instanceof MyBooksFragment) {
                holder.returnButton.setVisibility(vis);
            } else {
                holder.returnButton.setVisibility(View.GONE);
            }
            holder.openButton.setVisibility(vis);
        }
    }




    /**
     * Returns whether a card was open, so an item click can be used to close that card instead of
     * selecting a book.
     */
    final boolean closeOpenHolder() {
        boolean hadOpenHolder = openedHolder != null;

        if (hadOpenHolder) {
            animateHolder(false, openedHolder);
            openedHolder = null;
        }
        return hadOpenHolder;
    }


    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        // The cursor must sit on this row before toBook or toLoadedBook reads it.
        cursor.moveToPosition(position);
        BaseBookBO book = null;
        if (BookListMode.AVAILABLE.equals(mode)) {
            book = BookDao.toBook(cursor);
        } else {
            book = LoadedBookDao.toLoadedBook(cursor);
        }
        holder.nameView.setText(book.getName());
        holder.authorView.setText(book.getAuthorName());
        holder.bookId = book.getId();
        // Loading placeholder replaces any cover left from the book this recycled view showed
        // before, until the loader delivers the new image.
        holder.coverView.setImageResource(R.drawable.book_cover_loading);


        // Listeners are rebuilt on every bind so they refer to this row's book. Reload uses the
        // same open listener with the flag set to true.
        holder.openButton.setOnClickListener(new BookOpenClickListener(this, book, false, fragment.getFragmentManager()));
        holder.reloadButton.setOnClickListener(new BookOpenClickListener(this, book, true, fragment.getFragmentManager()));

        holder.detailsButton.setOnClickListener(new BookDetailsClickListener(fragment.getChildFragmentManager(), book.getId(), this));
        holder.returnButton.setOnClickListener(new BookRemoveClickListener(this, book));


        // The cast is reached only in LOADED mode, because && stops when the mode check fails.
        holder.loadedWithError =  BookListMode.LOADED.equals(mode) && LoadedBookBO.LOADED_WITH_ERROR.equals(((LoadedBookBO) book).getStatus());

        ImageViewAware awareCover;

        if(holder.loadedWithError){
            holder.errorView.setVisibility(View.VISIBLE);
            // Error books get a grayscale cover target; the others get a normal ImageViewAware.
            awareCover = new GrayscaleImageAware(holder.coverView, true, true);
        }
        else{
            holder.errorView.setVisibility(View.GONE);
            awareCover = new ImageViewAware(holder.coverView, true);
        }


        // The preview cover path derived from the book's URL is appended to the fixed server base.
        ImageLoader.getInstance().displayImage("http://books.example/library/" + StoragePaths.getPreviewCoverPath(book.getUrlToBook()), awareCover);

    }

    /**
     * Left empty; all binding happens in onBindViewHolder.
     */
    @Override
    public void bindCursorToHolder(BookViewHolder holder, Cursor cursor) {
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.book_preview, parent, false);

        return new BookViewHolder(this, layout);
    }

    /**
     * Called when any book action finishes; it collapses the expanded card.
     */
    @Override
    public void onActionDone() {
        closeOpenHolder();
    }

    /**
     * Any touch collapses the open card. Returning false leaves the event unconsumed, so normal
     * touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        closeOpenHolder();
        return false;
    }
}
