package com.fenvonia.ao.clean_architecture.domain.invite;

public class InviteInteractorImpl implements InviteInteractor {

    private final InviteRepository inviteRepository;

    public InviteInteractorImpl(InviteRepository inviteRepository) {
        this.inviteRepository = inviteRepository;
    }
}
