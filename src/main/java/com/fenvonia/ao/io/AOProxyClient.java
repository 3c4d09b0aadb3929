/*
 * Each public call builds an OkHttp request and hands it to execute, which registers the Call
 * under its request code, runs it on the calling thread and drops the registration afterward. A
 * status outside 2xx goes to toException, which reads error fields from the JSON body and picks an
 * exception by status code; a 2xx body is parsed with the shared Jackson mapper. A request code
 * should be unique among calls in flight, because registering a second call under the same code
 * replaces the first.
 */
package com.fenvonia.ao.io;

import android.content.Context;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.domain.exceptions.AccountInactiveException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.SubscriptionLimitException;
import com.fenvonia.ao.io.models.ResultError;
import com.fenvonia.ao.io.models.meeting.ApiMeetingList;
import com.fenvonia.ao.io.rest.exception.CancelRequestException;
import com.fenvonia.ao.io.rest.exception.HandledServerErrorException;
import com.fenvonia.ao.io.rest.exception.ServerErrorException;
import com.fenvonia.ao.io.rest.exception.UnprocessableEntityException;
import com.fenvonia.ao.io.rest.exception.UrlNotFoundException;
import com.fenvonia.ao.io.rest.exception.UserRemovedFromRelationException;
import com.fenvonia.ao.io.rest.exception.UserUnauthorizedException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking calls to the AOProxyUrl endpoints: a form POST to buildProxyUrl(name), the JSON answer
 * parsed into the given type. A failed answer is thrown as the io.rest exception of its status.
 * Calls are kept by request code so that cancel(code) can stop them.
 */
public class AOProxyClient {

    private final Context mContext;
    private final ObjectMapper mObjectMapper = AOApplication.getJsonParser();
    /**
     * A concurrent map, because execute blocks its thread while cancel has to reach that call from
     * another thread.
     */
    private final Map<Integer, Call> mCalls = new ConcurrentHashMap<>();

    public AOProxyClient(Context context) {
        // Only the application context is kept, not the one passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Sends the user name and token as the form fields UserName and AuthToken; throws whatever
     * execute throws.
     */
    public ApiMeetingList getMeetingsInProgress(String userName, String token, int requestCode) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("UserName", userName);
        params.put("AuthToken", token);
        return post(AOProxyUrl.GET_MEETING_IN_PROGRESS, params, requestCode, ApiMeetingList.class);
    }

    public <T> T post(String apiMethodName, Map<String, String> params, int requestCode, Class<T> type) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Entries with a null value are left out of the form, so {UserName=a, AuthToken=null}
        // sends only UserName=a.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) form.add(param.getKey(), param.getValue());
        }
        return execute(new Request.Builder().url(AOProxyUrl.buildProxyUrl(apiMethodName)).post(form.build()).build(), requestCode, type);
    }

    /** A multipart POST: the params and the file in the part "File". */
    public <T> T upload(String apiMethodName, Map<String, String> params, File file, int requestCode, Class<T> type) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are skipped here too, as they are in the form POST.
            if (param.getValue() != null) body.addFormDataPart(param.getKey(), param.getValue());
        }
        // The file goes last, in part File under its own name, always typed
        // application/octet-stream whatever its content.
        body.addFormDataPart("File", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return execute(new Request.Builder().url(AOProxyUrl.buildProxyUrl(apiMethodName)).post(body.build()).build(), requestCode, type);
    }

    /**
     * Takes a full URL as is rather than a method name and sends a GET; the answer is parsed and
     * mapped to exceptions like the others.
     */
    public <T> T get(String url, int requestCode, Class<T> type) throws IOException {
        return execute(new Request.Builder().url(url).build(), requestCode, type);
    }

    /**
     * Removes the entry, then cancels the call, and the blocked execute then throws
     * CancelRequestException; a code that is unknown or already finished does nothing.
     */
    public void cancel(int requestCode) {
        Call call = mCalls.remove(requestCode);
        if (call != null) call.cancel();
    }

    private <T> T execute(Request request, int requestCode, Class<T> type) throws IOException {
        // Each request gets a new Call from the app-wide OkHttp client.
        Call call = AOApplication.getApplication(mContext).getCompatDIModule().getOkHttpClient().newCall(request);
        // Registered before the call blocks so that cancel can reach it; a later call under the
        // same code overwrites this entry.
        mCalls.put(requestCode, call);
        // try-with-resources closes the response on every path, including the status throw below.
        try (Response response = call.execute()) {
            // A missing body reads as an empty string.
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw toException(response.code(), body);
            }
            // An empty body is parsed as {}, so an empty 2xx answer gives a default-filled object
            // of the given type rather than a parse error.
            return mObjectMapper.readValue(body.isEmpty() ? "{}" : body, type);
        } catch (IOException e) {
            // The exception from a failed status passes through here as well and is rethrown
            // unchanged, unless the call was canceled, in which case any IOException becomes
            // CancelRequestException.
            if (call.isCanceled()) throw new CancelRequestException("Canceled");
            throw e;
        } finally {
            // The two-argument remove drops the entry only while it still maps to this call, so a
            // newer call under the same code stays cancellable.
            mCalls.remove(requestCode, call);
        }
    }

    /**
     * Returns the exception for a failed status, except 402, which it throws itself; ErrorMsg and
     * TokenExpiredReasonInd go into a ResultError for the types that take one.
     */
    private IOException toException(int code, String body) {
        JsonNode json;
        try {
            json = mObjectMapper.readTree(body);
        } catch (IOException e) {
            json = mObjectMapper.createObjectNode();
        }
        ResultError error = new ResultError();
        error.errorMsg = json.path("ErrorMsg").asText(null);
        error.tokenExpiredReasonInd = json.path("TokenExpiredReasonInd").asText(null);
        switch (code) {
            case 401:
                return new UserUnauthorizedException(error);
            case 402:
                // ErrorCode SL means a subscription limit; any other or missing code means an
                // inactive account.
                if ("SL".equals(json.path("ErrorCode").asText())) throw new SubscriptionLimitException(error.errorMsg);
                throw new AccountInactiveException(error.errorMsg);
            case 404:
                return new UrlNotFoundException(error.errorMsg);
            case 410:
                // 410 also carries the RelationId from the body, or null when the body has none.
                return new UserRemovedFromRelationException(error.errorMsg, json.path("RelationId").asText(null));
            case 422:
                return new UnprocessableEntityException(error.errorMsg);
            default:
                // Below 500 with an ErrorMsg gives HandledServerErrorException; otherwise, for
                // example 400 without ErrorMsg or any 5xx, gives ServerErrorException with the raw
                // body.
                return code < 500 && error.errorMsg != null ? new HandledServerErrorException(error) : new ServerErrorException(body);
        }
    }
}
