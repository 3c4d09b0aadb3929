package com.fenvonia.ao.clean_architecture.domain.chat;

import io.reactivex.Single;

import java.util.List;

public interface ChatRepository {

    /**
     * Copies the picked files into tempDirPath and emits their new paths, in input order.
     */
    Single<List<String>> prepareUploadPath(List<String> filePaths, String tempDirPath);
}
