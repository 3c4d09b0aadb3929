package com.fenvonia.ao.io.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Which forwarding controls of a quick email the user may pick ("Y" or "N"). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailFwdCtrlSettings {

    @JsonProperty("ShowTrustFwdCtrl")
    public String showTrustFwdCtrl;

    @JsonProperty("ShowNonTrustFwdCtrl")
    public String showNonTrustFwdCtrl;
}
