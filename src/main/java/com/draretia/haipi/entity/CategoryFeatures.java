/*
 * Wraps a list of Feature entries, and the getter returns the same list reference the setter
 * received.
 */
package com.draretia.haipi.entity;

import java.util.List;

public class CategoryFeatures {
    private List<Feature> categoryFeatures;

    public List<Feature> getCategoryFeatures() {
        return categoryFeatures;
    }

    public void setCategoryFeatures(List<Feature> categoryFeatures) {
        this.categoryFeatures = categoryFeatures;
    }
}
