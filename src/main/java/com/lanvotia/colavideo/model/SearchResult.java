/*
 * Like PageResult, a page of items, plus a SearchNum of counts.
 */
package com.lanvotia.colavideo.model;

import java.util.List;

public class SearchResult<T> {
    public List<T> pp;
    public Page    page;

    public SearchNum searchNum;
}
