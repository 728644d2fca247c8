/*
 * Parses a "content" document whose direct "item" children become ChapterItemBO entries, read
 * through getItems.
 */
package lt.bravirex.library.bo.xml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "content")
public class TableOfContnets {

	@ElementList(inline = true, name = "item")
	public List<ChapterItemBO> itmes;

	public List<ChapterItemBO> getItems() {
		return itmes;
	}

	public void setItems(List<ChapterItemBO> itmes) {
		this.itmes = itmes;
	}

}
