/*
 * Sets the static context and installs one Picasso singleton when the process starts, before any
 * activity runs.
 */
package com.nasa4kplus.iptv;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class Application extends android.app.Application {

    // The IPTV host of the host login, e.g. http://example.com:8080
    public static String host = "";
    // 0 = user/password, 2 = host login: the way a remembered login signs in on start
    public static int activationMode = 0;
    // For the clients, which are singletons without a Context of their own
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context stays null until this runs, and both ApiClient classes read it.
        context = this;
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            // Already set, by an earlier Application in the same process
        }
    }
}
