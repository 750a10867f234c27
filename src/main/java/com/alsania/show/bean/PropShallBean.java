/*
 * Plain record of public fields for one owned prop, with no logic of its own.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * One prop the user owns (a car, a lucky number or a managed room).
 */
public class PropShallBean implements Serializable {
    public int id;
    public String name;
    public String image;
    public long expire;
}
