/*
 * Gives shared access to the app's private preferences file and builds simple alert dialogs, an
 * OK-only one and a yes/no one, that show immediately in the given Context.
 */
package com.nasa4kplus.iptv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class AppSettings {

    /**
     * Every caller reads and writes this one file, so all settings keys share one namespace.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SP_NASA4KPLUS", Context.MODE_PRIVATE);
    }

    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, yes)
                .setNegativeButton(android.R.string.no, no)
                .show();
    }
}
