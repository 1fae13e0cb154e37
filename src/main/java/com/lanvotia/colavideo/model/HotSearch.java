/*
 * Serializable record of one hot search entry: the word, a sort level, a delete flag and an id,
 * each with a plain getter and setter. No field is checked or defaulted, so any field never set
 * stays null.
 */
package com.lanvotia.colavideo.model;

import java.io.Serializable;

public class HotSearch implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms readable after changes that leave the fields
     * compatible.
     */
    private static final long serialVersionUID = 1477876760150796255L;


    private String hotWord;

    private Integer sortLev;

    private String delFlag;

    private Integer id;

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return this.id;
    }


    public void setHotWord(String hotWord) {
        this.hotWord = hotWord;
    }

    public String getHotWord() {
        return this.hotWord;
    }


    public void setSortLev(Integer sortLev) {
        this.sortLev = sortLev;
    }

    public Integer getSortLev() {
        return this.sortLev;
    }


    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getDelFlag() {
        return this.delFlag;
    }

}
