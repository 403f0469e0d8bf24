/*
 * Runs one GET or POST with HttpURLConnection as an AsyncTask, taking the URL as the first execute
 * argument. Parameters are URL-encoded into a query string, which is appended to the URL for GET
 * or written as the body for POST. Everything, including the listener calls, happens in
 * doInBackground, so success and fail run on the background thread, not the UI thread.
 */
package vng.com.gtsdk.core.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class RequestTask extends AsyncTask<String, Void, Void> {

    /**
     * Both limits are in milliseconds: 30 seconds to connect and 30 seconds between reads.
     */
    private final static int CONNECTION_TIMEOUT = 30000;
    private final static int READ_TIMEOUT = 30000;

    public enum GTRequestMethod {
        GET,
        POST,
    }

    /**
     * Every Java platform must support UTF-8, so the wrapped exception is not expected in
     * practice.
     */
    private static String urlEncodeUTF8(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Null params give a null query, which means no "?" and no body, while an empty map gives an
     * empty string. For {"a":"x y", "b":"1"} the result is "a=x+y&b=1", in the map's iteration
     * order.
     */
    private static String generateQuery(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> item:
                params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            String key = urlEncodeUTF8(item.getKey());
            String value = urlEncodeUTF8(item.getValue());
            sb.append(String.format("%s=%s", key, value));
        }
        return sb.toString();
    }

    private GTRequestMethod method;
    private Map<String, String> params;
    private RequestListener listener;
    public RequestTask(GTRequestMethod method, Map<String, String> params, RequestListener listener) {
        super();
        this.method = method;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            String strUrl = strings[0];
            String query = generateQuery(this.params);
            if (this.method == GTRequestMethod.GET && query != null) {
                strUrl += "?" + query;
            }
            URL url = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);

            // The body is written before connect is called; getOutputStream already opens the
            // connection.
            if (this.method == GTRequestMethod.POST) {
                connection.setRequestMethod("POST");
                if (query != null) {
                    connection.setDoOutput(true);
                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                    out.write(query);
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            connection.connect();
            int code = connection.getResponseCode();
            // Only 200 is read as success; any other status reports the network error.
            if (code == 200) {
                InputStream stream = connection.getInputStream();
                InputStreamReader input = new InputStreamReader(stream);
                BufferedReader buffer = new BufferedReader(input);
                StringBuilder builder = new StringBuilder();
                String line = "";
                // readLine drops line breaks, and JSON uses them only as whitespace, so the joined
                // text parses the same.
                while ((line = buffer.readLine()) != null) {
                    builder.append(line);
                }
                buffer.close();
                input.close();
                JSONObject dto = null;
                // A body that is not a JSON object gets the data error message, not the network
                // one.
                try {
                    dto = new JSONObject(builder.toString());
                } catch (Throwable e) {
                    String msg = Utils.getActivity().getString(R.string.dataErrorMessage);
                    this.listener.fail(new Error(msg));
                    return null;
                }
                this.listener.success(dto);
            } else {
                String msg = Utils.getActivity().getString(R.string.networkErrorMessage);
                this.listener.fail(new Error(msg));
            }
        } catch (Exception e) {
            String msg = Utils.getActivity().getString(R.string.networkErrorMessage);
            e.printStackTrace();
            this.listener.fail(new Error(msg));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
