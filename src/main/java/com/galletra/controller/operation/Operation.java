/*
 * Base for asynchronous multi-step operations that register in the process-wide
 * OperationRepository when constructed and report progress to at most one listener. Subclasses
 * implement process, chain protocol calls through runDefaultProtocolOperation, and call leave once
 * they finish so the repository drops them. Events are not delivered inline but posted through the
 * application handler.
 */
package com.galletra.controller.operation;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.BaseProcess;
import com.galletra.util.Const;
import com.galletra.util.Logger;

public abstract class Operation {
	protected final static Logger logger = new Logger("operation");
	
	public abstract void process();
	
	private EventListener mEventListener = null;
	
	/**
	 * Every subclass instance is added to the repository here and stays there until it calls
	 * leave.
	 */
	public Operation() {
		enter();
	}

	public void setEventListener(EventListener value) {
		mEventListener = value;
	}

	protected void enter() {
		OperationRepository.self().add(this);
	}
	
	protected void leave() {
		OperationRepository.self().remove(this);
	}
	
	protected void runDefaultProtocolOperation(BaseProcess protocol, EventListener listener) {
		DefaultProtocolOperation op = new DefaultProtocolOperation(protocol);
		op.setEventListener(listener);
		op.process();
	}
	
	public void notifyStatusEvent(EventId id, OperErrorCode code) {
		notifyEvent(id, new StatusEventArgs(code));
	}
	
	/**
	 * The overloads without an id send EventId.None.
	 */
	public void notifyStatusEvent(OperErrorCode code) {
		notifyEvent(new StatusEventArgs(code));
	}
	
	public void notifyEvent(EventArgs args) {
		notifyEvent(EventId.None, args);
	}
	
	/**
	 * With no listener set, the event is dropped and nothing is posted.
	 */
	public void notifyEvent(final EventId id, final EventArgs args) {
		if (mEventListener != null) {
			// deliver the event on the main thread
			Const.Application.getHandler().post(new Runnable() {
				@Override
				public void run() {
					mEventListener.onEvent(id, args);
				}
			});
		}
	}
}
