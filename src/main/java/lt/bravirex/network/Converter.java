/*
 * Declares one operation that turns a text string into another string.
 */
package lt.bravirex.network;

public interface Converter {
    String convert(String text);
}
