/*
 * Shows a series' details through the movie screen, with series request mode, response key and id
 * extra.
 */
package com.s9h.nasa4kplus.ui.activity;

/** The title, image and description of SERIES_ID: the movie screen, asking for a series. */
public class SeriesDetailsActivity extends MovieDetailsActivity {

    public SeriesDetailsActivity() {
        requestMode = "series_info";
        responseKey = "series";
        idExtra = "SERIES_ID";
    }
}
