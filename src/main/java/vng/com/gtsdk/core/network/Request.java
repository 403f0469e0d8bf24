/*
 * Sends HTTP calls through one shared Retrofit instance, whose base URL comes from
 * Utils.getRootURL and whose responses are converted by JsonConvertFactory. Each public method
 * creates the API proxy, logs the URL and parameters (get skips the logging), and enqueues the
 * call asynchronously. The variants differ in where the parameters go: the URL query string, a
 * form-encoded body or a JSON body, with optional headers. Results meet in shared handlers, which
 * pass the body to the listener on HTTP 200 and otherwise call fail with the localized network
 * error message.
 */
package vng.com.gtsdk.core.network;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.convert.JsonConvertFactory;

public class Request {

    /**
     * Built once when the class loads, so Utils.getRootURL must already return a usable URL before
     * Request is first touched.
     */
    static Retrofit s_retrofit = new Retrofit.Builder()
            .baseUrl(Utils.getRootURL())
            .addConverterFactory(new JsonConvertFactory())
            .build();

    interface API {
        @POST Call<JSONObject> post(@Url String url, @QueryMap Map<String, String> params);
        @POST Call<JSONObject> postHeader(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
        @POST Call<JSONObject> postHeaderRawJSON(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);
        @POST Call<JSONObject> postRawJSON(@Url String url, @Body RequestBody body);
        /**
         * The response type is left as Object, so the caller decides how to treat what the
         * converter returns.
         */
        @POST Call<Object> postReturnJSONArray(@Url String url, @QueryMap Map<String, String> params);
        /**
         * Form-encoded: the field map goes in the request body instead of the query string.
         */
        @FormUrlEncoded @POST Call<JSONObject> postURLDecode(@Url String url, @FieldMap Map<String, Object> params);
        /**
         * Void discards the response body.
         */
        @POST Call<Void> sendLog(@Url String url, @QueryMap Map<String, String> params);

        @GET
        Call<JSONObject> get(@Url String url, @QueryMap Map<String, String> queryMap);
    }

    /**
     * The params map becomes a JSONObject, so every value is sent as a JSON string, for example
     * {"a":"1"}. Unlike postHeader, the headers are not logged.
     */
    public static void postHeaderRawJSON(String strUrl, Map<String, String> headerMap, Map<String, String> params, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + strUrl);
        Utils.printLog("param: " + params.toString());
        JSONObject jsonObject = new JSONObject(params);
        Call<JSONObject> call = api.postHeaderRawJSON(strUrl, headerMap, RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()));
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postRawJSON(String strUrl, Map<String, String> params, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + strUrl);
        Utils.printLog("param: " + params.toString());
        JSONObject jsonObject = new JSONObject(params);
        Call<JSONObject> call = api.postRawJSON(strUrl, RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()));
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Calls the form-encoded API method, so params go in the body, and Retrofit turns each Object
     * value into text.
     */
    public static void postURLEncode(String strUrl, Map<String, Object> params, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + strUrl);
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> call = api.postURLDecode(strUrl, params);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Passes the body to a RequestJSONArrayListener untyped; the caller must check and cast it.
     */
    public static void postReturnObject(String strUrl, Map<String, String> params, final RequestJSONArrayListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + strUrl);
        Utils.printLog("param: " + params.toString());
        Call<Object> call = api.postReturnJSONArray(strUrl, params);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleOnObjectResponse(response, listener);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleOnObjectFailure(t, listener);
            }
        });
    }

    public static void postHeader(String strUrl, Map<String, String> headerMap, Map<String, String> params, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + strUrl);
        Utils.printLog("header: " + headerMap.toString());
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> call = api.postHeader(strUrl, headerMap, params);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void post(String strUrl, Map<String, String> params, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + strUrl);
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> call = api.post(strUrl, params);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * On any response, even a non-200 one, this only logs success; the listener hears only about
     * transport failures.
     */
    public static void sendLog(String strUrl, Map<String, String> params, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + strUrl);
        Utils.printLog("param: " + params.toString());
        Call<Void> call = api.sendLog(strUrl, params);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Utils.printLog("Send log success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Unlike the POST helpers, nothing is logged here.
     */
    public static void get(String strUrl, Map<String, String> params, final RequestListener listener){
        API api = s_retrofit.create(API.class);
        Call<JSONObject> call = api.get(strUrl, params);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Only status 200 counts as success, so a 201 or 204 goes to fail. Retrofit on Android runs
     * these callbacks on the main thread. An exception thrown by listener.success itself is caught
     * and reported through fail, so one listener can receive both calls.
     */
    private static void handleOnObjectResponse(Response<Object> response, RequestJSONArrayListener listener) {
        if (listener != null) {
            if (response.code() == 200) {
                try {
                    Object bodyResponse = response.body();
                    listener.success(bodyResponse);
                } catch (Throwable e) {
                    handleOnObjectFailure(e, listener);
                }
            } else {
                String msg = Utils.getActivity().getString(R.string.networkErrorMessage);
                listener.fail(new Error(msg));
            }
        }
    }

    /**
     * Prints the cause but hands the listener only the generic localized message, built through
     * Utils.getActivity, which must not be null here.
     */
    private static void handleOnObjectFailure(Throwable t, RequestJSONArrayListener listener) {
        if (listener != null) {
            String msg = Utils.getActivity().getString(R.string.networkErrorMessage);
            t.printStackTrace();
            listener.fail(new Error(msg));
        }
    }

    /**
     * Same rules as handleOnObjectResponse, for a JSONObject body; with a null listener the
     * response goes unreported.
     */
    private static void handleOnResponse(Response<JSONObject> response, RequestListener listener) {
        if (listener != null) {
            if (response.code() == 200) {
                try {
                    JSONObject bodyResponse = response.body();
                    listener.success(bodyResponse);
                } catch (Throwable e) {
                    handleOnFailure(e, listener);
                }
            } else {
                String msg = Utils.getActivity().getString(R.string.networkErrorMessage);
                listener.fail(new Error(msg));
            }
        }
    }

    /**
     * Shared by every JSONObject call and by sendLog; the Throwable itself is printed, not passed
     * on.
     */
    private static void handleOnFailure(Throwable t, RequestListener listener) {
        if (listener != null) {
            String msg = Utils.getActivity().getString(R.string.networkErrorMessage);
            t.printStackTrace();
            listener.fail(new Error(msg));
        }
    }
}
