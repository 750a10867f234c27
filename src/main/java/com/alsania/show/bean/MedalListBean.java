/*
 * Plain medal record of public fields with no logic; unset fields keep Java defaults (0 or null).
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One medal of the user's or the anchor's medal list; status 1 means the user has lit it.
 */
public class MedalListBean implements Serializable {
    public int id;
    public String name;
    public String image;
    public int status;
}
