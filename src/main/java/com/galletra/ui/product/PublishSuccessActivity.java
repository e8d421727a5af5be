/*
 * Screen shown after a product is published, offering to share it. Static lists pair seven image
 * and container slots with four platform names and their button drawables. findViews fills the
 * slots with platforms not listed in the "shared" extra and hides the rest. setListeners gives
 * every slot and the three fixed buttons one listener, which reads the clicked view's tag as the
 * platform name. shareToPlatform passes the product and that name to the share controller and
 * shows a loading message, which mListener stops when the result arrives.
 */
package com.galletra.ui.product;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ShareEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PublishSuccessActivity extends DefaultActionBarActivity {

    /**
     * Index i in platformIds and conteainerIds belongs to the same slot; both lists hold seven
     * ids.
     */
    private static List<Integer> platformIds = new ArrayList<Integer>();
    private static List<Integer> conteainerIds = new ArrayList<Integer>();
    /**
     * Holds only four platforms, so at most four slots are ever filled.
     */
    private static List<Pair<String, Integer>> platformReses = new ArrayList<Pair<String,Integer>>();
    
    /**
     * Stops the loading started in shareToPlatform and lets the share controller show a tip. The
     * cast expects ShareEventArgs.
     */
    private EventListener mListener = new EventListener() {
        @Override
        public void onEvent(final EventId id, final EventArgs args) {
            stopLoading();
            ControllerFactory.self().getShare().userTip((ShareEventArgs)args);
        }
    };
    private View shareToWei = null;
    private View shareToFriend = null;
    private View copyUrl = null;
    
    static {
        // The lists are static, so they are filled once when the class loads and shared by all
        // instances.
        platformIds.add(R.id.publish_success_synch_image1);
        platformIds.add(R.id.publish_success_synch_image2);
        platformIds.add(R.id.publish_success_synch_image3);
        platformIds.add(R.id.publish_success_synch_image4);
        platformIds.add(R.id.publish_success_synch_image5);
        platformIds.add(R.id.publish_success_synch_image6);
        platformIds.add(R.id.publish_success_synch_image7);
        conteainerIds.add(R.id.publish_success_synch_button1);
        conteainerIds.add(R.id.publish_success_synch_button2);
        conteainerIds.add(R.id.publish_success_synch_button3);
        conteainerIds.add(R.id.publish_success_synch_button4);
        conteainerIds.add(R.id.publish_success_synch_button5);
        conteainerIds.add(R.id.publish_success_synch_button6);
        conteainerIds.add(R.id.publish_success_synch_button7);
        platformReses.add(Pair.<String, Integer>create("SinaWeibo", R.drawable.selector_publish_success_weibo_button));
        platformReses.add(Pair.<String, Integer>create("RenRen", R.drawable.selector_publish_success_renren_button));
        platformReses.add(Pair.<String, Integer>create("DouBan", R.drawable.selector_publish_success_douban_button));
        platformReses.add(Pair.<String, Integer>create("TencentWeibo", R.drawable.selector_publish_success_tenwei_button));
    }
    
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    @Override
    protected void findViews() {
        super.findViews();
        shareToWei = contentLayout.findViewById(R.id.publish_success_sharebutton1);
        shareToFriend = contentLayout.findViewById(R.id.publish_success_sharebutton2);
        copyUrl = contentLayout.findViewById(R.id.publish_success_copybutton);
        // Names of platforms already shared to; the list must not be null.
        ArrayList<String> shared = getIntent().getStringArrayListExtra("shared");
        List<Pair<String, Integer>> notShared = new ArrayList<Pair<String,Integer>>();
        // Keeps the list order. For example, shared = [SinaWeibo, DouBan] leaves RenRen and
        // TencentWeibo, which fill slots 1 and 2.
        for(Pair<String, Integer> p : platformReses){
            if(!shared.contains(p.first))
                notShared.add(p);
        }
        int sharedCount = 0;
        for(int i = 0; i < platformIds.size(); i++){
            int id = platformIds.get(i);
            ImageView imageView = (ImageView)findViewById(id);
            View container = findViewById(conteainerIds.get(i));
            // Because notShared has at most four entries, slots 5 to 7 are always hidden.
            if(i < notShared.size()){
                Pair<String, Integer> p = notShared.get(i);
                // The tag carries the platform name to the shared click listener.
                container.setTag(p.first);
                imageView.setImageResource(p.second);
                // Counts the filled slots, so it ends as notShared.size() capped at seven.
                sharedCount++;
            }
            else{
                container.setVisibility(View.GONE);
            }
        }
        // When all four platforms were already shared, the whole platform section is hidden.
        if(sharedCount == 0){
        	findViewById(R.id.publish_success_layout2).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        topLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
                // Called after onBackPressed, so this transition replaces the one set there.
                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // The clicked view must carry a tag set in findViews or below; hidden slots have
                // none but are gone and cannot be clicked.
                String name = findViewById(arg0.getId()).getTag().toString();
                shareToPlatform(name);
            }
        };
        for(int i = 0; i < conteainerIds.size(); i++){
            findViewById(conteainerIds.get(i)).setOnClickListener(listener);
        }
        // Fixed platform names for the three share buttons, handled by the same listener as the
        // slots.
        shareToWei.setTag("WeiXin");
        shareToWei.setOnClickListener(listener);
        shareToFriend.setTag("WeixinCircle");
        shareToFriend.setOnClickListener(listener);
        copyUrl.setTag("Copy");
        copyUrl.setOnClickListener(listener);
    }
    
    @Override
    protected String getActionTitle() {
        return "发布成功";
    }

    @Override
    protected View getContentWidget(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.publish_success, null);
    }

    @Override
    protected View getLeftWidget(LayoutInflater inflater) {
        TextView textView = new TextView(this);
        textView.setText("关闭");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(params);
        // Text colours come from a selector resource. If parsing fails, the error is ignored and
        // the default colour stays; the parser is closed either way.
        XmlResourceParser xrp = getResources().getXml(R.drawable.selector_publish_text);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            textView.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            xrp.close();
        }
        return textView;
    }
    
    private void shareToPlatform(final String name){
        // The product is re-read from the "product" extra on every share.
        Product product = Product.fromBundle(getIntent().getExtras().getBundle("product"));
        ControllerFactory.self().getShare().toPlatformProduct(product, name, createUIEventListener(mListener));
        // Only the loading message differs: "Copy" shows the copy message and every other name
        // shows the share message.
        if(name.equals("Copy"))
        	startLoading("正在复制");
        else
        	startLoading("正在分享");
    }
}
