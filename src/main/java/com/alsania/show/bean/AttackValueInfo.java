/*
 * Holds a no-speak or remove outcome as public fields with no logic of its own; callers fill and
 * read them directly.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * Both sides' attack values for a no-speak or remove action, and whether the operator wins.
 */
public class AttackValueInfo implements Serializable {

    public int operatorAttack;
    public int targetAttack;
    public boolean success;
    /** Why the action fails (or a note when it succeeds); "" when there is none. */
    public String reason;
}
