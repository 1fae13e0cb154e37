/*
 * Holds the public side of another user: id, nickname, icon, description, follow and fan counts,
 * and the viewer's follow id. It is a plain bean without Serializable, and its setters only
 * assign.
 */
package com.lanvotia.colavideo.model;

/**
 * Another user's public profile. followId is the viewer's follow of this user, null when not following.
 */
public class UserProfile {

    private Integer id;
    private String nickname;
    private String icon;
    private String description;
    /**
     * Boxed counters read null when unset. setFollowId does not touch fansNum, so a caller that
     * follows or unfollows must update the count itself.
     */
    private Integer followNum;
    private Integer fansNum;
    private Integer followId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getFollowNum() {
        return followNum;
    }

    public void setFollowNum(Integer followNum) {
        this.followNum = followNum;
    }

    public Integer getFansNum() {
        return fansNum;
    }

    public void setFansNum(Integer fansNum) {
        this.fansNum = fansNum;
    }

    public Integer getFollowId() {
        return followId;
    }

    public void setFollowId(Integer followId) {
        this.followId = followId;
    }
}
