package com.fenvonia.ao.clean_architecture.domain.memo;

import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface MemoInteractor {

    Single<List<Memo>> loadMemos(String search);

    Completable deleteMemo(String memoId);
}
