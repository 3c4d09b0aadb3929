package com.fenvonia.ao.clean_architecture.domain.vault;

public interface VaultVersionedInteractor {
}
