/*
 * Holds one category record as a serializable bean: an Integer id, a title and an img string. Each
 * is read and written only through plain getters and setters, with no checks.
 */
package com.lanvotia.colavideo.model;

import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = -3519431126405702193L;

    private Integer id;
    private String title;
    private String img;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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
}
