/*
 * Declares setting and reading a per-user flag for whether a preview was downloaded the first
 * time.
 */
package com.fenvonia.ao.clean_architecture.domain.preview;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface PreviewRepository {

    Completable setPreviewDownloadedFirstTime(String userId);

    Single<Boolean> isPreviewDownloadedFirstTime(String userId);
}
