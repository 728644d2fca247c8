/*
 * Raises the reader's font level one step through changeFontSize(1) when its button is clicked,
 * then logs it.
 */
package lt.bravirex.library.activity.bookreader;

import android.view.View;

class FontUpClickListener implements View.OnClickListener {

	final BookReaderFragment2 readerFragment;

	FontUpClickListener(BookReaderFragment2 _readerFragment) {
		this.readerFragment = _readerFragment;
	}

	@Override
	public void onClick(View v) {
		this.readerFragment.changeFontSize(1);
		this.readerFragment.log.debug("action up");
	}

}
