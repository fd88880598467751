/*
 * Inflates layout_normal_dialog, fills its tip_msg and tip_op views, and wraps it in an
 * AlertDialog that the caller still has to show. create and createDialog are plain aliases of
 * createTipDialog.
 */
package com.solsatec.androidclient.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solsatec.androidclient.R;

/**
 * Builds the one-button tip dialog of layout_normal_dialog.
 */
public class DialogHelper {

    public static AlertDialog createTipDialog(Context context, String message, String button,
                                              View.OnClickListener listener) {
        // Inflating with a null parent means layout parameters on the layout's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_normal_dialog, null);
        ((TextView) view.findViewById(R.id.tip_msg)).setText(message);
        TextView op = (TextView) view.findViewById(R.id.tip_op);
        op.setText(button);
        // Only this listener runs on a tap. Nothing here dismisses the dialog, so the listener has
        // to do so if needed.
        op.setOnClickListener(listener);
        return new AlertDialog.Builder(context).setView(view).create();
    }

    public static AlertDialog create(Context context, String message, String button,
                                     View.OnClickListener listener) {
        return createTipDialog(context, message, button, listener);
    }

    public static AlertDialog createDialog(Context context, String message, String button,
                                           View.OnClickListener listener) {
        return createTipDialog(context, message, button, listener);
    }
}
