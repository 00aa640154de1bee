/*
 * Shows a title-less exit-confirmation dialog with yes and no image buttons and a message set in a
 * font loaded from assets. Either button records the choice in the public yesClicked field and
 * dismisses the dialog, so callers read that field once it has closed; onCreate resets it to false
 * whenever the views are built.
 */
package com.dramevo.sticker.gif.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevo.sticker.gif.template.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    public boolean yesClicked;
    public Activity activity;
    public Dialog dialog;
    public ImageView yes, no;
    public TextView dialogText;

    public CustomDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    /**
     * This constructor leaves activity null; only the Activity constructor sets it.
     */
    public CustomDialog(Context context) {
        super(context);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_exit);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);
        dialogText = findViewById(R.id.txt_dia);
        // The asset file name comes from a string resource, so the font can change without code
        // edits.
        Typeface dialogFont = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_name));
        dialogText.setTypeface(dialogFont);
        yesClicked = false;
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        dialogText.setText(getContext().getString(R.string.exit_editor_text));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                yesClicked = true;
               dismiss();
                break;
            case R.id.btn_no:
                yesClicked = false;
                dismiss();
                break;
            // Any other view id leaves yesClicked as it was, yet the dialog still closes through
            // the dismiss call after the switch.
            default:
                break;
        }
        dismiss();
    }
}
