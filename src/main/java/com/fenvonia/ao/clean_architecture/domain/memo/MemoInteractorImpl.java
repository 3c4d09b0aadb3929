/*
 * Implements the memo use cases. Listing, deleting, preparing and saving go straight to the memo
 * repository. Attaching files copies them into the app's media folder and turns each copy into an
 * upload entry for the memo. prepareMemo yields the id that uploads refer to, so uploadFiles and
 * saveMemo use the id it returned. The class is also built with conversation history, conversation
 * file and file interactor collaborators.
 */
package com.fenvonia.ao.clean_architecture.domain.memo;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.file.ConverseFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadConverseFile;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;
import com.fenvonia.ao.utils.IOUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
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

    @Override
    public Single<String> prepareMemo(String relationId, String memoId) {
        // Call this before uploadFiles: the id it yields is the memoId that the uploads and
        // saveMemo refer to.
        return memoRepository.prepareMemo(relationId, memoId);
    }

    @Override
    public Observable<UploadResponseBody> uploadFiles(ArrayList<String> filePaths, String memoId, String relationId) {
        // copyLocalFile gets a null third argument and returns a Single of the copied paths. Those
        // paths are mapped to upload entries, and flatMapObservable then streams the upload
        // repository's responses, one per file.
        return localFileRepository.copyLocalFile(filePaths, localFileRepository.getMediaDirPath(), null)
                .map(paths -> {
                    ArrayList<UploadConverseFile> files = new ArrayList<>();
                    // Positions are 1-based in list order, so for copies [a.jpg, b.pdf] the
                    // entries get 1 and 2. "D" and "N" are the same fixed values for every file.
                    for (int i = 0; i < paths.size(); i++) {
                        UploadConverseFile file = new UploadConverseFile(paths.get(i),
                                IOUtils.getFileNameFromPath(paths.get(i)), i + 1, "D", memoId, "N");
                        // The relationship id is set after construction because the constructor
                        // takes no such argument; a null relationId is passed on as null.
                        file.setRelationId(relationId);
                        files.add(file);
                    }
                    return files;
                }).flatMapObservable(uploadFileRepository::uploadFiles);
    }

    @Override
    public Completable saveMemo(String relationId, String memoId, String subject, String body) {
        return memoRepository.saveMemo(relationId, memoId, subject, body);
    }
}
