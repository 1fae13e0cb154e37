/*
 * Post and user counts held as nullable Integers; SearchResult carries one of these alongside its
 * page of items.
 */
package com.lanvotia.colavideo.model;

public class SearchNum {

    private Integer postNum;

    private Integer userNum;

    public Integer getPostNum() {
        return postNum;
    }

    public void setPostNum(Integer postNum) {
        this.postNum = postNum;
    }

    public Integer getUserNum() {
        return userNum;
    }

    public void setUserNum(Integer userNum) {
        this.userNum = userNum;
    }
}
