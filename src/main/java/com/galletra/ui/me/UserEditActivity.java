/*
 * Shows and edits the signed-in user's profile: head image, banner background, gender, location,
 * content text and weixin value. The profile is loaded once from the user controller and spread
 * over the views. Tapping a row either opens a chooser dialog or starts a child activity for a
 * result. onActivityResult routes each returning request code to an image upload, a location
 * update or a plain label refresh. Each server call pairs startLoading with a stopLoading inside
 * its listener.
 */
package com.galletra.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.R;
import com.galletra.controller.ControllerFactory;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.controller.event.UserEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.User;
import com.galletra.ui.DefaultActionBarActivity;
import com.galletra.util.AddressParser;
import com.galletra.util.BitmapHandler;
import com.galletra.util.Const;
import com.galletra.util.ToastUtil;

import java.io.File;

public class UserEditActivity extends DefaultActionBarActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult. Each one is distinct so that onActivityResult can
     * tell which child screen, camera flow or gallery flow has returned.
     */
    private static final int REQUEST_FOR_WEIXIN = 1;
    private static final int REQUEST_FOR_CONTENT = 2;
    private static final int REQUEST_FOR_HEAD_CAPTURE = 3;
    private static final int REQUEST_FOR_HEAD_PICK = 4;
    private static final int REQUEST_FOR_LOCATION = 5;
    private static final int REQUEST_FOR_BANNER_CAPTURE = 6;
    private static final int REQUEST_FOR_BANNER_PICK = 7;

    private ImageView pageBcg = null;
    private ImageView userImage = null;
    private TextView genderText = null;
    private TextView locationText = null;
    private TextView contentText = null;
    private TextView weixinText = null;
    private View pageBcgButton = null;
    private View userImageButton = null;
    private View genderButton = null;
    private View contentButton = null;
    private View locationButton = null;
    private View weixinButton = null;

    /**
     * Shared by the banner and head rows. The clicked view's id picks both the dialog items and,
     * once an item is chosen, the request code to use.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            CharSequence[] items;
            switch (view.getId()) {
                case R.id.page_background_layout:
                    items = new CharSequence[]{
                            "拍照", "从相册中选取", "重新设置回默认图片"
                    };
                    break;
                case R.id.head_layout:
                    items = new CharSequence[]{
                            "拍照", "从相册中选取"
                    };
                    break;
                default:
                    // Any other view gets an empty list, and this listener is only attached to the
                    // two rows above.
                    items = new CharSequence[0];
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int pos) {
                    // Position 0 captures with the camera and position 1 picks from the gallery.
                    // Position 2 exists only in the banner list, so the final else always resets
                    // the banner by sending the literal value "default".
                    if (pos == 0) {
                        if (view.getId() == R.id.page_background_layout) {
                            UserEditActivity.this.toCapture(REQUEST_FOR_BANNER_CAPTURE);
                        } else if (view.getId() == R.id.head_layout) {
                            UserEditActivity.this.toCapture(REQUEST_FOR_HEAD_CAPTURE);
                        }
                    } else if (pos == 1) {
                        if (view.getId() == R.id.page_background_layout) {
                            UserEditActivity.this.toPick(REQUEST_FOR_BANNER_PICK);
                        } else if (view.getId() == R.id.head_layout) {
                            UserEditActivity.this.toPick(REQUEST_FOR_HEAD_PICK);
                        }
                    } else {
                        updateImage(new Pair<String, String>("banner", "default"));
                    }
                }
            }).setCancelable(true).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code here and are only passed
        // on to the base class.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_FOR_HEAD_PICK || requestCode == REQUEST_FOR_BANNER_PICK) {
                Uri selectedImage = data.getData();
                // Resolves the picked content Uri to a file path through the MediaStore DATA
                // column.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Stays null when the query returns no cursor, no first row or no DATA column. In
                // that case an upload-failure toast is shown instead of uploading.
                String picturePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        picturePath = cursor.getString(columnIndex);
                    }
                    // Closed whether or not a path was read.
                    cursor.close();
                }
                if (picturePath == null) {
                    ToastUtil.show("上传资源失败");
                } else if (requestCode == REQUEST_FOR_HEAD_PICK) {
                    updateImage(new Pair<String, String>("head", picturePath));
                } else {
                    updateImage(new Pair<String, String>("banner", picturePath));
                }
            } else {
                // The content and weixin screens return their new text in an extra of the same
                // name, and only the label is refreshed here.
                if (requestCode == REQUEST_FOR_CONTENT) {
                    if (resultCode == RESULT_OK && data != null) {
                        contentText.setText(data.getStringExtra("content"));
                    }
                } else if (requestCode == REQUEST_FOR_HEAD_CAPTURE || requestCode == REQUEST_FOR_BANNER_CAPTURE) {
                    // Camera results carry no path of their own, so the image is read from the
                    // temporary path that toCapture passed as EXTRA_OUTPUT.
                    if (requestCode == REQUEST_FOR_HEAD_CAPTURE) {
                        updateImage(new Pair<String, String>("head", BitmapHandler.getTmpBitmapPath()));
                    } else {
                        updateImage(new Pair<String, String>("banner", BitmapHandler.getTmpBitmapPath()));
                    }
                } else if (requestCode == REQUEST_FOR_WEIXIN) {
                    if (resultCode == RESULT_OK && data != null) {
                        weixinText.setText(data.getStringExtra("weixin"));
                    }
                } else if (requestCode == REQUEST_FOR_LOCATION) {
                    if (resultCode == RESULT_OK && data != null) {
                        // Unlike content and weixin, the chosen location is sent to the server
                        // from here by updateLocation, which reads it back from this label.
                        locationText.setText(data.getStringExtra("location"));
                        updateLocation();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void findViews() {
        super.findViews();
        pageBcg         =   (ImageView)                     findViewById(R.id.page_background);
        userImage       =   (ImageView)                     findViewById(R.id.user_image);
        genderText      =   (TextView)                      findViewById(R.id.gender_text);
        locationText    =   (TextView)                      findViewById(R.id.location_text);
        contentText     =   (TextView)                      findViewById(R.id.content_text);
        weixinText      =   (TextView)                      findViewById(R.id.weixin_text);
        pageBcgButton   =                                   findViewById(R.id.page_background_layout);
        userImageButton =                                   findViewById(R.id.head_layout);
        genderButton    =                                   findViewById(R.id.gender_layout);
        contentButton   =                                   findViewById(R.id.user_content_layout);
        locationButton  =                                   findViewById(R.id.location_layout);
        weixinButton    =                                   findViewById(R.id.weixin_layout);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The profile views are filled only when the getUserInfo callback succeeds.
        getUserInfo();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The two image rows go through the chooser dialog, and the remaining rows are handled by
        // this activity's onClick.
        pageBcgButton.setOnClickListener(dialogClickListener);
        userImageButton.setOnClickListener(dialogClickListener);
        genderButton.setOnClickListener(this);
        contentButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
    }

    @Override
    protected String getActionTitle() {
        return "编辑资料";
    }

    @Override
    protected View getContentWidget(LayoutInflater inflater) {
        return inflater.inflate(R.layout.actvy_my_update, null);
    }

    private void toPick(int requestCode) {
        // Starts a gallery pick limited to images in the external content store. The returned Uri
        // is resolved to a path in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, requestCode);
    }

    private void toCapture(final int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to the temporary file, which is the same path
        // onActivityResult later uploads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(BitmapHandler.getTmpBitmapPath())));
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    /**
     * param.first selects the target ("head" or "banner"), and param.second is a local file path
     * or "default". The listener handles two event ids: UploadRes, acted on only when it failed,
     * and UpdateImage, whose value is the image reference to display.
     */
    private void updateImage(final Pair<String, String> param) {
        ControllerFactory.self().getUser().updateUserImage(param, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                StringEventArgs eventArgs = (StringEventArgs) args;

                switch (id) {
                    case UploadRes:
                        // A successful upload leaves the spinner running while waiting for
                        // UpdateImage.
                        if (!eventArgs.isSuccess()) {
                            stopLoading();
                            ToastUtil.show("上传资源失败");
                        }
                        break;
                    case UpdateImage:
                        stopLoading();
                        if (eventArgs.isSuccess()) {
                            ToastUtil.show("修改成功");
                            // Any key other than "head", including the "default" reset, refreshes
                            // the banner view.
                            if (param.first.equals("head")) {
                                ControllerFactory.self().getResource().displayUserImage(userImage, eventArgs.getValue());
                            } else {
                                ControllerFactory.self().getResource().displayBannerImage(pageBcg, eventArgs.getValue());
                            }
                        } else {
                            ToastUtil.show("修改失败");
                        }
                        break;
                }
            }
        });
        startLoading("正在更新");
    }

    @Override
    public void onClick(View view) {
        // One Intent is built and used by whichever branch matches, and the gender branch does not
        // use it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.gender_layout:
                new AlertDialog.Builder(getActivity()).setItems(new CharSequence[]{"男", "女", "保密"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        if (pos == 0) {
                            genderText.setText("男");
                        } else if (pos == 1) {
                            genderText.setText("女");
                        } else {
                            genderText.setText("保密");
                        }
                        // Dialog positions 0, 1 and 2 map to gender codes 1, 2 and 3. For example,
                        // picking the second item shows its label and sends "2".
                        updateGender(pos + 1);
                    }
                }).setCancelable(true).show();
                break;
            case R.id.location_layout:
                intent.setClass(getActivity(), UpdateLocationActivity.class);
                try {
                    // Passes the province list for the first level of location selection, with
                    // isCity false marking that level. If the parser throws, the screen still
                    // opens without the list.
                    intent.putExtra("locations",
                            AddressParser.instance().getProvinceStringList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("isCity", false);
                startActivityForResult(intent, REQUEST_FOR_LOCATION);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.user_content_layout:
                intent.setClass(getActivity(), UpdateContentActivity.class);
                // Passes the current text so the child screen starts from it.
                intent.putExtra("content", contentText.getText().toString());
                startActivityForResult(intent, REQUEST_FOR_CONTENT);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.weixin_layout:
                intent.setClass(getActivity(), UpdateWeixinActivity.class);
                intent.putExtra("weixin", weixinText.getText().toString());
                startActivityForResult(intent, REQUEST_FOR_WEIXIN);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    private void updateGender(final int gender) {
        // The label is captured before the call and already shows the option chosen in the dialog.
        final String content = genderText.getText().toString();
        ControllerFactory.self().getUser().updateUserInfo(new Pair<String, String>("gender", String.valueOf(gender)), new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                StringEventArgs eventArgs = (StringEventArgs) args;
                if (eventArgs.isSuccess()) {
                    Intent intent = new Intent();
                    // On success, returns the label under "content" with RESULT_OK and closes this
                    // screen.
                    intent.putExtra("content", content);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.show("修改失败");
                }
            }
        });
        startLoading("正在修改");
    }

    private void updateLocation() {
        final String content = locationText.getText().toString();
        // Sends the label text as it is, under the "location" key.
        ControllerFactory.self().getUser().updateUserInfo(new Pair<String, String>("location", content), new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                StringEventArgs eventArgs = (StringEventArgs) args;
                if (eventArgs.isSuccess()) {
                    locationText.setText(content);
                } else {
                    ToastUtil.show("修改失败");
                }
            }
        });
        startLoading("正在修改");
    }

    private void getUserInfo() {
        startLoading("正在加载");
        // Requests the profile for the signed-in user's own id, read from Const.Application.
        ControllerFactory.self().getUser().getUserInfo(Const.Application.getMyself().getId(), "", new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                stopLoading();
                UserEventArgs eventArgs = (UserEventArgs) args;
                if (eventArgs.isSuccess()) {
                    User user = eventArgs.getUser();
                    ControllerFactory.self().getResource().displayUserImage(userImage, user.getHead());
                    ControllerFactory.self().getResource().displayUserImage(pageBcg, user.getBananer());
                    // Any gender value that is neither User.MALE nor User.FEMALE is shown as the
                    // third option.
                    if (user.getGender() == User.MALE) {
                        genderText.setText("男");
                    } else if (user.getGender() == User.FEMALE) {
                        genderText.setText("女");
                    } else {
                        genderText.setText("保密");
                    }
                    locationText.setText(user.getLocation());
                    weixinText.setText(user.getWeixin());
                    contentText.setText(user.getTitle());
                } else {
                    ToastUtil.show("获取用户信息失败");
                }
            }
        });
    }
}
