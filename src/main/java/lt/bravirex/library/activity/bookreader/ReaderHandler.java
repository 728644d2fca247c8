/*
 * Turns handler messages into reader actions: what -1 opens the previous chapter at its end and 1
 * the next at its start. 0 stores arg1 as chapter progress in 1/100000 units, e.g. 50000 becomes
 * "0.5", persists it, refreshes the seek bar and hides the bars. Other codes are ignored.
 */
package lt.bravirex.library.activity.bookreader;

import android.os.Handler;
import android.os.Message;

import lt.bravirex.library.db.LoadedBookDao;

class ReaderHandler extends Handler {

	final BookReaderFragment2 readerFragment;

	ReaderHandler(BookReaderFragment2 f) {
		super();
		this.readerFragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			this.readerFragment.loadChapter(this.readerFragment.selectedBook.getCurrentChapter() - 1, "1");
			break;
		case 0:
			String _progress = Float.toString((float) msg.arg1 / 100000);
			this.readerFragment.log.debug("Restore saved state. save progress: " + _progress);
			this.readerFragment.selectedBook.setChapterReadingProgress(_progress);
			LoadedBookDao.updateProgress(this.readerFragment.getActivity(), this.readerFragment.selectedBook);

			this.readerFragment.updateSeekBarProgress();
			this.readerFragment.hideActionBar();
			break;
		case 1:
			this.readerFragment.loadChapter(this.readerFragment.selectedBook.getCurrentChapter() + 1, "0");
			break;
		}
	}
}
