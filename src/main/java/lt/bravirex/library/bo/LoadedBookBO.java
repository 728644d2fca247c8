/*
 * A book taken into local storage, with its loading status and reading position, stored as rows of
 * "loaded_books". New instances start as LOADING at chapter 0 with progress "0". Copying another
 * book replaces only the shared book fields. The table of contents is held in memory only and is
 * not written to the table.
 */
package lt.bravirex.library.bo;

import java.util.Date;
import java.util.List;

import lt.bravirex.library.bo.interfaces.DbCompatible;
import lt.bravirex.library.bo.xml.ChapterItemBO;

public class LoadedBookBO extends BaseBookBO implements DbCompatible {

	/**
	 * TABLE_NAME is a compile-time constant, so it is inlined here even though it is declared
	 * further down. The table adds an autoincrement "_id" key to the book columns.
	 */
	public static final String CREAT_TABLE = "CREATE TABLE '"
			+ LoadedBookBO.TABLE_NAME
			+ "' ('name' VARCHAR(150) NOT NULL, 'first_name' VARCHAR(50), 'last_name' VARCHAR(50), 'url_to_book' VARCHAR(120),'id' INTEGER, 'status' INTEGER, 'chapter_reading_progress' VARCHAR(10), 'current_chapter' INTEGER, 'last_access' INTEGER, '_id' INTEGER PRIMARY KEY AUTOINCREMENT) ";

	/**
	 * Status codes stored in the "status" column.
	 */
	public static final Integer LOADING = 1;
	public static final Integer LOADED = 2;
	public static final Integer LOADED_WITH_ERROR = 3;
	public static final Integer REMOVED = 4;
	public static final String TABLE_NAME = "loaded_books";

	private String chapterReadingProgress;
	private Integer currentChapter;
	private final Integer DATABASE_VERSION = 1;

	private Integer status;
	private List<ChapterItemBO> tableOfContents;

	public LoadedBookBO() {
		super();
		this.status = LOADING;
		this.chapterReadingProgress = "0";
		this.currentChapter = 0;
	}

	public LoadedBookBO(BaseBookBO bookBO) {
		// Running this() first sets the status and progress defaults, which copy() then leaves
		// untouched.
		this();
		copy(bookBO);

	}

	public static String getStaticFileName() {
		return "books";
	}

	@Override
	public String generateValuesString() {

		StringBuilder builder = new StringBuilder();
		// Author names are taken from the fields, not the getters, so a missing name is written as
		// 'null', unlike in BookBO.
		builder.append("'").append(escapeLiteral(name)).append("','")
				.append(escapeLiteral(firstName)).append("','")
				.append(escapeLiteral(lastName)).append("','")
				.append(escapeLiteral(urlToBook)).append("',");
		builder.append(id).append(",").append(status).append(",");
		builder.append("'").append(escapeLiteral(chapterReadingProgress))
				.append("',").append(currentChapter).append(",");
		// The current time in milliseconds fills "last_access", and the id is repeated for "_id",
		// which gives ten values for ten columns.
		builder.append(new Date().getTime()).append(",").append(id);
		return builder.toString();
	}

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	public String getChapterReadingProgress() {
		return chapterReadingProgress;
	}

	public Integer getCurrentChapter() {
		return currentChapter;
	}

	@Override
	public String getFileName() {
		return getStaticFileName();
	}

	@Override
	public Integer getSchemaVersion() {
		return DATABASE_VERSION;
	}

	public Integer getStatus() {
		return status;
	}

	@Override
	public String getTableCreateCommand() {

		return CREAT_TABLE;

	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public List<ChapterItemBO> getTableOfContents() {
		return tableOfContents;
	}

	public void setChapterReadingProgress(String chapterReadingProgress) {
		this.chapterReadingProgress = chapterReadingProgress;
	}

	public void setCurrentChapter(Integer currentChapter) {
		this.currentChapter = currentChapter;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTableOfContents(List<ChapterItemBO> tableOfContents) {
		this.tableOfContents = tableOfContents;
	}

}
