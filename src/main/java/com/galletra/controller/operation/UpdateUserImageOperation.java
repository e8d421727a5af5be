/*
 * Uploads one image and then stores its url in the user's info: param.second is the local image
 * path, and param.first is paired with the new url and passed to updateUserInfo. The result goes
 * out as a StringEventArgs carrying both the code and mUrl, which stays empty when the upload
 * fails.
 */
package com.galletra.controller.operation;

import android.util.Pair;

import com.galletra.controller.ControllerFactory;
import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;

import java.util.ArrayList;
import java.util.List;

public class UpdateUserImageOperation extends Operation {
	
	public void setParam(final Pair<String, String> value){
		param = value;
	}
	
	@Override
	public void process() {
		toUploadRes();
	}
	
	private void toUploadRes(){
		List<UploadResOperation.FileResource> files = new ArrayList<UploadResOperation.FileResource>();
		// The type code is 0 because only one file is sent and nothing routes on it.
		files.add(UploadResOperation.FileResource.create(param.second, 0, true));
		UploadResOperation op = new UploadResOperation();
		op.setFiles(files);
		op.setEventListener(new EventListener() {
			@Override
			public void onEvent(EventId aId, EventArgs aArgs) {
				if (!StatusEventArgs.isSuccess(aArgs))
					UpdateUserImageOperation.this.complete(EventId.UploadRes, OperErrorCode.Unknown);
				else{
					// The url is read from the FileResource that the upload filled in place; index
					// 0 is the only entry.
					mUrl = files.get(0).url;
					toUpdate();
				}
			}
		});
		op.process();
	}
	
	private void toUpdate(){
		Pair<String, String> p = Pair.create(param.first, mUrl);
		ControllerFactory.self().getUser().updateUserInfo(p, new EventListener() {
			@Override
			public void onEvent(EventId faId, EventArgs aArgs) {
				// The update's result code is reported under UpdateImage together with the
				// uploaded url.
				complete(EventId.UpdateImage, StatusEventArgs.getCode(aArgs));
			}
		});
	}
	
	private void complete(EventId aId, OperErrorCode aCode){
		notifyEvent(aId, new StringEventArgs(aCode, mUrl));
		leave();
	}

	private Pair<String, String> param = null;
	/**
	 * Starts empty so a failed upload reports an empty url rather than null.
	 */
	private String mUrl = "";
}
