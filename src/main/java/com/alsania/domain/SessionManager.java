/*
 * Process-wide holder of the latest unread push notice: one instance that any thread can read or
 * replace.
 */
package com.alsania.domain;

/**
 * What the current session has received by push. The push service itself is not part of this
 * build; whatever receives a push hands its notice to setUnreadNotice.
 */
public class SessionManager {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final SessionManager instance = new SessionManager();

    // The latest unread notice (its JSON text), or null once there is none.
    private volatile String unreadNotice;

    public static SessionManager getInstance() {
        return instance;
    }

    public String getUnreadNotice() {
        return unreadNotice;
    }

    public void setUnreadNotice(String notice) {
        // The field is volatile, so a notice set on a push thread is seen by readers on other
        // threads without locking.
        unreadNotice = notice;
    }
}
