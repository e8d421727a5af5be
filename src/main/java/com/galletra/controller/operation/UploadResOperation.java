/*
 * Uploads a list of local files to Qiniu storage and fills in each FileResource's url. An upload
 * token is fetched through GetUploadResTokenProcess first; then files with empty paths are
 * skipped, paths that are already urls are copied to url, a missing file aborts the whole
 * operation, and the rest are queued in mUploading. Each queued file is compressed if it is an
 * image, given a unique name and sent with IO.putFile, and a Handler polls every 100 ms until an
 * error flag is set or every queued url is filled. Callers read the results from the FileResource
 * objects they passed in, which this class changes in place.
 */
package com.galletra.controller.operation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.Util;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.GetUploadResTokenProcess;
import com.galletra.util.BooleanWrapper;
import com.galletra.util.FileUtil;
import com.galletra.util.QiniuAdapter;
import com.galletra.util.StringUtils;
import com.galletra.util.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UploadResOperation extends Operation{

	/**
	 * path is the input and url the output; type is not read here and only lets callers tell their
	 * entries apart.
	 */
	public static class FileResource{
		public static FileResource create(final String vPath, final int vType, final boolean isImg) {
			FileResource res = new FileResource();
			res.path = vPath;
			res.type = vType;
			res.isImage = isImg;
			return res;
		}
		public String path;
		public int  type = 0;
		public boolean isImage = false;
		public String url;
	}
	
	public void setFiles(final List<FileResource> val){
		mFiles = val;
	}

	@Override
	public void process() {
		toGetUploadResToken();
	}
	
	private void toGetUploadResToken(){
        final GetUploadResTokenProcess process = new GetUploadResTokenProcess();
        runDefaultProtocolOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // Status 0 means the token was issued; any other status is converted to an
                // operation error code and ends the operation.
                if (process.getStatus() == 0) {
                    String token = process.getUploadToken();
                    logger.d("get uploader token success "  + token);
                    toUploadRes(token);
                } else {
                    complete(Util.convertFromProcessStatus(process.getStatus()));
                }
            }
        });
	}
	
	private void toUploadRes(String qiniuToken){
		for(final FileResource res : mFiles){
			if (StringUtils.isEmpty(res.path))
				continue;
			if (UrlUtil.isUrlString(res.path)){
				res.url = res.path;
			}else if(!new File(res.path).exists()){
				logger.e("uploade resource fail.file not exist " + res.path);
				complete(OperErrorCode.Unknown);
				return;
			}else{
				mUploading.add(res);
			}
		}
		final BooleanWrapper error = new BooleanWrapper();
		for(final FileResource res : mUploading){
			// Compression rewrites the file at res.path, so the caller's local file is changed
			// before it is sent.
			if(res.isImage)
				compress(res.path);
			SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);       
	   		String date    =    sDateFormat.format(new    Date());   
	   		String type = "";
	   		String subfix = "";
	   		if(res.isImage){
	   			type = "image";
	   			subfix = ".jpg";
	   		}else{
	   			type = "voice";
	   			subfix = ".amr";
	   		}
	   		// The name is the type prefix, a 14-digit timestamp, a UUID and the extension, so two
	   		// files started in the same second still get different names.
	   		final String fileName = type + date + StringUtils.createUUID() + subfix;
			logger.d("upload start for file:" + res.path + ".name is " + fileName);
			IO.putFile(qiniuToken, fileName, new File(res.path), new PutExtra(), new JSONObjectRet(){
				@Override
				public void onProcess(long current, long total) {
					
				}

				@Override
				public void onSuccess(JSONObject resp) {
					// url is set only on success, and the poller counts a non-empty url as
					// finished.
					res.url = QiniuAdapter.getMediaUrl(fileName);
					logger.d("upload resource success " + res.path + ".name is " + fileName + ".hash is " + resp.optString("hash", ""));
				}
				
				@Override
				public void onFailure(Exception ex) {
					ex.printStackTrace();
					// The flag is shared with the poller below, so one failure ends the operation
					// with Unknown even while other uploads are still running.
					error.value = true;
					logger.e("update resource fail " + res.path);
				}
			});
		}
		// The no-argument Handler binds to the calling thread's Looper, so this must run on a
		// thread that has one; the poll also runs there.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The error flag is checked before completeness, so a failure wins over uploads
				// that did succeed; with nothing queued the first run completes with Success.
				if (error.value)
					complete(OperErrorCode.Unknown);
				else{
					if (isAllUploaded()){
						logger.d("upload all resource success");
						complete(OperErrorCode.Success);
					}else{
						handler.postDelayed(this, 100);
					}
				}
			}
		});
	}
	
	/**
	 * Returns true for an empty queue, so a list holding only urls or empty paths succeeds at
	 * once.
	 */
	private boolean isAllUploaded(){
		for(final FileResource resource : mUploading){
			if(StringUtils.isEmpty(resource.url)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Files under 50 KB or that cannot be decoded are left untouched. Otherwise the first pass
	 * uses quality 80, then the loop retries at 90, 80 and so on down to 10 while the result is
	 * over the limit; after quality 10, options reaches 0 and the loop stops, writing the
	 * quality-10 bytes. Because of integer division the loop only continues at 52224 bytes or
	 * more, for example 52223 bytes gives 51 by 1024, which is not above 50.
	 */
	private void compress(final String vPath) {
		final long fileSize = new File(vPath).length();
		if(fileSize < 50 * 1024)
			return;
		Bitmap image = BitmapFactory.decodeFile(vPath);
		if (image == null)
			return;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);

		int options = 100;
		while (baos.toByteArray().length / 1024 > 50) {
			options -= 10;
			if (options <= 0)
				break;
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		// The compressed bytes overwrite the original file at the same path, which is then the
		// file that gets uploaded.
		FileUtil.writeToBytes(baos.toByteArray(), vPath);
		if (!image.isRecycled()) {
			// Frees the bitmap's pixel memory at once instead of waiting for garbage collection.
			image.recycle();
		}
	}
	
	private void complete(OperErrorCode aCode){
		notifyStatusEvent(EventId.UploadRes, aCode);
		leave();
	}

	/**
	 * Default is an empty list, so an operation started without setFiles completes with Success
	 * and uploads nothing.
	 */
	protected List<FileResource> mFiles = new ArrayList<FileResource>();
	/**
	 * Only files that really need uploading are tracked here, and the poller checks just these.
	 */
	private List<FileResource> mUploading = new ArrayList<FileResource>();
}
