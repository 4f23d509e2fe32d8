/*
 * Holds one region's name and its list of categories; the setter stores the list it is given and
 * the getter returns that same list, so callers share it.
 */
package com.lordevo.newsheadlines;

import java.util.ArrayList;

/**
 * A region of the channel chooser's drawer with its categories.
 */
public class CategoryGroup {
    private String name;
    private ArrayList<Category> categories;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }
}
