/*
 * A checked exception type declared by the splash and zip download methods. It carries no extra
 * data.
 */
package lt.bravirex.library.network;

public class DownloadException extends Exception {

}
