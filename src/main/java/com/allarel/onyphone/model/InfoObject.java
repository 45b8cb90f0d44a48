/*
 * Serializable app entry holding display and original names, a package, added and system-app
 * flags, and a sequence number.
 */
package com.allarel.onyphone.model;

import java.io.Serializable;

public class InfoObject implements Serializable{
    public String appname = "", originalappname = "";
    public Boolean isAdded = false;
    public Boolean isSystemApp = false;
    public String packagename = "";
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /**
     * Stays -1 until setSequence assigns a value.
     */
    public long sequence = -1;
    public void setAdded(Boolean added) {
        isAdded = added;
    }

}
