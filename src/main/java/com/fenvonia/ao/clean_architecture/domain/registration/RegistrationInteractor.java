package com.fenvonia.ao.clean_architecture.domain.registration;

public interface RegistrationInteractor {
}
