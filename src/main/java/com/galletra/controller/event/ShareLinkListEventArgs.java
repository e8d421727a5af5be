/*
 * Pairs an operation status with a list of ShareLink values for a listener; the list reference is
 * stored as passed and may be null.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;
import com.galletra.model.ShareLink;

import java.util.ArrayList;

public class ShareLinkListEventArgs extends StatusEventArgs{
	
	private ArrayList<ShareLink> shareLinks = null;

	public ShareLinkListEventArgs(OperErrorCode errCode,
			ArrayList<ShareLink> shareLinks) {
		super(errCode);
		
		this.shareLinks = shareLinks;
	}

	public ArrayList<ShareLink> getShareLinks() {
		return shareLinks;
	}
	
	

}
