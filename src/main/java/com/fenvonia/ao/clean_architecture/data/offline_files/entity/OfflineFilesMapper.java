package com.fenvonia.ao.clean_architecture.data.offline_files.entity;

public class OfflineFilesMapper {
}
