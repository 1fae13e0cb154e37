package com.lanvotia.colavideo.model;

/**
 * Paging info of a list answer. currentPage is 1-based; pageNumber is the page size.
 */
public class Page {

    private Integer currentPage;
    private Integer pageNumber;
    private Integer totalNumber;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(Integer totalNumber) {
        this.totalNumber = totalNumber;
    }
}
