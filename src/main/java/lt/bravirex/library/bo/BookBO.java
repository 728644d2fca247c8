/*
 * Maps a book from the "b" XML element onto a "books" table. The table name is an instance field,
 * so a subclass can point the same columns at another table.
 */
package lt.bravirex.library.bo;

import lt.bravirex.library.bo.interfaces.DbCompatible;

import org.simpleframework.xml.Root;

/**
 * With strict = false, XML elements that no field maps are skipped instead of failing the parse.
 */
@Root(name = "b", strict = false)
public class BookBO extends BaseBookBO implements DbCompatible {

	public static Integer INITIAL_PROGRESS = -1;
	/**
	 * This is not static, so a subclass constructor can reassign it before the instance is used.
	 */
	protected String TABLE_NAME = "books";

	private final Integer DATABASE_VERSION = 1;

	public BookBO() {
		super();
	}

	public BookBO(BaseBookBO bookBO) {
		super(bookBO);

	}

	public static String getStaticFileName() {
		return "books";
	}

	@Override
	public String generateValuesString() {
		// The value order matches the created columns: name, first_name, last_name, url_to_book,
		// id. For example, the title It's becomes 'It''s'. Missing author names become '', and the
		// id is written unquoted.
		StringBuilder valuesString = new StringBuilder().append("'")
				.append(escapeLiteral(name)).append("','")
				.append(escapeLiteral(getFirstName())).append("','")
				.append(escapeLiteral(getLastName())).append("','")
				.append(escapeLiteral(urlToBook))
				.append("',").append(this.id);

		return valuesString.toString();
	}

	private static String escapeLiteral(String value) {
		// String.valueOf turns a null into the text "null". Each single quote is doubled so the
		// value stays inside its SQL literal.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public String getFileName() {

		return getStaticFileName();
	}

	@Override
	public Integer getSchemaVersion() {

		return DATABASE_VERSION;
	}

	@Override
	public String getTableCreateCommand() {
		StringBuilder tableCreateCommand = new StringBuilder();
		tableCreateCommand
				.append("CREATE TABLE ")
				.append("'")
				.append(TABLE_NAME)
				.append("' ")
				.append("('name' VARCHAR(150) NOT NULL, 'first_name' VARCHAR(50), 'last_name' VARCHAR(50), 'url_to_book' VARCHAR(220),'id' BIGINT ) ");
		return tableCreateCommand.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
