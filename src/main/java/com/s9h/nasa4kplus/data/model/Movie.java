/*
 * A movie tile: its JSON id, title and image URL; the id opens MovieDetailsActivity.
 */
package com.s9h.nasa4kplus.data.model;

public class Movie {
    public int id;
    public String title;
    public String imageUrl;

    public Movie(int id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }
}
