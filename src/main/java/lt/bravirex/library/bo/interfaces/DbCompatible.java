/*
 * What a business object provides so it can be stored as database rows.
 */
package lt.bravirex.library.bo.interfaces;

public interface DbCompatible {

	String generateValuesString();

	String getFileName();

	Long getId();

	Integer getSchemaVersion();

	String getTableCreateCommand();

	String getTableName();
}
