/*
 * Lists three web destinations as constants: SNAPCHAT, FACEBOOK and GOOGLE.
 */
package com.ralnonix.nailstar.enums;

public enum Webpage{
        SNAPCHAT, FACEBOOK, GOOGLE
    }
