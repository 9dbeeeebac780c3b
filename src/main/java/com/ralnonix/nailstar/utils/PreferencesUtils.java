/*
 * Keeps the signed-in user's data and two legal texts in one private SharedPreferences file, each
 * under its own key. Setters write with apply(), so memory updates at once and the disk write
 * follows in the background. Getters fall back to a default: null for most keys, "01" for the
 * avatar id, and bundled string resources for the privacy policy and the terms. Sign-in state
 * depends only on whether an access token is stored.
 */
package com.ralnonix.nailstar.utils;

import android.content.Context;

import com.ralnonix.nailstar.R;

public class PreferencesUtils {

    /**
     * Every accessor here opens this one file; renaming it would leave all earlier stored values
     * unread.
     */
    private static final String PREFERENCES_NAME = "NailStar";

    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_EMAIL_FOR_PASSWORD_RESET = "emailForPasswordReset";
    private static final String KEY_AVATAR_ID = "AvatarId";
    private static final String KEY_PRIVACY_POLICY = "PrivacyPolicy";
    private static final String KEY_TERMS_AND_CONDITIONS = "TermsAndConditions";

    public static void setAccessToken(Context context, String accessToken) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public static String getAccessToken(Context context) {
        // Returns null before any token is stored and again after signOut, because signOut writes
        // null for this key.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ACCESS_TOKEN, null);
    }

    public static void setNickname(Context context, String nickname) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_NICKNAME, nickname).apply();
    }

    public static String getNickname(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_NICKNAME, null);
    }

    public static void setEmailForPasswordReset(Context context, String email) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_EMAIL_FOR_PASSWORD_RESET, email).apply();
    }

    public static String getEmailForPasswordReset(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_EMAIL_FOR_PASSWORD_RESET, null);
    }

    public static void setAvatarId(Context context, String avatarId) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_AVATAR_ID, avatarId).apply();
    }

    public static String getAvatarId(Context context) {
        // The "01" default matches the value signOut writes, so a fresh install and a signed-out
        // user read the same avatar.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_AVATAR_ID, "01");
    }

    /**
     * Any stored non-null token counts as signed in, including an empty string.
     */
    public static boolean isSignedIn(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_ACCESS_TOKEN, null) != null;
    }

    /**
     * Only the token, nickname and avatar change here. The password-reset email and the stored
     * legal texts stay in place after sign-out.
     */
    public static void signOut(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCESS_TOKEN, null)
                .putString(KEY_NICKNAME, null)
                .putString(KEY_AVATAR_ID, "01")
                .apply();
    }

    public static void setPrivacyPolicy(Context context, String text) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PRIVACY_POLICY, text).apply();
    }

    public static String getPrivacyPolicy(Context context) {
        // The default text is loaded from resources on every call, even when a stored value
        // exists, because the argument is evaluated first.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_PRIVACY_POLICY, context.getString(R.string.privacy_policy_default_text));
    }

    public static void setTermsAndConditions(Context context, String text) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(KEY_TERMS_AND_CONDITIONS, text).apply();
    }

    public static String getTermsAndConditions(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_TERMS_AND_CONDITIONS, context.getString(R.string.terms_and_conditions_default_text));
    }

}
