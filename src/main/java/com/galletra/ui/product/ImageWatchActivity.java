/*
 * Shows one product image in a square area as wide as the screen, with tag labels laid over it,
 * and lets the user close the screen or delete the image. It reads the extras "imagePath",
 * "isMainPhoto" and "tags" when it is created. Cancel returns RESULT_CANCELED. A confirmed delete
 * returns RESULT_OK with the same "imagePath", so the caller can tell which image to remove.
 */
package com.galletra.ui.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.model.Tag;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.GetTagView;
import com.galletra.util.Utils;

import java.util.List;

public class ImageWatchActivity extends BaseActivity {

    private ImageView imageView = null;
    private RelativeLayout mImageLayout = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the slide-down exit animation replaces the
        // default one.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watch_image_activity);

        imageView = (ImageView) this.findViewById(R.id.watch_image_activity_image);
        mImageLayout = (RelativeLayout) this.findViewById(R.id.watch_image_activity_imagelayout);
        int screenWidth = Utils.getScreenWidth(this);
        // Width and height both take the screen width, so the layout is square. For example, a
        // 1080 px wide screen gives a 1080x1080 area.
        mImageLayout.getLayoutParams().width = screenWidth;
        mImageLayout.getLayoutParams().height = screenWidth;

        String imagePath = getIntent().getStringExtra("imagePath");
        ControllerFactory.self().getResource().displayProductImage(imageView, imagePath);

        // The delete control is hidden only when the extra is true. If the extra is absent, it
        // defaults to false and delete stays available.
        if (getIntent().getBooleanExtra("isMainPhoto", false)) {
            this.findViewById(R.id.watch_image_activity_bottom_deletelayout).setVisibility(
                    View.GONE);
        }

        // This is null when the caller passed no tags; in that case the image is shown with no
        // labels.
        List<Tag> tags = getIntent().getParcelableArrayListExtra("tags");
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                // Each tag gets a fresh view from GetTagView, so every label is a separate child
                // of the image layout.
                View view = GetTagView.getTabView(getActivity());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Tag positions are stored as fractions of the image side. Because the area is
                // square, both axes scale by screenWidth. For example, xMargin 0.333 on 1080 px
                // gives 359.64, which the cast truncates to 359.
                int x = (int) (screenWidth * tags.get(i).getxMargin());
                int y = (int) (screenWidth * tags.get(i).getyMargin());
                layoutParams.setMargins(x, y, 0, 0);
                view.setLayoutParams(layoutParams);
                ((TextView)view.findViewById(R.id.tab_text)).setText(tags.get(i).getContent());
                // Views added after the image are drawn above it, so the labels appear on top.
                mImageLayout.addView(view);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        
        this.findViewById(R.id.watch_image_activity_bottom_cancellayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit cancel result lets the caller tell a cancel apart from a delete.
                setResult(RESULT_CANCELED);
                onBackPressed();
                finish();
            }
        });

        this.findViewById(R.id.watch_image_activity_bottom_deletelayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        new AlertDialog.Builder(ImageWatchActivity.this).setTitle("你你你你确定么").setMessage("确定删除此图片？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Sends back the same path the image was loaded from, so the caller can
                        // find the entry to remove.
                        intent.putExtra("imagePath", imagePath);
                        setResult(RESULT_OK, intent);
                        // Finishes directly, without onBackPressed, so the custom slide-down
                        // transition is not applied on delete.
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Declining only closes the dialog; the screen stays open and no result is
                        // set.
                        dialog.dismiss();
                    }
                }).show();
            }
        });  
    }
}
