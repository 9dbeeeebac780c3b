/*
 * Downloads the legal texts in the background and stores them in preferences; the only parameter
 * is a Context, and the raw response is returned.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;
import com.ralnonix.nailstar.requests.beans.LegalInfo;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class UpdateLegalInfoTask extends AsyncTask<Object, Void, String> {

    @Override
    protected String doInBackground(Object... params) {
        Context context = (Context) params[0];
        String response = RequestManager.getLegalInfo();
        LegalInfo legalInfo = null;
        try {
            legalInfo = new Gson().fromJson(response, LegalInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Preferences stay unchanged when the JSON is malformed, the response is null, or the
        // privacy policy is missing or empty. The terms are saved only together with a non-empty
        // policy, even when the terms themselves are null.
        if (legalInfo != null && legalInfo.getPrivacyPolicy() != null && !legalInfo.getPrivacyPolicy().isEmpty()) {
            PreferencesUtils.setPrivacyPolicy(context, legalInfo.getPrivacyPolicy());
            PreferencesUtils.setTermsAndConditions(context, legalInfo.getTermsAndConditions());
        }
        return response;
    }
}
