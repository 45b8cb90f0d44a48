/*
 * Holder for one notification's id, tag, key, package, title and text, all filled by a single
 * setNotificationMessage call.
 */
package com.allarel.onyphone.model;

public class NotificationMessage {

    private  int id;
    private String tag, key, packageName, title, text;

    public void setNotificationMessage (int id, String tag, String key, String packageName, String title, String text) {
        this.id = id;
        this.tag = tag;
        this.key = key;
        this.packageName = packageName;
        this.title = title;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /**
     * Joins package, title, text and key with " / ", for example "p / t / x / k"; a null field
     * shows as "null".
     */
    public String getMessage() {
        return packageName + " / " + title + " / " + text + " / " + key;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
