/*
 * When OkHttp hands authenticate a failed response, it rules out retries and the two excluded
 * endpoints and reads the JSON reason field. findToken then locates the token that was sent, the
 * holder renews it, and a copy of the request is returned with each occurrence of the old token
 * swapped. Every null return lets the original 401 reach the caller unchanged.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.api;

import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Authenticator;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;
import okio.Buffer;

/**
 * Answers a 401 for an expired token ("TokenExpiredReasonInd": "TE") by renewing the token once and
 * sending the request again with it. The token travels in the body or query, so it is replaced there.
 */
public class TokenExpiryAuthenticator implements Authenticator {

    /**
     * The wrapper is asked for the holder on every call rather than storing an AuthHolder once, so
     * each 401 uses whatever holder is current at that moment.
     */
    private final CompatDIModule.AuthHolderWrapper mAuthHolderWrapper;
    private final ObjectMapper mObjectMapper;

    public TokenExpiryAuthenticator(CompatDIModule.AuthHolderWrapper authHolderWrapper, ObjectMapper objectMapper) {
        mAuthHolderWrapper = authHolderWrapper;
        mObjectMapper = objectMapper;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        AuthHolder authHolder = mAuthHolderWrapper.getAuthHolder();
        Request request = response.request();
        String path = request.url().encodedPath();
        // priorResponse is set when this request is already a follow-up, which limits renewal to
        // one attempt. A 401 from either excluded path is passed straight back instead of starting
        // a renewal.
        if (authHolder == null || response.priorResponse() != null
                || path.endsWith("renewAuthToken.php") || path.endsWith("verifyPinCode.php")) {
            return null;
        }
        // peekBody copies at most 64 KiB without consuming the response, so the original body can
        // still be read after a null return. A missing field yields an empty string, and a body
        // that is not JSON makes readTree throw out of this method.
        String reason = mObjectMapper.readTree(response.peekBody(64 * 1024).string()).path("TokenExpiredReasonInd").asText();
        String sentToken = findToken(request);
        if (!"TE".equals(reason) || sentToken == null || sentToken.isEmpty()) {
            return null;
        }
        // A null result, or the same token coming back, ends the attempt, since retrying with an
        // unchanged token would fail the same way.
        String newToken = authHolder.renewExpiredToken(sentToken);
        if (newToken == null || newToken.equals(sentToken)) {
            return null;
        }
        // replace swaps every occurrence in the whole URL. For example, with sent "abc" and new
        // "xyz", "...?AuthToken=abc" becomes "...?AuthToken=xyz".
        Request.Builder builder = request.newBuilder()
                .url(request.url().toString().replace(sentToken, newToken));
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // The whole body is serialized so the token can be swapped in it. The rebuilt body
            // keeps the original content type, so a multipart boundary stays valid.
            request.body().writeTo(buffer);
            // One char per byte both ways, so the bytes of a file part come back as they were.
            builder.method(request.method(), RequestBody.create(request.body().contentType(),
                    buffer.readString(StandardCharsets.ISO_8859_1).replace(sentToken, newToken).getBytes(StandardCharsets.ISO_8859_1)));
        }
        return builder.build();
    }

    /**
     * Starts from the AuthToken query parameter and lets a body field of that name override it,
     * and among repeated fields the last one wins. Multipart parts match by the name in their
     * Content-Disposition header and are read as UTF-8. Other body types keep the query value,
     * which may be null.
     */
    private static String findToken(Request request) throws IOException {
        String token = request.url().queryParameter("AuthToken");
        RequestBody body = request.body();
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            for (int i = 0; i < form.size(); i++) {
                if ("AuthToken".equals(form.name(i))) token = form.value(i);
            }
        } else if (body instanceof MultipartBody) {
            for (MultipartBody.Part part : ((MultipartBody) body).parts()) {
                String disposition = part.headers() == null ? null : part.headers().get("Content-Disposition");
                if (disposition != null && disposition.contains("name=\"AuthToken\"")) {
                    Buffer buffer = new Buffer();
                    part.body().writeTo(buffer);
                    token = buffer.readUtf8();
                }
            }
        }
        return token;
    }
}
