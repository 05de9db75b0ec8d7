package com.ixneren.readerapi.entity;

/**
 * A search result. It is a Bookbase, so results show like any other book list.
 */
public class SearchBook extends Bookbase {
    private static final long serialVersionUID = 1L;

    /**
     * The answer's author pen name is kept as the Bookbase pen name, which the result views read.
     */
    public void setAuthorPanname(String authorPenname) {
        setAuthorPenName(authorPenname);
    }
}
