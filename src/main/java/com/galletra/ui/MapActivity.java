/*
 * Shows products from the status feed as markers on an AMap map, each with a custom info window.
 * getDatas pages through the feed, one request at a time, and stores each page in statusList
 * before addMarkersToMap places it. Each marker title packs five divider-separated fields, and
 * render unpacks them. A click on the window finds the matching Status by feed id and opens its
 * detail screen. Fetching stops at 250 items, on an empty page, or once destroyed is set in
 * onDestroy.
 */
package com.galletra.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Feed;
import com.galletra.model.Location;
import com.galletra.model.Status;
import com.galletra.model.User;
import com.galletra.ui.product.ProductDetailActivity;
import com.galletra.ui.widget.UserHeadImageView;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;
import com.galletra.util.Utils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MapActivity extends DefaultActionBarActivity implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {

    /**
     * Assigned only in getContentWidget and driven through the activity lifecycle callbacks below.
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * Every status fetched so far, across all pages; its size is the cursor for the next page and
     * the lookup table for info-window clicks.
     */
    private ArrayList<Status> statusList = new ArrayList<Status>();
    /**
     * Characters per info-window line, computed once in calculateTextAmount.
     */
    private int maxTextAmount;
    private final Handler handler = new Handler();
    /**
     * Set in onDestroy so that a list response arriving later is ignored and no further page is
     * requested.
     */
    private boolean destroyed;
    /**
     * Random separator for the fields packed into a marker title, so they cannot clash with a
     * fixed delimiter character.
     */
    private final String divider = StringUtils.createUUID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before maxTextAmount is used, which happens only once markers are added after a
        // fetch.
        calculateTextAmount();
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate so that mapView, created in getContentWidget, already exists.
        mapView.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The null check means listeners are set and the first page is requested only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMarkerClickListener(this);
            Const.Application.getLocation();
            getDatas(0);
        }
    }

    /**
     * Adds one marker per status that has both a publisher head and non-empty content; statuses
     * missing either are skipped. The title is head, VIP flag, content, price and feed id, joined
     * by divider, which render splits back into exactly five parts.
     */
    private void addMarkersToMap(ArrayList<Status> statusList) {
        for (int i = 0; i < statusList.size(); i++) {
            Location location = statusList.get(i).getProduct().getLocation();
            Feed feed = statusList.get(i).getFeed();
            StringBuilder sb = new StringBuilder();
            if (!StringUtils.isEmpty(feed.getPublisher().getHead())) {
                Marker marker;

                sb.append(feed.getPublisher().getHead() + divider);
                sb.append((feed.getPublisher().isVip() ? "true" : "false") + divider);

                String content = feed.getContent();
                if (!StringUtils.isEmpty(content)) {
                    // Content is cut to two lines of maxTextAmount characters. With maxTextAmount
                    // 20, 50 characters become 40, shown as 20 and 20 on two lines; 30 characters
                    // become lines of 20 and 10; 15 stay on one line.
                    if (content.length() > maxTextAmount * 2) {
                        content = content.substring(0, maxTextAmount * 2);
                        sb.append(content.substring(0, maxTextAmount) + "\n"
                                + content.substring(maxTextAmount, content.length()) + divider);
                    } else if (content.length() <= maxTextAmount * 2 && content.length() > maxTextAmount) {
                        sb.append(content.substring(0, maxTextAmount) + "\n"
                                + content.substring(maxTextAmount, content.length()) + divider);
                    } else {
                        sb.append(content + divider);
                    }

                    sb.append(statusList.get(i).getProduct().getPrice() + divider);
                    
                    sb.append(statusList.get(i).getFeed().getId());

                    marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .title(sb.toString()).draggable(false));
                    
                    // Index 0 refers to each batch passed in, so the first marker of every fetched
                    // page opens its window.
                    if (i == 0) {
                        marker.showInfoWindow();
                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected String getActionTitle() {
        return "地图模式";
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        mapView = new MapView(getActivity());
        return mapView;
    }

    @Override
    protected View getLeftWidget(LayoutInflater inflater) {

        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView textView = new TextView(this);
        textView.setText("关闭");
        textView.setLayoutParams(layoutParams);

        XmlPullParser parser = getResources().getXml(R.drawable.selector_black_gainsboro_text);
        try {
            // If the selector cannot be parsed, the exception is swallowed and the text keeps its
            // default color; the parser is closed either way.
            ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
            textView.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            ((XmlResourceParser) parser).close();
        }

        return textView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.map_item_product, null);
        render(marker, view);
        return view;
    }

    /**
     * Both adapter methods build the same view; a non-null view from getInfoWindow supplies the
     * whole window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.map_item_product, null);
        render(marker, view);
        return view;
    }

    /**
     * Rebuilds the window from the marker title. Titles that do not split into exactly five parts
     * leave the inflated layout unfilled and without a click handler.
     */
    public void render(Marker marker, View view) {
        String[] arr = marker.getTitle().split(divider);
        if (arr.length == 5) {
            final User user = new User();
            user.setHead(arr[0]);
            user.setVip("true".equals(arr[1]));

            UserHeadImageView headImageView = (UserHeadImageView) view.findViewById(R.id.user_head);
            headImageView.setUser(user);
            headImageView.enableClickable(false);

            TextView titleUi = (TextView) view.findViewById(R.id.content_text);
            StringUtils.setStyledText(getActivity(), titleUi, arr[2]);

            TextView priceText = (TextView) view.findViewById(R.id.price_text);
            // Prices of 1000000 or more are hidden. INVISIBLE keeps their space in the layout.
            if (Double.valueOf(arr[3]) < 1000000) {
                priceText.setText("￥" + Double.valueOf(arr[3]));
            } else {
                priceText.setVisibility(View.INVISIBLE);
            }
            final long id = Long.valueOf(arr[4]);
            // Only the feed id is captured, and the click resolves it through the field statusList
            // to the first Status with that id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < statusList.size(); i++) {
                        if (id == statusList.get(i).getFeed().getId()) {
                            toDetail(statusList.get(i));
                            break;
                        }
                    }
                }
            });
        }

    }

    private void toDetail(Status status) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("status", status.toBundle());
        intent.putExtra("type", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }

    /**
     * Characters per line = (screen width − 2×25dp − 45dp) / 13dp, all in pixels. At 1080 px wide
     * and density 3: (1080 − 150 − 135) / 39 = 20.
     */
    private void calculateTextAmount() {
        int size13 = Utils.dip2px(getActivity(), 13);
        int padding25 = Utils.dip2px(getActivity(), 25);
        int maxLength = Utils.getScreenWidth(getActivity()) - padding25 * 2 - Utils.dip2px(this, 45);
        maxTextAmount = maxLength / size13;
    }

    /**
     * cursor is the number of items already held: 0 for the first page, then statusList.size().
     * orderLocation stays null when the application has no location yet.
     */
    protected void getDatas(int cursor) {
        int filterTrans = 1;
        int filterText = 1;
        int filterRelation = -1;
        double[] orderLocation = null;
        if (Const.Application.getLocation() != null) {
            orderLocation = new double[] { Const.Application.getLocation().getLatitude(),
                    Const.Application.getLocation().getLongitude(), };
        }

        ControllerFactory.self().getStatus()
                .list(new EventListener() {
                    @Override
                    public void onEvent(EventId id, EventArgs args) {
                        if (destroyed) {
                            return;
                        }
                        StatusListEventArgs statusListArgs = (StatusListEventArgs) args;

                        if (statusListArgs.isSuccess()) {

                            // This local list is only the new page; MapActivity.this.statusList is
                            // the accumulated field.
                            ArrayList<Status> statusList = statusListArgs.getStatus();
                            MapActivity.this.statusList.addAll(statusList);
                            addMarkersToMap(statusList);
                            // Chains the next request 1 second later until 250 items are held or a
                            // page comes back empty. The runnable goes through handler, so
                            // onDestroy can cancel it. A failed response ends the chain.
                            if (MapActivity.this.statusList.size() < 250 && !statusListArgs.getStatus().isEmpty()) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getDatas(MapActivity.this.statusList.size());
                                    }
                                }, 1000);
                            }
                        }
                    }
                }, filterTrans, filterText, filterRelation, orderLocation, cursor, true);
    }

}
