package com.fenvonia.ao.clean_architecture.domain.invite.new_user;

public interface NewUserInteractor {
}
