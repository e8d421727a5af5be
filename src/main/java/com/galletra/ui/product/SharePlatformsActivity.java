/*
 * Shows a grid of share targets for one product and hands the chosen target to the share
 * controller. A static list sets up nine targets, each with a name, a button drawable and a
 * display text looked up once from ShareController. onCreate rebuilds the product from the
 * intent's product bundle and attaches an adapter that turns each list entry into a grid cell.
 * Clicking a cell's image calls share with the target name. share shows a loading indicator until
 * the controller's event arrives, then lets the controller tell the user the result.
 */
package com.galletra.ui.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.ShareController;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.ui.DefaultActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class SharePlatformsActivity extends DefaultActionBarActivity {
    /**
     * One share target: name is the key passed to the share controller, text its label, and image
     * a drawable id.
     */
    private static class Item {
        public String name;
        public String text;
        public int image;
        
        public static Item create(String name, int image) {
            Item value = new Item();
            value.name = name;
            value.image = image;
            
            return value;
        }
    }
    
    /**
     * Filled once and shared by every instance; grid positions follow this order.
     */
    private static List<Item> mItems = new ArrayList<SharePlatformsActivity.Item>();
    
    static {
        mItems.add(Item.create("WeiXin", R.drawable.selector_weichat_share_button));
        mItems.add(Item.create("WeixinCircle", R.drawable.selector_weifriends_share_button));
        mItems.add(Item.create("SinaWeibo", R.drawable.selector_weibo_share_button));
        mItems.add(Item.create("RenRen", R.drawable.selector_renren_share_button));
        mItems.add(Item.create("DouBan", R.drawable.selector_douban_share_button));
        mItems.add(Item.create("TencentWeibo", R.drawable.selector_tenwei_share_button));
        mItems.add(Item.create("Sms", R.drawable.selector_message_share_button));
        mItems.add(Item.create("Email", R.drawable.selector_mail_share_button));
        mItems.add(Item.create("Copy", R.drawable.selector_copy_share_button));
        
        // Labels are filled here rather than in create, so every item gets its text from
        // ShareController.getPlatformText.
        for (Item item : mItems) {
            item.text = ShareController.getPlatformText(item.name);
        }
    }
    
    private Product mProduct = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The caller must supply a product bundle under this key; mProduct is what every share
        // call sends.
        mProduct = Product.fromBundle(getIntent().getBundleExtra("product"));
        GridView gv = (GridView)findViewById(R.id.grid);
        gv.setAdapter(new Adapter());
    }

    @Override
    protected String getActionTitle() {
        return "分享";
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.share_buttons, null);
    }

    
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per share target.
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads mItems directly by position, so no item object or id is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = mItems.get(position);
            // A new cell is inflated on every call, with its click bound to this position's item
            // name.
            View view = LayoutInflater.from(SharePlatformsActivity.this).inflate(R.layout.gv_item_share_buttons, null);
            TextView text = (TextView)view.findViewById(R.id.share_buttons_text);
            text.setText(item.text);
            
            ImageView image = (ImageView)view.findViewById(R.id.share_buttons_image);
            image.setImageResource(item.image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    share(item.name);
                }
            });
            
            return view;
        }
        
    }
    
    /**
     * The listener stops the loading indicator and passes the ShareEventArgs to userTip. The
     * loading text depends on the target, and Copy gets its own message.
     */
    public void share(String name) {
        ControllerFactory.self().getShare().toPlatformProduct(mProduct, name, createUIEventListener(new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                
                ControllerFactory.self().getShare().userTip((ShareEventArgs)args);
            }
        }));
        if (name.compareTo("Copy") == 0) {
            startLoading("正在复制链接");
        } else {
            startLoading("正在分享");
        }
    }
}
