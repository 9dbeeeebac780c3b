/*
 * Carries one feed design between Gson, which fills it from the server's JSON, and the local
 * database, which hands it back from lookups such as getFeedByStorageId. Every field has a plain
 * getter and setter, and nothing is checked or derived, so any value the JSON or a caller gives is
 * kept as it is.
 */
package com.ralnonix.nailstar.requests.beans;

import java.util.List;

/**
 * One public design of the feed. uploadedOn is in the server form yyyy-MM-dd'T'HH:mm:ss, and
 * liked tells whether the user of the sent token likes it.
 */
public class FeedItem {
    /**
     * The key the database looks a design up by; in the leaderboard rows an id that matches no
     * stored design, like the test's "none", leaves the row with no nail image.
     */
    private String storageId;
    /**
     * Comes back with a .json ending: a design posted as "joined" is stored as "joined.json".
     */
    private String name;
    private String url;
    /**
     * A primitive, so a JSON object without this key leaves 0 here, just as featured and liked are
     * left false.
     */
    private int likeCount;
    private boolean featured;
    private String uploadedOn;
    private String extraData;
    private int score;
    private boolean liked;
    private String uploadedBy;
    private String avatarId;
    private List<Category> categories;

    public String getStorageId() {
        return storageId;
    }
    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public int getLikeCount() {
        return likeCount;
    }
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
    public boolean isFeatured() {
        return featured;
    }
    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
    public String getUploadedOn() {
        return uploadedOn;
    }
    public void setUploadedOn(String uploadedOn) {
        this.uploadedOn = uploadedOn;
    }
    public String getExtraData() {
        return extraData;
    }
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
    public boolean isLiked() {
        return liked;
    }
    public void setLiked(boolean liked) {
        this.liked = liked;
    }
    public String getUploadedBy() {
        return uploadedBy;
    }
    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }
    public String getAvatarId() {
        return avatarId;
    }
    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }
    public List<Category> getCategories() {
        return categories;
    }
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
