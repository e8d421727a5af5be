/*
 * Launch and routing activity. A push launch goes straight to MainActivity. Otherwise it starts
 * location updates into the application object and, after 1 second, either auto-logs in and opens
 * MainActivity or opens LoginActivity. Later intents delivered through onNewIntent pick, from a
 * "mode" extra, whether to quit the process, log out, or reopen the main screen.
 */
package com.galletra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.umeng.update.UmengUpdateAgent;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.UserController;
import com.galletra.controller.event.LocationEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.Const;

public class WelcomeActivity extends BaseActivity {
    private final Handler timerHandler = new Handler();

    /**
     * Values of the "mode" intent extra handled in onCreate and onNewIntent.
     */
    public static final int QUIT = 1;
    public static final int LOGOUT = 2;
    public static final int FROM_PUSH = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.actvy_enter);

        if (getIntent().getIntExtra("mode", 0) == FROM_PUSH) {
            Log.i("WelcomeActivity", "FROM_PUSH");
            toMainActivity(true, getIntent().getIntExtra("type", 0));
        } else {
            // Every LocationResult event overwrites the application's stored location, which other
            // screens read through Const.Application.getLocation.
            ControllerFactory.self().getLocation().startLocation(new EventListener() {
                @Override
                public void onEvent(EventId id, EventArgs args) {
                    if (id == EventId.LocationResult) {
                        LocationEventArgs locationEventArgs = (LocationEventArgs) args;
                        Const.Application.setLocation(locationEventArgs.getValue());
                    }
                }
            });

            UmengUpdateAgent.setDeltaUpdate(false);

            // The 1 second delay keeps the welcome layout on screen; onDestroy removes this
            // runnable so routing does not fire after the activity is gone.
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserController user = ControllerFactory.self().getUser();

                    if (user.canAutoLogin()) {
                        // Login is started with no listener, and MainActivity opens right away
                        // without waiting for the result.
                        user.login(null);
                        toMainActivity(false, 0);
                    } else {
                        toLoginActivity();
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // With CLEAR_TOP and no "mode" extra, the default is QUIT, which ends the process. Any
            // unlisted mode does nothing.
            int mode = intent.getIntExtra("mode", QUIT);

            switch (mode) {
            case QUIT:
                finish();
                System.exit(0);
                break;
            case LOGOUT:
                toLoginActivity();
                break;
            case FROM_PUSH:
                toMainActivity(true, intent.getIntExtra("type", 0));
                break;
            }
        }
        
        // Checked separately, so an intent with both flags goes through both switches. Here a
        // missing or unlisted mode defaults to opening MainActivity.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            int mode = intent.getIntExtra("mode", 0);

            switch (mode) {
            case QUIT:
                finish();
                System.exit(0);
                break;
            case LOGOUT:
                toLoginActivity();
                break;
            case FROM_PUSH:
                toMainActivity(true, intent.getIntExtra("type", 0));
                break;
            default:
                toMainActivity(false,0);
                break;
            }
        }
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isFirstLogin", true);
        startActivity(intent);
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    private void toMainActivity(boolean isFromPush, int type) {
        Intent intent = new Intent(this, MainActivity.class);
        if (isFromPush) {
            intent.putExtra("mode", FROM_PUSH);
            intent.putExtra("type", type);
        }
        // NEW_TASK is always set; a push launch also carries FROM_PUSH and the push type for
        // MainActivity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
