package com.fenvonia.ao.clean_architecture.domain.memo;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class MemoInteractorImpl implements MemoInteractor {

    private final MemoRepository memoRepository;
    private final LocalFileRepository localFileRepository;
    private final UploadFileRepository uploadFileRepository;
    private final ConverseHistoryRepository converseHistoryRepository;
    private final ConverseFileRepository converseFileRepository;
    private final FileInteractor fileInteractor;

    public MemoInteractorImpl(MemoRepository memoRepository,
                              LocalFileRepository localFileRepository,
                              UploadFileRepository uploadFileRepository,
                              ConverseHistoryRepository converseHistoryRepository,
                              ConverseFileRepository converseFileRepository,
                              FileInteractor fileInteractor) {
        this.memoRepository = memoRepository;
        this.localFileRepository = localFileRepository;
        this.uploadFileRepository = uploadFileRepository;
        this.converseHistoryRepository = converseHistoryRepository;
        this.converseFileRepository = converseFileRepository;
        this.fileInteractor = fileInteractor;
    }

    @Override
    public Single<List<Memo>> loadMemos(String search) {
        return memoRepository.loadMemos(search);
    }

    @Override
    public Completable deleteMemo(String memoId) {
        return memoRepository.deleteMemo(memoId);
    }
}
