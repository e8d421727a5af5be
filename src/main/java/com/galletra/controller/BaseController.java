/*
 * Base for controllers. runDefaultOperation wraps a protocol process in a
 * DefaultProtocolOperation, attaches the listener, and then starts it.
 */
package com.galletra.controller;

import com.galletra.controller.operation.DefaultProtocolOperation;
import com.galletra.event.EventListener;
import com.galletra.protocol.BaseProcess;

public class BaseController {
	
	protected void runDefaultOperation(BaseProcess process, EventListener listener){
		DefaultProtocolOperation op = new DefaultProtocolOperation(process);
		op.setEventListener(listener);
		op.process();
	}
}
