package com.fenvonia.ao.clean_architecture.data.feedback;

/**
 * The report sent as JSON in the "report" part of the feedback request.
 */
public class ApiFeedbackReport {

    public String type;
    public String appType;
    public String appVersion;
    public String subject;
    public String body;
}
