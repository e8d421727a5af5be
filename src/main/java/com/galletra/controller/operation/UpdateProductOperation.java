/*
 * Updates a product in two stages: the product's four photo paths and its voice path go to an
 * UploadResOperation, and once that reports success each resulting url is copied back onto the
 * product, which is then sent through an UpdateProductProcess. Both stages end in complete, which
 * raises one status event and leaves the operation. setProduct must be called before process,
 * since every step reads mProduct.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.protocol.UpdateProductProcess;

import java.util.ArrayList;
import java.util.List;

public class UpdateProductOperation extends Operation{
	
	/**
	 * Type codes tag each FileResource so the success callback can route its url back to the
	 * matching product field; they must stay distinct from each other.
	 */
	private static final int FileTypeMainPhoto      = 1;
	private static final int FileTypeAttachPhoto1   = 2;
	private static final int FileTypeAttachPhoto2   = 3;
	private static final int FileTypeAttachPhoto3   = 4;
	private static final int FileTypeVoice          = 5;

	public void setProduct(final Product value){
		mProduct = value;
	}
	
	@Override
	public void process() {
		
		toUploadRes();
	}
	
	private void toUploadRes(){
		List<UploadResOperation.FileResource> files = new ArrayList<UploadResOperation.FileResource>();
		// The four photos are flagged as images so the upload compresses them and names them .jpg,
		// while the voice below is flagged false and gets an .amr name.
		files.add(UploadResOperation.FileResource.create(mProduct.getMainPhoto(), FileTypeMainPhoto, true));
		files.add(UploadResOperation.FileResource.create(mProduct.getAttachPhoto1(), FileTypeAttachPhoto1, true));
		files.add(UploadResOperation.FileResource.create(mProduct.getAttachPhoto2(), FileTypeAttachPhoto2, true));
		files.add(UploadResOperation.FileResource.create(mProduct.getAttachPhoto3(), FileTypeAttachPhoto3, true));
		files.add(UploadResOperation.FileResource.create(mProduct.getVoice(), FileTypeVoice, false));
		UploadResOperation op = new UploadResOperation();
		op.setFiles(files);
		op.setEventListener(new EventListener() {
			@Override
			public void onEvent(EventId aId, EventArgs aArgs) {
				if (StatusEventArgs.isSuccess(aArgs)){
					// The same FileResource objects passed to the upload are read here, because
					// the upload writes each url into them in place.
					for(UploadResOperation.FileResource res : files){
						switch(res.type){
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
					// The update runs only after every url has been written back, so the server
					// receives uploaded urls rather than local paths.
					toUpdate();
				}else{
					// An upload failure is reported under UploadRes with Unknown, and no update
					// request is sent.
					complete(EventId.UploadRes, OperErrorCode.Unknown);
				}
			}
		});
		op.process();
	}
	
	private void toUpdate(){
        UpdateProductProcess process = new UpdateProductProcess();
        process.setProduct(mProduct);
        runDefaultProtocolOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
            	// The protocol's own result code is forwarded unchanged under UpdateProduct.
            	complete(EventId.UpdateProduct, StatusEventArgs.getCode(args));
            }
        });
	}
	
	private void complete(EventId aId, OperErrorCode aCode){
		notifyStatusEvent(aId, aCode);
		leave();
	}

	private Product mProduct = null;
}
