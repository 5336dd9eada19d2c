package com.quavora.jcloud.base.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavora.jcloud.base.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the back end, built step by step and sent on OkHttp. The answer comes back on
 * the main thread.
 */
public class BaseRequest {

    /**
     * Code given to the callback when the request itself fails (no answer, bad status, unreadable
     * answer). The back end's own codes are passed on as they are.
     */
    private static final int FAILED = -1;

    /**
     * Sent as the Content-Type of body fields; the charset makes the JSON go out as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    /**
     * One client for all requests, so connections and worker threads are shared between them.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Every callback is posted here, so it always runs on the main thread and never before
     * sendRequest or download has returned.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public enum RequestType {
        get, post, put, delete
    }

    private String url;
    private RequestType requestType = RequestType.get;
    /**
     * Setting a key again replaces its value; the order of first setting is kept.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    // Key/value pairs in the order attached; a key may repeat
    private final List<String[]> params = new ArrayList<String[]>();
    /**
     * Each entry is {key, File}; files are sent only by post and put without body fields.
     */
    private final List<Object[]> files = new ArrayList<Object[]>();
    private final JsonObject body = new JsonObject();

    public BaseRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * A null value leaves the header out.
     */
    public BaseRequest setHeader(String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
        return this;
    }

    public BaseRequest setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    /**
     * A parameter: in the query string of get and delete, in the form of post and put. A List
     * repeats the key for each item; a File is uploaded as a part named by the key.
     */
    public BaseRequest attach(String key, Object value) {
        if (value instanceof File) {
            files.add(new Object[]{key, value});
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null) {
                    params.add(new String[]{key, String.valueOf(item)});
                }
            }
        } else if (value != null) {
            params.add(new String[]{key, String.valueOf(value)});
        }
        return this;
    }

    /**
     * A field of the JSON body; once a field is set, the attach parameters go into the query.
     */
    public BaseRequest attachBody(String key, Object value) {
        // A null value becomes a JSON null, which still counts as a field and switches the request
        // to a JSON body.
        body.add(key, JsonUtil.getGson().toJsonTree(value));
        return this;
    }

    /**
     * Sends the request and hands the "data" of the answer to callback.onSuccess, or its code and
     * message to callback.onError.
     */
    public void sendRequest(final Callback callback) {
        final Request request;
        try {
            request = buildRequest();
        } catch (Exception e) {
            // A missing or unparsable url ends here and is reported like a network failure.
            deliverError(callback, FAILED, describe(e));
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, FAILED, describe(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is reported with code FAILED, whatever the body says.
                    if (!response.isSuccessful()) {
                        deliverError(callback, FAILED, "HTTP " + response.code());
                        return;
                    }
                    // The answer must be a JSON object with a numeric "code"; anything else throws
                    // and is reported as FAILED.
                    JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    int code = answer.get("code").getAsInt();
                    // Code 0 is success; any other code goes to onError with the answer's "msg",
                    // or "" when it has none.
                    if (code == 0) {
                        deliverSuccess(callback, dataText(answer.get("data")));
                    } else {
                        JsonElement msg = answer.get("msg");
                        deliverError(callback, code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
                    }
                } catch (Exception e) {
                    deliverError(callback, FAILED, describe(e));
                } finally {
                    // Closing in finally gives the connection back also on the early return and on
                    // errors.
                    response.close();
                }
            }
        });
    }

    /**
     * GETs the url and hands the whole answer text to callback.onSuccess, with no envelope.
     */
    public void download(String url, final ResponseCallback callback) {
        final Request request;
        try {
            // Only the url argument is used; headers, parameters and body fields set on this
            // request are not sent.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            deliverError(callback, FAILED, describe(e));
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, FAILED, describe(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, FAILED, "HTTP " + response.code());
                        return;
                    }
                    deliverSuccess(callback, response.body().string());
                } catch (Exception e) {
                    deliverError(callback, FAILED, describe(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request buildRequest() {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        // Locale.US keeps the method name the same whatever the device locale.
        String method = requestType.name().toUpperCase(Locale.US);
        RequestBody requestBody = null;
        // Body fields take precedence: parameters then go into the query and files are not sent.
        if (body.size() > 0) {
            for (String[] param : params) {
                urlBuilder.addQueryParameter(param[0], param[1]);
            }
            requestBody = RequestBody.create(JSON, JsonUtil.getGson().toJson(body));
            // A GET cannot carry a body, so a body left on the default type goes as a POST
            if (requestType == RequestType.get) {
                method = "POST";
            }
        } else if (requestType == RequestType.post || requestType == RequestType.put) {
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (String[] param : params) {
                    form.add(param[0], param[1]);
                }
                requestBody = form.build();
            } else {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (String[] param : params) {
                    multipart.addFormDataPart(param[0], param[1]);
                }
                for (Object[] part : files) {
                    File file = (File) part[1];
                    multipart.addFormDataPart((String) part[0], file.getName(), RequestBody.create(FILE, file));
                }
                requestBody = multipart.build();
            }
        } else {
            // Get and delete without body fields: parameters go into the query, files are not sent
            // and there is no body.
            for (String[] param : params) {
                urlBuilder.addQueryParameter(param[0], param[1]);
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any earlier value of the same name.
            builder.header(header.getKey(), header.getValue());
        }
        return builder.method(method, requestBody).build();
    }

    /**
     * The payload as text: a JSON string is given as the string itself, anything else as its
     * JSON text, nothing as "".
     */
    private static String dataText(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return "";
        }
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return data.getAsString();
        }
        return data.toString();
    }

    private static String describe(Exception e) {
        // Some exceptions carry no message; the class name from toString is given then.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static void deliverSuccess(final Callback callback, final String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    private static void deliverError(final Callback callback, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }

    public interface Callback {
        void onSuccess(String response);

        void onError(int code, String response);
    }

    /**
     * A Callback whose errors arrive in onFailure; both methods do nothing unless overridden.
     */
    public static class ResponseCallback implements Callback {

        @Override
        public void onSuccess(String response) {
        }

        @Override
        public void onError(int code, String response) {
            // Failures of the request and error codes from the back end both arrive here.
            onFailure(code, response);
        }

        public void onFailure(int code, String message) {
        }
    }
}
