package com.fenvonia.ao.clean_architecture.domain.invite;

public interface InviteInteractor {
}
