/*
 * Paging details that Gson fills from a response's pagination object. The fields are plain, with
 * no checks, and any field missing from the JSON stays 0.
 */
package com.melbevio.sport360.service.sport.response;

import java.io.Serializable;

public class Pagination implements Serializable {
    public static final long serialVersionUID = 1L;

    public int current_page;
    public int next_page;
    public int total_pages;
    public int current_page_count;
    public int total_pages_count;

}
