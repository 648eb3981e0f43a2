/*
 * Builds a lock panel in code: a password field above a right-aligned row of Cancel and OK
 * buttons, on a dark translucent backdrop. OK passes the typed text to the registered
 * PasswordInputListener through onPasswordInput, and Cancel calls onCancel. With no listener set,
 * both buttons do nothing. The constructor masks the field by calling setType with PASSWORD.
 */
package com.mivatia.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Lock screen view on a dimmed background: a password field with OK and Cancel controls.
 */
public class BlurLockView extends LinearLayout {

    public interface PasswordInputListener {
        void onPasswordInput(String password);

        void onCancel();

        void onPasswordCorrect(String password);

        void onPasswordIncorrect(String password);
    }

    private final EditText passwordField;
    /**
     * Null until setOnPasswordInputListener is called. Both click handlers check it, so a listener
     * may be set or replaced at any time after construction.
     */
    private PasswordInputListener listener;

    public BlurLockView(Context context) {
        this(context, null);
    }

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Alpha 200 of 255 leaves about 22% of whatever lies behind the view showing through the
        // black.
        setBackgroundColor(Color.argb(200, 0, 0, 0));

        passwordField = new EditText(context);
        passwordField.setHint("Password");
        passwordField.setTextColor(Color.WHITE);
        addView(passwordField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordField.getText().toString();
                // An empty field is ignored, and the typed text stays in the field after it is
                // passed on.
                if (listener != null && !TextUtils.isEmpty(password)) {
                    listener.onPasswordInput(password);
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setType(LockType.PASSWORD);
    }

    public void setType(LockType type) {
        // Any other type leaves the field's input type unchanged.
        if (type == LockType.PASSWORD) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public void setOnPasswordInputListener(PasswordInputListener listener) {
        this.listener = listener;
    }
}
