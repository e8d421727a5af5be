package com.galletra.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.ui.base.BaseActivity;
import com.galletra.ui.base.TabChildFragment;
import com.galletra.ui.publish.PublishActivity;
import com.galletra.ui.publish.PublishTextActivity;
import com.galletra.controller.NotificationController;

/**
 * Hosts the five bottom tabs: home, search, publish, messages and user. Every per-tab array below
 * is indexed by tab position 0..4.
 */
public class MainActivity extends BaseActivity {

    /**
     * Slot 2 is the publish button. It has no selected/unselected icon, so it holds 0 here and in
     * the selected array.
     */
    private final static int[] bottomImgRes = new int[] { R.drawable.main_home, R.drawable.main_search, 0,
            R.drawable.main_msg, R.drawable.main_user };
    private final static int[] bottomImgSctRes = new int[] { R.drawable.main_home_sct, R.drawable.main_search_sct, 0,
            R.drawable.main_msg_sct, R.drawable.main_user_sct };
    /**
     * The publish tab opens a separate screen instead of switching content. Its image, container
     * and fragment slots are null.
     */
    private final static int PublishIndex = 2;
    /**
     * The message tab is drawn by toMsgDot/awayMsgDot, so its unread dot survives selection
     * changes.
     */
    private final static int MsgIndex = 3;

    /**
     * 0 means no recent back press. 1 means a press happened within the last two seconds.
     */
    private int backpressedRec = 0;
    /**
     * Starts on home (0), which is assumed to be visible when the layout loads.
     */
    private int currentSelectIndex = 0;
    private MessageBroadcastReciver rec = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actvy_main);

        initTab();
    }

    @Override
    public void onStart() {
        super.onStart();
        register();
    }

    @Override
    protected void onDestroy() {
        if (rec != null) {
            unregisterReceiver(rec);
            rec = null;
        }
        super.onDestroy();
    }

    /**
     * Exiting needs two back presses within two seconds.
     */
    @Override
    public void onBackPressed() {
        if (backpressedRec == 0) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            backpressedRec++;

            // Re-arms the exit prompt two seconds after the first press.
            Handler timerHandler = new Handler();
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backpressedRec = 0;
                }
            }, 2000);

        } else {
            // CLEAR_TOP sends the intent to the existing WelcomeActivity, which exits the process
            // when it sees QUIT.
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mode", WelcomeActivity.QUIT);
            startActivity(intent);
        }
    }

    /**
     * Wires the bottom bar: each tab except publish swaps the visible container and refreshes its
     * fragment.
     */
    private void initTab() {
        final View[] tabViews = new View[] { findViewById(R.id.main_home_bottom), findViewById(R.id.main_search_bottom),
                findViewById(R.id.main_publish_bottom), findViewById(R.id.main_msg_bottom),
                findViewById(R.id.main_user_bottom) };

        final ImageView[] images = new ImageView[] { (ImageView) findViewById(R.id.main_home_image),
                (ImageView) findViewById(R.id.main_search_image), null,
                (ImageView) findViewById(R.id.main_msg_image), (ImageView) findViewById(R.id.main_user_image) };

        final View[] containers = new View[] { findViewById(R.id.container1), findViewById(R.id.container2), null,
                findViewById(R.id.container3), findViewById(R.id.container4) };

        final FragmentManager fm = getSupportFragmentManager();

        final TabChildFragment[] fragments = new TabChildFragment[] {
                (TabChildFragment) fm.findFragmentById(R.id.home_fragment),
                (TabChildFragment) fm.findFragmentById(R.id.find_fragment), null,
                (TabChildFragment) fm.findFragmentById(R.id.message_fragment),
                (TabChildFragment) fm.findFragmentById(R.id.user_fragment) };

        for (int i = 0; i < tabViews.length; i++) {
            if (i == MainActivity.PublishIndex) {
                tabViews[MainActivity.PublishIndex].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, PublishActivity.class);
                        intent.putExtra("isPublish", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                    }
                });

                tabViews[MainActivity.PublishIndex].setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        Intent intent = new Intent(MainActivity.this, PublishTextActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        return true;
                    }
                });
            } else {
                tabViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps the clicked view back to its tab position. This is never 2, because
                        // publish has its own listener.
                        int willSelectIndex = -1;

                        for (int i = 0; i < tabViews.length; i++) {
                            if (tabViews[i] == v) {
                                willSelectIndex = i;
                                break;
                            }
                        }

                        // Clicking the tab that is already selected does nothing, including no
                        // refresh.
                        if (currentSelectIndex == willSelectIndex)
                            return;

                        // The message icon needs the dot-aware drawable, so it skips the plain
                        // selected resource.
                        if (willSelectIndex != MsgIndex)
                            images[willSelectIndex].setBackgroundResource(bottomImgSctRes[willSelectIndex]);
                        else
                            toMsgDot(images[willSelectIndex]);

                        if (currentSelectIndex != MsgIndex)
                            images[currentSelectIndex].setBackgroundResource(bottomImgRes[currentSelectIndex]);
                        else
                            awayMsgDot(images[currentSelectIndex]);

                        // Containers are hidden with INVISIBLE rather than GONE, so they keep
                        // their layout.
                        containers[currentSelectIndex].setVisibility(View.INVISIBLE);
                        containers[willSelectIndex].setVisibility(View.VISIBLE);

                        // The fragment reloads every time its tab becomes visible.
                        fragments[willSelectIndex].onRefresh();

                        currentSelectIndex = willSelectIndex;
                    }
                });
            }
        }

        int mode = getIntent().getIntExtra("mode", 0);

        // For a push launch, clicking the message tab runs the normal switch, which also refreshes
        // the message fragment.
        if (mode == WelcomeActivity.FROM_PUSH) {
            tabViews[3].performClick();
            Log.i("MainActivity", "FROM_PUSH");
        } else {
            // Home is already selected, so the click path would return early. Refresh it directly
            // instead.
            fragments[0].onRefresh();
        }
    }

    /**
     * Listens for REFRESH_TIP, from the first start until destroy, so the message icon can gain
     * its unread dot.
     */
    private void register() {
        if (rec != null) {
            return;
        }
        rec = new MessageBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galletra.ACTION.REFRESH_TIP");
        getActivity().registerReceiver(rec, intentFilter);
    }

    /**
     * Selected message icon, with or without the dot depending on the notification tip.
     */
    private void toMsgDot(ImageView img) {
        if (ControllerFactory.self().getNotification().isShowTip(NotificationController.TypeGlobal)) {
            img.setBackgroundResource(R.drawable.main_msg_dot_sct);
        } else {
            img.setBackgroundResource(R.drawable.main_msg_sct);
        }
    }

    /**
     * Unselected counterpart of toMsgDot.
     */
    private void awayMsgDot(ImageView img) {
        if (ControllerFactory.self().getNotification().isShowTip(NotificationController.TypeGlobal)) {
            img.setBackgroundResource(R.drawable.main_msg_dot);
        } else {
            img.setBackgroundResource(R.drawable.main_msg);
        }
    }

    public class MessageBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ControllerFactory.self().getNotification().isShowTip(NotificationController.TypeGlobal)) {
                // Picks the selected or unselected dot variant so the icon still matches the
                // current tab.
                if (currentSelectIndex == MsgIndex) {
                    findViewById(R.id.main_msg_image).setBackgroundResource(R.drawable.main_msg_dot_sct);
                } else {
                    findViewById(R.id.main_msg_image).setBackgroundResource(R.drawable.main_msg_dot);
                }
            }
        }
    }
}
