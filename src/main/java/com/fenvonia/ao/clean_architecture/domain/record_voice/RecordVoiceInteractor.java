package com.fenvonia.ao.clean_architecture.domain.record_voice;

public interface RecordVoiceInteractor {
}
