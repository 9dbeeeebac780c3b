/*
 * Holds a privacy policy and a terms-and-conditions text, with getters only; nothing here sets
 * them.
 */
package com.ralnonix.nailstar.requests.beans;

public class LegalInfo {
    private String privacyPolicy;
    private String termsAndConditions;

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }
    public String getTermsAndConditions() {
        return termsAndConditions;
    }
}
