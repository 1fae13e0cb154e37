/*
 * Carries one comment or reply as a serializable bean. It keeps ids for its links next to the
 * resolved objects for them (userInfo, toUserInfo, postInfo), plus a subComments list of the same
 * type, so a comment and its replies form a tree. Setters only assign, so nothing keeps an id and
 * its matching object, or a counter and the list, in step.
 */
package com.lanvotia.colavideo.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A comment on a post (postId set) or a reply to a comment (commentId set, toUserId the user
 * answered). praiseId is the viewer's like, null when absent.
 */
public class Comment implements Serializable {

    /**
     * Changing this value makes copies serialized under the old one fail to deserialize, so keep
     * it while the fields stay compatible.
     */
    private static final long serialVersionUID = -6112739527349183617L;

    /**
     * Ids and counters are boxed Integers, so an unset value reads null rather than 0, and
     * unboxing it into an int throws NullPointerException.
     */
    private Integer id;
    private Integer postId;
    private Integer commentId;
    private Integer userId;
    private Integer toUserId;
    private String content;
    private Integer praiseNum;
    private Integer commentNum;
    /**
     * The getter hands out the stored Date instance itself, so changing the returned object
     * changes this comment.
     */
    private Date createTime;
    private UserInfo userInfo;
    private UserInfo toUserInfo;
    private Post postInfo;
    /**
     * Replies of the same Comment type; null until set, so callers must check before iterating.
     */
    private List<Comment> subComments;
    private Integer praiseId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public Integer getCommentId() {
        return commentId;
    }

    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getToUserId() {
        return toUserId;
    }

    public void setToUserId(Integer toUserId) {
        this.toUserId = toUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getToUserInfo() {
        return toUserInfo;
    }

    public void setToUserInfo(UserInfo toUserInfo) {
        this.toUserInfo = toUserInfo;
    }

    public Post getPostInfo() {
        return postInfo;
    }

    public void setPostInfo(Post postInfo) {
        this.postInfo = postInfo;
    }

    public List<Comment> getSubComments() {
        return subComments;
    }

    public void setSubComments(List<Comment> subComments) {
        this.subComments = subComments;
    }

    public Integer getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(Integer praiseId) {
        this.praiseId = praiseId;
    }
}
