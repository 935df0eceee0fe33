/*
 * Shows a dialog whose list lets one item be checked, keeps the checked index in a helper made for
 * each dialog, and passes that index to the caller's listener only when OK is pressed.
 */
package com.belrolia.photos.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SingleChoiceDialog implements DialogInterface.OnClickListener {
    /**
     * Starts at the same index that is pre-checked, so OK with no tap reports 0.
     */
    private int selectedPos = DEFAULT;
    private static final int DEFAULT = 0;

    public static void show(final Context context, final String items[], final DialogInterface.OnClickListener listener, final String title) {
        final SingleChoiceDialog helper = new SingleChoiceDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Build dialog
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, DEFAULT, helper);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pass through to caller
                listener.onClick(dialog, helper.selectedPos);
            }
        });

        // With no listener, Cancel just closes the dialog and the caller is not told.
        builder.setNegativeButton(android.R.string.cancel, null);

        // Show dialog
        builder.show();
    }

    private SingleChoiceDialog() {
        // Private constructor
    }

    /**
     * Runs on each tap in the list, so only the last tap counts.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Store the selected (checked) position
        this.selectedPos = which;
    }
}
