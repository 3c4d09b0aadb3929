package com.fenvonia.ao.clean_architecture.domain.offline_files;

public interface OfflineFilesRepository {
}
