/*
 * One most-watched entry as parse builds it: contentId is the JSON id, imageUrl its image.
 */
package com.s9h.nasa4kplus.data.model;

/** An entry of a most-watched list: a channel, a movie or a series. */
public class ChannelDto {
    public int contentId;
    public String title;
    public String imageUrl;
    public String url;

    public ChannelDto(int contentId, String title, String imageUrl, String url) {
        this.contentId = contentId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
    }
}
