/*
 * Lists the products of one top-level category as swipeable tabs. The first tab is "all", and each
 * further tab is one child category. A sort bar chooses time, price, distance or relation
 * ordering. The field categoryList holds the current filter as [top key, tab index] and is shared
 * by several paths: the tab swipes, the result returned from CategoryActivity, and the refresh of
 * the visible fragment. Sort button clicks update a set of ordering flags and then call
 * refreshData on the fragment of the current page.
 */
package com.galletra.ui.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Category;
import com.galletra.model.Status;
import com.galletra.ui.base.BaseActivity;
import com.galletra.ui.widget.PagerSlidingTabStrip;
import com.galletra.util.CategoryParser;
import com.galletra.util.Const;
import com.galletra.util.Utils;

import java.util.ArrayList;

public class FindActivity extends BaseActivity implements View.OnClickListener,
        ProductListFragment.GetDataAction
{
    /**
     * Price marks price sorting as the active mode. PriceDown and PriceUp are kept separately in
     * priceSortMode as the price direction.
     */
    public enum SortMode
    {
        Time, Price, PriceDown, PriceUp, Distance, Relation
    }

    private View timeSortButton = null;
    private View priceSortButton = null;
    private View distanceSortButton = null;
    private View relationSortButton = null;
    private ImageView priceArrow = null;
    private ImageView timeArrow = null;
    private ImageView distanceArrow = null;
    private ImageView relationArrow = null;

    private FragmentAdapter mAdapter;
    private PagerSlidingTabStrip tabs;

    private ViewPager pager;

    private View childButton = null;

    private View backButton = null;

    /**
     * This array is indexed by pager position. The adapter replaces each entry with the instance
     * the FragmentManager actually attaches, so refreshes reach the live fragment.
     */
    private ProductListFragment[] fragments = null;

    private Category category = null;

    /**
     * These flags are passed to refreshData. reset() clears all of them except orderByPrice, so
     * orderByPrice keeps its last value when another sort is picked.
     */
    private boolean orderByTime = true;
    private boolean orderByPrice = false;
    /**
     * Holds the latitude and longitude pair when sorting by distance. It is null otherwise.
     */
    private double[] orderByDistance = null;
    private boolean orderByRelation = false;

    /**
     * The filter is kept as a two-element list: element 0 is the top category key and element 1 is
     * the tab index (0 is "all").
     */
    private ArrayList<Integer> categoryList = new ArrayList<Integer>();

    private SortMode sortMode = SortMode.Time;
    private SortMode priceSortMode = SortMode.PriceDown;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvy_product_find);
        findViews();
        initViews();
        setListeners();
    }

    /**
     * CategoryActivity returns the chosen filter under "category". Element 1 becomes the page to
     * show, and then that page is refreshed with the new filter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (data != null)
            {
                categoryList = data.getIntegerArrayListExtra("category");
                int index = categoryList.get(1);
                pager.setCurrentItem(index);
                refreshChildFragment();
                Log.i("dassfsdadgagrarwetgfawerfeawwefsadafs",categoryList.toString());
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void findViews()
    {
        timeSortButton = findViewById(R.id.time_button);
        priceSortButton = findViewById(R.id.price_button);
        distanceSortButton = findViewById(R.id.distance_button);
        relationSortButton = findViewById(R.id.relation_button);

        priceArrow = (ImageView) findViewById(R.id.price_arrow);
        timeArrow = (ImageView) findViewById(R.id.time_arrow);
        distanceArrow = (ImageView) findViewById(R.id.distance_arrow);
        relationArrow = (ImageView) findViewById(R.id.relation_arrow);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.fragment_pager);

        childButton = findViewById(R.id.child_category_button);

        backButton = findViewById(R.id.back_button);
    }

    protected void initViews()
    {
        // The "key" extra must be a numeric string, because it is parsed with Integer.valueOf. The
        // starting filter is [key, 0].
        String key = getIntent().getStringExtra("key");
        categoryList.add(Integer.valueOf(key));
        categoryList.add(0);
        Category tmpCategory = CategoryParser.instance().getFirstCategory(key);
        // The category is copied into a new Category with its own child list, so inserting the
        // "all" entry below leaves the parser's child list unchanged.
        category = new Category();
        category.setKey(tmpCategory.getKey());
        category.setValue(tmpCategory.getValue());

        ArrayList<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < tmpCategory.getChildCategories().size(); i++)
        {
            Category tmp = tmpCategory.getChildCategories().get(i);
            categories.add(tmp);
        }
        category.setChildCategories(categories);

        // The synthetic "all" tab ("全部") with key "0" is placed at index 0. Real child categories
        // therefore move to indexes 1..n.
        Category categoryAll = new Category();
        categoryAll.setKey("0");
        categoryAll.setValue("全部");
        categoryAll.setChildCategories(new ArrayList<Category>());

        ArrayList<Category> categorieList = category
                .getChildCategories();
        categorieList.add(0, categoryAll);

        ArrayList<String> listString = new ArrayList<String>();
        for (int i = 0; i < categorieList.size(); i++)
        {
            listString.add(categorieList.get(i).getValue());
        }

        // One fragment is created per tab. Each gets the filter [key, i], so tab 0 gets [key, 0]
        // and tab 2 gets [key, 2].
        fragments = new ProductListFragment[listString.size()];
        for (int i = 0; i < fragments.length; i++)
        {
            ArrayList<Integer> categoryList = new ArrayList<Integer>();
            categoryList.add(Integer.valueOf(key));
            if (i == 0)
                categoryList.add(0);
            else
                categoryList.add(Integer.valueOf(i));
            fragments[i] = ProductListFragment.newInstance(categoryList);
        }

        mAdapter = new FragmentAdapter(getActivity().getSupportFragmentManager(),
                listString);
        // The offscreen limit equals the page count, so every tab's fragment stays alive and the
        // array entries stay attached.
        pager.setOffscreenPageLimit(categorieList.size());
        pager.setAdapter(mAdapter);
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(Color.rgb(240, 108, 85));
        tabs.setIndicatorHeight(Utils.dip2px(getActivity(), 2));
        // The colour has alpha 0, so the tab strip is transparent.
        tabs.setBackgroundColor(0x00FFFFFF);
        // The text size is converted from 14dp to pixels before it is passed to the strip.
        tabs.setTextSize(Utils.dip2px(getActivity(), 14));
        tabs.setTextColor(Color.BLACK);
    }

    protected void setListeners()
    {
        timeSortButton.setOnClickListener(this);
        priceSortButton.setOnClickListener(this);
        distanceSortButton.setOnClickListener(this);
        relationSortButton.setOnClickListener(this);
        childButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current category key and page index are sent so that CategoryActivity can
                // preselect them. The reply arrives in onActivityResult with request code 0.
                Intent intent = new Intent(getActivity(),
                        CategoryActivity.class);
                intent.putExtra("key", category.getKey());
                intent.putExtra("index", pager.getCurrentItem());
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        tabs. setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int which) {
                String key = getIntent().getStringExtra("key");
                categoryList.clear();
                categoryList.add(Integer.valueOf(key));
                categoryList.add(which);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Handles the four sort buttons. All arrows are hidden and the exclusive flags are cleared
     * first, then only the chosen mode's arrow and flag are set, and the visible page is
     * refreshed.
     */
    @Override
    public void onClick(View v)
    {
        timeArrow.setVisibility(View.GONE);
        priceArrow.setVisibility(View.GONE);
        distanceArrow.setVisibility(View.GONE);
        relationArrow.setVisibility(View.GONE);

        reset();

        switch (v.getId())
        {
            case R.id.time_button:
                timeArrow.setVisibility(View.VISIBLE);
                sortMode = SortMode.Time;
                orderByTime = true;
                break;
            case R.id.price_button:
                priceArrow.setVisibility(View.VISIBLE);
                // The direction flips only when price is already the active mode. The first press
                // selects price without changing the direction. Starting from PriceDown, a second
                // press sets PriceUp with an up arrow and turns orderByPrice on. A third press
                // turns it back off.
                if (sortMode == SortMode.Price)
                {
                    if (priceSortMode == SortMode.PriceDown)
                    {
                        priceArrow
                                .setImageResource(R.drawable.find_activity_up_arrow);
                        priceSortMode = SortMode.PriceUp;
                    }
                    else
                    {
                        priceArrow
                                .setImageResource(R.drawable.find_activity_down_arrow);
                        priceSortMode = SortMode.PriceDown;
                    }
                    orderByPrice = !orderByPrice ? true : false;
                }
                sortMode = SortMode.Price;
                break;
            case R.id.distance_button:
                distanceArrow.setVisibility(View.VISIBLE);
                sortMode = SortMode.Distance;
                // The distance sort uses the application's stored location pair at the moment of
                // the click.
                orderByDistance = Const.Application.getLocation().getlatlng();
                break;
            case R.id.relation_button:
                relationArrow.setVisibility(View.VISIBLE);
                sortMode = SortMode.Relation;
                orderByRelation = true;
                break;
        }
        refreshChildFragment();
    }

    public class FragmentAdapter extends FragmentPagerAdapter
    {
        private ArrayList<String> titles;

        public FragmentAdapter(FragmentManager fm, ArrayList<String> titles)
        {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }

        @Override
        public int getCount()
        {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments[position];
        }

        /**
         * FragmentPagerAdapter may return a fragment it restored or kept instead of calling
         * getItem. Storing the returned instance keeps the array in step with what is on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ProductListFragment fragment = (ProductListFragment) super.instantiateItem(container,
                    position);
            fragments[position] = fragment;
            return fragment;
        }
    }

    @Override
    public void getData(final ProductListFragment.ProductAdapter adapter,
                        ArrayList<Integer> categoryList)
    {
        ControllerFactory
                .self()
                .getProduct()
                .listByCategory(categoryList, true, false, null, false,
                        new EventListener()
                        {
                            @Override
                            public void onEvent(EventId id, EventArgs args)
                            {
                                StatusListEventArgs eventArgs = (StatusListEventArgs) args;
                                if (eventArgs.isSuccess())
                                {

                                    ArrayList<Status> list = eventArgs
                                            .getStatus();
                                    adapter.list = list;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
    }

    /**
     * Clears the sort flags that are exclusive to one mode, so only the newly chosen mode is
     * active after onClick.
     */
    private void reset()
    {
        orderByTime = false;
        orderByRelation = false;
        orderByDistance = null;
    }

    /**
     * Refreshes only the fragment of the current page. It passes the shared filter and all four
     * ordering values.
     */
    private void refreshChildFragment()
    {

        int index = pager.getCurrentItem();
        ProductListFragment fragment = fragments[index];
        fragment.refreshData(categoryList, orderByTime, orderByPrice,
                orderByDistance, orderByRelation);

    }
}
