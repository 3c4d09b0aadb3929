package com.fenvonia.ao.clean_architecture.domain.memo;

import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public interface MemoInteractor {

    Single<List<Memo>> loadMemos(String search);

    Completable deleteMemo(String memoId);

    Single<String> prepareMemo(String relationId, String memoId);

    /**
     * Copies the files to the app's media folder and uploads them to the memo; one response per
     * file.
     */
    Observable<UploadResponseBody> uploadFiles(ArrayList<String> filePaths, String memoId, String relationId);

    Completable saveMemo(String relationId, String memoId, String subject, String body);
}
