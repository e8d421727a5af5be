/*
 * Exposes user account actions to the UI: login and logout, phone binding, profile and avatar
 * updates, addresses, product and user lists, and following. Most network calls build a protocol
 * process, run it through the inherited runDefaultOperation, and wrap the caller's listener so
 * that on completion it gets typed event args, tagged EventId.None, made from the callback's
 * status and the result read back from that same process. Login and phone binding instead use
 * operation objects looked up in OperationRepository, so a step already under way is reused. The
 * default address is stored only on the device, in the "address" shared-preferences group.
 */
package com.galletra.controller;

import android.util.Pair;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.galletra.controller.event.AddressListEventArgs;
import com.galletra.controller.event.ProductListEventArgs;
import com.galletra.controller.event.ShopEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.controller.event.UserEventArgs;
import com.galletra.controller.event.UserListEventArgs;
import com.galletra.controller.operation.BindPhoneOperation;
import com.galletra.controller.operation.LoginOperation;
import com.galletra.controller.operation.OperationRepository;
import com.galletra.controller.operation.UpdateUserImageOperation;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.event.EventListenerHandle;
import com.galletra.model.Address;
import com.galletra.model.User;
import com.galletra.protocol.BaseProcess;
import com.galletra.protocol.FollowProcess;
import com.galletra.protocol.GetAddressListProcess;
import com.galletra.protocol.GetLikeUserListProcess;
import com.galletra.protocol.GetShopProcess;
import com.galletra.protocol.GetUserInfoProcess;
import com.galletra.protocol.GetUserLikeProductListProcess;
import com.galletra.protocol.GetUserTransProductListProcess;
import com.galletra.protocol.UpdateUserInfoProcess;
import com.galletra.protocol.UploadAddressProcess;
import com.galletra.sina.Sina;
import com.galletra.sina.SsoCallback;
import com.galletra.util.Const;
import com.galletra.util.SharedPreferencesUtil;

public class UserController extends BaseController {

    public static void init() {

    }

    public boolean canAutoLogin() {
        return LoginOperation.canAutoLogin();
    }

    /**
     * Reuses a LoginOperation already held by OperationRepository and calls process() only when
     * none exists, so a repeated call does not restart a login in progress. The listener is
     * attached after that, and the returned SsoCallback comes from the same operation.
     */
    public SsoCallback login(EventListener listener) {
        LoginOperation op = (LoginOperation) OperationRepository.self().find(LoginOperation.class);
        if (op == null) {
            op = new LoginOperation();
            op.process();
        }
        op.setEventListener(listener);

        return op.getCallback();
    }

    /**
     * Clears session state in this order: the application's current user, the Sina session, push
     * registration, and finally the token used by protocol processes, so later processes no longer
     * carry the previous token.
     */
    public void logout() {
        Const.Application.setMyself(null);
        Sina.self().logout();
        MiPushClient.unregisterPush((Const.Application));
        BaseProcess.setToken("");

    }

    /**
     * Starts the bind request on the shared BindPhoneOperation. findBindPhone never returns null,
     * so the guarded call always runs and the listener is attached only after the request has been
     * issued. The returned handle wraps the listener with a null second argument.
     */
    public EventListenerHandle bindPhoneRequest(String phone, String weixin, EventListener listener) {
        BindPhoneOperation op = findBindPhone(listener);
        if (op != null) {
            op.toBindPhoneRequest(phone, weixin);
        }
        op.setEventListener(listener);
        return new EventListenerHandle(listener, null);
    }

    /**
     * Repeats the request step on the shared operation; no phone is passed here, so any target
     * comes from the operation itself.
     */
    public void reBindPhoneRequest(EventListener listener) {
        BindPhoneOperation op = findBindPhone(listener);
        if (op != null) {
            op.toReBindPhoneReqest();
        }
        op.setEventListener(listener);
    }

    /**
     * Submits the code to the same operation, so call it after bindPhoneRequest for the lookup to
     * find the operation that sent the request.
     */
    public void bindPhone(String code, EventListener listener) {
        BindPhoneOperation op = findBindPhone(listener);
        if (op != null) {
            op.toBindPhone(code);
        }
        op.setEventListener(listener);
    }

    /**
     * Cancels on the operation the repository holds, or on a fresh one if it holds none; no
     * listener is attached.
     */
    public void cancelBindPhone() {
        BindPhoneOperation op = findBindPhone(null);
        if (op != null) {
            op.cancelBindPhone();
        }
    }

    public void cancelBindPhoneRequest() {
        BindPhoneOperation op = findBindPhone(null);
        if (op != null) {
            op.cancelBindPhoneRequest();
        }

    }

    /**
     * Returns the BindPhoneOperation held by OperationRepository, or a new instance if it holds
     * none, so the request, resend, bind and cancel calls act on one shared operation while the
     * repository holds it.
     */
    private BindPhoneOperation findBindPhone(final EventListener listener) {
        BindPhoneOperation operator = (BindPhoneOperation) OperationRepository.self().find(BindPhoneOperation.class);
        if (operator == null) {
            operator = new BindPhoneOperation();
        }
        return operator;
    }


    /**
     * The wrapper reads the shop from the finished process and pairs it with the status taken from
     * the callback args.
     */
    public void getShop(final EventListener listener) {
        final GetShopProcess process = new GetShopProcess();
        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                listener.onEvent(EventId.None, new ShopEventArgs(StatusEventArgs.getCode(args), process.getShop()));
            }
        });
    }

    /**
     * Unlike the process-based calls, the avatar update runs as an operation; the listener is set
     * before process() so events raised while processing reach it.
     */
    public void updateUserImage(Pair<String, String> param, EventListener listener) {
        UpdateUserImageOperation op = new UpdateUserImageOperation();
        op.setParam(param);
        op.setEventListener(listener);
        op.process();
    }

    /**
     * Reads the user held by the Sina singleton, not the application's current-user value that
     * logout clears.
     */
    public User getLocalUser() {
        return Sina.self().getUser();
    }

    public void uploadAddress(Address value, final EventListener listener) {

        final UploadAddressProcess process = new UploadAddressProcess();
        process.setAddress(value);

        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // String concatenation turns the id reported by the process into text, so an id of
                // 42 is delivered as "42".
                StringEventArgs addressArgs = new StringEventArgs(StatusEventArgs.getCode(args), "" + process.getAddressID());
                listener.onEvent(EventId.None, addressArgs);
            }
        });

    }

    /**
     * Rebuilds the default address from the eight keys that setDefaultAddress writes.
     */
    public Address getDefaultAddress() {

        String id = SharedPreferencesUtil.getString("address", "id", "");
        Address address = null;
        // An id of "0" or a missing id means no default is stored, so callers must handle null.
        // Any other id yields an Address whose missing fields read as empty strings.
        if (id.equals("0") || "".equals(id)) {
            return null;
        }
        address = new Address();
        address.setId(id);
        address.setProvince(SharedPreferencesUtil.getString("address", "province", ""));
        address.setCity(SharedPreferencesUtil.getString("address", "city", ""));
        address.setDistrict(SharedPreferencesUtil.getString("address", "district", ""));
        address.setAddress(SharedPreferencesUtil.getString("address", "address", ""));
        address.setName(SharedPreferencesUtil.getString("address", "name", ""));
        address.setPhone(SharedPreferencesUtil.getString("address", "phone", ""));
        address.setPostCode(SharedPreferencesUtil.getString("address", "postcode", ""));
        return address;
    }

    /**
     * Overwrites all eight keys read by getDefaultAddress; storing an address whose id is "0"
     * makes getDefaultAddress report none afterwards.
     */
    public void setDefaultAddress(Address value) {
        SharedPreferencesUtil.set("address", "id", value.getId());
        SharedPreferencesUtil.set("address", "province", value.getProvince());
        SharedPreferencesUtil.set("address", "city", value.getCity());
        SharedPreferencesUtil.set("address", "district", value.getDistrict());
        SharedPreferencesUtil.set("address", "address", value.getAddress());
        SharedPreferencesUtil.set("address", "name", value.getName());
        SharedPreferencesUtil.set("address", "phone", value.getPhone());
        SharedPreferencesUtil.set("address", "postcode", value.getPostCode());
    }

    public void listAddress(final EventListener listener) {

        final GetAddressListProcess process = new GetAddressListProcess();
        runDefaultOperation(process, new EventListener() {

            @Override
            public void onEvent(EventId id, EventArgs args) {
                AddressListEventArgs addressArgs = new AddressListEventArgs(StatusEventArgs.getCode(args), process.getAddresseList());
                listener.onEvent(EventId.None, addressArgs);
            }
        });

    }

    public void getUserInfo(Long id, String userName, final EventListener listener) {
        final GetUserInfoProcess process = new GetUserInfoProcess();
        // Only one lookup key is set on the process: id 15 queries by id and ignores userName,
        // while id 0 queries by userName.
        if (id != 0) {
            process.setUserID(id);
        } else {
            process.setUserName(userName);
        }
        runDefaultOperation(process, new EventListener() {

            @Override
            public void onEvent(EventId id, EventArgs args) {
                listener.onEvent(EventId.None, new UserEventArgs(StatusEventArgs.getCode(args), process.getUser()));
            }
        });

    }

    public void getLikedProductList(Long id, final EventListener listener) {
        final GetUserLikeProductListProcess process = new GetUserLikeProductListProcess();
        process.setId(id);
        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                listener.onEvent(EventId.None, new ProductListEventArgs(StatusEventArgs.getCode(args),
                        process.getProducts()));
            }
        });

    }

    /**
     * Same flow as getLikedProductList, only through GetUserTransProductListProcess.
     */
    public void getTransProductList(Long id, final EventListener listener) {
        final GetUserTransProductListProcess process = new GetUserTransProductListProcess();
        process.setId(id);
        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                listener.onEvent(EventId.None, new ProductListEventArgs(StatusEventArgs.getCode(args),
                        process.getProducts()));
            }
        });
    }

    public void updateUserInfo(final Pair<String, String> param, final EventListener listener) {
        final UpdateUserInfoProcess process = new UpdateUserInfoProcess();
        process.setParam(param);
        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                // Reports param.second, the value that was sent, paired with the status; nothing
                // is read back from the process.
                listener.onEvent(EventId.None,
                        new StringEventArgs(StatusEventArgs.getCode(args), param.second));
            }
        });
    }

    public void listLiker(long id, final EventListener listener) {
        final GetLikeUserListProcess process = new GetLikeUserListProcess();
        process.setId(id);
        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId id, EventArgs args) {
                listener.onEvent(EventId.None, new UserListEventArgs(StatusEventArgs.getCode(args),
                        process.getUserList()));
            }
        });
    }

    /**
     * isFollow is fixed when the process is built, so one method covers both directions. The
     * caller's listener goes straight to runDefaultOperation and gets the raw event id and args,
     * with no typed wrapper.
     */
    public void follow(long id,boolean isFollow,EventListener listener){
        FollowProcess process = new FollowProcess(isFollow);
        process.setId(id);
        runDefaultOperation(process,listener);
    }
}
