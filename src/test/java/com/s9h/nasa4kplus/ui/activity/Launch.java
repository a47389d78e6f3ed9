/*
 * Starts the server, applies the qualifiers system property (empty when unset), then builds the
 * package's launcher activity. It follows every activity that each screen starts, setting each one
 * up in turn, and stops at the first screen that starts nothing. Finally it prints that screen's
 * class and every visible, non-empty text in its view tree.
 */
package com.s9h.nasa4kplus.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the stand-in server, then the manifest's launcher
 * activity (-Dqualifiers=television for a TV), and prints the screen it opens and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Walks the tree depth-first in child-index order, so the printed texts follow layout order. A
     * TextView is printed only when it is shown and its text is not empty.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        TestSupport.startServer();
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.nasa4kplus.iptv");
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Each started intent is built and set up in turn. The loop ends once the current screen
        // has recorded no further start.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }
}
