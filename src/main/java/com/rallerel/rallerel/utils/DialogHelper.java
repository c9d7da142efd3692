/*
 * Shows a one-off modal message. It inflates the simple-text dialog layout, sets its message view
 * to a bold typeface and the given text, then wraps the view in a Dialog with the DialogSimpleText
 * style that closes on back press or on a tap outside it.
 */
package com.rallerel.rallerel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galleren.library.utils.TypeFacesManager;
import com.rallerel.rallerel.R;

public class DialogHelper {

	public static void showCustomWarningDialog(Context c, String message) {
        LayoutInflater inflater = (LayoutInflater)c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_simple_text, null);

        ((TextView) view.findViewById(R.id.dialog_simple_text_message)).setTypeface(TypeFacesManager.getIcsRobotoBold(c));
        ((TextView) view.findViewById(R.id.dialog_simple_text_message)).setText(message);

        // The context must be able to host a window, normally an Activity, for show() to succeed.
        Dialog popupDialog = new Dialog(c, R.style.DialogSimpleText);
        popupDialog.setContentView(view);
        popupDialog.setCancelable(true);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.show();
	}
	
}
