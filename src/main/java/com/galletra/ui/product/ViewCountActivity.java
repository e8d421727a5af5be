/*
 * Shows how often a product's share links were viewed. The product comes from the "product" bundle
 * extra; the share controller is asked for its links, and the reply fills two counters: the view
 * count summed over all links, and the same sum over links whose forwarder's weibo differs from
 * the current user's. A failed reply shows a toast instead.
 */
package com.galletra.ui.product;

import android.os.Bundle;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.ShareLinkListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.model.ShareLink;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.Const;
import com.galletra.util.ToastUtil;

import java.util.List;

public class ViewCountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvy_product_view_count);

        Bundle extras = getIntent().getBundleExtra("product");

        // Without the extra no request is made and the counters keep their layout values.
        if (extras != null) {
            Product product = Product.fromBundle(extras);

            ControllerFactory.self().getShare().getShareLinkListByProduct(
                product,
                createUIEventListener(new EventListener() {
                    @Override
                    public void onEvent(EventId eventId, EventArgs arg) {
                        // Loading stops for both a successful and a failed reply.
                        ViewCountActivity.this.stopLoading();

                        ShareLinkListEventArgs share = (ShareLinkListEventArgs) arg;

                        if (share.isSuccess()) {
                            ViewCountActivity.this.showContent(share.getShareLinks());
                        } else {
                            ToastUtil.show("内部错误");
                        }
                    }
                })
            );
        }
    }

    /**
     * With links of 10 views forwarded by the current user and 5 by someone else, total shows 15
     * and adopt shows 5.
     */
    private void showContent(List<ShareLink> shareLinks) {
        int totalCount = 0;
        int adoptCount = 0;
        String myWeibo = Const.Application.getMyself().getWeibo();

        for (ShareLink link : shareLinks) {
            totalCount += link.getViewCount();

            if (!myWeibo.equals(link.getForwarder().getWeibo())) {
                adoptCount += link.getViewCount();
            }
        }
        ((TextView) findViewById(R.id.total_count_text)).setText(String.valueOf(totalCount));
        ((TextView) findViewById(R.id.adopt_count_text)).setText(String.valueOf(adoptCount));

    }

}
