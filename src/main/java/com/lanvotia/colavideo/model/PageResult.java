/*
 * One page of results: the items in pp plus Page metadata, both public.
 */
package com.lanvotia.colavideo.model;

import java.util.List;

public class PageResult<T> {
    public List<T> pp;
    public Page    page;
}
