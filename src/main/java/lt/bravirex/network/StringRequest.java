/*
 * An HTTP request that decodes the response body into a String and passes it to the listener,
 * using the charset named in the response headers.
 */
package lt.bravirex.network;

import java.io.UnsupportedEncodingException;

import lt.network.http.ErrorListener;
import lt.network.http.NetworkResponse;
import lt.network.http.Request;
import lt.network.http.Response;
import lt.network.http.ResponseListener;

public class StringRequest extends Request<String> {
    private final ResponseListener<String> listener;

    public StringRequest(int method, String url, ResponseListener<String> listener,
                         ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset falls back to the platform default charset rather than
            // failing the request.
            parsed = new String(response.data);
        }
        // Cache metadata parsed from the response travels with the decoded result.
        return Response.of(parsed, HeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
