/*
 * A login screen whose next step after login depends on an int passed through start(). onCreate
 * reads the value once, falling back to GO_TO_HOME when the extra is missing, and loginFinish acts
 * on it.
 */
package com.lanvotia.colavideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvotia.colavideo.R;

public class AccountLoginActivity extends BaseActivity {
    /**
     * loginFinish switches on these values.
     */
    public static final int GO_TO_HOME = 1;
    public static final int GO_BACK = 2;
    private static final String ON_LOGIN_FINISH = "onLoginFinish";
    private int onLoginFinish;

    /**
     * onLoginFinish should be one of the two public constants; it travels as an Intent extra under
     * ON_LOGIN_FINISH.
     */
    public static void start(Context context, int onLoginFinish) {
        Intent starter = new Intent(context, AccountLoginActivity.class);
        starter.putExtra(ON_LOGIN_FINISH, onLoginFinish);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, so a later change to the intent has no effect.
        onLoginFinish = getIntent().getIntExtra(ON_LOGIN_FINISH, GO_TO_HOME);
        setContentView(R.layout.activity_account_login);
    }

    private void loginFinish() {
        // Any other value does nothing. GO_TO_HOME opens MainActivity but leaves this activity open.
        switch (onLoginFinish) {
            case GO_TO_HOME:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case GO_BACK:
                finish();
        }
    }
}
