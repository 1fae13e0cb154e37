/*
 * Serializable holder of one user's id and activity counters, each a boxed Integer with a plain
 * getter and setter and no other logic. A counter that was never set stays null, and unboxing it
 * into an int throws NullPointerException, so callers must check for null first. Pairs with
 * similar names, such as collectedNum and collectionNum, praiseNum and praisedNum, and commentNum
 * and commentedNum, are separate fields with separate accessors. Setting one never changes the
 * other.
 */
package com.lanvotia.colavideo.model;

import java.io.Serializable;

public class PersonalInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 6497571625937938553L;


    /**
     * Stored alongside the counters and not used in any computation here.
     */
    private Integer id;

    private Integer collectedNum;

    private Integer videoNum;

    private Integer reviewNum;

    private Integer gainNum;

    private Integer postNum;

    private Integer playNum;

    private Integer collectionNum;

    private Integer praiseNum;

    private Integer praisedNum;

    private Integer shareNum;

    private Integer followNum;

    private Integer fansNum;

    private Integer commentNum;

    private Integer commentedNum;

    /**
     * Every getter returns the stored value as is, null included; none fall back to zero.
     */
    public Integer getId() {
        return this.id;
    }

    /**
     * Setters accept null and store no checked ranges, so negative counts are kept as given.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCollectedNum() {
        return this.collectedNum;
    }

    public void setCollectedNum(Integer collectedNum) {
        this.collectedNum = collectedNum;
    }

    public Integer getVideoNum() {
        return this.videoNum;
    }

    public void setVideoNum(Integer videoNum) {
        this.videoNum = videoNum;
    }

    public Integer getReviewNum() {
        return this.reviewNum;
    }

    public void setReviewNum(Integer reviewNum) {
        this.reviewNum = reviewNum;
    }

    public Integer getGainNum() {
        return this.gainNum;
    }

    public void setGainNum(Integer gainNum) {
        this.gainNum = gainNum;
    }

    public Integer getPostNum() {
        return this.postNum;
    }

    public void setPostNum(Integer postNum) {
        this.postNum = postNum;
    }

    public Integer getPlayNum() {
        return this.playNum;
    }

    public void setPlayNum(Integer playNum) {
        this.playNum = playNum;
    }

    public Integer getCollectionNum() {
        return this.collectionNum;
    }

    public void setCollectionNum(Integer collectionNum) {
        this.collectionNum = collectionNum;
    }

    public Integer getPraiseNum() {
        return this.praiseNum;
    }

    public void setPraiseNum(Integer praiseNum) {
        this.praiseNum = praiseNum;
    }

    public Integer getPraisedNum() {
        return this.praisedNum;
    }

    public void setPraisedNum(Integer praisedNum) {
        this.praisedNum = praisedNum;
    }

    public Integer getShareNum() {
        return this.shareNum;
    }

    public void setShareNum(Integer shareNum) {
        this.shareNum = shareNum;
    }

    public Integer getFollowNum() {
        return this.followNum;
    }

    public void setFollowNum(Integer followNum) {
        this.followNum = followNum;
    }

    public Integer getFansNum() {
        return this.fansNum;
    }

    public void setFansNum(Integer fansNum) {
        this.fansNum = fansNum;
    }

    public Integer getCommentNum() {
        return this.commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getCommentedNum() {
        return this.commentedNum;
    }

    public void setCommentedNum(Integer commentedNum) {
        this.commentedNum = commentedNum;
    }

}
