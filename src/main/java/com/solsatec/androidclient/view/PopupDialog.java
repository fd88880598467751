/*
 * A plain Dialog with the default theme and no content or behaviour of its own.
 */
package com.solsatec.androidclient.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The notice pop-up of the invest tab.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context) {
        super(context);
    }
}
