/*
 * Holds the server base address and the endpoint paths relative to it. Request code builds each
 * full URL by appending one path to BASE_URL, for example BASE_URL followed by Login.
 */
package com.ralnonix.nailstar.requests;

public class RequestConstants {

    /**
     * Must end with a slash, because each path below has none and is appended by plain string
     * concatenation.
     */
    public static String BASE_URL = "https://backend.example/api/";
    public static String REGISTER_URL = "Account/Register";
    public static String LOGIN_URL = "Login";
    public static String FORGOT_PASSWORD_URL = "Account/ForgotPassword";
    public static String CHECK_RESET_PASSWORD_CODE_URL = "Account/CheckResetPasswordCode";
    public static String RESET_PASSWORD_URL = "Account/ResetPassword";
    public static String FEED_ALL_URL = "Feed/All";
    public static String LIKE_URL = "Feed/Like";
    public static String TOP_USERS_URL = "Feed/GetTopUsers";
    public static String REMOVE_POST_URL = "Feed/RemovePost";
    public static String UPDATE_USER_INFO_URL = "Account/UpdateUserInformation";
    public static String GET_USER_INFO_URL = "Account/GetUserInformation";
    public static String LEGAL_URL = "Legal";
    public static String POST_FILES_URL = "Feed/PostFiles";

}
