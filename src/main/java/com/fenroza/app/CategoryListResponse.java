package com.fenroza.app;

import com.zenrizo.sdk.core.models.Category;

import java.util.List;

/**
 * The GIF API's answer to a categories call.
 */
public class CategoryListResponse {
    private List<Category> data;

    public List<Category> getData() {
        return data;
    }
}
