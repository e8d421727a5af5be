/*
 * Builds the detail screen for one product status and fills it from the Status model. The
 * constructor inflates one of two layouts. A plain status uses a single product layout. A reposted
 * status uses an outer layout that holds a nested product layout, and the outer layout shows the
 * reposter's text and time. The init methods look up the child views and store them in fields,
 * then invalidate() copies the model into them. Because of this, the view fields must be assigned
 * before invalidate() runs. The like toggle from FeedOperateView calls back into updateListview(),
 * and the buy buttons open BuyActivity.
 */
package com.galletra.ui.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Feed;
import com.galletra.model.Location;
import com.galletra.model.Product;
import com.galletra.model.Status;
import com.galletra.model.User;
import com.galletra.ui.order.BuyActivity;
import com.galletra.ui.sns.FeedOperateView;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.TimeUtil;
import com.galletra.util.Utils;

class DetailView
{
    private View rootView = null;
    private Context mContext = null;

    /**
     * Source of every value shown. It can be replaced through setStatus(), but the views are only
     * refreshed by invalidate().
     */
    private Status mStatus = null;

    private RelativeLayout tagImageContainer = null;
    private ProductFullContentLayout statusImageLayout = null;
    private ImageView attachImage1 = null;
    private ImageView attachImage2 = null;
    private ImageView attachImage3 = null;
    private TextView userName = null;
    private TextView timeText = null;
    private TextView contentText = null;
    private TextView relationText = null;
    private View payLayout = null;
    private TextView buyButton2 = null;
    private TextView buyButton1 = null;

    private RelativeLayout listViewContainer = null;
    private LikerList likerListView = null;
    private RelativeLayout operateContainer = null;
    private FeedOperateView statusOperateView = null;

    private TextView transTimeText = null;
    private TextView transContentText = null;

    private RelativeLayout baseContainer = null;
    private View baseView = null;

    /**
     * Building the view hierarchy happens here, so getView() is usable as soon as the object
     * exists.
     */
    public DetailView(Context context, Status status)
    {
        mContext = context;
        mStatus = status;
        init();
    }

    /**
     * Status type 2 selects the repost layout. Both branches end with invalidate(), so the content
     * is filled during construction and not deferred.
     */
    private void init()
    {
        // type 2: reposted status
        if (mStatus.getType() == 2)
        {
            rootView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.layout_feed_detail_with_repost, null);
            initProductViewWithRepost();
        }
        else
        {
            rootView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.layout_feed_detail, null);
            initProductView(rootView);
        }
        // The layout is inflated with a null parent, so the white background is set here on the
        // root view itself.
        rootView.setBackgroundColor(Color.WHITE);
        invalidate();
    }

    /**
     * This method is shared by both layouts. In the repost path, view is the nested baseView, so
     * the fields below point into the inner product layout. The other path passes rootView.
     */
    private void initProductView(View view)
    {
        tagImageContainer = (RelativeLayout) view
                .findViewById(R.id.status_image_container);
        // The product image block receives the product's district along with the status type. It
        // is added into the container, not looked up from the layout.
        statusImageLayout = new ProductFullContentLayout(mContext, mStatus.getProduct(),mStatus.getProduct().getLocation().getDistrict(), mStatus.getType());
        tagImageContainer.addView(statusImageLayout.getView());

        attachImage1 = (ImageView) view.findViewById(R.id.attach_image1);
        attachImage2 = (ImageView) view.findViewById(R.id.attach_image2);
        attachImage3 = (ImageView) view.findViewById(R.id.attach_image3);
        userName = (TextView) view.findViewById(R.id.status_header_username);
        timeText = (TextView) view.findViewById(R.id.status_header_timetext);
        contentText = (TextView) view.findViewById(R.id.content_text);
        relationText = (TextView) view
                .findViewById(R.id.status_header_relationtext);
        payLayout = view.findViewById(R.id.pay_layout);
        buyButton2 = (TextView) view.findViewById(R.id.pay_layout_buy_button);
        buyButton1 = (TextView) view.findViewById(R.id.buy_button);

        // Only a type 1 status wires up the operate and liker views here. For a repost,
        // initProductViewWithRepost() wires them on the outer layout instead.
        if (mStatus.getType() == 1)
        {
            initOperLikerView(view, 1);
        }
        // Attached photos are sized as squares. Their height equals the available width so that
        // each photo fills the row.
        int screenWidth = Utils.getScreenWidth(mContext);
        if (mStatus.getType() == 2)
        {

            // In a repost the product sits inside padded content. Each side loses 10dp, so on a
            // 1080px-wide screen at 3x density the height is 1080 - 2*30 = 1020px.
            int statusPadding = Utils.dip2px(mContext, 10);

            int W = screenWidth - statusPadding * 2;

            attachImage1.getLayoutParams().height = W;
            attachImage2.getLayoutParams().height = W;
            attachImage3.getLayoutParams().height = W;
            // The border of the original post is hidden, and the nested layout is padded on the
            // left, top and right only.
            view.findViewById(R.id.oriborder).setVisibility(View.GONE);
            view.setPadding(statusPadding, statusPadding, statusPadding, 0);
        }
        else
        {

            attachImage1.getLayoutParams().height = screenWidth;
            attachImage2.getLayoutParams().height = screenWidth;
            attachImage3.getLayoutParams().height = screenWidth;

        }

        // feed type 2: repost, show the original publisher
        if (mStatus.getFeed().getType() == 2)
        {
            initUser(view, mStatus.getFeed().getOriginalFeed().getPublisher());
        }
        else
        {
            initUser(view, mStatus.getFeed().getPublisher());
        }
    }

    private void initProductViewWithRepost()
    {
        transTimeText = (TextView) rootView
                .findViewById(R.id.status_header_timetext);
        transContentText = (TextView) rootView
                .findViewById(R.id.content_text);

        // The product layout is inflated a second time and nested inside the product container.
        // The grey background sets it apart from the reposter's part.
        baseContainer = (RelativeLayout) rootView
                .findViewById(R.id.product_container);
        baseView = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_feed_detail, null);
        baseContainer.addView(baseView);
        baseContainer.setBackgroundColor(Color.rgb(243, 243, 243));

        // The nested header is set to the status feed's publisher here. initProductView() below
        // may then overwrite it with the original publisher.
        initUser(baseView, mStatus.getFeed().getPublisher());
        // The liker and operate views live on the outer layout. The order of calls matters: this
        // call assigns listViewContainer, and initListView() then reads that field.
        initOperLikerView(rootView, 2);
        initProductView(baseView);
        initListView();
    }

    /**
     * Fills the avatar, name and relation text found under the given root. The relation value is
     * rendered as HTML markup.
     */
    private void initUser(View view, User user)
    {
        UserHeadImageView userHead = (UserHeadImageView) view
                .findViewById(R.id.user_head);
        userHead.setUser(user);
        TextView name = (TextView) view
                .findViewById(R.id.status_header_username);
        name.setText(user.getName());
        TextView relText = (TextView) view
                .findViewById(R.id.status_header_relationtext);
        relText.setText(Html.fromHtml(user.getRelation().toString()));
    }

    public View getView()
    {
        return rootView;
    }

    /**
     * Runs from the operate view's click callback. It reads the liked flag and the like count from
     * the feed and updates the liker list to match.
     */
    public void updateListview(RelativeLayout listViewContainer)
    {
        boolean isPraise = mStatus.getFeed().isLiked();
        int praise = mStatus.getFeed().getCountLike();

        // When the feed is not yet marked as liked, the user is added to the list and the
        // container is shown. The list itself only becomes visible once the count is above zero.
        // At that point the container also takes the list's current height.
        if (!isPraise)
        {

            likerListView.addPraiser();
            listViewContainer.setVisibility(View.VISIBLE);
            if (praise > 0)
            {
                likerListView.setVisibility(View.VISIBLE);
                listViewContainer.getLayoutParams().height = likerListView
                        .getHeight();
            }
        }
        else
        {
            // When the feed is already liked, the user is removed. The list is hidden only when
            // the count is exactly 0.
            likerListView.removePraiser();
            if (praise == 0)
            {
                likerListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used only on the repost path. It hides the liker area when nobody has liked the feed.
     */
    private void initListView()
    {
        int praise = mStatus.getFeed().getCountLike();

        if (praise == 0)
        {
            listViewContainer.setVisibility(View.GONE);
        }
        else
        {
            listViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only swaps the model reference. The screen keeps its old content until invalidate() is
     * called.
     */
    public void setStatus(Status status)
    {
        mStatus = status;
    }

    /**
     * Fills the price, condition, stock and location texts. These are looked up under the given
     * view, and findViewById also searches the nested product layout of a repost.
     */
    public void initPayLayout(View view)
    {
        Product p = mStatus.getProduct();
        TextView priceText = (TextView) view
                .findViewById(R.id.pay_layout_price_text);
        TextView oldNewText = (TextView) view
                .findViewById(R.id.pay_layout_oldnew_text);
        TextView locationText = (TextView) view
                .findViewById(R.id.pay_layout_location_text);

        TextView remainText = (TextView) view.findViewById(R.id.remain_text);
        remainText.setText(""+p.getStock());

        // Prices of 1000000 or more are hidden. A price of 250 is shown as "￥250".
        if (p.getPrice() < 1000000)
        {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText("￥" + p.getPrice());
        }
        else
        {
            priceText.setVisibility(View.GONE);
        }

        // A depreciation of 1 shows "全新" (brand new). Any other value shows "非全新" (not brand new).
        oldNewText.setText(p.getDepreciation() == 1 ? "全新" : "非全新");

        Location loc = Const.Application.getLocation();
        Location pl = mStatus.getProduct().getLocation();
        // The app's own location is required, and a latitude or longitude of exactly 0.0 in the
        // product's location is treated as unknown. In that case the district name is shown
        // instead of a distance.
        if (loc != null && pl.getLatitude() != 0.0 && pl.getLongitude() != 0.0)
        {
            double dist = Utils.getDistance(loc.getLatitude(),
                    loc.getLongitude(), pl.getLatitude(), pl.getLongitude());
            // The distance is shown with one decimal place, so 3.46 becomes "3.5km".
            locationText.setText(String.format("%.1f", dist) + "km");
        }
        else
        {
            locationText.setText(pl.getDistrict());
        }
    }

    /**
     * type is passed through to FeedOperateView and LikerList. Both containers are forced visible.
     * initListView() may hide the liker container afterwards.
     */
    private void initOperLikerView(View view, int type)
    {
        operateContainer = (RelativeLayout) view
                .findViewById(R.id.operate_container);
        statusOperateView = new FeedOperateView(mContext,
                mStatus, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // After each operate click, the liker list is updated from the feed's
                        // current like state.
                        updateListview(listViewContainer);
                    }
                }, type);
        operateContainer.addView(statusOperateView.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        listViewContainer = (RelativeLayout) view
                .findViewById(R.id.likerlist_layout_container);
        likerListView = new LikerList(mContext,
                mStatus.getLikerList(), type, mStatus.getFeed().getId());
        listViewContainer.addView(likerListView.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        operateContainer.setVisibility(View.VISIBLE);
        listViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same enabled and disabled styling that invalidate() chooses from the product
     * state. The buttons are greyed when disabled.
     */
    public void enableButton(boolean value)
    {
        if (value)
        {
            buyButton1.setEnabled(true);
            buyButton1.setBackgroundResource(R.drawable.selector_buy_button);
            buyButton2.setEnabled(true);
            buyButton2.setBackgroundResource(R.drawable.selector_buy_button);
        }
        else
        {
            buyButton1.setEnabled(false);
            buyButton1.setBackgroundColor(Color.rgb(229, 229, 229));
            buyButton2.setEnabled(false);
            buyButton2.setBackgroundColor(Color.rgb(229, 229, 229));
        }
    }

    /**
     * Copies the current status into every view. Most fields (userName, timeText, contentText, the
     * attach images and the buttons) come from initProductView(), so that method must have run
     * first.
     */
    public void invalidate()
    {
        final Product product = mStatus.getProduct();
        Feed feed = mStatus.getFeed();

        // For a repost, the name, time and content text describe the original feed, not the repost
        // wrapper.
        if (mStatus.getFeed().getType() == 2)
        {
            feed = feed.getOriginalFeed();
        }

        // In a repost, the outer header shows the reposter and the nested header shows the
        // original publisher.
        if (mStatus.getFeed().getType() == 2)
        {
            initUser(rootView, mStatus.getFeed().getPublisher());
            initUser(baseView, mStatus.getFeed().getOriginalFeed()
                    .getPublisher());
        }
        else
        {
            initUser(rootView, mStatus.getFeed().getPublisher());
        }

        userName.setText(feed.getPublisher().getName());
        timeText.setText(TimeUtil.shortTimeSwicth(feed.getTime()));
        // When the publisher's id equals the current user's id, the relation text shows "自己"
        // (self) in place of the relation.
        if (feed.getPublisher().getId() == Const.Application.getMyself()
                .getId())
            relationText.setText("自己");
        else
            relationText.setText(Html.fromHtml(feed.getPublisher().getRelation().toString()));
        StringUtils.setStyledText(mContext, contentText, feed.getContent());

        // The pay area appears only when the first attached photo is set. The second and third
        // photos do not affect it.
        if (StringUtils.isEmpty(product.getAttachPhoto1()))
        {
            payLayout.setVisibility(View.GONE);
        }
        else
        {
            payLayout.setVisibility(View.VISIBLE);
        }

        // Each of the three photo slots is loaded and shown only when its URL is non-empty.
        // Otherwise the slot is collapsed.
        if (!StringUtils.isEmpty(product.getAttachPhoto1()))
        {
            ControllerFactory.self().getResource()
                    .displayProductImage(attachImage1, product.getAttachPhoto1());
            attachImage1.setVisibility(View.VISIBLE);
        }
        else
        {
            attachImage1.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(product.getAttachPhoto2()))
        {
            ControllerFactory.self().getResource()
                    .displayProductImage(attachImage2, product.getAttachPhoto2());
            attachImage2.setVisibility(View.VISIBLE);
        }
        else
        {
            attachImage2.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(product.getAttachPhoto3()))
        {
            ControllerFactory.self().getResource()
                    .displayProductImage(attachImage3, product.getAttachPhoto3());
            attachImage3.setVisibility(View.VISIBLE);
        }
        else
        {
            attachImage3.setVisibility(View.GONE);
        }

        // Both buy buttons share one listener. Both get the same state, text and style.
        buyButton1.setOnClickListener(buyButtonClickListener);
        buyButton2.setOnClickListener(buyButtonClickListener);

        // state 1: product still available
        if (mStatus.getProduct().getState() == 1)
        {
            // Text "立即购买" means "buy now". Any state other than 1 greys out the buttons and shows
            // "商品抢光啦" (sold out).
            buyButton1.setEnabled(true);
            buyButton1.setBackgroundResource(R.drawable.selector_buy_button);
            buyButton2.setEnabled(true);
            buyButton2.setBackgroundResource(R.drawable.selector_buy_button);
            buyButton1.setText("立即购买");
            buyButton2.setText("立即购买");
        }
        else
        {
            buyButton1.setEnabled(false);
            buyButton1.setBackgroundColor(Color.rgb(229, 229, 229));
            buyButton2.setEnabled(false);
            buyButton2.setBackgroundColor(Color.rgb(229, 229, 229));
            buyButton1.setText("商品抢光啦");
            buyButton2.setText("商品抢光啦");
        }

        // The pay area is filled from rootView, which also covers the nested layout of a repost.
        initPayLayout(rootView);

        // Only the repost layout has the separate time and content fields for the reposter's own
        // text.
        if (mStatus.getType() == 2)
        {
            Feed transFeed = mStatus.getFeed();

            StringUtils.setStyledText(mContext, transContentText,
                    transFeed.getContent());
            transTimeText.setText(TimeUtil.shortTimeSwicth(transFeed.getTime()));
        }

        // The child widgets are given the current model and redrawn, so a status swapped in
        // through setStatus() reaches them too.
        likerListView.setData(mStatus.getLikerList());
        likerListView.invalidate();

        statusOperateView.setStatus(mStatus);
        statusOperateView.invalidate();

        statusImageLayout.setData(mStatus.getProduct(),mStatus.getProduct().getLocation().getDistrict());
        statusImageLayout.invalidate();
    }

    /**
     * Opens BuyActivity and passes the whole status as a Bundle under the key "status".
     */
    View.OnClickListener buyButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            Intent intent = new Intent(mContext, BuyActivity.class);
            intent.putExtra("status",mStatus.toBundle());
            mContext.startActivity(intent);
            // overridePendingTransition is an Activity method, so the slide animation is applied
            // only when the context is an Activity.
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    };
}
