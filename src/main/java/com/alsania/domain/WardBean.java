/*
 * Bare serializable record whose public fields callers fill and read directly; it does no parsing
 * or checks.
 */
package com.alsania.domain;

import java.io.Serializable;

/**
 * One ward (guard) prop shown on the card: which prop, the guarding user and when it runs out.
 */
public class WardBean implements Serializable {
    public int id;
    public String name;
    public String image;
    public int uid;
    public String nickname;
    public String avatar;
    public long expire;
}
