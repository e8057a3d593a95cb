package com.fenroza.app;

import com.zenrizo.sdk.core.models.Media;

import java.util.List;

/**
 * The GIF API's answer to a trending or search call: one page of media and where it stands.
 */
public class MediaListResponse {
    private List<Media> data;
    private Pagination pagination;

    public List<Media> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Pagination {
        private int count;
        private int offset;
        private int total_count;

        /** Number of items in this page. */
        public int getCount() {
            return count;
        }
    }
}
