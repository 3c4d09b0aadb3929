package com.fenvonia.ao.clean_architecture.domain.email;

public interface SendMessageRepository {
}
