/*
 * Lets a caller react once a book click action has finished.
 */
package lt.bravirex.library.bookaction;

/**
 * Callback called after a book action is executed
 */
public interface BookActionCallback {
    void onActionDone();
}
