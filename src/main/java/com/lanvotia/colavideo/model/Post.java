/*
 * Describes one video post for transfer and display: ids and media strings, a review state,
 * counters, and resolved objects for its author, category and labels alongside their raw ids. The
 * viewer-specific praiseId and collectionId sit beside those shared fields in the same bean. Every
 * accessor only reads or assigns a field with no checks, so keeping ids, nested objects and
 * counters consistent is the callers' job.
 */
package com.lanvotia.colavideo.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A video post. state: 0 waits for review, 1 passed, 2 declined. praiseId and collectionId are
 * the viewer's like and collection, null when absent.
 */
public class Post implements Serializable {

    /**
     * Keeping this constant lets serialized posts read back after compatible changes; altering it
     * makes older copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2981412052278213560L;

    private Integer id;
    private Integer userId;
    private String title;
    private String img;
    private String url;
    private Integer postType;
    private Integer duration;
    private String originUrl;
    private String phoneName;
    /**
     * Stored as a String, separate from labelInfos; neither is derived from the other here.
     */
    private String labelId;
    /**
     * categoryId and categoryInfo are independent fields, so setting one leaves the other as it
     * was.
     */
    private Integer categoryId;
    /**
     * Boxed, so an unset state reads null and matches none of the 0, 1 or 2 codes; unboxing it
     * then throws NullPointerException.
     */
    private Integer state;
    /**
     * Boolean rather than boolean, so it has three values: true, false, and null for unset.
     */
    private Boolean recommend;
    /**
     * These five counters are boxed too; a null count unboxed for arithmetic such as playNum + 1
     * throws NullPointerException.
     */
    private Integer playNum;
    private Integer praiseNum;
    private Integer commentNum;
    private Integer shareNum;
    private Integer collectionNum;
    /**
     * The getter returns the stored Date itself, so changing it through the returned reference
     * changes this post.
     */
    private Date createTime;
    private UserInfo userInfo;
    /**
     * Category and LabelInfo implement Serializable, which Java serialization of a Post needs for
     * these nested values.
     */
    private Category categoryInfo;
    private List<LabelInfo> labelInfos;
    /**
     * Null when the viewer has not liked the post. setPraiseId leaves praiseNum alone, so a caller
     * toggling the like adjusts the count itself.
     */
    private Integer praiseId;
    private Integer collectionId;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getPostType() {
        return postType;
    }

    public void setPostType(Integer postType) {
        this.postType = postType;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(Boolean recommend) {
        this.recommend = recommend;
    }

    public Integer getPlayNum() {
        return playNum;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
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

    public Integer getShareNum() {
        return shareNum;
    }

    public void setShareNum(Integer shareNum) {
        this.shareNum = shareNum;
    }

    public Integer getCollectionNum() {
        return collectionNum;
    }

    public void setCollectionNum(Integer collectionNum) {
        this.collectionNum = collectionNum;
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

    public Category getCategoryInfo() {
        return categoryInfo;
    }

    public void setCategoryInfo(Category categoryInfo) {
        this.categoryInfo = categoryInfo;
    }

    public List<LabelInfo> getLabelInfos() {
        return labelInfos;
    }

    public void setLabelInfos(List<LabelInfo> labelInfos) {
        this.labelInfos = labelInfos;
    }

    public Integer getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(Integer praiseId) {
        this.praiseId = praiseId;
    }

    public Integer getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(Integer collectionId) {
        this.collectionId = collectionId;
    }
}
