/*
 * Shows a dialog built from the common_dialog layout, whose title, content text and two buttons
 * are looked up once in the constructor. The show methods set a text and make its view visible.
 * Each button setter installs a click handler that passes this dialog and the button's type to the
 * listener. No handler dismisses the dialog, so the listener must do that itself.
 */
package com.welvonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sweetelephant.one.R;

/**
 * A dialog with a title, a content text and two buttons whose listeners get the dialog back.
 */
public class CommonDialog extends Dialog {
    public enum ButtonType { POSITIVE, NEGATIVE }

    public interface PositiveListener {
        void onPositiveClick(CommonDialog dialog, ButtonType buttonType);
    }

    public interface NegativeListener {
        void onNegativeClick(CommonDialog dialog, ButtonType buttonType);
    }

    private TextView title;
    private TextView content;
    private Button positive;
    private Button negative;

    /**
     * The layout must hold views with the ids title, content, positive and negative; a missing id
     * leaves that field null, and its setter then throws.
     */
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.common_dialog);
        title = (TextView)findViewById(R.id.title);
        content = (TextView)findViewById(R.id.content);
        positive = (Button)findViewById(R.id.positive);
        negative = (Button)findViewById(R.id.negative);
    }

    public void showTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
    }

    public void showContent(String text) {
        content.setText(text);
        content.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, final PositiveListener listener) {
        positive.setText(text);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is accepted when set but throws here on the first click.
                listener.onPositiveClick(CommonDialog.this, ButtonType.POSITIVE);
            }
        });
    }

    public void setNegativeButton(String text, final NegativeListener listener) {
        negative.setText(text);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick(CommonDialog.this, ButtonType.NEGATIVE);
            }
        });
    }
}
