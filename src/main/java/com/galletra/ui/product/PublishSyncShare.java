/*
 * Manages a row of sync toggle buttons that choose which social platforms a post is also sent to.
 * A static block sets up seven button containers and four platforms, and binds the platforms to
 * the last four containers. init then hides the unused leading containers. It also restores each
 * platform's last checked state from the share controller, stores that state as a BindData tag on
 * the container view and wires clicks to toggle. Checking a platform goes through the share
 * controller's bind, sometimes with a loading indicator while it completes, and unchecking asks
 * for confirmation first. getSelectedNames reads the tags back, so init must have run on the
 * current activity before it is called.
 */
package com.galletra.ui.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.ShareController;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishSyncShare {
    /**
     * Container view ids in screen order; filled once in the static block and shared by every
     * instance.
     */
    private static List<Integer> platformContainers = new ArrayList<Integer>();
    /**
     * Platforms in the order they are bound to containers; the static block sets each entry's
     * containerId, so every instance shares these bindings.
     */
    private static List<PlatformRes> platformReses = new ArrayList<PublishSyncShare.PlatformRes>();
    
    private BaseActivity mActivity = null;
    
    static {
        platformContainers.add(R.id.synch_button1);
        platformContainers.add(R.id.synch_button2);
        platformContainers.add(R.id.synch_button3);
        platformContainers.add(R.id.synch_button4);
        platformContainers.add(R.id.synch_button5);
        platformContainers.add(R.id.synch_button6);
        platformContainers.add(R.id.synch_button7);
        
        platformReses.add(PlatformRes.create("SinaWeibo", R.drawable.product_edit_weibo, R.drawable.product_edit_weibo_selected));
        platformReses.add(PlatformRes.create("RenRen", R.drawable.product_edit_renren, R.drawable.product_edit_renren_selected));
        platformReses.add(PlatformRes.create("DouBan", R.drawable.product_edit_douban, R.drawable.product_edit_douban_selected));
        platformReses.add(PlatformRes.create("TencentWeibo", R.drawable.product_edit_ten, R.drawable.product_edit_ten_selected));

        // the last containers are bound to the platforms, in order
        int resIndex = 0;
        // With 7 containers and 4 platforms the offset is 7 - 4 = 3, so indices 3 to 6
        // (synch_button4 to synch_button7) get SinaWeibo, RenRen, DouBan and TencentWeibo in turn.
        for (int i = 0; i < platformContainers.size(); i++) {
            if (i >= (platformContainers.size() - platformReses.size())) {
                platformReses.get(resIndex).containerId = platformContainers.get(i);
                resIndex++;
            }
        }
    }
    
    /**
     * Binds to the given activity and sets up the buttons at once, so the activity's views must
     * already exist.
     */
    public PublishSyncShare(BaseActivity value) {
        mActivity = value;
        init();
    }
    
    /**
     * Leaves the activity unset; setActivity and then init must be called before getSelectedNames
     * or any click, because both read the activity and the view tags.
     */
    public PublishSyncShare() {
    }

    public void setActivity(BaseActivity value) {
        mActivity = value;
    }
    
    /**
     * Returns the names of platforms whose container tag is checked, in platform list order; the
     * flag reflects toggles made since init, not a fresh read from the controller.
     */
    public List<String> getSelectedNames() {
        List<String> names = new ArrayList<String>();
        for (PlatformRes res : platformReses) {
            View v = mActivity.findViewById(res.containerId);
            if (isCheckedFromView(v)) {
                names.add(getNameFromView(v));
            }
        }
        
        return names;
    }
    
    public void init() {
        // hide containers without a platform
        for (int i = 0; i < platformContainers.size(); i++) {
            // Leading containers with no platform become INVISIBLE rather than GONE, so they keep
            // their layout space and the bound buttons stay in place.
            if (i < platformContainers.size() - platformReses.size()) {
                mActivity.findViewById(platformContainers.get(i)).setVisibility(View.INVISIBLE);
            }
        }
        
        // active valid buttons
        for (int i = 0; i < platformReses.size(); i++) {
            final PlatformRes platform = platformReses.get(i);
            boolean isCheck = ControllerFactory.self().getShare().isSyncPlatformLastChecked(platform.name);
            final View view = mActivity.findViewById(platform.containerId);
            // The tag is the only place toggle, getSelectedNames and the helpers below read a
            // button's name and checked state from.
            view.setTag(BindData.create(platform.name, isCheck));
            ImageView imageView = (ImageView)view.findViewById(R.id.synch_image);
            imageView.setImageResource(isCheck ? platform.selectResId : platform.resId);
            
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(v);
                }
            });
        }
    }
    
    /**
     * Unchecking shows a dialog, and only its negative button clears the check and restores the
     * normal icon. Checking calls bind: a true return marks the platform at once; otherwise a
     * loading indicator is shown, and the listener marks the platform only when the ShareEventArgs
     * report success.
     */
    private void toggle(final View containerView) {
        // Views wired by init carry a name taken from platformReses, so this lookup finds a match
        // for them.
        final PlatformRes res = findByName(getNameFromView(containerView));
        final ImageView imageView = (ImageView)containerView.findViewById(R.id.synch_image);
        if (isCheckedFromView(containerView)) {
            new AlertDialog.Builder(mActivity)
            .setTitle("大侠别这样")
            .setMessage("如果不同步到" + ShareController.getPlatformText(res.name) + "的话，会少很多曝光的！")
            .setPositiveButton("留着" + ShareController.getPlatformText(res.name), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setNegativeButton("真的要取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    
                    imageView.setImageResource(res.resId);
                    setCheckToView(containerView, false);
                }
            }).show();
        } else {
            boolean isAuth = ControllerFactory.self().getShare().bind(res.name, mActivity.createUIEventListener(new EventListener() {
                @Override
                public void onEvent(EventId id, EventArgs args) {
                    // Ends the loading started below for the not-yet-authorised case; on failure
                    // the button stays unchecked and only a toast is shown.
                    mActivity.stopLoading();
                    ShareEventArgs shareArgs = (ShareEventArgs)args;
                    if (shareArgs.isSuccess()) {
                        imageView.setImageResource(res.selectResId);
                        setCheckToView(containerView, true);
                    } else {
                        ToastUtil.show("绑定失败");
                    }
                }
            }));
            
            if (isAuth) {
                imageView.setImageResource(res.selectResId);
                setCheckToView(containerView, true);
            } else {
                mActivity.startLoading("正在绑定");
            }
        }
    }
    
    /**
     * Linear search by exact name; returns null when nothing matches.
     */
    private PlatformRes findByName(String name) {
        for (PlatformRes one : platformReses) {
            if (one.name.equals(name)) {
                return one;
            }
        }
        return null;
    }
    
    private String getNameFromView(View v) {
        return ((BindData)v.getTag()).name;
    }
    
    private boolean isCheckedFromView(View v) {
        return ((BindData)v.getTag()).checked;
    }
    
    /**
     * Changes the tag object in place; callers update the icon separately.
     */
    private void setCheckToView(View v, boolean value) {
        ((BindData)v.getTag()).checked = value;
    }
    
    /**
     * Fixed description of one platform: its name, its normal and selected icons, and the
     * container view it is bound to.
     */
    private static class PlatformRes {
        public String name;
        public int resId;
        public int selectResId;
        
        public int containerId;
        
        public static PlatformRes create(String name, int resId, int selectResId) {
            PlatformRes res = new PlatformRes();
            res.name = name;
            res.resId = resId;
            res.selectResId = selectResId;
            return res;
        }
    }
    
    /**
     * Per-view tag holding the platform name and its current checked state.
     */
    private static class BindData {
        public boolean checked = false;
        public String name;
        
        public static BindData create(String name, boolean isChecked) {
            BindData value = new BindData();
            value.name = name;
            value.checked = isChecked;
            return value;
        }
    }
}
