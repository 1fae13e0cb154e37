/*
 * Holds one suggested search entry: its own id, the id of the post it points to, and the title
 * text, exposed through plain getters and setters.
 */
package com.lanvotia.colavideo.model;

public class SearchRecommend {

    private Integer id;
    private Integer postId;
    private String title;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
