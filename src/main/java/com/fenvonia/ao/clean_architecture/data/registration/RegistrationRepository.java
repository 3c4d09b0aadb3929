package com.fenvonia.ao.clean_architecture.data.registration;

public interface RegistrationRepository {
}
