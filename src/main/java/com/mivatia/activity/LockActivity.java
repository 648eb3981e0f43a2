/*
 * Shows a password-type lock view for setting a password: whatever the user enters is stored
 * through AppPreferences, confirmed with a toast, and the activity closes. The other listener
 * callbacks do nothing. On destroy, setLockPass(false) is called if no password is stored.
 */
package com.mivatia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivatia.settings.AppPreferences;
import com.mivatia.facebooklite.R;
import com.mivatia.lockscreen.BlurLockView;
import com.mivatia.lockscreen.LockType;

public class LockActivity extends AppCompatActivity {

    private AppPreferences passwordManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        BlurLockView blurLockView = findViewById(R.id.blurlockview);
        blurLockView.setType(LockType.PASSWORD);
        passwordManager = new AppPreferences(this);
        blurLockView.setOnPasswordInputListener(new BlurLockView.PasswordInputListener() {
            @Override
            public void onPasswordInput(String password) {
                    // Each input is saved as entered, with no second entry to confirm it.
                    passwordManager.setPass(password);
                    Toast.makeText(LockActivity.this, "Set pass successfully!", Toast.LENGTH_SHORT).show();
                    LockActivity.this.finish();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onPasswordCorrect(String password) {

            }

            @Override
            public void onPasswordIncorrect(String password) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving the screen, for example with back, before any password was entered.
        if (TextUtils.isEmpty(passwordManager.getPass()) ){
            passwordManager.setLockPass(false);
        }
        passwordManager = null;
    }
}
