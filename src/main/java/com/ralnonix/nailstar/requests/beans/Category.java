package com.ralnonix.nailstar.requests.beans;

/**
 * logicalName is the key the feed is filtered by; name is the title shown for it.
 */
public class Category {
    private String logicalName;
    private String name;

    public String getLogicalName() {
        return logicalName;
    }
    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
