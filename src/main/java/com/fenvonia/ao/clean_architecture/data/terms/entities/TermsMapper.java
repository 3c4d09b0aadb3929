package com.fenvonia.ao.clean_architecture.data.terms.entities;

public class TermsMapper {

    /**
     * The terms as HTML; a missing text gives an empty page.
     */
    public String transform(ApiTerms apiTerms) {
        return apiTerms.termsHtml != null ? apiTerms.termsHtml : "";
    }
}
