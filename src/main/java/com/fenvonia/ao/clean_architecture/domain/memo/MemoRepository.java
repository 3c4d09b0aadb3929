package com.fenvonia.ao.clean_architecture.domain.memo;

import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface MemoRepository {

    /**
     * A null or empty search loads every memo.
     */
    Single<List<Memo>> loadMemos(String search);

    Completable deleteMemo(String memoId);

    /**
     * Reserves the memo's id that uploads refer to; a given memoId is kept with its files.
     */
    Single<String> prepareMemo(String relationId, String memoId);

    /**
     * Creates the memo, or replaces the one memoId names; a new memo without a relationship goes
     * to the user's own area.
     */
    Completable saveMemo(String relationId, String memoId, String subject, String body);
}
