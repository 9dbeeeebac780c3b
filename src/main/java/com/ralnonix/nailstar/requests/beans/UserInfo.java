/*
 * Carries one avatar id, with a getter and no setter.
 */
package com.ralnonix.nailstar.requests.beans;

public class UserInfo {
    private String avatarId;

    public String getAvatarId() {
        return avatarId;
    }
}
