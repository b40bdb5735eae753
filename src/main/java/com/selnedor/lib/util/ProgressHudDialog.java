/*
 * Shows a full-screen, untitled, non-cancellable progress dialog with an animated spinner and an
 * optional message taken from layout resources. onCreate sets up the window and content, and the
 * spinner starts when the window's focus changes.
 */
package com.selnedor.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.R;

public class ProgressHudDialog extends Dialog {

    private String message = "";

    public ProgressHudDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost, and needs the spinner's background to be an
        // AnimationDrawable.
        ImageView spinnerImageView = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable spinnerAnimation = (AnimationDrawable) spinnerImageView.getBackground();
        spinnerAnimation.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The Android framework requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_hub);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTitle("");
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.progress_hud_bg)));
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The area behind the dialog is dimmed at 0.2, where 0 is none and 1 is full.
        lp.dimAmount = 0.2f;
        getWindow().setAttributes(lp);

        // A null or empty message hides the message view as GONE, so it takes no space.
        if (message == null || message.isEmpty()) {
            findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.message)).setText(message);
        }

        // The back key and outside touches cannot dismiss it; code must call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
