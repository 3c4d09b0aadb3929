package com.fenvonia.ao.clean_architecture.data.offline_files;

import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.offline_files.entity.OfflineFilesMapper;
import com.fenvonia.ao.clean_architecture.domain.offline_files.OfflineFilesRepository;

/**
 * Files kept on the device, read from the content provider.
 */
public class OfflineFilesRepositoryImpl implements OfflineFilesRepository {

    private final Context context;
    private final AuthHolder authHolder;
    private final OfflineFilesMapper mapper;

    public OfflineFilesRepositoryImpl(Context context, AuthHolder authHolder, OfflineFilesMapper mapper) {
        this.context = context;
        this.authHolder = authHolder;
        this.mapper = mapper;
    }
}
