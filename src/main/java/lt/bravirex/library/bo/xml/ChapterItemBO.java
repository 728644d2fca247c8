package lt.bravirex.library.bo.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One chapter of a book's content.xml: its title, file name, and where it starts in the book and
 * how long it is, in bytes.
 */
@Root(name = "item")
public class ChapterItemBO {

	@Attribute(name = "title")
	private String title;

	@Attribute(name = "file")
	private String fileName;

	@Attribute(name = "start")
	private Long startPosition;

	@Attribute(name = "size")
	private Long fileSize;

	public String getFileName() {
		return fileName;
	}

	public Long getStartPosition() {
		return startPosition;
	}

	public Long getFileSize() {
		return fileSize;
	}

	@Override
	public String toString() {
		return title;
	}
}
