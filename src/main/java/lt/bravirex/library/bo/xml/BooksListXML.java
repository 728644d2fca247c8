/*
 * Parses a "resources" document whose direct "b" children become BookBO entries.
 */
package lt.bravirex.library.bo.xml;

import java.util.List;

import lt.bravirex.library.bo.BookBO;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "resources")
public class BooksListXML {

	/**
	 * Inline means the entries sit directly under the root, with no wrapping list element.
	 */
	@ElementList(inline = true, name = "b")
	public List<BookBO> resources;

	public List<BookBO> getResources() {
		return resources;
	}

	public void setResources(List<BookBO> resources) {
		this.resources = resources;
	}

}
