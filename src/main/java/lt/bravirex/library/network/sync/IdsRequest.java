/*
 * Builds a request that carries an auth token and a '|' separated list of removed book ids, both
 * computed once in the constructor from the Context. The response bytes are decoded into a string.
 * Each getParams() call rebuilds the parameter map from those cached fields.
 */
package lt.bravirex.library.network.sync;

import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import lt.bravirex.network.StringRequest;
import lt.bravirex.library.db.LoadedBookDao;
import lt.bravirex.library.network.NetworkUtils;

public class IdsRequest extends StringRequest {

    /**
     * Both values are fixed at construction, so ids removed later are not part of this request.
     */
    private String authToken, removedIds;

    public IdsRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Context context) {
        super(method, url, listener, errorListener);
        this.authToken = NetworkUtils.buildAuthToken(context);
        this.removedIds = buildIdList(context);
    }

    // Joins the removed book ids into a '|' separated list.
    private String buildIdList(Context context) {
        Cursor cursor = LoadedBookDao.getRemovedIds(context);
        // On an empty cursor isAfterLast is true at once, so the loop is skipped and the result is
        // an empty string.
        cursor.moveToFirst();
        StringBuilder idsString = new StringBuilder();
        while (!cursor.isAfterLast()) {
            // The separator goes before every id except the first; for example ids 5, 9 and 12
            // give "5|9|12".
            if (idsString.length() > 0) {
                idsString.append("|");
            }
            // Reads column 0 as a long, so the query's first column must hold the id.
            idsString.append(cursor.getLong(0));
            cursor.moveToNext();
        }
        cursor.close();
        return idsString.toString();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Only reached if UTF-8 is unsupported; it falls back to the platform default charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map getParams() {
        return createParams();
    }

    public HashMap<String, String> createParams() {
        final HashMap<String, String> params = new HashMap<String, String>();
        // The token is stored in the same map as the id list, keyed by the AUTHORIZATION_HEADER
        // constant.
        params.put(NetworkUtils.AUTHORIZATION_HEADER, authToken);
        // This is an empty string when no removed ids were found.
        params.put("remove", removedIds);
        return params;
    }
}
