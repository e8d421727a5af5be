/*
 * Holds helpers shared by controllers. postEvent queues a listener call on the application's
 * handler, so it runs later on that handler's thread rather than in the caller.
 * convertFromProcessStatus turns numeric process statuses into OperErrorCode values.
 */
package com.galletra.controller;

import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.util.Const;

public class Util {

    /**
     * The Runnable captures the listener, id and args, so the listener must still be able to
     * handle the event when the handler runs it.
     */
    public static void postEvent(final EventListener listener,
                                 final EventId eventId, final EventArgs args) {
        Const.Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(eventId, args);
            }
        });
    }

    public static void postEvent(EventListener listener, EventArgs args) {
        postEvent(listener, EventId.None, args);
    }

    // Maps server/process status codes to operation error codes
    public static OperErrorCode convertFromProcessStatus(int status) {
        OperErrorCode code;
        // Several statuses collapse into Unknown, while a status not listed falls to None instead.
        // For example, -7 maps to NotBindPhone, -3 to Unknown and -5 to None.
        switch (status) {
            case 0:
                code = OperErrorCode.Success;
                break;
            case -1:
            case -2:
            case -3:
            case -10:
            case -102:
                code = OperErrorCode.Unknown;
                break;
            case -7:
                code = OperErrorCode.NotBindPhone;
                break;
            case -300:
                code = OperErrorCode.VerifyCodeTimeout;
                break;
            case -351:
                code = OperErrorCode.SendSmsTooBusy;
                break;
            case -106:
                code = OperErrorCode.SendSmsFail;
                break;
            case -502:
                code = OperErrorCode.AlreadyBindPhone;
                break;
            case -600:
                code = OperErrorCode.VerifyCodeNotSame;
                break;
            case -107:
                code = OperErrorCode.BindPhoneLimit;
                break;
            case -50:
                code = OperErrorCode.StockIsZeroCannotOnline;
                break;

            case -1000:
                code = OperErrorCode.NetDisable;
                break;
            default:
                code = OperErrorCode.None;
                break;
        }
        return code;
    }
}
