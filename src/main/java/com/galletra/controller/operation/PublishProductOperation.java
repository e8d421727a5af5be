/*
 * Publishes a product in three steps. First its main photo, three attached photos and voice file
 * are uploaded through UploadResOperation, and the product's fields are replaced with the returned
 * urls. Next the publish request runs; on success the stored local copy is removed and the server
 * id and share link are set. Finally a separate share operation is started for the chosen
 * platforms. A failure at the upload or publish step reports a status and ends the operation.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.db.Persistor;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.protocol.PublishProductProcess;
import com.galletra.util.Const;

import java.util.ArrayList;
import java.util.List;

public class PublishProductOperation extends Operation {
	private Product mProduct = null;
	/**
	 * Handed unchanged to the share operation.
	 */
	protected List<String> mPlatformNames = null;

	public void setProduct(Product mProduct) {
		this.mProduct = mProduct;
	}
	
	public void setPlatformNames(List<String> value) {
		mPlatformNames = value;
	}

	@Override
	public void process() {
		toUploadRes();
	}

	/**
	 * Each FileResource is tagged with one of these codes so the upload callback can write its url
	 * back to the matching product field.
	 */
	private final static int FileTypeMainPhoto = 1;
	private final static int FileTypeAttachPhoto1 = 2;
	private final static int FileTypeAttachPhoto2 = 3;
	private final static int FileTypeAttachPhoto3 = 4;
	private final static int FileTypeVoice = 5;
	
	private void toUploadRes() {
		final List<UploadResOperation.FileResource> files = new ArrayList<UploadResOperation.FileResource>();
		files.add(UploadResOperation.FileResource.create(mProduct.getMainPhoto(), FileTypeMainPhoto, true));
		files.add(UploadResOperation.FileResource.create(mProduct.getAttachPhoto1(), FileTypeAttachPhoto1, true));
		files.add(UploadResOperation.FileResource.create(mProduct.getAttachPhoto2(), FileTypeAttachPhoto2, true));
		files.add(UploadResOperation.FileResource.create(mProduct.getAttachPhoto3(), FileTypeAttachPhoto3, true));
		files.add(UploadResOperation.FileResource.create(mProduct.getVoice(), FileTypeVoice, false));
		
		UploadResOperation op = new UploadResOperation();
		op.setFiles(files);
		op.setEventListener(new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				if (StatusEventArgs.isSuccess(args)) {
					
					// replace local paths with the uploaded urls
					for (UploadResOperation.FileResource res : files) {
						// A type not listed here leaves the product unchanged.
						switch (res.type) {
						case FileTypeMainPhoto:
							mProduct.setMainPhoto(res.url);
							break;
						case FileTypeAttachPhoto1:
							mProduct.setAttachPhoto1(res.url);
							break;
						case FileTypeAttachPhoto2:
							mProduct.setAttachPhoto2(res.url);
							break;
						case FileTypeAttachPhoto3:
							mProduct.setAttachPhoto3(res.url);
							break;
						case FileTypeVoice:
							mProduct.setVoice(res.url);
							break;
						}
					}
					
					toPublish();
				} else {
					// Every upload failure is reported as Unknown, whatever the cause.
					complete(EventId.UploadRes, OperErrorCode.Unknown);
				}
			}
		});
		op.process();
	}

	private void toPublish() {
		// The current user is set as publisher before the request is built.
		mProduct.setPublisher(Const.Application.getMyself());
		
		final PublishProductProcess process = new PublishProductProcess();
		process.setProduct(mProduct);
		runDefaultProtocolOperation(process, new EventListener() {
			@Override
			public void onEvent(EventId id, EventArgs args) {
				if (StatusEventArgs.isSuccess(args)) {
					logger.d("publish product success " + mProduct.getContent());
					
					// The stored copy is removed before the id and share link are overwritten with
					// the server's values.
					Persistor.self().getProdudct().remove(mProduct);
					mProduct.setId(Long.valueOf(process.getInsertedId()));
					mProduct.getShareLink().setLink(process.getLink());
				}
				
				// complete calls leave, so this operation is unregistered before sharing starts;
				// the share operation registers itself when constructed.
				complete(EventId.PublishProduct, StatusEventArgs.getCode(args));
				if (StatusEventArgs.isSuccess(args)) {
					toShare();
				}
			}
		});
	}
	
	private void toShare() {
		ShareOperation.ShareProductOperation op = new ShareOperation.ShareProductOperation();
		op.setProduct(mProduct);
		op.setPlatformNames(mPlatformNames);
		op.process();
	}
	
	/**
	 * Sends the status event and then unregisters the operation.
	 */
	private void complete(EventId id, OperErrorCode code) {
		notifyStatusEvent(id, code);
		leave();
	}
}
