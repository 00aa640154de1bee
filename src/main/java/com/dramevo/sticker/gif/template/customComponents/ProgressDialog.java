/*
 * Title-less dialog whose layout is inflated in the constructor, so setTitle and setMessage work
 * before show is called. Each setter fills its text view and makes it visible.
 */
package com.dramevo.sticker.gif.template.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dramevo.sticker.gif.template.R;

public class ProgressDialog extends Dialog {
    private TextView txtTittle;
    private TextView txtMessage;

    public ProgressDialog(Context context) {
        super(context);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);

        txtTittle = findViewById(R.id.txtTittle);
        txtMessage = findViewById(R.id.txtDialogPopupMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitle(String title) {
        // Titles over 73 characters become the first 69 plus "...", e.g. 80 characters shrink to
        // 72; titles of 70 to 73 stay whole. A null title throws NullPointerException.
        if(title.length() > 73){
            title = title.substring(0,69)+"...";
        }
        txtTittle.setText(title);
        txtTittle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
        txtMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }
}
