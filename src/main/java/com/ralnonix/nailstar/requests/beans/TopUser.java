package com.ralnonix.nailstar.requests.beans;

/**
 * number is the user's place, 1 to 3, by likes received.
 */
public class TopUser {
    private int number;
    private String userName;
    private String avatarId;

    public int getNumber() {
        return number;
    }
    public String getUserName() {
        return userName;
    }
    public String getAvatarId() {
        return avatarId;
    }
}
