/*
 * Serializable bean for one entry in a category tree: an id and parent id, a position, four name
 * fields, an icon, a type with an optional subtype, and package details for app entries. Most
 * accessors return their fields unchanged. getSubType, getApk_name and getOwner supply fallbacks
 * instead, and getApk_name also stores its fallback in the field.
 */
package com.allarel.onyphone.model;

import com.allarel.onyphone.utils.Constants;

import java.io.Serializable;

public class CategoryItem implements Serializable {

    private long id;
    private long parent_id;

    private boolean need_internet;
    private String  panel_color;
    private int position;
    private String  name_en;
    private String  name_cn;
    private String name_my;
    private String name_tl;
    private String  icon;
    private String  type;
    private String owner;

    public void setmSoundClick(int mSoundClick) {
        this.mSoundClick = mSoundClick;
    }

    private int mSoundClick;

    private String sub_type;
    private String apk_name;

    public boolean isDeleted() {
        return deleted;
    }

    private boolean deleted;

    public void setId(long id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getName_my() {
        return name_my;
    }

    public String getName_tl() {
        return name_tl;
    }

    public void setName_my(String name_my) {
        this.name_my = name_my;
    }

    public void setName_tl(String name_tl) {
        this.name_tl = name_tl;
    }

    public String getPackage_activity_name() {
        return package_activity_name;
    }

    public void setPackage_activity_name(String package_activity_name) {
        this.package_activity_name = package_activity_name;
    }

    public String getPanel_color() {
        return panel_color;
    }

    public void setPanel_color(String panel_color) {
        this.panel_color = panel_color;
    }

    private String package_activity_name;

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    private String  package_name;

    public Constants.AppLanguage getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(Constants.AppLanguage appLanguage) {
        this.appLanguage = appLanguage;
    }

    /**
     * Package-private, unlike the other fields, so code in the same package can read and write it
     * directly without the accessors.
     */
    Constants.AppLanguage appLanguage;


    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getId() {

        return id;
    }

    public long getParent_id() {
        return parent_id;
    }

    public String getName_cn() {
        return name_cn;
    }

    public String getName_en() {
        return name_en;
    }

    public int getPosition() {
        return position;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }
    /**
     * An entry whose type is "app" in any letter case and has no subtype reports "app". Otherwise
     * sub_type is returned as it is, which can be null. type must be set before this is called,
     * because equalsIgnoreCase is called on it.
     */
    public String getSubType(){
        if(type.equalsIgnoreCase("app") && sub_type == null){
            return "app";
        }
        return sub_type;
    }

    public int getmSoundClick() {
        return mSoundClick;
    }

    /**
     * Fills apk_name lazily from package_name plus ".apk"; for example, package "a.b" gives
     * "a.b.apk". The result is kept in the field, so a later setPackage_name call does not change
     * it. A null package_name gives "null.apk".
     */
    public String getApk_name() {
        if(apk_name == null || apk_name.isEmpty())
            apk_name = package_name + ".apk";
        return apk_name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Never returns null: an unset owner reads as an empty string, so callers can compare it
     * without a null check.
     */
    public String getOwner() {
        return owner == null?"":owner;
    }

    /**
     * Writes the same sub_type field that getSubType reads and falls back from.
     */
    public void setSubType(String subType) {
        this.sub_type = subType;
    }


    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }

    public void setDeleted(boolean isDeleted) {
        this.deleted = isDeleted;
    }

    public boolean getNeedInternet(){
        return this.need_internet;
    }
    public void setNeedInternet(boolean netData) {
        this.need_internet = netData;
    }


}
