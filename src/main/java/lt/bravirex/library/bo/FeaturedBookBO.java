/*
 * Reuses the book XML mapping and columns, but stores them in "featured_books".
 */
package lt.bravirex.library.bo;

import org.simpleframework.xml.Root;

@Root(name = "b", strict = false)
public class FeaturedBookBO extends BookBO {

	public FeaturedBookBO() {
		super();
		TABLE_NAME = "featured_books";
	}
}
