package com.alsania.domain;

import java.io.Serializable;

/**
 * One stored news popup (UserStore.getNewsJson maps a key to each). Times: expiretime in seconds,
 * sysdateline in milliseconds. location is "hall", "all" or another screen's name.
 */
public class NewsHandleInfo implements Serializable {

    private String location;
    private long expiretime;
    private long sysdateline;
    private String h5url;
    private boolean closeable;

    public String getLocation() {
        return location;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public long getSysdateline() {
        return sysdateline;
    }

    public String getH5url() {
        return h5url;
    }

    public boolean isCloseable() {
        return closeable;
    }
}
