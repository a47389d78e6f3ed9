/*
 * One package from the app server; LiveActivity keeps only those whose type equals its
 * ACTIVITY_MODE.
 */
package com.s9h.nasa4kplus.data.model;

/** A section of content; type is the home screen's ACTIVITY_MODE: 1 live, 2 movies, 3 series, 4 movies-series, 6 shahid, 7 wrestling. */
public class Package {
    public int id;
    public String name;
    public int type;

    public Package(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
