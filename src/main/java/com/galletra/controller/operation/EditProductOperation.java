/*
 * Base for operations that edit a product. Before the edit it fetches an upload token, uploads
 * each local media file of the product to Qiniu storage, and swaps the product's local paths for
 * the resulting URLs. Each step runs as a child operation whose completion comes back through
 * mCompleteListener. mStep records the step in progress so that, after a login or phone binding
 * reported through that listener, the step can be run again. Subclasses perform the edit by
 * overriding toEdit and finish through complete, which undoes the OperationRepository registration
 * made in the constructor.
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
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventId;
import com.galletra.model.Product;
import com.galletra.protocol.GetUploadResTokenProcess;
import com.galletra.protocol.ResponseListener;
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

public abstract class EditProductOperation extends Operation {
    /**
     * The product's photo and voice fields hold either URLs or local file paths; uploaded local
     * paths are replaced by URLs.
     */
    protected Product mProduct = null;
    /**
     * Local path of the main photo, kept before the upload overwrites the field with a URL; stays
     * empty when the main photo is already a URL.
     */
    protected String mMainPhotoPath = "";

    protected enum Step {
        None, GetUploadResToken, UploadRes, Edit
    };

    /**
     * fromLogin and fromBindPhone read this to decide which step to run again.
     */
    private Step mStep = Step.None;

    public EditProductOperation() {
        OperationRepository.self().add(this);
    }

    public void setProduct(Product value) {
        this.mProduct = value;
    }
    
    @Override
	public boolean process() {
        // A main photo given as a URL needs no upload, so only a local path is remembered.
        if(!UrlUtil.isUrlString(mProduct.getMainPhoto())) {
            mMainPhotoPath = mProduct.getMainPhoto();  
        }
		toGetUploadResToken();
		return true;
	}
    
	/**
	 * Ends the operation: it first removes the registration, then reports eventId with errCode as
	 * a StatusEventArgs.
	 */
	protected void complete(EventId eventId, OperErrorCode errCode) {
        OperationRepository.self().remove(this);
        notifyStatusEvent(eventId, errCode);
    }
    
	protected void notifyStatusEvent(EventId eventId, OperErrorCode errCode) {
        notifyEvent(eventId, new StatusEventArgs(errCode));
    }
    
    /**
     * The base ProtocolCompleteListener handles each completion first; whatever it does not handle
     * goes to onComplete. Its login and phone-binding hooks are routed to this operation.
     */
    protected CompleteListener mCompleteListener = new ProtocolCompleteListener() {
        @Override
        public boolean onComplete(Operation operation) {
            if(super.onComplete(operation)) {
                return true;
            }
  
            return EditProductOperation.this.onComplete(operation);
        }
        
        @Override
		protected boolean fromLogin(boolean success) {
            return EditProductOperation.this.fromLogin(success);
        }
        
        @Override
        protected boolean fromBindPhone(BindPhoneOperation op) {
            return EditProductOperation.this.fromBindPhone(op);
        }
    };
    
    /**
     * Dispatches child operations by type and returns false for any other kind, so the caller sees
     * it as unhandled.
     */
    protected  boolean onComplete(Operation operation) {
        boolean handled = true;
        if (operation instanceof GetUploadResTokenOperation) {
            fromGetUploadResToken((GetUploadResTokenOperation) operation);
        } else if (operation instanceof UploadResOperation) {
            fromUploadRes((UploadResOperation) operation);
        } else {
            handled = false;
        }
        return handled;
    }
    
    /**
     * After a successful login, the step in progress runs again. A failed login ends the operation
     * with PublishProduct and Unknown. Returns true in every case.
     */
    private boolean fromLogin(boolean success) {
        if(success) {
            switch(mStep) {
                case GetUploadResToken:
                    toGetUploadResToken();
                    break;
                case UploadRes:
                    assert(false);
                    break;
                case Edit:
                    toEdit();
                    break;
                default:
                    break;
            }
        } else {
            complete(EventId.PublishProduct, OperErrorCode.Unknown);
        }
        
        return true;
    }
    
    /**
     * Only a successful binding during the token step restarts that step; any other binding is
     * left unhandled.
     */
    protected boolean fromBindPhone(BindPhoneOperation op) {
        boolean handled = false;
        if(op.isSuccess() && mStep == Step.GetUploadResToken) {
            handled = true;
            toGetUploadResToken();
        } 
        return handled;
    }
    
    private void toGetUploadResToken() {
        mStep = Step.GetUploadResToken;
        GetUploadResTokenOperation op = new GetUploadResTokenOperation();
        op.addCompleteListener(mCompleteListener);
        op.process();
    }
    
    /**
     * A token failure ends the operation under UploadRes, with the process status converted to an
     * error code.
     */
    private void fromGetUploadResToken(GetUploadResTokenOperation op) {
        if(op.isSuccess()) {
           toUploadRes(op.getQiniuToken());
        } else {
            complete(EventId.UploadRes, Util.convertFromProcessStatus(op.getStatus()));
        }
    }

    
    private void toUploadRes(String qiniuToken) {
        mStep = Step.UploadRes;
        UploadResOperation op = new UploadResOperation();
        op.addCompleteListener(mCompleteListener);
        op.setQiniuToken(qiniuToken);
        op.process();
    }
    
    private void fromUploadRes(UploadResOperation op) {
        if(op.isSuccess()) {
            // Upload success is announced under UploadRes without ending the operation, and then
            // the edit begins.
            notifyStatusEvent(EventId.UploadRes,OperErrorCode.Success);
            toEdit();
        } else {
            complete(EventId.UploadRes,OperErrorCode.Unknown);
        }
    }
    
    /**
     * Only records the step; subclasses extend it to send the edit.
     */
    protected void toEdit() {
        mStep = Step.Edit;
    }
    
    /**
     * Child operation that requests an upload token. Status 0 is the only case in which the token
     * is stored.
     */
    private class GetUploadResTokenOperation extends ProtocolOperation {
        private String mQiniuToken = "";
        public String getQiniuToken() {
            return mQiniuToken;
        }
        
        public boolean process() {
			final GetUploadResTokenProcess process = new GetUploadResTokenProcess();
			process.run(new ResponseListener() {
				@Override
				public void onResponse(String requestId) {
					if(process.getStatus() == 0) {
                        mQiniuToken = process.getUploadToken();
                        logger.d("get uploader token success " + mQiniuToken);
                    }
                    setStatus(process.getStatus());
                    notifyComplete();
				}
			});
			return true;
        }
    }
    
    /**
     * One file to upload: its slot on the product, its local path and, once uploaded, its URL.
     */
    private static class Media {
        public MediaType type;
        public String path;
        public String url;
    }
    private enum MediaType {
        MainPhoto, AttachPhoto1, AttachPhoto2, AttachPhoto3, Voice
    }


    /**
     * Uploads each local media file of mProduct to Qiniu with the token set beforehand. It then
     * polls on a Handler until every file has a URL or a failure is seen, and finally writes the
     * URLs back to the product.
     */
    private class UploadResOperation extends Operation {
        private String mQiniuToken = "";
        /**
         * Starts true; a missing file or any failed upload clears it.
         */
        private boolean success = true;
        
        private List<Media> mMedias = new ArrayList<Media>();
        
        public void setQiniuToken(String value) {
            mQiniuToken = value;
        }
        
        public boolean isSuccess() {
            return success;
        }
        
        public boolean process() {
        	
            // Only non-empty values that are not already URLs are collected, in this slot order.
            inMedias(MediaType.MainPhoto, mProduct.getMainPhoto());
            inMedias(MediaType.AttachPhoto1, mProduct.getAttachPhoto1());
            inMedias(MediaType.AttachPhoto2, mProduct.getAttachPhoto2());
            inMedias(MediaType.AttachPhoto3, mProduct.getAttachPhoto3());
            inMedias(MediaType.Voice, mProduct.getVoice());
            
            //图片压缩
            compress();

            for (final Media media : mMedias) {
                final File file = new File(media.path);
                // A missing file stops the loop. Files already handed to IO.putFile keep
                // uploading, but the poll below sees the cleared flag and completes.
                if (!file.exists()) {
                    success = false;
                    logger.e("uploade resource fail.file not exist " + media.path);
                    break;
                }

                // Names join the type, a 14-digit yyyyMMddHHmmss timestamp and a UUID, then the
                // suffix. Images use "image" and ".jpg", and voice uses "voice" and ".amr".
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                final String time = sDateFormat.format(new Date());
                
                String resType = "image";
                String subfix = ".jpg";
                if(media.type == MediaType.Voice) {
                    resType = "voice";
                    subfix = ".amr";
                }
                final String fileName = resType + time + StringUtils.createUUID() + subfix;

                logger.d("upload start for file:" + media.path + ".name is " + fileName);

				IO.putFile(mQiniuToken, fileName, file, new PutExtra(), new JSONObjectRet() {
                    @Override
                    public void onProcess(long current, long total) {
                    }

					@Override
					public void onSuccess(JSONObject resp) {
						// isAllUploaded checks this URL, so the poll finishes once every upload
						// callback has succeeded.
						media.url = QiniuAdapter.getMediaUrl(fileName);
						logger.d("upload resource success " + media.path + ".name is " + fileName + ".hash is " + resp.optString("hash", ""));
					}

					@Override
					public void onFailure(Exception ex) {
						ex.printStackTrace();
						success = false;
						logger.e("update resource fail " + media.path);
					}

                });
            }
            
            // The Handler binds to the calling thread's Looper, so the check below runs on that
            // thread every 100 ms.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Failure is checked first, so one failed upload completes the operation
                    // without waiting for the others.
                    if(!success) {
                        notifyComplete();
                    } else if(isAllUploaded()) {
                        logger.d("upload all resource success");
                        setMediaUrl();
                        notifyComplete();
                    } else {
                        // Neither finished nor failed yet, so the check runs again in 100 ms.
                        handler.postDelayed(this, 100);
                    }
                }
            });
            
            return true;
        }
        
        /**
         * True when every collected media has a URL, including when nothing was collected, so a
         * product with no local files completes at once.
         */
        private boolean isAllUploaded() {
            for(Media media : mMedias) {
                if(StringUtils.isEmpty(media.url)) {
                    return false;
                }
            }
            
            return true;
        }
        
        private void setMediaUrl() {
            for(Media media : mMedias) {
                switch(media.type) {
                    case MainPhoto:
                        mProduct.setMainPhoto(media.url);
                        break;
                    case AttachPhoto1:
                        mProduct.setAttachPhoto1(media.url);
                        break;
                    case AttachPhoto2:
                        mProduct.setAttachPhoto2(media.url);
                        break;
                    case AttachPhoto3:
                        mProduct.setAttachPhoto3(media.url);
                        break;
                    case Voice:
                        mProduct.setVoice(media.url);
                        break;
                    default:
                        break;
                }
            }
        }

        private void inMedias(MediaType type, String value) {
            if (!StringUtils.isEmpty(value) && !UrlUtil.isUrlString(value)) {
                Media media = new Media();
                media.type = type;
                media.path = value;
                mMedias.add(media);
            }
        }
        
            /**
             * Re-encodes each local image of at least 50 KB as JPEG in place, lowering the quality
             * until the result is small enough. Voice files, smaller files and images that fail to
             * decode are left untouched.
             */
            private void compress() {
                for(Media media : mMedias) {
                if (media.type == MediaType.Voice) {
                    continue;
                }
                File file = new File(media.path);
                if(file.length() < 50 * 1024) {
                    continue;
                }

                    Bitmap image = BitmapFactory.decodeFile(media.path);
                    if (image == null) {
                        continue;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // For example, if this quality-80 output is 120 KB, the loop below tries 90,
                    // then 80, 70 and down to 10, and stops at the first result that passes.
                    // Because of integer division, anything under 51 KB passes.
                    image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    int options = 100;
                    // 循环判断如果压缩后图片是否大于50kb,大于继续压缩
                    while (baos.toByteArray().length / 1024 > 50) {
                        options -= 10;
                        if (options <= 0) break;
                        baos.reset();
                        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    }

                // The compressed bytes overwrite the file at the same path, and that file is what
                // gets uploaded.
                FileUtil.writeToBytes(baos.toByteArray(), media.path);
                
                if (!image.isRecycled()) {
                    image.recycle();
                }
                }
            }
            
        }
    }
