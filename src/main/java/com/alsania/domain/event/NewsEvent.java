package com.alsania.domain.event;

/**
 * Posted when new news popups have been stored (UserStore.getNewsJson).
 */
public class NewsEvent {
}
