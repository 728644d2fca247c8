/*
 * Shared book data that the Simple XML framework reads from XML: an id, optional author first and
 * last names, a title and a location for the book's file. Books sort by author, then by title, and
 * two books are equal when their titles match.
 */
package lt.bravirex.library.bo;

import org.simpleframework.xml.Element;

public abstract class BaseBookBO implements Comparable<BaseBookBO> {

	public BaseBookBO() {
	}

	public BaseBookBO(BaseBookBO bookBO) {
		copy(bookBO);
	}

	/**
	 * Without required = false, the id, title and location elements must be present or
	 * deserialization fails.
	 */
	@Element(name = "i")
	protected Long id;

	@Element(name = "l", required = false)
	protected String lastName;

	@Element(name = "n", required = false)
	protected String firstName;

	@Element(name = "t")
	protected String name;

	@Element(name = "f")
	protected String urlToBook;

	@Override
	public int compareTo(BaseBookBO another) {
		// a missing name sorts as an empty one, so every field takes part in the order
		int result = getLastName().compareTo(another.getLastName());

		// Ties fall through to the next key, so ("Lee", "Ann", "B") sorts before ("Lee", "Ann",
		// "C").
		if (result == 0) {
			result = getFirstName().compareTo(another.getFirstName());
			if (result == 0) {
				result = name.compareTo(another.getName());
			}
		}
		return result;
	}

	/**
	 * The names are read through the getters, so a missing first or last name is copied as an
	 * empty string, not as null.
	 */
	public void copy(BaseBookBO bookBO) {
		id = bookBO.getId();
		name = bookBO.getName();
		firstName = bookBO.getFirstName();
		lastName = bookBO.getLastName();
		urlToBook = bookBO.getUrlToBook();
	}

	@Override
	public boolean equals(Object o) {

		// Ids and authors are ignored, and a book without a title is never equal to anything, not
		// even to itself.
		if (o != null && name != null && (o instanceof BaseBookBO)) {
			return (name.equals(((BaseBookBO) o).getName()));
		}

		return false;
	}

	public String getAuthorName() {
		// Missing names come back empty, so a book with no author yields a single space.
		StringBuilder authorName = new StringBuilder();
		authorName.append(getFirstName()).append(" ").append(getLastName());
		return authorName.toString();
	}

	public String getFirstName() {
		return (firstName == null) ? "" : firstName;
	}

	public Long getId() {
		return id;
	}

	public String getLastName() {
		return (lastName == null) ? "" : lastName;
	}

	public String getName() {
		return name;
	}

	public String getUrlToBook() {
		return urlToBook;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrlToBook(String urlToBook) {
		this.urlToBook = urlToBook;
	}

}
