/*
 * Builds and sends the app's HTTP calls to the backend and returns each response body as a raw
 * string. Most public methods join RequestConstants.BASE_URL with one endpoint path. They shape
 * their parameters as JSON, as form-encoded text or as an OData-style query, then hand off to
 * runPostRequest or runGetRequest, which set the method, the content type and an optional bearer
 * header. Both of those call runRequest, which writes any body, reads the reply from the success
 * or error stream, and turns an empty non-200 reply into a small status JSON. postNails builds its
 * multipart upload on its own connection instead. Every public method does blocking network I/O in
 * the calling thread.
 */
package com.ralnonix.nailstar.requests;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

    /**
     * Sent as the Content-Type of every JSON POST and of every GET made through runGetRequest.
     */
    private static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";

    /**
     * Used only by loginUser, whose token endpoint takes form fields rather than JSON.
     */
    private static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";

    private static final String CONTENT_TYPE = "Content-Type";

    private static final String AUTHORIZATION = "Authorization";

    /**
     * The trailing space separates the scheme from the token, so the token abc is sent as
     * Authorization: Bearer abc.
     */
    private static final String BEARER = "Bearer ";

    private static final String METHOD_POST = "POST";

    private static final String METHOD_GET = "GET";

    private static final String LOG_TAG = "RequestManager";

    /**
     * Registers a new account by posting a JSON body. It returns the server's body, a status JSON
     * for an empty non-200 reply, or an empty string if an exception is thrown before runRequest
     * runs.
     */
    public static String registerUser(String userName, String email, String password) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.REGISTER_URL;

            JSONObject parameters = new JSONObject();
            try {
                parameters.put("Username", userName);
                parameters.put("Email", email);
                parameters.put("Password", password);
                // The confirmation field is filled from the same password, so the two always match
                // in what is sent.
                parameters.put("ConfirmPassword", password);
                // Every new account is sent with avatar id 01, which updateUserInfo can change
                // later.
                parameters.put("AvatarId", "01");
            } catch (JSONException ex) {
                // A failed put is only printed, and the partly filled object is still sent.
                ex.printStackTrace();
            }
            jsonData = runPostRequest(url, null, CONTENT_TYPE_JSON, parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Requests an access token with the OAuth 2.0 password grant. It sends form fields rather than
     * JSON and no Authorization header.
     */
    public static String loginUser(String userName, String password) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.LOGIN_URL;

            // Both values are URL-encoded so characters such as & or = cannot split the form. For
            // example, the password a&b is sent as a%26b.
            String parameters = String.format("grant_type=password&username=%s&password=%s", URLEncoder.encode(userName, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
            jsonData = runPostRequest(url, null, CONTENT_TYPE_URLENCODED, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * First of the three password-reset calls. checkResetPasswordCode and resetPassword then send
     * a Code together with the same Email key.
     */
    public static String forgotPassword(String email) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.FORGOT_PASSWORD_URL;

            JSONObject parameters = new JSONObject();
            try {
                parameters.put("Email", email);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            jsonData = runPostRequest(url, null, CONTENT_TYPE_JSON, parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    public static String checkResetPasswordCode(String code, String email) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.CHECK_RESET_PASSWORD_CODE_URL;

            JSONObject parameters = new JSONObject();
            try {
                parameters.put("Code", code);
                parameters.put("Email", email);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            jsonData = runPostRequest(url, null, CONTENT_TYPE_JSON, parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Unlike registerUser, the confirmation is sent exactly as given, so any mismatch between the
     * two is left to the server.
     */
    public static String resetPassword(String email, String code, String password, String confirmPassword) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.RESET_PASSWORD_URL;

            JSONObject parameters = new JSONObject();
            try {
                parameters.put("Email", email);
                parameters.put("Code", code);
                parameters.put("Password", password);
                parameters.put("ConfirmPassword", confirmPassword);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            jsonData = runPostRequest(url, null, CONTENT_TYPE_JSON, parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Fetches the unfiltered feed with the caller's token. A null token sends the request with no
     * Authorization header.
     */
    public static String getAllFeed(String accessToken) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.FEED_ALL_URL;
            jsonData = runGetRequest(url, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public static String getFeedByCategory(String category, String accessToken) {

        String jsonData = "";

        try {
            // Builds an OData query that keeps posts having any category whose LogicalName equals
            // the argument, and caps the reply at ten items. Spaces and quotes are pre-encoded as
            // %20 and %27, while the category is inserted as is. For example, Summer yields
            // LogicalName%20eq%20%27Summer%27)&$top=10.
            String url = RequestConstants.BASE_URL
                    + RequestConstants.FEED_ALL_URL
                    + "?$filter=Categories/any(c:c/LogicalName%20eq%20%27" + category + "%27)&$top=10";
            jsonData = runGetRequest(url, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public static String getFeedByLikes(String accessToken) {

        String jsonData = "";

        try {
            // Requests the ten posts with the highest LikeCount, highest first.
            String url = RequestConstants.BASE_URL
                    + RequestConstants.FEED_ALL_URL
                    + "?$orderby=LikeCount%20desc&$top=10";
            jsonData = runGetRequest(url, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public static String getFeedByDate(String accessToken) {

        String jsonData = "";

        try {
            // Requests the ten most recently uploaded posts, ordered by UploadedOn with the newest
            // first.
            String url = RequestConstants.BASE_URL
                    + RequestConstants.FEED_ALL_URL
                    + "?$orderby=UploadedOn%20desc&$top=10";
            jsonData = runGetRequest(url, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Takes a complete URL rather than a path, so BASE_URL is not prepended here.
     */
    public static String getJsonData(String url, String accessToken) {

        String jsonData = "";

        try {
            jsonData = runGetRequest(url, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * The like flag is sent as a JSON string, not a boolean, alongside the post id.
     */
    public static String like(String id, String like, String accessToken) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.LIKE_URL;

            JSONObject parameters = new JSONObject();
            try {
                parameters.put("id", id);
                parameters.put("like", like);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            jsonData = runPostRequest(url, accessToken, CONTENT_TYPE_JSON, parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Called without a token, so runGetRequest sends no Authorization header; getLegalInfo works
     * the same way.
     */
    public static String getTopUsers() {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.TOP_USERS_URL;
            jsonData = runGetRequest(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public static String removePost(String postId, String accessToken) {

        String jsonData = "";

        try {
            // The post id travels in the query string and the body is null, so runRequest skips
            // writing a body and sends only the headers.
            String url = RequestConstants.BASE_URL
                    + RequestConstants.REMOVE_POST_URL
                    + "?postId=" + postId;
            jsonData = runPostRequest(url, accessToken, CONTENT_TYPE_JSON, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public static String getUserInfo(String accessToken) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL
                    + RequestConstants.GET_USER_INFO_URL;
            jsonData = runGetRequest(url, accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Sends the new avatar id under the lowercase key avatarId, while registerUser uses AvatarId.
     */
    public static String updateUserInfo(String avatarId, String accessToken) {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL
                    + RequestConstants.UPDATE_USER_INFO_URL;

            JSONObject parameters = new JSONObject();
            try {
                parameters.put("avatarId", avatarId);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            jsonData = runPostRequest(url, accessToken, CONTENT_TYPE_JSON, parameters.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    public static String getLegalInfo() {

        String jsonData = "";

        try {
            String url = RequestConstants.BASE_URL + RequestConstants.LEGAL_URL;
            jsonData = runGetRequest(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Only prepares the connection. HttpURLConnection connects lazily, so no traffic happens until
     * runRequest opens the output or input stream.
     */
    private static String runPostRequest(String url, String accessToken, String contentType, String data) throws Exception {

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(METHOD_POST);
        connection.setDoInput(true);
        // Required for getOutputStream in runRequest; without it, writing the body would throw.
        connection.setDoOutput(true);
        connection.setRequestProperty(CONTENT_TYPE, contentType);
        // A null token leaves the header out, which the login, registration and password-reset
        // calls rely on.
        if (accessToken != null) {
            connection.setRequestProperty(AUTHORIZATION, BEARER + accessToken);
        }

        return runRequest(connection, data);
    }

    private static String runGetRequest(String url, String accessToken) throws Exception {

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(METHOD_GET);
        connection.setDoInput(true);
        // GET requests carry no body, yet they still declare JSON as their content type.
        connection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_JSON);
        if (accessToken != null) {
            connection.setRequestProperty(AUTHORIZATION, BEARER + accessToken);
        }

        return runRequest(connection, null);
    }

    /**
     * Returns the response body joined into one string and never returns null. If writing or
     * reading fails, the exception is printed and jsonData stays empty, so only the status
     * fallback below can fill it.
     */
    private static String runRequest(HttpURLConnection connection, String data) {

        String jsonData = "";
        // Request and response bodies may carry passwords or tokens, so they are not logged
        Log.i(LOG_TAG, "Running request " + connection.getURL().toString());
        int response = 0;
        InputStream inputStream = null;

        try {
            // A null or empty body skips the output stream entirely, which is how GET requests and
            // removePost avoid writing one.
            if (data != null && !data.isEmpty()) {
                //If there is data then have to write buffer which can be posted
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                // Closing the writer finishes the request body before the response is read.
                writer.close();
            }

            StringBuilder sb = new StringBuilder();
            try {
                inputStream = connection.getInputStream();
                if (inputStream == null) {
                    // in case we get some error response.
                    inputStream = connection.getErrorStream();
                }
            } catch (IOException e) {
                // server returns 404, 500, etc.
                Log.e(LOG_TAG, connection.getResponseCode() + " " + connection.getResponseMessage());
                // in case we get some error response.
                inputStream = connection.getErrorStream();
            }

            if (inputStream != null) {
                // readLine drops line breaks, so a multi-line body comes back as its lines joined
                // with no separators.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                jsonData = sb.toString();
                reader.close();
            } else {
                // Thrown only to reach the catch below, leaving jsonData empty so the status
                // fallback further down applies.
                throw new IOException("input stream is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers the path where reading failed before reader.close ran. After a normal read
            // this second close is redundant.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Read after the streams are handled. If the connection never succeeded this throws,
            // and response stays 0.
            response = connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-200 reply that has a body returns that body unchanged; only an empty one is
        // replaced. So a 404 with nothing read gives {"statusCode":404}, an unreachable server
        // gives {"statusCode":0}, and a 200 with an empty body stays an empty string.
        if (response != 200 && jsonData.isEmpty()) {
            jsonData = "{\"statusCode\":" + response + "}";
        }

        Log.i(LOG_TAG, "Response for request " + connection.getURL().toString() + " with status code " + response);

        return jsonData;
    }

    /**
     * Uploads nails as a single file part of a multipart/form-data POST and returns the reply
     * body. Unlike runRequest, each line keeps a trailing newline, and a failed call returns an
     * empty string without a status JSON.
     */
    public static String postNails(String nails, String fieldName, String accessToken) {

        String jsonData = "";
        // The part's filename is the field name plus .json, so the field nails is sent as
        // nails.json.
        String fileName = fieldName + ".json";

        String url = RequestConstants.BASE_URL
                + RequestConstants.POST_FILES_URL;

        Log.i(LOG_TAG, "Posting nails to " + url);
        int response = 0;

        HttpURLConnection connection = null;

        try {
            String twoHyphens = "--";
            String lineEnd = "\r\n";
            // Delimits the part: each marker is two hyphens plus this string, and the closing
            // marker adds two more hyphens.
            String boundary = "*****";

            URL connectURL = new URL(url);

            connection = (HttpURLConnection) connectURL.openConnection();

            //Set HTTP method to POST
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");

            //Set HTTP header parameters
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty(CONTENT_TYPE,
                    "multipart/form-data;boundary=" + boundary);
            connection.setRequestProperty(AUTHORIZATION, BEARER + accessToken);

            //Start content wrapper:
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());
            // Writes the opening marker, then the part headers, then the blank line that multipart
            // requires before the part content.
            request.writeBytes(twoHyphens + boundary + lineEnd);
            request.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + fileName + "\"" + lineEnd);
            request.writeBytes(lineEnd);

            request.writeBytes(nails);

            request.writeBytes(lineEnd);
            // The closing marker --*****-- ends the whole multipart body. The CRLF written just
            // before it belongs to the delimiter, not to the content.
            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            request.flush();
            // Closing the request stream completes the upload before the response is read.
            request.close();
            // getInputStream throws for error statuses, which jumps to the catch and leaves
            // jsonData empty.
            InputStream responseStream = new
                    BufferedInputStream(connection.getInputStream());

            BufferedReader responseStreamReader =
                    new BufferedReader(new InputStreamReader(responseStream));

            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

            responseStreamReader.close();

            jsonData = stringBuilder.toString();
            response = connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // The status is still read for the log line below. This inner catch also absorbs the
            // failure when connection was never assigned.
            try {
                response = connection.getResponseCode();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Log.i(LOG_TAG, "Response for request " + url + " with status code " + response + " -> " + jsonData);

        return jsonData;
    }

}
