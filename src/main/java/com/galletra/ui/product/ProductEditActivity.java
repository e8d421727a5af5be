/*
 * Runs the screen where a seller creates a product listing, edits one, or saves it as a draft. The
 * listing has up to four photos, an optional voice clip, a description, price, stock, condition,
 * category and reward percentage. initViews fills the form from saved instance state, from a
 * product in edit state, from another product bundle, or from the intent extras of a fresh
 * capture; setListeners wires the pickers, the price watcher and the top-right action. Form values
 * live mostly as view tags, which fillProduct, updateAndConfirm and onSaveInstanceState copy into
 * mProduct before it goes to the product controller. New photos pass through the camera or gallery
 * and then the filter screen, each step returning through onActivityResult by request code.
 */
package com.galletra.ui.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.model.Tag;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.ui.MainActivity;
import com.galletra.ui.publish.ImageFilterActivity;
import com.galletra.ui.publish.ImageWatchActivity;
import com.galletra.ui.publish.PublishSuccessActivity;
import com.galletra.ui.publish.PublishSyncShare;
import com.galletra.ui.widget.PriceTextView;
import com.galletra.util.BitmapHandler;
import com.galletra.util.FileUtil;
import com.galletra.util.Logger;
import com.galletra.util.StringUtils;
import com.galletra.util.SystemUtil;
import com.galletra.util.ToastUtil;
import com.galletra.util.UrlUtil;
import com.galletra.util.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Each picker keeps its chosen numeric value as the tag of its TextView, while the text shows the
 * label. priceEdit's tag holds the last parsed price as a Double. Each photo ImageView's tag holds
 * its path or URL, and a null tag means the slot is empty. The rest of the class reads these tags
 * rather than the visible text, except for stock, which is parsed from amountText's text.
 */
public class ProductEditActivity extends DefaultActionBarActivity implements OnClickListener {
    /**
     * Product being built or edited. initViews replaces it with Product.fromBundle, and in the
     * fresh-listing path it is null until a new Product is created, which is why isEdit and
     * onClick check it for null.
     */
    private Product mProduct = new Product();
    /**
     * Path or remote reference of the voice clip. Empty or null means there is no clip, which
     * keeps checkImageButton hidden.
     */
    private String mVoicePath = "";
    
    /**
     * Request codes dispatched in onActivityResult. They must stay distinct from each other and
     * from Const.RequestCode.BindPhoneRequest, which is compared in the same method.
     */
    private static final int REQUEST_FOR_WATCHPHOTO = 2;
    private static final int REQUEST_FOR_CAPTURE = 3;
    private static final int REQUEST_FOR_PICK = 4;
    private static final int REQUEST_FOR_FILTER = 5;
    
    private static final Logger logger = new Logger("productedit");
    /**
     * Share-platform selection helper bound to this activity in onCreate. Its selected names go
     * both to the publish call and to the success screen.
     */
    private PublishSyncShare mShare = new PublishSyncShare();
    
    /**
     * Reward choices as pairs of (percentage stored as the product's commission, label).
     * setRewardText divides the stored value by 100, so 10 means ten percent. Only these seven
     * values exist, so setListValue logs an error for any other commission, for example 4.
     */
    private static List<Pair<Integer, String>> mRewardRatios = new ArrayList<Pair<Integer,String>>();
    static {
        mRewardRatios.add(new Pair<Integer, String>(0, "0%"));
        mRewardRatios.add(new Pair<Integer, String>(1, "1%"));
        mRewardRatios.add(new Pair<Integer, String>(2, "2%"));
        mRewardRatios.add(new Pair<Integer, String>(3, "3%"));
        mRewardRatios.add(new Pair<Integer, String>(5, "5%"));
        mRewardRatios.add(new Pair<Integer, String>(10, "10%"));
        mRewardRatios.add(new Pair<Integer, String>(20, "20%"));
    }
    
    /**
     * Category choices as pairs of (id stored in the product's category list, label). The order
     * must match CategoryListAdapter.categoryNames, because the category dialog maps a clicked row
     * position straight into this list.
     */
    private static List<Pair<Integer, String>> mCategorys = new ArrayList<Pair<Integer,String>>();
    static {
        mCategorys.add(new Pair<Integer, String>(1, "数码产品"));
        mCategorys.add(new Pair<Integer, String>(2, "母婴育儿"));
        mCategorys.add(new Pair<Integer, String>(3, "房屋出租"));
        mCategorys.add(new Pair<Integer, String>(4, "服装鞋帽"));
        mCategorys.add(new Pair<Integer, String>(5, "美容美妆"));
        mCategorys.add(new Pair<Integer, String>(6, "生活服务"));
        mCategorys.add(new Pair<Integer, String>(7, "奢侈品"));
        mCategorys.add(new Pair<Integer, String>(8, "宠物"));
        mCategorys.add(new Pair<Integer, String>(9, "文体乐器"));
        mCategorys.add(new Pair<Integer, String>(10, "家居家电"));
        mCategorys.add(new Pair<Integer, String>(11, "票务卡卷"));
        mCategorys.add(new Pair<Integer, String>(12, "出行工具"));
        mCategorys.add(new Pair<Integer, String>(13, "配饰箱包"));
        mCategorys.add(new Pair<Integer, String>(14, "烟酒糖茶"));
        mCategorys.add(new Pair<Integer, String>(15, "其他"));
    }
    
    /**
     * Condition choices as pairs of (value stored as depreciation, label). A fresh listing
     * defaults to 2.
     */
    private static List<Pair<Integer, String>> mOldNews = new ArrayList<Pair<Integer,String>>();
    static {
        mOldNews.add(new Pair<Integer, String>(1, "全新"));
        mOldNews.add(new Pair<Integer, String>(2, "九成新"));
        mOldNews.add(new Pair<Integer, String>(3, "八成新"));
        mOldNews.add(new Pair<Integer, String>(4, "七成新及以下"));
    }
    
    /**
     * Stock choices 1 to 5, where each label equals its value. That lets fillProduct and
     * updateAndConfirm parse stock from amountText's text. Zero is not listed, so initViews writes
     * "0" directly for an edited product whose stock is 0.
     */
    private static List<Pair<Integer, String>> mAmounts = new ArrayList<Pair<Integer,String>>();
    static {
        mAmounts.add(new Pair<Integer, String>(1, "1"));
        mAmounts.add(new Pair<Integer, String>(2, "2"));
        mAmounts.add(new Pair<Integer, String>(3, "3"));
        mAmounts.add(new Pair<Integer, String>(4, "4"));
        mAmounts.add(new Pair<Integer, String>(5, "5"));
    }
    
    
    /**
     * Four photo slots: goodsImage1 holds the main photo and goodsImage2 to 4 hold attachments.
     * Attachments are filled in slot order by the filter result and kept packed from the front by
     * removeImageView.
     */
    private ImageView goodsImage1 = null;
    private ImageView goodsImage2 = null;
    private ImageView goodsImage3 = null;
    private ImageView goodsImage4 = null;
    /**
     * Voice button over the main photo. onClick uses its visibility to choose between the plain
     * image viewer and the voice-and-image viewer.
     */
    private View checkImageButton = null;
    private View addImageButton = null;
    private View amountButton = null;
    private TextView amountText = null;
    private View categoryButton = null;
    private TextView categoryText = null;
    private View oldNewButton = null;
    private TextView oldNewText = null;
    private EditText priceEdit = null;
    private View rewardButton = null;
    private TextView rewardText = null;
    private PriceTextView myPriceText = null;
    private PriceTextView friendPriceText = null;
    private EditText descEdit = null;
    /**
     * Title-bar action text created in getRightWidget. initViews sets its text according to the
     * mode, and it is saved and restored with the instance state.
     */
    private TextView topRightTextView = null;
    private View moreLayout = null;
    private CheckBox inviteCheckBox = null;
    
    /**
     * Copies the current form into mProduct and stores it as a bundle under "product", along with
     * the title, the action text and the invite checkbox, so initViews can rebuild the screen
     * after recreation. goodsImage1 and the amount, condition and reward text views must carry
     * tags here, because those tags are converted without a null check. Attachments and category
     * may be empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outSavedInstanceState) {
        super.onSaveInstanceState(outSavedInstanceState);
        
        mProduct.setContent(descEdit.getText().toString());
        
        mProduct.setMainPhoto(goodsImage1.getTag().toString());
        if (goodsImage3.getTag() != null) {
            mProduct.setAttachPhoto2(goodsImage3.getTag().toString());
        } else {
            mProduct.setAttachPhoto2("");
        }
        if (goodsImage4.getTag() != null) {
            mProduct.setAttachPhoto3(goodsImage4.getTag().toString());
        } else {
            mProduct.setAttachPhoto3("");
        }
        if (goodsImage2.getTag() != null) {
            mProduct.setAttachPhoto1(goodsImage2.getTag().toString());
        } else {
            mProduct.setAttachPhoto1("");
        }            
        // Stock comes from amountText's tag here, while fillProduct reads the same value from its
        // text; both hold the same number.
        mProduct.setStock(Integer.valueOf(amountText.getTag().toString()));
        mProduct.setDepreciation(Integer.valueOf(oldNewText.getTag().toString()));
        mProduct.setVoice(mVoicePath);
        // With no price tag the saved price is 0. On restore, initViews treats only -1 as having
        // no price, so such a form comes back showing 0.0 in the price field.
        if (priceEdit.getTag() != null) {
            mProduct.setPrice(Double.valueOf(priceEdit.getTag().toString()));
        } else {
            mProduct.setPrice(0);
        }
        mProduct.setCommision(Integer.valueOf(rewardText.getTag().toString()));
        // When no category has been picked, mProduct keeps whatever category list it already had.
        if (categoryText.getTag() != null) {
            mProduct.setCategory(new ArrayList<Integer>(Arrays.asList(Integer.valueOf(categoryText.getTag().toString()))));
        }
        
        // Title and action text are saved as shown because they differ between publish and edit
        // modes, and initViews puts them back unchanged.
        outSavedInstanceState.putString("title", topTitleText.getText().toString());
        outSavedInstanceState.putString("action", topRightTextView.getText().toString());
        outSavedInstanceState.putBoolean("isInvite", inviteCheckBox.isChecked());
        
        Bundle bundle = mProduct.toBundle();
        outSavedInstanceState.putBundle("product", bundle);
        
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getCategory() + "    getCategory");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getStock() + "    getStock");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getDepreciation() + "    getDepreciation");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getCommision() + "    getCommision");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getMainPhoto() + "    getMainPhoto");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getAttachPhoto1() + "    getAttachPhoto1");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getAttachPhoto2() + "    getAttachPhoto2");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getAttachPhoto3() + "    getAttachPhoto3");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getCommision() + "    getCommision");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getDepreciation() + "    getDepreciation");
        Log.i("ProductEdit.onSaveInstanceState()", mProduct.getContent() + "    getContent");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mShare is bound and initialized before initViews. initViews dereferences the view fields
        // set in findViews and topRightTextView created in getRightWidget, so those must already
        // be set.
        super.onCreate(savedInstanceState);       
        mShare.setActivity(this);
        mShare.init();
        
        initViews(savedInstanceState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_FOR_WATCHPHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                ImageView whichView = null;
                
                // The slot number comes back from ImageWatchActivity as onClick sent it: 2, 3 or
                // 4. The main photo, or a missing extra (default 0), maps to no view, so the main
                // photo is never removed here.
                int whichPhoto = data.getIntExtra("whichPhoto", 0);
                switch (whichPhoto) {
                case 2:
                    whichView = goodsImage2;
                    break;
                case 3:
                    whichView = goodsImage3;
                    break;
                case 4:
                    whichView = goodsImage4;
                    break;
                default:
                    break;
                }
                
                if (whichView != null) {
                    // After removal the later attachments shift forward, and the add button
                    // reappears once slot 4 is no longer visible.
                    removeImageView(whichView);
                    checkAddImageVisible();
                }
            }
            return;
        } 
        
        if (requestCode == REQUEST_FOR_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // The camera wrote to the shared temporary bitmap path given in toCapture. The
                // image's rotation is read from that file and passed to the filter.
                int degree = BitmapHandler.readPictureDegree(BitmapHandler.getTmpBitmapPath());
                toFilter(degree, true);
            }
            return;
        }
        
        if (requestCode == REQUEST_FOR_PICK) {
            if (resultCode == RESULT_OK && data != null) {
                // fromPick copies the chosen picture into the same temporary path. It returns -1
                // when the gallery query gave no cursor, and in that case the filter is not
                // opened.
                int degree = fromPick(data);
                if (degree >= 0) {
                    toFilter(degree, false);
                }
            }
            return;
        }
        
        if (requestCode == REQUEST_FOR_FILTER) {
            if (resultCode == Activity.RESULT_OK) {
                ImageView whichView = null;
                
                // The filtered image goes into the first empty attachment slot. If all three are
                // full the result is dropped; checkAddImageVisible hides the add button in that
                // state.
                if (goodsImage2.getTag() == null) {
                    whichView = goodsImage2;
                } else if (goodsImage3.getTag() == null) {
                    whichView = goodsImage3;
                }  else if (goodsImage4.getTag() == null) {
                    whichView = goodsImage4;
                }
                
                if (whichView != null) {
                    String imagePath = data.getStringExtra("imagePath");
                    setImageView(whichView, imagePath);
                    
                    checkAddImageVisible();
                }
            } else if (data != null) {
                boolean isCapture = data.getBooleanExtra("isCapture", false);
                if (isCapture) {
                    toCapture();
                } else {
                    toPick();
                }
            }
            return;
        }
        
        // After phone binding succeeds, this branch only starts the loading indicator.
        if (requestCode == Const.RequestCode.BindPhoneRequest && resultCode == Activity.RESULT_OK) {
            startLoading("正在发布");
        }
    }
    
    @Override
    protected void findViews() {
        // setListeners and initViews dereference every field assigned here, so each id must exist
        // in the inflated product_edit layout.
        super.findViews();
        
        goodsImage1 = (ImageView) findViewById(R.id.product_edit_goods_image1);
        goodsImage2 = (ImageView) findViewById(R.id.product_edit_goods_image2);
        goodsImage3 = (ImageView) findViewById(R.id.product_edit_goods_image3);
        goodsImage4 = (ImageView) findViewById(R.id.product_edit_goods_image4);
        checkImageButton = findViewById(R.id.product_edit_goods_image1_view);
        addImageButton = findViewById(R.id.product_edit_goods_imageadd);
        amountButton = findViewById(R.id.product_edit_amount_layout);
        categoryButton = findViewById(R.id.product_edit_category_layout);
        oldNewButton = findViewById(R.id.product_edit_newold_layout);
        rewardButton = findViewById(R.id.product_edit_reward_layout);
        categoryText = (TextView) findViewById(R.id.product_edit_category_text2);
        amountText = (TextView) findViewById(R.id.product_edit_amount_text2);
        oldNewText = (TextView) findViewById(R.id.product_edit_newold_text2);
        priceEdit = (EditText) findViewById(R.id.product_edit_price_edit);
        rewardText = (TextView) findViewById(R.id.product_edit_reward_text2);
        
        myPriceText = (PriceTextView) findViewById(R.id.product_edit_notice_text3);
        friendPriceText = (PriceTextView) findViewById(R.id.product_edit_notice_text5);
    
        descEdit = (EditText) findViewById(R.id.product_edit_goods_descedit);
        moreLayout = findViewById(R.id.product_edit_more_layout);
        inviteCheckBox = (CheckBox) findViewById(R.id.product_edit_checkbox);
    }
    
    /**
     * Chooses one of four ways to fill the form. It restores from savedInstanceState, edits a
     * product whose state is 1 or 2, starts a fresh listing when no product comes from the intent
     * bundle, or otherwise fills from the given product. Every path then attaches a touch listener
     * to the scroll view.
     */
    protected void initViews(Bundle savedInstanceState) {
    	if (savedInstanceState != null) { // 当保持实例时，先从savedInstanceState中取出状态值来恢复
    		mProduct = Product.fromBundle(savedInstanceState.getBundle("product"));
    		
            // A restored product has an empty category list when none was picked, and the category
            // picker is then left untouched.
            if (!mProduct.getCategory().isEmpty()) {
                setListValue(categoryText, mCategorys, mProduct.getCategory().get(0));
            }
            setListValue(amountText, mAmounts, mProduct.getStock());
            setListValue(oldNewText, mOldNews, mProduct.getDepreciation());
            setListValue(rewardText, mRewardRatios, mProduct.getCommision());
            
            
            Log.i("ProductEdit.initViews()", mProduct.getCategory() + "    getCategory");
            Log.i("ProductEdit.initViews()", mProduct.getStock() + "    getStock");
            Log.i("ProductEdit.initViews()", mProduct.getDepreciation() + "    getDepreciation");
            Log.i("ProductEdit.initViews()", mProduct.getCommision() + "    getCommision");
            Log.i("ProductEdit.initViews()", mProduct.getMainPhoto() + "    getMainPhoto");
            Log.i("ProductEdit.initViews()", mProduct.getAttachPhoto1() + "    getAttachPhoto1");
            Log.i("ProductEdit.initViews()", mProduct.getAttachPhoto2() + "    getAttachPhoto2");
            Log.i("ProductEdit.initViews()", mProduct.getAttachPhoto3() + "    getAttachPhoto3");
            Log.i("ProductEdit.initViews()", mProduct.getCommision() + "    getCommision");
            Log.i("ProductEdit.initViews()", mProduct.getDepreciation() + "    getDepreciation");
            Log.i("ProductEdit.initViews()", mProduct.getContent() + "    getContent");
            
            // -1 is the price fillProduct stores for an empty field, so it restores as an empty
            // field with no tag.
            double price = mProduct.getPrice();
            priceEdit.setText(price == -1 ? "" : String.valueOf(price));
            if (price != -1) {
                priceEdit.setTag(price);
            }
            
            descEdit.setText(mProduct.getContent());
            // Needs both priceEdit's and rewardText's tags, so it runs after the setListValue and
            // setTag calls above.
            setRewardText();
            
            topTitleText.setText(savedInstanceState.getString("title"));
            topRightTextView.setText(savedInstanceState.getString("action"));
            
            mVoicePath = mProduct.getVoice();
            if (StringUtils.isEmpty(mVoicePath)) {
                checkImageButton.setVisibility(View.INVISIBLE);
            } else {
                checkImageButton.setVisibility(View.VISIBLE);
            }
            
            inviteCheckBox.setChecked(savedInstanceState.getBoolean("isInvite"));
         
            // setImageView hides and clears a slot whose path is empty, so restoring the
            // attachments in slot order keeps them packed.
            setImageView(goodsImage1, mProduct.getMainPhoto());
            setImageView(goodsImage2, mProduct.getAttachPhoto1());
            setImageView(goodsImage3, mProduct.getAttachPhoto2());
            setImageView(goodsImage4, mProduct.getAttachPhoto3());
            checkAddImageVisible();
    	} else {
    		mProduct = Product.fromBundle(getIntent().getBundleExtra("product"));
    		
    		// Edit mode hides the extra options and disables the reward picker. updateAndConfirm
    		// later sends back only the fields this mode lets the user change.
    		if (isEdit()) {
                moreLayout.setVisibility(View.GONE);
                topRightTextView.setText("保存");
                setListValue(oldNewText, mOldNews, mProduct.getDepreciation());
                setListValue(rewardText, mRewardRatios, mProduct.getCommision());
                
                // 数量为0时直接显示0
                if(mProduct.getStock() == 0) {
                	amountText.setTag(0);
                	amountText.setText("0");
                }else {
                	setListValue(amountText, mAmounts, mProduct.getStock());
                }     
                rewardButton.setEnabled(false);
                topTitleText.setText("编辑商品");
                priceEdit.setText(mProduct.getPrice() + "");
                priceEdit.setTag(mProduct.getPrice());
                descEdit.setText(mProduct.getContent());
                // Places the cursor after the existing description.
                descEdit.setSelection(mProduct.getContent().length());
                setRewardText();
                
                setImageView(goodsImage1, mProduct.getMainPhoto());
                setImageView(goodsImage2, mProduct.getAttachPhoto1());
                setImageView(goodsImage3, mProduct.getAttachPhoto2());
                setImageView(goodsImage4, mProduct.getAttachPhoto3());
                checkAddImageVisible();
                
                // 编辑时先隐藏语音，下载完成后再显示
                checkImageButton.setVisibility(View.INVISIBLE);
                
                // The voice button stays hidden until downloadVoice gets a local path for the
                // product's remote voice.
                downloadVoice();
    		} else {
    			topRightTextView.setText("发布");
    			
            	// No product came from the intent bundle, so this is a fresh listing. It is built
            	// from the recognition result and the image path, voice path and tags passed in
            	// the intent, with defaults of category 1, stock 1, condition 2 and a 10 percent
            	// reward.
            	if (mProduct == null) {
            		findViewById(R.id.content_layout);
                    
                    mProduct = new Product();
                
                    String recResult = ControllerFactory.self().getResource().getRecognitionResult();
                    descEdit.setText(recResult);
                    // recResult is used without a null check, so the resource controller must
                    // return a non-null string here.
                    descEdit.setSelection(recResult.length());
                
                    String imagePath = getIntent().getStringExtra("imagePath");
                    setImageView(goodsImage1, imagePath);
                    
                    mVoicePath = getIntent().getStringExtra("voicePath");
                    // A missing voicePath extra means the capture had no voice, so the voice
                    // button stays hidden.
                    if (mVoicePath == null) {
                        checkImageButton.setVisibility(View.INVISIBLE);
                    } else {
                        checkImageButton.setVisibility(View.VISIBLE);
                    }
                    
                    addImageButton = findViewById(R.id.product_edit_goods_imageadd);
                    topTitleText.setText("发布商品");
                    
                    setListValue(categoryText, mCategorys, 1);
                    setListValue(amountText, mAmounts, 1);
                    setListValue(oldNewText, mOldNews, 2);
                    setListValue(rewardText, mRewardRatios, 10);
                    
                    // The intent's tags are attached to the new product, and onClick later
                    // forwards them to the photo viewers.
                    ArrayList<Tag> tags = getIntent().getParcelableArrayListExtra("tags");
                    mProduct.setTags(tags);
            	} else {
            		setListValue(amountText, mAmounts, mProduct.getStock());
                    setListValue(oldNewText, mOldNews, mProduct.getDepreciation());
                    setListValue(rewardText, mRewardRatios, mProduct.getCommision());
                    
                    double price = mProduct.getPrice();
                    priceEdit.setText(price == -1 ? "" : String.valueOf(price));
                    if (price != -1) {
                        priceEdit.setTag(price);
                    }
                    descEdit.setText(mProduct.getContent());
                    
                    topTitleText.setText("编辑商品");
                    setRewardText();
                    
                    mVoicePath = mProduct.getVoice();
                    if (StringUtils.isEmpty(mVoicePath)) {
                        checkImageButton.setVisibility(View.INVISIBLE);
                    } else {
                        checkImageButton.setVisibility(View.VISIBLE);
                    }
                    
                    setImageView(goodsImage1, mProduct.getMainPhoto());
                    setImageView(goodsImage2, mProduct.getAttachPhoto1());
                    setImageView(goodsImage3, mProduct.getAttachPhoto2());
                    setImageView(goodsImage4, mProduct.getAttachPhoto3());
                    checkAddImageVisible();
            	}
    		}
    	}
    	
    	((ScrollView)findViewById(R.id.product_edit_scrollview)).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        if (isEdit()) {
            super.onBackPressed();
        } else {
            CharSequence[] items = {"放弃发布", "加入草稿箱", "继续编辑"};
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            switch (which) {
                            case 0:
                            {
                            	// Discarding clears the stored recording and recognition result.
                            	// It then returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
                            	// which closes the activities above an existing MainActivity in
                            	// the task.
                            	ControllerFactory.self().getResource().removeRecordAndRecognition();
                                Intent intent = new Intent(ProductEditActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                break;
                            }   
                            case 1:
                            {
                            	ControllerFactory.self().getResource().removeRecordAndRecognition();
                                boolean isFromPublish = false;
                                // An id of 0 marks a product that has never been published; saving
                                // it returns to MainActivity. A product with an id returns
                                // RESULT_OK to its caller instead.
                                if (mProduct.getId() == 0) {
                                    // 如果是发布的东西则返回主页面
                                    isFromPublish = true;
                                }
                                // fillProduct must run before addToDraft so the draft holds the
                                // form's current values.
                                fillProduct();
                                ControllerFactory.self().getProduct().addToDraft(mProduct);
                                
                                // 标记发布记录
                                SharedPreferences countPreferences = getSharedPreferences("count", Activity.MODE_PRIVATE);
                                int publishTimes = countPreferences.getInt("publishTimes", 0);
                                if (publishTimes == 0) {
                                    countPreferences.edit().putInt("publishTimes", 1).commit();
                                }
                                
                                if (isFromPublish) {
                                    Intent intent = new Intent(ProductEditActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                } else {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                                
                            }
                            default: break;
                            }
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }
    
    @Override
    protected void setListeners() {
        // Attaches the click, dialog and text handlers to the views found in findViews. The
        // top-right action runs check before either an update or a publish.
        super.setListeners();
        
        addImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 opens the camera, and the other item opens the gallery. Both routes end
                // in the filter screen and then in onActivityResult.
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductEditActivity.this);
                builder.setItems(new String[]{"使用相机", "从相册选择"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // capture
                                    toCapture();
                                } else {
                                    toPick();
                                }
                            }
                        }).setCancelable(true).show();
            }
        });
        
        categoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                
                // The category picker uses a custom ListView so each row can show an example line
                // from CategoryListAdapter. The dialog is held in a final local so the item
                // listener can dismiss it.
                final ListView listView = new ListView(ProductEditActivity.this);
                listView.setAdapter(new CategoryListAdapter());
                
                final AlertDialog dialog = 
                        new AlertDialog.Builder(ProductEditActivity.this)
                                .setTitle("分类")
                                .setView(listView)
                                .show();
                
                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The row position indexes mCategorys directly, which works only while the
                        // adapter's arrays and mCategorys share order and length.
                        Pair<Integer, String> pair = mCategorys.get(position);
                        categoryText.setText(pair.second);
                        categoryText.setTag(pair.first);
                        dialog.dismiss();
                        
                        
                    }
                });
            }
        });
        
        oldNewButton.setOnClickListener(createListOnClickListener(
                oldNewText, mOldNews, "新旧程度"));
        
        amountButton.setOnClickListener(createListOnClickListener(
                amountText, mAmounts, "数量"));
        
        // The reward picker is built separately from createListOnClickListener because choosing a
        // ratio must also refresh the price split through setRewardText.
        rewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                
                new AlertDialog.Builder(ProductEditActivity.this)
                        .setTitle("转发奖励")
                        .setItems(getListTexts(mRewardRatios), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Pair<Integer, String> pair = mRewardRatios.get(which);
                                rewardText.setText(pair.second);
                                rewardText.setTag(pair.first);
                                setRewardText();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        
        topRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // After validation, the mode decides between updating the existing product and
                // publishing a new one.
                if (check()) {
                    if (isEdit()) {
                        updateAndConfirm();
                    } else {
                        publishAndConfirm();
                    }
                }
            }
        });
        
        // All four photo slots share this activity's onClick, which tells them apart by view id.
        goodsImage1.setOnClickListener(this);
        goodsImage2.setOnClickListener(this);
        goodsImage3.setOnClickListener(this);
        goodsImage4.setOnClickListener(this);
        
        priceEdit.addTextChangedListener(new TextWatcher() {
            // Cursor positions read in afterTextChanged to find which character to cut.
            private int selectionStart;  
            private int selectionEnd;  

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Each edit that parses stores the price as the tag and recomputes the split. Text
                // that does not parse leaves the previous tag in place. An empty field fails
                // quietly, while other bad input shows a toast.
                double price;
                try {
                    price = Double.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    if (!StringUtils.isEmpty(priceEdit.getText().toString())) {
                        ToastUtil.show("价格输入有误");
                    }
                    return;
                }                    
                priceEdit.setTag(price);
                setRewardText();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 限制最多输入两位小数
                selectionStart = priceEdit.getSelectionStart();  
                selectionEnd = priceEdit.getSelectionEnd();  
                  
                String[] ss = s.toString().split("\\.");  
                if (ss.length == 2 && ss[1].length() > 2) {  
                    s.delete(selectionStart - 1, selectionEnd); 
                    int tempSelection = selectionEnd; 
                    priceEdit.setText(s);  
                    priceEdit.setSelection(tempSelection);
                }
            }
        });
        
        priceEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final String text = priceEdit.getText().toString();
                if (hasFocus) {
                    priceEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            priceEdit.setSelection(text.length());
                        }
                    });
                }
            }
        });
    }
    
    @Override
    protected View getRightWidget(LayoutInflater inflater) {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        topRightTextView = new TextView(this);
        topRightTextView.setLayoutParams(layoutParams);

        XmlPullParser xrp = getResources().getXml(R.drawable.selector_publish_text);
        try {
            ColorStateList csl=ColorStateList.createFromXml(getResources(), xrp);
            topRightTextView.setTextColor(csl);
        } catch (Exception e) {
        } finally {
            ((XmlResourceParser) xrp).close();
        }
        
        return topRightTextView;
    }


    
    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.product_edit, null);
    }
    
    @Override
    protected String getActionTitle() {
        return "";
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.product_edit_goods_image1:
        {
            // Tags come from the product in edit mode or whenever a product exists. They come
            // straight from the launch intent only when mProduct is null.
            if (isEdit()) {
                intent.putParcelableArrayListExtra("tags", (ArrayList<Tag>) mProduct.getTags());
            } else if (mProduct == null) {
                intent.putExtra("tags", getIntent().getParcelableArrayListExtra("tags"));
            } else {
                intent.putParcelableArrayListExtra("tags", (ArrayList<Tag>) mProduct.getTags());
            }
            
            if (checkImageButton.getVisibility() == View.INVISIBLE) {
                intent.setClass(this, ImageWatchActivity.class);
                intent.putExtra("imagePath", goodsImage1.getTag().toString());
                intent.putExtra("isMainPhoto", true);
            } else {
                intent.setClass(this, VocImgViewActivity.class);
                intent.putExtra("voicePath", mVoicePath);
                intent.putExtra("imagePath", goodsImage1.getTag().toString());
            }
        }
            break;
        case R.id.product_edit_goods_image2:
            intent.setClass(this, ImageWatchActivity.class);
            intent.putExtra("imagePath", goodsImage2.getTag().toString());
            intent.putExtra("whichPhoto", 2);
            break;
        case R.id.product_edit_goods_image3:
            intent.setClass(this, ImageWatchActivity.class);
            intent.putExtra("imagePath", goodsImage3.getTag().toString());
            intent.putExtra("whichPhoto", 3);
            break;
        case R.id.product_edit_goods_image4:
            intent.setClass(this, ImageWatchActivity.class);
            intent.putExtra("imagePath", goodsImage4.getTag().toString());
            intent.putExtra("whichPhoto", 4);
            break;
        default:
            break;
        }
        startActivityForResult(intent, REQUEST_FOR_WATCHPHOTO);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    /**
     * Validation runs again here. With the invite box checked, publishing waits until the user
     * confirms the friend-invite notice; cancelling does nothing.
     */
    private void publishAndConfirm() {
        if (check()) {
    		if (inviteCheckBox.isChecked()) {
    			new AlertDialog.Builder(this)
                        .setTitle("温馨提示") 
                        .setMessage("您刚刚选择了主动邀请好友转发，所以我们会智能邀请微博上的7个好友转发")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								publish();
							}
						})
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
    		} else {
    			publish();
    		}
        }
    }
    
    /**
     * Fills mProduct from the form, then hands it to the product controller with the selected
     * share platforms and the invite flag. mListener receives the upload and publish outcomes and
     * stops the loading indicator started here.
     */
    private void publish() {        
        fillProduct();
        List<String> sharePlatformNames = mShare.getSelectedNames();
        ControllerFactory.self().getProduct().publish(mProduct, sharePlatformNames, inviteCheckBox.isChecked(), createUIEventListener(mListener));
        startLoading("正在发布");
    }
    
    
    /**
     * Copies every form field into mProduct for publishing or drafting. Empty photo slots become
     * empty strings, newlines in the description become spaces, and an empty price becomes -1,
     * which initViews reads back as no price. Stock is parsed from the visible text, so amountText
     * must show a number; condition and reward parse their tags and need them set.
     */
    private void fillProduct() {
        mProduct.setMainPhoto(getResUriString(goodsImage1));
        mProduct.setAttachPhoto1(getResUriString(goodsImage2));
        mProduct.setAttachPhoto2(getResUriString(goodsImage3));
        mProduct.setAttachPhoto3(getResUriString(goodsImage4));
        mProduct.setVoice(mVoicePath);
        mProduct.setContent(descEdit.getText().toString().replace("\n", " "));
        mProduct.setStock(Integer.parseInt(amountText.getText().toString()));
        mProduct.setPrice(StringUtils.isEmpty(priceEdit.getText().toString()) ? -1 : Double.parseDouble(priceEdit.getText().toString()));
        mProduct.setDepreciation(Integer.parseInt(oldNewText.getTag().toString()));
        mProduct.setCommision(Integer.parseInt(rewardText.getTag().toString()));
        if (categoryText.getTag() != null) {
            mProduct.setCategory(new ArrayList<Integer>(Arrays.asList(Integer.valueOf(categoryText.getTag().toString()))));
        }
    }
    
    /**
     * Handles events from the publish and update calls and casts every argument to
     * StatusEventArgs. A failed upload stops loading and shows a toast, while a successful upload
     * waits for the publish result. A successful publish moves to the success screen, and a
     * successful update returns RESULT_OK and closes the screen.
     */
    private EventListener mListener = new EventListener() {
        @Override
        public void onEvent(EventId id, EventArgs args) {
            StatusEventArgs statusArgs = (StatusEventArgs) args;
            
            switch (id) {
            case UploadRes:
                if (!statusArgs.isSuccess()) {
                    stopLoading();
                    
                    ToastUtil.show("图片或音频上传失败");
                }
                break;
            case PublishProduct:
                stopLoading();
                
                if (statusArgs.isSuccess()) {
                    toPublishSuccess();
                } else {
                    ToastUtil.show("发布失败");
                }
                break;
            case UpdateProduct:
                stopLoading();
                if (statusArgs.isSuccess()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show("编辑失败");
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Writes back only the attachments, description, stock, price and condition. The main photo,
     * voice, reward and category keep their loaded values, matching the pickers disabled or hidden
     * in edit mode. Price is parsed directly because check has already confirmed it parses.
     */
    private void updateAndConfirm() {
        if (check()) {
            mProduct.setAttachPhoto1(getResUriString(goodsImage2));
            mProduct.setAttachPhoto2(getResUriString(goodsImage3));
            mProduct.setAttachPhoto3(getResUriString(goodsImage4));
            
            mProduct.setContent(descEdit.getText().toString().replace("\n", " "));
            mProduct.setStock(Integer.parseInt(amountText.getText().toString()));
            mProduct.setPrice(Double.parseDouble(priceEdit.getText().toString()));
            mProduct.setDepreciation(Integer.parseInt(oldNewText.getTag().toString()));
            
            ControllerFactory.self().getProduct().update(mProduct, createUIEventListener(mListener));
            startLoading("正在更新");
        }
    }
    
    /**
     * State 1 or 2 puts the screen in edit mode. A null product counts as not editing.
     */
    private boolean isEdit() {
        return mProduct != null && (mProduct.getState() == 1 || mProduct.getState() == 2);
    }
    
    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column. It copies
     * that file to the shared temporary bitmap path, where toFilter expects its input. It returns
     * 0 after a copy, so a picked image is passed on with no rotation, and -1 after showing an
     * error dialog when the query returns no cursor.
     */
    private int fromPick(Intent intent) {
        int degree = 0;

        // 通过ContentResolver查询所选图片的文件路径
        Uri selectedImage = intent.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

       Cursor cursor = getContentResolver().query(selectedImage,
                       filePathColumn, null, null, null);    
        if (cursor == null) {
            new AlertDialog.Builder(this).setTitle("错误").setMessage("出了些问题没有获取到这张图片。。换张图片试试吧")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            degree = -1;
        } else {
            cursor.moveToFirst();
            
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            FileUtil.copyFile(picturePath, BitmapHandler.getTmpBitmapPath());
            cursor.close();
        }
        return degree;
    }
    
    /**
     * Downloads the voice only when the product has a non-empty reference, and the callback runs
     * through createUIEventListener. On success the local path replaces mVoicePath and shows the
     * voice button if that path is non-empty. On failure a toast appears and the button stays
     * hidden.
     */
    private void downloadVoice() {
        if (!StringUtils.isEmpty(mProduct.getVoice())) {
            logger.d("start to download voice " + mProduct.getVoice());
            ControllerFactory.self().getResource().downloadToFile(mProduct.getVoice(), createUIEventListener(new EventListener() {
                @Override
                public void onEvent(EventId eventId, EventArgs args) {
                    StringEventArgs stringArgs = (StringEventArgs) args;
                    if (!stringArgs.isSuccess()) {
                        Toast.makeText(ProductEditActivity.this, "音频文件下载失败", Toast.LENGTH_SHORT).show();
                    } else {
                        mVoicePath = stringArgs.getValue();
                        if (!StringUtils.isEmpty(mVoicePath)) {
                            checkImageButton.setVisibility(View.VISIBLE);
                        } else {
                            checkImageButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }));
        }
    }
    
    
    /**
     * Runs its checks in order: a non-empty description, a non-empty price, mounted external
     * storage, a price that parses, and a price that is neither zero nor above 100000. The first
     * failing check shows its toast and returns false. For example, 100000 passes and 100000.5 is
     * rejected.
     */
    private boolean check() {
        if ("".equals(descEdit.getText().toString())) {
            ToastUtil.show("请输入商品标题");
            return false;
        }
        
        if (StringUtils.isEmpty(priceEdit.getText().toString())) {
            ToastUtil.show("请输入商品价格");
            return false;
        }
        
        boolean sdCardExist = Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            ToastUtil.show("刚才能访问到SD卡可现在不行了。。是不是你插上数据线啦？如果是，关闭“USB数据存储”，然后再试试");
            return false;
        }
        
        boolean res = true;
        String price = priceEdit.getText().toString();
        double priceD = 0;
        try {
            priceD = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            ToastUtil.show("请输入正确的价格");
            return false;
        }
        if (priceD == 0) {
            ToastUtil.show("价格不能为零");
            res = false;
        } else if (priceD > 100000) {
            ToastUtil.show("价格不能超过10W，太贵啦！");
            res = false;
        }
        
        return res;
    }
    
    /**
     * Clears an attachment slot and shifts the later attachments forward, so filled slots stay
     * contiguous from goodsImage2. With slots 2, 3 and 4 holding A, B and C, removing slot 2
     * copies B into slot 2. The recursive call on slot 3 then copies C into it and clears slot 4,
     * leaving B, C and an empty slot. goodsImage1 is never touched.
     */
    private void removeImageView(ImageView view) {
        if (view == goodsImage3) {
            if (goodsImage4.getTag() != null) {
                setImageView(goodsImage3, goodsImage4.getTag().toString());
                setImageView(goodsImage4, null);
            } else {
                setImageView(goodsImage3, null);
            }
        } else if (view == goodsImage2) {
            if (goodsImage3.getTag() != null) {
                setImageView(goodsImage2, goodsImage3.getTag().toString());
                removeImageView(goodsImage3);
            } else {
                setImageView(goodsImage2, null);
            }
        }  else if (view == goodsImage4) {
            setImageView(goodsImage4, null);
        }
    }
    
    /**
     * A null or empty path empties the slot: the tag is cleared, the view is made GONE and the
     * background turns white. Otherwise the tag keeps the given value, while URLs are displayed
     * with "-listview" appended, so saved and published values never carry the suffix.
     */
    private void setImageView(ImageView view, String uri) {
        if (StringUtils.isEmpty(uri)) {
            view.setTag(null);
            view.setVisibility(View.GONE);
            view.setBackgroundColor(Color.WHITE);
        } else {
        	// 网络图片使用列表尺寸显示
        	String newUri = uri;
        	if(UrlUtil.isUrlString(uri)) {
        		newUri = newUri+"-listview";
        	}
        	
            view.setTag(uri);
            view.setVisibility(View.VISIBLE);
            ControllerFactory.self().getResource().displayProductImage(view, newUri);
        }
    }
    
    /**
     * Slot 4 is the last to fill, so its visibility alone tells whether every attachment slot is
     * in use.
     */
    private void checkAddImageVisible() {
        if (goodsImage4.getVisibility() == View.VISIBLE) {
            addImageButton.setVisibility(View.GONE);
        } else {
            addImageButton.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideKeyboard() {
        SystemUtil.hideKeyboard(getWindow().getCurrentFocus());
    }
    
    /**
     * An empty slot gives an empty string, which is what the product stores for a missing photo.
     */
    private String getResUriString(View view) {
        return view.getTag() == null ? "" : view.getTag().toString();
    }
    
    /**
     * Builds a picker over a list of (value, label) pairs. The dialog lists the labels in list
     * order, so the chosen index maps back to the same pair; its label becomes the text and its
     * value becomes the tag.
     */
    private OnClickListener createListOnClickListener(final TextView textView,
            final List<Pair<Integer, String>> value, final String title) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductEditActivity.this);
                builder
                .setTitle(title)
                .setItems(getListTexts(value), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Pair<Integer, String> pair = value.get(which);
                        textView.setText(pair.second);
                        textView.setTag(pair.first);
                        dialog.dismiss();
                    }
                })
                .show();
            }
        };
    }
    
    /**
     * Splits the current price between the friend's reward and the seller. With a price of 100 and
     * a reward of 10, the friend text shows 10.00 and the seller text 90.00. Nothing changes when
     * priceEdit has no tag, and a tag that fails to parse is logged and skipped.
     */
    private void setRewardText() {
        if (priceEdit.getTag() != null) {
            try {
                double price = Double.parseDouble(priceEdit.getTag().toString());
                int rewardRate = Integer.valueOf(rewardText.getTag().toString());
                double reward = ((rewardRate * price) / 100.0);
                
                friendPriceText.setText(String.format("%.2f", reward));
                myPriceText.setText(String.format("%.2f", price - reward));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Records that a publish happened and clears the stored recording and recognition. It then
     * opens the success screen with the product bundle and the chosen share platforms, and
     * finishes this screen.
     */
    private void toPublishSuccess() {
		SharedPreferences countPreferences = getSharedPreferences("count", Activity.MODE_PRIVATE);
        int publishTimes = countPreferences.getInt("publishTimes", 0);
        if (publishTimes == 0) {
            countPreferences.edit().putInt("publishTimes", 1).commit();
        }
    	ControllerFactory.self().getResource().removeRecordAndRecognition();
    	
    	List<String> shared = mShare.getSelectedNames();
        Intent intent = new Intent(this, PublishSuccessActivity.class);
        intent.putExtra("product", mProduct.toBundle());
        intent.putStringArrayListExtra("shared", (ArrayList<String>) shared);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        finish();
    }
    
    /**
     * Shows the label of the pair whose value equals the given one and stores the value as the
     * tag. If none matches, an error is logged and the view keeps its previous text and tag.
     */
    private void setListValue(TextView textView, List<Pair<Integer, String>> list, int value) {
        for (Pair<Integer, String> pair : list) {
            if (pair.first == value) {
                textView.setTag(value);
                textView.setText(pair.second);
                return ;
            }   
        }
        logger.e("cannot find list view value " + value);
    }
    
    /**
     * Returns the labels in list order, so a dialog's item index is also an index into the same
     * list.
     */
    private CharSequence[] getListTexts(List<Pair<Integer, String>> list) {
        CharSequence[] result = new CharSequence[list.size()];
        
        int index = 0;
        for (Pair<Integer, String> pair : list) {
            result[index++] = pair.second;
        }
        return result;
    }
    
    /**
     * The camera writes its full image to the temporary bitmap path rather than returning a
     * thumbnail. onActivityResult then reads that file for its rotation.
     */
    private void toCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(BitmapHandler.getTmpBitmapPath())));
        startActivityForResult(intent, REQUEST_FOR_CAPTURE);
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
    
    /**
     * Results come back under REQUEST_FOR_PICK, where fromPick reads the chosen image.
     */
    private void toPick() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_FOR_PICK);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    // isCapture 传给滤镜页面，取消返回时据此重新拍照或选图
    private void toFilter(int degree, boolean isCapture) {
        Intent intent = new Intent(this, ImageFilterActivity.class);
        intent.putExtra("imagePath", BitmapHandler.getTmpBitmapPath());
        intent.putExtra("isCapture", isCapture);
        intent.putExtra("degree", degree);
        intent.putExtra("isAttachPhoto", true);
        startActivityForResult(intent, REQUEST_FOR_FILTER);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    
    /**
     * Rows for the category dialog, each showing a category name over a line of examples. Both
     * arrays hold 15 entries in the same order as mCategorys.
     */
    class CategoryListAdapter extends BaseAdapter {
        public final CharSequence[] categoryNames = {"数码产品",  "母婴育儿", "房屋出租", "服装鞋帽", "美容美妆", 
                    "生活服务", "奢侈品", "宠物", "文体乐器", "家居家电", 
                    "票务卡卷", "出行工具", "配饰箱包", "烟酒糖茶", "其他",};
        
        public final CharSequence[] categoryExamples = {
                "手机、电脑、相机...", 
                "童车、奶粉、玩具...", 
                "合租、求租、出租、短租...", 
                "女装、男装、鞋帽...", 
                "护肤、美妆、香水、美容工具...", 
                "家教、拼车、保洁、招聘...", 
                "Prada、Gucci、LV、Dior...", 
                "寄养、猫狗粮、宠物用品...", 
                "小说、CD、DVD、吉他...", 
                "家具、绿植、冰箱、洗衣机...", 
                "点卡、电影票、门票、优惠券...", 
                "汽车、自行车、车饰、配件...", 
                "钟表、珠宝、书包...", 
                "保健品、零食、烟酒...", 
                "无法归类的、甚至包括技能、时间..."
        };
        
        @Override
        public int getCount() {
            return categoryNames.length;
        }

        @Override
        public Object getItem(int position) {
            return categoryNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a two-line vertical row the first time and stores a ViewHolder in its tag.
         * Recycled rows reuse the holder and only refill the texts.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                LinearLayout row = new LinearLayout(ProductEditActivity.this);
                row.setOrientation(LinearLayout.VERTICAL);
                holder.text1 = new TextView(ProductEditActivity.this);
                holder.text2 = new TextView(ProductEditActivity.this);
                row.addView(holder.text1);
                row.addView(holder.text2);
                convertView = row;
                
                holderRestore(convertView, holder, position);
                convertView.setTag(holder);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holderRestore(convertView, holder, position);
            }
            
            return convertView;
        }
        
        /**
         * Fills both lines for the given position from the two parallel arrays.
         */
        protected void holderRestore(View view, ViewHolder holder, int index) {
            holder.text1.setText(categoryNames[index]);
            holder.text2.setText(categoryExamples[index]);
        }
        
        class ViewHolder {
            public TextView text1 = null;
            public TextView text2 = null;
        }
    }
   
}
