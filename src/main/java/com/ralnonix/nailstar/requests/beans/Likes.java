package com.ralnonix.nailstar.requests.beans;

/**
 * The like count of a design after a like or unlike.
 */
public class Likes {
    private int likesCount;

    public int getLikesCount() {
        return likesCount;
    }
}
