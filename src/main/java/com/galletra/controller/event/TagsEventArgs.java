/*
 * Pairs an operation status with a source string and a list of strings; both are kept exactly as
 * passed to the constructor.
 */
package com.galletra.controller.event;

import com.galletra.controller.OperErrorCode;

import java.util.ArrayList;

public class TagsEventArgs extends StatusEventArgs {

	private String mSrc = "";
	private ArrayList<String> mValue = null;

	public TagsEventArgs(OperErrorCode code,String src,
			ArrayList<String> value) {
		super(code);
		mSrc = src;
		mValue = value;
	}

	public String getSrc() {
		return mSrc;
	}
	
	public ArrayList<String> getValue() {
		return mValue;
	}

}
