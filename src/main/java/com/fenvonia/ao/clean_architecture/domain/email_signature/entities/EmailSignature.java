/*
 * Immutable pair: whether a signature is applied, and the signature's HTML text.
 */
package com.fenvonia.ao.clean_architecture.domain.email_signature.entities;

public class EmailSignature {

    private final boolean applySignature;
    /**
     * Kept as HTML markup; nothing in this class escapes or checks it.
     */
    private final String signatureHtml;

    public EmailSignature(boolean applySignature, String signatureHtml) {
        this.applySignature = applySignature;
        this.signatureHtml = signatureHtml;
    }

    public boolean isApplySignature() {
        return applySignature;
    }

    public String getSignatureHtml() {
        return signatureHtml;
    }
}
