package com.s9h.nasa4kplus.data.model;

/**
 * A playable channel: its stream URL, logo and category id, built from server JSON or an M3U
 * entry.
 */
public class Channel {
    public int id;
    public String name;
    public String logo;
    public int categoryId;
    public String url;

    public Channel(int id, String name, String logo, int categoryId, String url, int number, boolean enabled) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.categoryId = categoryId;
        this.url = url;
    }
}
