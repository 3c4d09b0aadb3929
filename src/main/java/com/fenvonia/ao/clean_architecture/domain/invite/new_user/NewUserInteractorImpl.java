package com.fenvonia.ao.clean_architecture.domain.invite.new_user;

import com.fenvonia.ao.clean_architecture.domain.invite.InviteRepository;

public class NewUserInteractorImpl implements NewUserInteractor {

    private final InviteRepository inviteRepository;

    public NewUserInteractorImpl(InviteRepository inviteRepository) {
        this.inviteRepository = inviteRepository;
    }
}
