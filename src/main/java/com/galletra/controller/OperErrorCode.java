package com.galletra.controller;

/**
 * Enumerates operation outcome codes, from Success to verification, SMS and phone-binding
 * failures.
 */
public enum OperErrorCode {
	None,
	Success,
	Unknown,
	UserCancel,
	NetDisable,
	Operating,
	VerifyCodeNotSame,
	VerifyCodeTimeout,
	AlreadyBindPhone,
	NotBindPhone,
	CancelBindPhone,
	StockIsZeroCannotOnline,
	SendSmsFail,
	BindPhoneLimit,
	SendSmsTooBusy
}
