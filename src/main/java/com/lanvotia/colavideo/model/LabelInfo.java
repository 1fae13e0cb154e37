/*
 * Pairs a label's Integer id with its name in a serializable bean, the element type Post keeps in
 * its labelInfos list.
 */
package com.lanvotia.colavideo.model;

import java.io.Serializable;

public class LabelInfo implements Serializable {

    private static final long serialVersionUID = 5203837616958203571L;

    private Integer id;
    private String labelName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}
