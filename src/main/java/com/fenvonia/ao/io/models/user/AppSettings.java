/*
 * Jackson matches each JSON key to the field of the same name, because no JsonProperty annotations
 * are used here, so renaming a field changes its key. A missing flag reads as false, and
 * preferenceVault, the only non-boolean setting, stays null when absent.
 */
package com.fenvonia.ao.io.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user's app preferences as kept on the server; the JSON keys are the field names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppSettings {

    public boolean preferenceDateFormat;
    public boolean preferenceVideoOn;
    public boolean preferencePresenceUpdates;
    public boolean preferenceSamIn;
    public boolean preferenceSamOut;
    public boolean preferenceSmsIn;
    public boolean preferenceMrIn;
    public boolean preferenceMrOut;
    public String preferenceVault;
    public boolean preferenceSupIn;
    public boolean preferenceSupOut;
    public boolean preferenceSendPrompt;
    public boolean preferenceMsgCopy;
    public boolean preferenceSoundChatSent;
    public boolean preferenceSoundChatReceived;
    public boolean preferenceSoundEmailSent;
    public boolean preferenceSoundEmailReceived;
    public boolean preferenceSoundFileUploaded;
    public boolean preferenceSoundFileReceived;
}
