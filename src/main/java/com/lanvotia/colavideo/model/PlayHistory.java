/*
 * Records one play of a post by a user: the user and post ids, a createTime, and the resolved post
 * in postInfo. Unlike Post, it does not implement Serializable, so it can't go where a
 * Serializable is required. Its setters only assign, so postId and postInfo may disagree.
 */
package com.lanvotia.colavideo.model;

import java.util.Date;

public class PlayHistory {

    private Integer id;
    private Integer userId;
    private Integer postId;
    private Date createTime;
    private Post postInfo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Post getPostInfo() {
        return postInfo;
    }

    public void setPostInfo(Post postInfo) {
        this.postInfo = postInfo;
    }
}
