/*
 * Lets the signed-in user edit their profile. The profile is loaded from the user controller when
 * the views are initialised, and each row tap then opens either a chooser dialog or a child
 * activity started for a result. Images come from the camera or the media picker and go through
 * updateImage. Gender and location are saved from this screen with updateUserInfo, while the
 * content and weixin rows only show the text their child screens send back. Replies are matched to
 * the action that started them only by the request-code constants.
 */
package com.galletra.ui.user;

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

public class UserEditActivity extends DefaultActionBarActivity implements
		View.OnClickListener {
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
	 * Capture and pick codes are kept separate for head and banner, so onActivityResult can tell
	 * from the code alone which image key to send.
	 */
	private static final int REQUEST_FOR_WEIXIN = 1;
	private static final int REQUEST_FOR_CONTENT = 2;
	private static final int REQUEST_FOR_HEAD_CAPTURE = 3;
	private static final int REQUEST_FOR_HEAD_PICK = 4;
	private static final int REQUEST_FOR_LOCATION = 5;
	private static final int REQUEST_FOR_BANNER_CAPTURE = 6;
	private static final int REQUEST_FOR_BANNER_PICK = 7;

	/**
	 * Shared by the background and head rows, and the view id picks both the option list and the
	 * request code. The background dialog adds a third choice that resets the banner, the head
	 * dialog offers two, and any other id shows an empty dialog.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			CharSequence[] items;
			switch (view.getId()) {
			case R.id.page_background_layout:
				items = new CharSequence[] { "拍照", "从相册中选取", "重新设置回默认图片" };
				break;

			case R.id.head_layout:
				items = new CharSequence[] { "拍照", "从相册中选取" };
				break;

			default:
				items = new CharSequence[0];
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (which == 0) {
						if (view.getId() == R.id.page_background_layout) {
							toCapture(REQUEST_FOR_BANNER_CAPTURE);
						} else if (view.getId() == R.id.head_layout) {
							toCapture(REQUEST_FOR_HEAD_CAPTURE);
						}
					} else if (which == 1) {
						if (view.getId() == R.id.page_background_layout) {
							toPick(REQUEST_FOR_BANNER_PICK);
						} else if (view.getId() == R.id.head_layout) {
							toPick(REQUEST_FOR_HEAD_PICK);
						}
					} else {
						Pair<String, String> params = new Pair<String, String>(
								"banner", "default");
						updateImage(params);
					}
				}
			}).setCancelable(true).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_FOR_HEAD_PICK
					|| requestCode == REQUEST_FOR_BANNER_PICK) {
				// The picker returns a content Uri, and the file path is read from the MediaStore
				// DATA column of the first row. A null cursor, an empty result or a missing column
				// leaves the path null.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							if (columnIndex >= 0) {
								picturePath = cursor.getString(columnIndex);
							}
						}
					} finally {
						cursor.close();
					}
				}
				// A null path stops here with the failure toast and no upload; otherwise the
				// request code chooses the head or banner key.
				if (picturePath == null) {
					ToastUtil.show("上传资源失败");
				} else if (requestCode == REQUEST_FOR_HEAD_PICK) {
					Pair<String, String> params = new Pair<String, String>(
							"head", picturePath);
					updateImage(params);
				} else {
					Pair<String, String> params = new Pair<String, String>(
							"banner", picturePath);
					updateImage(params);
				}
			} else if (requestCode == REQUEST_FOR_CONTENT) {
				if (resultCode == RESULT_OK && data != null) {
					String content = data.getStringExtra("content");
					contentText.setText(content);
				}
			} else if (requestCode == REQUEST_FOR_HEAD_CAPTURE
					|| requestCode == REQUEST_FOR_BANNER_CAPTURE) {
				// The camera result carries no path, so this reads the same
				// BitmapHandler.getTmpBitmapPath() that toCapture passed as EXTRA_OUTPUT; both
				// calls must return the same file.
				if (requestCode == REQUEST_FOR_HEAD_CAPTURE) {
					Pair<String, String> params = new Pair<String, String>(
							"head", BitmapHandler.getTmpBitmapPath());
					updateImage(params);
				} else {
					Pair<String, String> params = new Pair<String, String>(
							"banner", BitmapHandler.getTmpBitmapPath());
					updateImage(params);
				}
			} else if (requestCode == REQUEST_FOR_WEIXIN) {
				// WeiInputActivity has already saved the value before returning RESULT_OK, so this
				// only updates the shown text.
				if (resultCode == RESULT_OK && data != null) {
					weixinText.setText(data.getStringExtra("weixin"));
				}
			} else if (requestCode == REQUEST_FOR_LOCATION) {
				if (resultCode == RESULT_OK && data != null) {
					// UserLocationActivity builds this string, so province P and city C arrive as
					// "P C". updateLocation then reads the value back from locationText to save
					// it.
					String s = data.getStringExtra("location");
					locationText.setText(s);
					updateLocation();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void findViews() {
		super.findViews();
		pageBcg = (ImageView) findViewById(R.id.page_background);
		userImage = (ImageView) findViewById(R.id.user_image);
		genderText = (TextView) findViewById(R.id.gender_text);
		locationText = (TextView) findViewById(R.id.location_text);
		contentText = (TextView) findViewById(R.id.content_text);
		weixinText = (TextView) findViewById(R.id.weixin_text);

		pageBcgButton = findViewById(R.id.page_background_layout);
		userImageButton = findViewById(R.id.head_layout);
		genderButton = findViewById(R.id.gender_layout);
		contentButton = findViewById(R.id.user_content_layout);
		locationButton = findViewById(R.id.location_layout);
		weixinButton = findViewById(R.id.weixin_layout);
	}

	@Override
	protected void initViews() {
		super.initViews();
		getUserInfo();
	}

	@Override
	protected void setListeners() {
		super.setListeners();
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
		View view = inflater.inflate(R.layout.activity_user_edit, null);
		return view;
	}

	/**
	 * Opens the gallery, limited to images on external storage; the choice comes back through
	 * onActivityResult with the given code.
	 */
	private void toPick(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, requestCode);
	}

	private void toCapture(int requestCode) {
		// EXTRA_OUTPUT makes the camera write the full picture to the temporary file instead of
		// putting it in the result Intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(BitmapHandler.getTmpBitmapPath())));
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
	}

	/**
	 * param.first is head or banner, and param.second is a file path or default. The controller
	 * reports in two stages: UploadRes ends loading only when it fails, and UpdateImage ends
	 * loading and, on success, shows the returned value in the ImageView for that key. The loading
	 * indicator starts after the request has been issued.
	 */
	private void updateImage(final Pair<String, String> param) {
		ControllerFactory.self().getUser()
				.updateUserImage(param, new EventListener() {

					@Override
					public void onEvent(EventId event, EventArgs arg) {
						StringEventArgs eventArgs = (StringEventArgs) arg;
						switch (event) {
						case UploadRes:
							if (!eventArgs.isSuccess()) {
								stopLoading();
								ToastUtil.show("上传资源失败");
							}
							break;
						case UpdateImage:
							stopLoading();
							if (eventArgs.isSuccess()) {
								ToastUtil.show("修改成功");
								if (param.first.equals("head")) {
									ControllerFactory.self()
											.getResource()
											.displayUserImage(userImage,
													eventArgs.getValue());
								} else {
									ControllerFactory.self()
											.getResource()
											.displayBannerImage(pageBcg,
													eventArgs.getValue());
								}
							} else {
								ToastUtil.show("修改失败");
							}
						default:
							break;
						}
					}

				});
		startLoading("正在更新");
	}

	@Override
	public void onClick(View v) {
		// Gender is picked in a dialog and saved at once. Location, content and weixin open child
		// screens, passing the current value where one is needed for prefilling, and the request
		// code routes each reply.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.gender_layout:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			CharSequence[] items = new CharSequence[] { "男", "女", "保密" };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (which == 0) {
						genderText.setText("男");
					} else if (which == 1) {
						genderText.setText("女");
					} else {
						genderText.setText("保密");
					}
					// The dialog index is shifted by one before sending, so the three items send
					// 1, 2 and 3; picking the second item sends "2".
					updateGender(which + 1);
				}
			}).setCancelable(true).show();
			break;

		case R.id.location_layout:
			intent.setClass(getActivity(), UserLocationActivity.class);
			try {
				// If the province list cannot be built, the exception is printed and the child
				// starts without a locations extra.
				intent.putExtra("locations", AddressParser.instance()
						.getProvinceStringList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("isCity", false);
			startActivityForResult(intent, REQUEST_FOR_LOCATION);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		case R.id.user_content_layout:
			intent.setClass(getActivity(), ChangeUserContentActivity.class);
			intent.putExtra("content", contentText.getText().toString());
			startActivityForResult(intent, REQUEST_FOR_CONTENT);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		case R.id.weixin_layout:
			intent.setClass(getActivity(), WeiInputActivity.class);
			intent.putExtra("weixin", weixinText.getText().toString());
			startActivityForResult(intent, REQUEST_FOR_WEIXIN);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * The label is read before the call, so what the dialog just set is what gets returned as
	 * content. Success sets RESULT_OK and closes this screen; failure only shows a toast and
	 * leaves the label as the dialog set it.
	 */
	private void updateGender(final int i) {
		final String content = genderText.getText().toString();
		ControllerFactory.self().getUser()
				.updateUserInfo(new Pair<String, String>("gender", i + ""),
						new EventListener() {

							@Override
							public void onEvent(EventId event, EventArgs arg) {
								stopLoading();
								StringEventArgs eventArgs = (StringEventArgs) arg;
								if (eventArgs.isSuccess()) {
									Intent intent = new Intent();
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
		// Captured before the call, so the callback puts back exactly the text that was sent.
		final String content = locationText.getText().toString();
		ControllerFactory.self().getUser()
				.updateUserInfo(new Pair<String, String>("location", content),
						new EventListener() {

							@Override
							public void onEvent(EventId event, EventArgs arg) {
								stopLoading();
								StringEventArgs eventArgs = (StringEventArgs) arg;
								if (eventArgs.isSuccess()) {
									locationText.setText(content);
								} else {
									ToastUtil.show("修改失败");
								}
							}
						});
		startLoading("正在修改");
	}

	/**
	 * Fetches the profile by the id from Const.Application.getMyself(). On success the callback
	 * fills both images and every text row; otherwise it shows a failure toast.
	 */
	private void getUserInfo() {
		startLoading("正在加载");
		ControllerFactory.self().getUser()
				.getUserInfo(Const.Application.getMyself().getId(), "", new EventListener() {

					@Override
					public void onEvent(EventId event, EventArgs arg) {
						stopLoading();
						UserEventArgs eventArgs = (UserEventArgs) arg;
						if (eventArgs.isSuccess()) {
							User user = eventArgs.getUser();
							ControllerFactory.self().getResource()
									.displayUserImage(userImage, user.getHead());
							ControllerFactory
									.self()
									.getResource()
									.displayUserImage(pageBcg,
											user.getBananer());
							// Any value other than User.MALE or User.FEMALE, including an unset
							// one, shows the third label.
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
