// A plain stand-in for the game's server (RequestConstants.BASE_URL), for runs and tests on this
// machine: the JDK's HTTP server on loopback, holding accounts, tokens, reset codes, posted designs
// and likes in memory, and answering the calls RequestManager makes in the JSON of requests.beans.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnonix.nailstar.requests.beans.Category;
import com.ralnonix.nailstar.requests.beans.FeedItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with new GameServer().start() and point RequestConstants.BASE_URL at the URL it returns.
 * Posted designs are served at BASE_URL + "Feed/Files/" + storage id.
 */
public class GameServer implements HttpHandler {

    /**
     * Upload times are formatted with this pattern in the machine's default time zone, with no
     * zone suffix, for example "2024-03-05T14:07:09" in shape.
     */
    private static final String DATE_FORMAT_SERVER = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Only a whole $filter of this one form is accepted, and group 1 is the logical name:
     * "Categories/any(c:c/LogicalName eq 'MostCreative')" gives "MostCreative".
     */
    private static final Pattern CATEGORY_FILTER = Pattern.compile("Categories/any\\(c:c/LogicalName eq '(.*)'\\)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /**
     * Finds the quoted file name in a part's headers; filename="" also matches and gives an empty
     * design name.
     */
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final int MIN_PASSWORD_LENGTH = 6;
    /**
     * This prefix is used both to build item URLs in the feed and to route GET requests for stored
     * designs.
     */
    private static final String FILES = "Feed/Files/";

    private final Gson gson = new Gson();
    /**
     * Used only to draw password reset codes.
     */
    private final Random random = new Random();
    /** By lower-case user name, in order of registration. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * Each register or login adds a new token for the account, and earlier tokens keep working
     * because nothing here removes them.
     */
    private final Map<String, Account> tokens = new HashMap<>();
    /** By storage id, oldest first. */
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private HttpServer server;
    private String baseUrl;

    /**
     * Accounts made by addFeedItem keep a null email and password, so login rejects them and
     * byEmail skips them; avatarId starts as "01" unless registration gives one.
     */
    private static class Account {
        String userName, email, password, resetCode, avatarId = "01";
    }

    /**
     * Account does not override equals, so likers holds accounts by identity: liking twice counts
     * once, and unliking removes that one entry.
     */
    private static class Post {
        String id, name, uploadedOn;
        byte[] json;
        Account owner;
        List<Category> categories = new ArrayList<>();
        Set<Account> likers = new HashSet<>();
    }

    /**
     * A null body means the response is sent with no body at all.
     */
    private static class Reply {
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Listens on a free port of 127.0.0.1 and returns the base URL, "http://127.0.0.1:PORT/api/".
     */
    public synchronized String start() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Every path under /api/ reaches handle, and answer strips that prefix before routing.
        server.createContext("/api/", this);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        return baseUrl;
    }

    /**
     * The last password reset code made for the account with this email (what the mail would
     * carry), or null.
     */
    public synchronized String getMailedCode(String email) {
        Account account = byEmail(email);
        return account == null ? null : account.resetCode;
    }

    /**
     * Adds a design as if userName had posted it now, under name + ".json" like an upload, in the
     * categories with these logical names ("MostCreative" is titled "Most Creative"). An unknown
     * userName gets an account without email or password. Returns the storage id.
     */
    public synchronized String addFeedItem(String userName, String name, String nailsJson, String... categories) {
        // Names are keyed in lower case, so "Alice" and "alice" resolve to the same account.
        Account owner = accounts.get(key(userName));
        if (owner == null) {
            owner = new Account();
            owner.userName = userName;
            accounts.put(key(userName), owner);
        }
        Post post = addPost(owner, name + ".json", nailsJson.getBytes(StandardCharsets.UTF_8));
        for (String logicalName : categories) {
            Category category = new Category();
            category.setLogicalName(logicalName);
            // Inserts a space between a lower-case letter and a following capital: "MostCreative"
            // becomes "Most Creative".
            category.setName(logicalName.replaceAll("(?<=[a-z])(?=[A-Z])", " "));
            post.categories.add(category);
        }
        return post.id;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            // The body is read outside the lock so a slow client does not block other requests;
            // all shared maps are touched only inside synchronized(this), the same monitor that
            // the synchronized public methods use.
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = answer(exchange, body);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from a handler, such as malformed JSON, a non-numeric $top or a
            // JSON object where a string is expected, becomes this generic 400.
            reply = message(400, "The request is invalid.");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A length of -1 tells the JDK server that there is no body, whereas 0 would mean a
        // chunked body.
        exchange.sendResponseHeaders(reply.status, reply.body == null ? -1 : reply.body.length);
        if (reply.body != null) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private Reply answer(HttpExchange exchange, byte[] body) {
        // getPath is already decoded, so "/api/Feed/All" gives "Feed/All".
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        // Routing keys on method and path together, so a known path called with another method
        // falls through to the default branch and gets a 404.
        String call = exchange.getRequestMethod() + " " + path;
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // An unknown or missing token gives a null user: public calls then treat the caller as
        // anonymous, and the user calls below answer 401.
        Account user = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring("Bearer ".length())) : null;
        switch (call) {
            case "POST Account/Register":
                return register(json(text));
            case "POST Login":
                // Login alone reads a form-encoded body, in the shape of an OAuth password grant;
                // the other POST calls read JSON.
                return login(form(text));
            case "POST Account/ForgotPassword":
                return forgotPassword(json(text));
            case "POST Account/CheckResetPasswordCode":
                return checkResetPasswordCode(json(text));
            case "POST Account/ResetPassword":
                return resetPassword(json(text));
            case "GET Legal":
                return ok(Map.of("privacyPolicy", "Privacy policy of the local stand-in server: it keeps what it is sent in memory only.",
                        "termsAndConditions", "Terms and conditions of the local stand-in server: for runs and tests on this machine."));
            case "GET Feed/All":
                return feed(query, user);
            case "GET Feed/GetTopUsers":
                return topUsers();
            case "GET Account/GetUserInformation":
            case "POST Account/UpdateUserInformation":
            case "POST Feed/PostFiles":
            case "POST Feed/Like":
            case "POST Feed/RemovePost":
                // A 401 is sent with no body.
                return user == null ? new Reply(401, null) : answerUser(call, user, text, query, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            default:
                // Only "GET Feed/Files/<storage id>" of an existing post returns its stored bytes;
                // everything else gets a 404 with no body.
                Post post = call.startsWith("GET " + FILES) ? posts.get(path.substring(FILES.length())) : null;
                return new Reply(post == null ? 404 : 200, post == null ? null : post.json);
        }
    }

    private Reply answerUser(String call, Account user, String text, Map<String, String> query, String contentType, byte[] body) {
        switch (call) {
            case "GET Account/GetUserInformation":
                return ok(Map.of("avatarId", user.avatarId));
            case "POST Account/UpdateUserInformation":
                // A missing or JSON-null avatarId reads as an empty string and so gets the 400.
                String avatarId = string(json(text), "avatarId");
                if (avatarId.isEmpty()) {
                    return message(400, "An avatar id is required.");
                }
                user.avatarId = avatarId;
                return new Reply(200, null);
            case "POST Feed/PostFiles":
                return postFile(user, contentType, body);
            case "POST Feed/Like":
                JsonObject like = json(text);
                Post liked = posts.get(string(like, "id"));
                if (liked == null) {
                    return message(400, "The design does not exist.");
                }
                // Only the text "true", ignoring case, likes; a JSON true reads as "true", and any
                // other value, or a missing one, unlikes.
                if (Boolean.parseBoolean(string(like, "like"))) {
                    liked.likers.add(user);
                } else {
                    liked.likers.remove(user);
                }
                // Returns the new count, so a repeated like, for example, still answers the same
                // number.
                return ok(Map.of("likesCount", liked.likers.size()));
            default:
                // The post id comes from the query string, not the body; owners are compared by
                // identity.
                Post removed = posts.get(query.getOrDefault("postId", ""));
                if (removed == null) {
                    return message(400, "The design does not exist.");
                }
                if (removed.owner != user) {
                    return message(400, "Only its uploader can remove a design.");
                }
                posts.remove(removed.id);
                return new Reply(200, null);
        }
    }

    private Reply register(JsonObject request) {
        // Missing fields read as empty strings, so each check below sees "" rather than null.
        String userName = string(request, "Username");
        String email = string(request, "Email");
        String password = string(request, "Password");
        List<Map<String, String>> errors = new ArrayList<>();
        // Blank names are rejected, and a name already taken in any letter case counts as a
        // duplicate.
        if (userName.trim().isEmpty()) {
            errors.add(error("UserName", "The user name is required."));
        } else if (accounts.containsKey(key(userName))) {
            errors.add(error("UserName", "The user name " + userName + " is already taken."));
        }
        if (!EMAIL.matcher(email).matches()) {
            errors.add(error("Email", "The email address is not valid."));
        } else if (byEmail(email) != null) {
            errors.add(error("Email", "The email " + email + " is already taken."));
        }
        checkPassword(errors, password, string(request, "ConfirmPassword"));
        // Every failing field is collected first, so the client gets all errors in one 400 answer.
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        Account account = new Account();
        account.userName = userName;
        account.email = email;
        account.password = password;
        // An empty or missing AvatarId keeps the default "01".
        if (!string(request, "AvatarId").isEmpty()) {
            account.avatarId = string(request, "AvatarId");
        }
        accounts.put(key(userName), account);
        // Registering logs the account in right away by returning a fresh token.
        return token(account);
    }

    private Reply login(Map<String, String> form) {
        // The check runs before any credentials are read, so a wrong grant_type fails even with a
        // correct password.
        if (!"password".equals(form.get("grant_type"))) {
            return new Reply(400, toJson(Map.of("error", "unsupported_grant_type", "error_description", "Only the password grant is supported.")));
        }
        String userName = form.getOrDefault("username", "");
        Account account = accounts.containsKey(key(userName)) ? accounts.get(key(userName)) : byEmail(userName);
        // Passwords are compared exactly, case included; accounts with a null password can never
        // match.
        if (account == null || account.password == null || !account.password.equals(form.get("password"))) {
            return new Reply(400, toJson(Map.of("error", "invalid_grant", "error_description", "The user name or password is incorrect.")));
        }
        return token(account);
    }

    private Reply forgotPassword(JsonObject request) {
        Account account = byEmail(string(request, "Email"));
        if (account == null) {
            return invalid(List.of(error("Email", "No account has this email address.")));
        }
        // Six digits with zero padding, for example 4217 becomes "004217"; a new request replaces
        // any earlier code.
        account.resetCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        return new Reply(200, null);
    }

    private Reply checkResetPasswordCode(JsonObject request) {
        List<Map<String, String>> errors = new ArrayList<>();
        // The code is only checked here and stays valid, so ResetPassword can use it afterward.
        checkCode(errors, request);
        return errors.isEmpty() ? new Reply(200, null) : invalid(errors);
    }

    private Reply resetPassword(JsonObject request) {
        List<Map<String, String>> errors = new ArrayList<>();
        // The account can be null here, but then an error has been added, so the update below
        // never runs with a null account.
        Account account = checkCode(errors, request);
        checkPassword(errors, string(request, "Password"), string(request, "ConfirmPassword"));
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        account.password = string(request, "Password");
        // Clearing the code keeps it from being used a second time.
        account.resetCode = null;
        return new Reply(200, null);
    }

    private Account checkCode(List<Map<String, String>> errors, JsonObject request) {
        Account account = byEmail(string(request, "Email"));
        if (account == null) {
            errors.add(error("Email", "No account has this email address:"));
        } else if (account.resetCode == null || !account.resetCode.equals(string(request, "Code"))) {
            errors.add(error("Code", "The code is not valid."));
        }
        return account;
    }

    private void checkPassword(List<Map<String, String>> errors, String password, String confirmPassword) {
        // Length counts chars; a password that is too short gets only this error, and its
        // confirmation is not compared.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            errors.add(error("Password", "The password must be at least " + MIN_PASSWORD_LENGTH + " characters long."));
        } else if (!password.equals(confirmPassword)) {
            errors.add(error("Password", "The password and its confirmation do not match."));
        }
    }

    private Reply feed(Map<String, String> query, Account user) {
        // A copy, so reversing, filtering and sorting never reorder the stored posts.
        List<Post> list = new ArrayList<>(posts.values());
        // Newest first; the stable sort below keeps that order among equal like counts.
        Collections.reverse(list);
        String filter = query.get("$filter");
        if (filter != null) {
            Matcher matcher = CATEGORY_FILTER.matcher(filter);
            if (!matcher.matches()) {
                return message(400, "The filter is not supported.");
            }
            // A post stays when any of its categories has exactly that logical name, case
            // included; posts with no categories are dropped.
            list.removeIf(post -> post.categories.stream().noneMatch(c -> c.getLogicalName().equals(matcher.group(1))));
        }
        String orderBy = query.get("$orderby");
        if ("LikeCount desc".equals(orderBy)) {
            // The comparator is reversed, so higher like counts come first: posts with 3, 0 and 3
            // likes, newest first, become the newest 3, the older 3, then the 0.
            list.sort(Comparator.comparingInt((Post post) -> post.likers.size()).reversed());
        } else if (orderBy != null && !"UploadedOn desc".equals(orderBy)) {
            return message(400, "The order is not supported.");
        }
        if (query.containsKey("$top")) {
            // $top=0 gives an empty list, and a value above the size gives all posts; a negative
            // value makes subList throw, and handle turns that into a 400.
            list = list.subList(0, Math.min(list.size(), Integer.parseInt(query.get("$top"))));
        }
        List<FeedItem> items = new ArrayList<>();
        for (Post post : list) {
            FeedItem item = new FeedItem();
            item.setStorageId(post.id);
            item.setName(post.name);
            item.setUrl(baseUrl + FILES + post.id);
            item.setLikeCount(post.likers.size());
            item.setUploadedOn(post.uploadedOn);
            // Anonymous callers always see liked as false, since contains(null) finds no account.
            item.setLiked(post.likers.contains(user));
            item.setUploadedBy(post.owner.userName);
            item.setAvatarId(post.owner.avatarId);
            // The post's own category list is passed to the item, not a copy.
            item.setCategories(post.categories);
            items.add(item);
        }
        return ok(items);
    }

    /**
     * The three uploaders whose designs have the most likes; among equal counts, the earlier
     * uploader first.
     */
    private Reply topUsers() {
        // Keeps owners in the order of their oldest remaining post, and the stable sort below
        // keeps that order among equal totals.
        Map<Account, Integer> likes = new LinkedHashMap<>();
        for (Post post : posts.values()) {
            likes.merge(post.owner, post.likers.size(), Integer::sum);
        }
        List<Account> ranked = new ArrayList<>(likes.keySet());
        ranked.sort(Comparator.comparingInt((Account account) -> likes.get(account)).reversed());
        List<Map<String, Object>> users = new ArrayList<>();
        // Uploaders with no likes can still rank when fewer than three have likes; fewer than
        // three uploaders gives a shorter list, and numbers start at 1.
        for (int i = 0; i < Math.min(3, ranked.size()); i++) {
            users.add(Map.of("number", i + 1, "userName", ranked.get(i).userName, "avatarId", ranked.get(i).avatarId));
        }
        return ok(users);
    }

    /**
     * One file part, as RequestManager.postNails sends it; the design takes the part's file name.
     */
    private Reply postFile(Account user, String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return message(400, "No file was sent.");
        }
        // Everything after "boundary=" is taken as the boundary: "multipart/form-data;
        // boundary=abc" gives "--abc".
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps one char per byte, so string positions are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        // Each search starts from the last one and gives -1 when the earlier one failed, so any
        // missing marker ends in an empty match target and the 400 below.
        int headersEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        int end = headersEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headersEnd);
        // The file name is searched for only in the first part's headers, between the boundary and
        // the blank line.
        Matcher fileName = FILE_NAME.matcher(end < 0 ? "" : text.substring(start, headersEnd));
        if (!fileName.find()) {
            return message(400, "No file was sent.");
        }
        // The content starts 4 bytes after the blank line's CRLFCRLF and stops before the CRLF
        // that precedes the next boundary; only the first part is stored.
        Post post = addPost(user, fileName.group(1), Arrays.copyOfRange(body, headersEnd + 4, end));
        return ok(List.of(post.id));
    }

    private Post addPost(Account owner, String name, byte[] json) {
        Post post = new Post();
        post.id = UUID.randomUUID().toString();
        post.name = name;
        post.json = json;
        post.owner = owner;
        // A new formatter for each call, using local time and the default locale.
        post.uploadedOn = new SimpleDateFormat(DATE_FORMAT_SERVER, Locale.getDefault()).format(new Date());
        posts.put(post.id, post);
        return post;
    }

    private Reply token(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return ok(Map.of("access_token", token, "userName", account.userName));
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            // Emails match in any letter case, and the first account in registration order wins.
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static String key(String userName) {
        return userName.toLowerCase(Locale.ROOT);
    }

    private JsonObject json(String text) {
        // Gson gives null for an empty body, which becomes an empty object so string() reads every
        // field as ""; JSON that is not an object throws, which handle turns into a 400.
        JsonObject object = gson.fromJson(text, JsonObject.class);
        return object == null ? new JsonObject() : object;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Numbers and booleans come back as their text, while a nested object or array throws.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * Form fields or a query string, decoded.
     */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            // Each field splits at its first "=" only: "a=b=c" maps a to "b=c", "flag" maps flag
            // to "", a later duplicate key overwrites an earlier one, and "+" decodes to a space.
            for (String field : text.split("&")) {
                String[] pair = field.split("=", 2);
                fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, String> error(String key, String value) {
        // Each validation error is an object with "key" naming the field and "value" holding the
        // text.
        return Map.of("key", key, "value", value);
    }

    private Reply invalid(List<Map<String, String>> errors) {
        // Field errors go inside a fixed top-level message, in the order they were found.
        return new Reply(400, toJson(Map.of("message", "The request is invalid.", "errors", errors)));
    }

    private Reply message(int status, String message) {
        return new Reply(status, toJson(Map.of("message", message)));
    }

    private Reply ok(Object answer) {
        return new Reply(200, toJson(answer));
    }

    /**
     * Always UTF-8, matching the charset set in the Content-Type header in handle.
     */
    private byte[] toJson(Object answer) {
        return gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }
}
