/*
 * A series tile: its JSON id, title and image URL; the id opens SeriesDetailsActivity.
 */
package com.s9h.nasa4kplus.data.model;

public class Series {
    public int id;
    public String title;
    public String imageUrl;

    public Series(int id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }
}
