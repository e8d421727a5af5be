/*
 * Exposes product actions to the UI: saving drafts locally, listing and searching products,
 * publishing, updating, tag suggestions and creating a payment link. A draft is stored in the
 * Persistor store only after its photos and voice file have been copied into ResourceController's
 * pending directory. Network calls take one of two forms. Some run a protocol process through the
 * inherited runDefaultOperation, and a wrapping callback repackages the process's parsed result
 * into a typed event. Others build an operation object, give it the caller's listener and start it
 * with process(). Each repackaged event is sent with EventId.None, so callers tell results apart
 * by the event-args type and its code.
 */
package com.galletra.controller;

import com.galletra.controller.event.CategoryListEventArgs;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.controller.event.TagsEventArgs;
import com.galletra.controller.event.WeiPayEventArgs;
import com.galletra.controller.operation.GetProductListOperation;
import com.galletra.controller.operation.PublishProductOperation;
import com.galletra.controller.operation.UpdateProductOperation;
import com.galletra.db.Persistor;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.model.Product;
import com.galletra.model.WeiPay;
import com.galletra.protocol.CreateWeiPayProcess;
import com.galletra.protocol.GetMyProductListProcess;
import com.galletra.protocol.GetRecommendProductProcess;
import com.galletra.protocol.GetTagSuggestionProcess;
import com.galletra.protocol.ProductActionProcess;
import com.galletra.protocol.PublishTextProcess;
import com.galletra.protocol.ResponseListener;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProductController extends BaseController {
    /**
     * Stamps the draft with the current user and time. It then replaces each media path with the
     * path of its copy in the pending directory, so the stored draft points at those copies
     * instead of the caller's files. A path that is empty or names no existing file becomes ""
     * through copyFileToSavePath.
     */
    public void addToDraft(Product product) {
        product.setPublisher(Const.Application.getMyself());
        product.setTime(System.currentTimeMillis());

        // copy file and to pending path
        product.setMainPhoto(copyFileToSavePath(product.getMainPhoto()));
        product.setAttachPhoto1(copyFileToSavePath(product.getAttachPhoto1()));
        product.setAttachPhoto2(copyFileToSavePath(product.getAttachPhoto2()));
        product.setAttachPhoto3(copyFileToSavePath(product.getAttachPhoto3()));
        product.setVoice(copyFileToSavePath(product.getVoice()));

        // An id of 0 marks a product that has never been stored. A nonzero id means an earlier
        // copy may already be in the store, so it is removed before the add below.
        if (product.getId() != 0) {
            Persistor.self().getProdudct().remove(product); // remove if it is duplicated
        }
        Persistor.self().getProdudct().add(product);
    }

    /**
     * Returns the copy's path in the pending directory. It returns "" when filePath is empty or
     * names no existing file, and filePath itself when copying or closing fails. Only the file
     * name is kept: /sdcard/DCIM/a.jpg is copied to getPendingPath() + "a.jpg", so sources with
     * the same name map to the same target.
     */
    private String copyFileToSavePath(String filePath) {
        String ret = "";
        if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {
            ret = ResourceController.getPendingPath() + new File(filePath).getName();
            // A file already in the pending directory, such as a draft saved a second time, maps
            // onto itself. Opening it for writing would truncate the source before it is read, so
            // the path is returned without copying.
            if (new File(ret).getAbsoluteFile().equals(new File(filePath).getAbsoluteFile())) {
                return ret;
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                // copy file
                input = new BufferedInputStream(new FileInputStream(new File(filePath)));
                output = new BufferedOutputStream(new FileOutputStream(new File(ret)));
                // Copies in 4096-byte chunks. read returns -1 at end of stream, and only the first
                // read bytes of each chunk are written.
                byte[] buffer = new byte[4096];
                int read = 0;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Falling back to the original path keeps the draft pointing at the source file
                // when no copy could be made.
                ret = filePath;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = filePath;
                }
            }
        }
        return ret;
    }

    /**
     * Requests the current user's products in the given state, starting from startId. When the
     * process completes, the wrapping listener reads the parsed list back from the process and
     * forwards it with the result code taken from arg.
     */
    public void listMyProduct(final int state, final long startId, final EventListener listener) {
        final GetMyProductListProcess process = new GetMyProductListProcess();
        process.setState(state);
        process.setId(startId);

        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId ev, EventArgs arg) {
                listener.onEvent(
                        EventId.None,
                        new StatusListEventArgs(StatusEventArgs.getCode(arg), process.getStatusList()));
            }
        });
    }

    /**
     * Follows the same pattern as listMyProduct, but forwards the process's category list in a
     * CategoryListEventArgs.
     */
    public void listRecommend(final EventListener listener) {
        final GetRecommendProductProcess process = new GetRecommendProductProcess();

        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId ev, EventArgs arg) {
                listener.onEvent(EventId.None, new CategoryListEventArgs(StatusEventArgs.getCode(arg), process.getCategoryList()));
            }
        });
    }

    /**
     * Sends the action code for product id. The caller's listener receives the process's event
     * unchanged, with no repackaging.
     */
    public void action(long id, int action, final EventListener listener) {
        final ProductActionProcess process = new ProductActionProcess();
        process.setId(id);
        process.setAction(action);

        runDefaultOperation(process, listener);
    }

    //************** This is a whole operation, contains request and send to partner action
    public void publish(Product product, List<String> sharePlatformNames, boolean isImportRequest, final EventListener listener) {
        List<String> shareSdkPlatformNames = new ArrayList<String>();
        for (String platformName : sharePlatformNames) {
            shareSdkPlatformNames.add(ShareController.convertToShareSdkName(platformName));
        }

        final PublishProductOperation op = new PublishProductOperation();
        op.setProduct(product);
        op.setPlatformNames(shareSdkPlatformNames);
        op.setEventListener(listener);

        op.process();
    }

    // this is a text request
    public void publish(String text, final EventListener listener) {
        PublishTextProcess process = new PublishTextProcess(text);

        runDefaultOperation(process, listener);
    }

    // update a product
    public void update(Product p, EventListener listener) {
        final UpdateProductOperation op = new UpdateProductOperation();
        op.setProduct(p);
        op.setEventListener(listener);

        op.process();
    }

    /**
     * The WeiPay passed on holds the link parsed by the process and the money the caller asked
     * for, not an amount read back from the response. It is built on failure as well, so callers
     * must check the code before using the link.
     */
    public void createWeiPay(final double money, final EventListener listener) {
        final CreateWeiPayProcess process = new CreateWeiPayProcess();
        process.setMoney(money);

        runDefaultOperation(process, new EventListener() {
            @Override
            public void onEvent(EventId ev, EventArgs arg) {
                WeiPay weiPay = new WeiPay();
                weiPay.setLink(process.getLink());
                weiPay.setValue(money);

                WeiPayEventArgs resultEvent = new WeiPayEventArgs(
                        StatusEventArgs.getCode(arg),
                        weiPay);
                listener.onEvent(EventId.None, resultEvent);
            }
        });
    }

    /**
     * Runs the process directly instead of through runDefaultOperation, so the result is decided
     * here. Status 0 yields Success with the parsed tags, and any other status yields Unknown with
     * an empty list. value is echoed in both cases, so the caller can tell which input a reply
     * belongs to.
     */
    public void getTagSuggestion(final String value, final EventListener listener) {
        final GetTagSuggestionProcess process = new GetTagSuggestionProcess();

        process.run(new ResponseListener() {
            @Override
            public void onResponse(String requestId) {
                TagsEventArgs args = null;

                if (process.getStatus() == 0) {
                    args = new TagsEventArgs(OperErrorCode.Success, value, process.getTags());
                } else {
                    args = new TagsEventArgs(OperErrorCode.Unknown, value, new ArrayList<>());

                }

                listener.onEvent(EventId.None, args);
            }
        });
    }

    /**
     * Each list method builds a fresh GetProductListOperation and sets only the options it names,
     * leaving the rest at the operation's defaults. listByTime always requests time order.
     */
    public void listByTime(EventListener listener) {
        GetProductListOperation op = new GetProductListOperation();
        op.setOrderByTime(true);
        op.setEventListener(listener);

        op.process();
    }

    /**
     * Price order is on or off as the caller passes it; no other option is set.
     */
    public void listByPrice(boolean orderByPrice, EventListener listener) {
        GetProductListOperation op = new GetProductListOperation();
        op.setOrderByPrice(orderByPrice);
        op.setEventListener(listener);

        op.process();
    }

    public void listByRelation(boolean orderByRelation, EventListener listener) {
        GetProductListOperation op = new GetProductListOperation();
        op.setOrderByRelation(orderByRelation);
        op.setEventListener(listener);

        op.process();
    }

    /**
     * The distance array is handed over as given; how it is used is decided inside the operation.
     */
    public void listByDistance(double[] distance, EventListener listener) {
        GetProductListOperation op = new GetProductListOperation();
        op.setOrderByDistance(distance);
        op.setEventListener(listener);

        op.process();
    }

    /**
     * Combines a category filter with every ordering option in one request. How several true flags
     * interact is decided by the operation.
     */
    public void listByCategory(ArrayList<Integer> categoryList, boolean orderByTime,
                               boolean orderByPrice, double[] distance,
                               boolean orderByRelation, EventListener listener) {

        GetProductListOperation op = new GetProductListOperation();

        op.setCategoryList(categoryList);
        op.setOrderByRelation(orderByRelation);
        op.setOrderByPrice(orderByPrice);
        op.setOrderByTime(orderByTime);
        op.setOrderByDistance(distance);
        op.setEventListener(listener);

        op.process();
    }

    // get the product list by id and state
    public void list(long id, int state, EventListener listener) {
        // Filters only by id and state, with no ordering option set.
        GetProductListOperation op = new GetProductListOperation();
        op.setId(id);
        op.setState(state);
        op.setEventListener(listener);

        op.process();
    }

    /**
     * Takes the same ordering options as listByCategory, but filters by keyword instead of by
     * categories.
     */
    public void searchProduct(boolean orderByTime, boolean orderByPrice,
                               double[] distance, boolean orderByRelation,
                               String keyword, EventListener listener) {
        GetProductListOperation op = new GetProductListOperation();

        op.setOrderByRelation(orderByRelation);
        op.setOrderByPrice(orderByPrice);
        op.setOrderByTime(orderByTime);
        op.setOrderByDistance(distance);
        op.setKeyWord(keyword);
        op.setEventListener(listener);

        op.process();
    }
}
