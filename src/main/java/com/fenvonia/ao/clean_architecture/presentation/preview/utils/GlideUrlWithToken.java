package com.fenvonia.ao.clean_architecture.presentation.preview.utils;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A preview URL that carries the session token. The token is left out of the cache key, so a
 * picture loaded once stays cached after the token is renewed.
 */
public class GlideUrlWithToken extends GlideUrl {

    private final String mCacheKey;

    public GlideUrlWithToken(String url, String authToken) {
        super(url);
        mCacheKey = authToken == null || authToken.isEmpty() ? url : url.replace(authToken, "");
    }

    @Override
    public String getCacheKey() {
        return mCacheKey;
    }
}
