/*
 * Manages the app's image and media resources. These are the tmp, cache and pending directories on
 * external storage, the Universal Image Loader setup for user, product and banner images, cached
 * downloads of URLs to files, and the record-and-recognition operation kept in
 * OperationRepository. init() must run before any display method, because it builds the display
 * option sets and initializes the shared ImageLoader singleton. The URL-taking display methods
 * accept either a URL or a local path and turn paths into file URIs. Recording follows an order:
 * start registers and runs a new operation, stop halts it but leaves it findable so its result and
 * file name can be read, and remove unregisters it.
 */
package com.galletra.controller;

import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.galletra.R;
import com.galletra.controller.event.StringEventArgs;
import com.galletra.controller.operation.Operation;
import com.galletra.controller.operation.OperationRepository;
import com.galletra.controller.operation.RecordAndRecognitionOperation;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.HttpClient;
import com.galletra.util.Const;
import com.galletra.util.FileUtil;
import com.galletra.util.UrlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public class ResourceController {
    /**
     * All three directories sit under external storage and end in a slash, so callers append a
     * bare file name.
     */
    private final static String TmpImagePath = Environment.getExternalStorageDirectory() + "/Android/data/com.xian/tmp/";
    private final static String cacheImagePath = Environment.getExternalStorageDirectory() + "/Android/data/com.xian/cache/";
    private final static String PendingImagePath = Environment.getExternalStorageDirectory() + "/Android/data/com.xian/pending/";

    private static DisplayImageOptions userOption = null;
    private static DisplayImageOptions productOption = null;
    private static DisplayImageOptions localOption = null;
    private static DisplayImageOptions bannerOption = null;

    static {
        // Runs when the class loads, so the tmp and pending directories exist before
        // downloadToFile or ProductController write into them. mkdirs leaves existing directories
        // alone, and the cache directory is not created here.
        new File(TmpImagePath).mkdirs();
        new File(PendingImagePath).mkdirs();
    }

    /**
     * The four option sets differ only in their placeholders. Each caches on disc and in memory,
     * honours EXIF orientation and fades images in over 200 ms.
     */
    public static void init() {
        userOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_head) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_head) // resource or drawable
                .showImageOnFail(R.drawable.default_head) // resource or drawable
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200))
                .build();

        // Products show a plain colour while loading, and the default product drawable when the
        // URI is empty or loading fails.
        productOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.product_loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_product) // resource or drawable
                .showImageOnFail(R.drawable.default_product) // resource or drawable
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200))
                .build();

        localOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_product) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_product) // resource or drawable
                .showImageOnFail(R.drawable.default_product) // resource or drawable
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200))
                .build();

        // Banners use the header background drawable for loading, empty and failed states alike.
        bannerOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_activity_header_background) // resource or drawable
                .showImageForEmptyUri(R.drawable.user_activity_header_background) // resource or drawable
                .showImageOnFail(R.drawable.user_activity_header_background) // resource or drawable
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200))
                .build();

        // Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3, below normal priority. LIFO
        // order serves the most recently requested image first, and disc cache files are named by
        // the MD5 of the URI. Options default to userOption when a call gives none.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Const.Application)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(userOption)
                .imageDownloader(new BaseImageDownloader(Const.Application) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        return super.getStreamFromNetwork(HttpClient.toServer(imageUri), extra);
                    }
                })
                .build();

        // Initialize ImageLoader with configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    /**
     * For a URL, each escaped \/ is turned into / before loading, so "a\/b.jpg" becomes "a/b.jpg".
     * Anything else is taken as a local path and converted to a file URI for the loader.
     */
    public void displayUserImage(ImageView imageView, String url) {
        if (UrlUtil.isUrlString(url)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url.replace("\\/", "/"), imageView, userOption);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(url)).toString(), imageView, userOption);
        }
    }

    /**
     * Same handling as displayUserImage, but with the product placeholders.
     */
    public void displayProductImage(ImageView imageView, String url) {
        if (UrlUtil.isUrlString(url)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url.replace("\\/", "/"), imageView, productOption);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(url)).toString(), imageView, productOption);
        }
    }

    /**
     * Same handling as displayUserImage, but with the banner placeholders.
     */
    public void displayBannerImage(ImageView imageView, String url) {
        if (UrlUtil.isUrlString(url)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url.replace("\\/", "/"), imageView, bannerOption);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(url)).toString(), imageView, bannerOption);
        }
    }

    /**
     * Same as the two-argument displayProductImage, but also reports load events and download
     * progress to the given listeners.
     */
    public void displayProductImage(ImageView imageView, String url,
                                    ImageLoadingListener listener, ImageLoadingProgressListener progress) {
        if (UrlUtil.isUrlString(url)) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url.replace("\\/", "/"), imageView, productOption, listener, progress);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(url)).toString(), imageView, productOption, listener, progress);
        }
    }

    /**
     * filePath goes to the loader unchanged, with none of the URL or path handling above, so it
     * must already be a URI the loader accepts.
     */
    public void displayLocalProductImage(ImageView imageView, String filePath) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(filePath, imageView, localOption);
    }

    /**
     * The tmp file name is the MD5 of url, so the same url always maps to the same file. A later
     * request for it is answered from disk with no network call.
     */
    public void downloadToFile(String url, final EventListener listener) {
        // url -> tmpPath
        String fileName = new Md5FileNameGenerator().generate(url);
        final String fileFullName = getTmpPath() + fileName;

        if (new File(fileFullName).exists()) {
            Util.postEvent(listener, new StringEventArgs(OperErrorCode.Success, fileFullName));
        } else {
            // On success, writeToBytes is called before the event is posted, so the reported path
            // is the file just written. A failure reports Unknown with an empty path and calls the
            // listener directly rather than through Util.postEvent.
            HttpClient.getClient().get(url, new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // write file
                    FileUtil.writeToBytes(binaryData, fileFullName);
                    // return
                    Util.postEvent(listener, new StringEventArgs(OperErrorCode.Success, fileFullName));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    error.printStackTrace();
                    listener.onEvent(EventId.None, new StringEventArgs(OperErrorCode.Unknown, ""));
                }
            });
        }
    }

    public void startRecordAndRecognition(EventListener listener) {
        // Any recording operation already registered is removed before a new one is registered and
        // started. This way the lookups by class in the methods below do not reach the earlier
        // run.
        RecordAndRecognitionOperation op = (RecordAndRecognitionOperation) OperationRepository.self().find(RecordAndRecognitionOperation.class);
        if (op != null) {
            OperationRepository.self().remove(op);
        }

        op = new RecordAndRecognitionOperation();
        op.setEventListener(listener);
        OperationRepository.self().add(op);

        op.process();
    }

    /**
     * Stops the operation but keeps it registered, so getRecognitionResult and getRecordFileName
     * can still reach it afterwards. Does nothing when no operation is found.
     */
    public void stopRecordAndRecognition() {
        RecordAndRecognitionOperation op = (RecordAndRecognitionOperation) OperationRepository.self().find(RecordAndRecognitionOperation.class);
        if (op != null) {
            op.stop();
        }
    }

    /**
     * Returns "" when no recording operation is found, for example before start has been called.
     */
    public String getRecognitionResult() {
        RecordAndRecognitionOperation op = (RecordAndRecognitionOperation) OperationRepository.self().find(RecordAndRecognitionOperation.class);
        if (op != null) {
            return op.getRecognitionResult();
        }
        return "";
    }

    /**
     * Like getRecognitionResult, this returns "" when no recording operation is found.
     */
    public String getRecordFileName() {
        RecordAndRecognitionOperation op = (RecordAndRecognitionOperation) OperationRepository.self().find(RecordAndRecognitionOperation.class);
        if (op != null) {
            return op.getFileName();
        }
        return "";
    }

    /**
     * Call this after the result and file name have been read; once no operation is found, both
     * getters return "".
     */
    public void removeRecordAndRecognition() {
        Operation op = OperationRepository.self().find(RecordAndRecognitionOperation.class);
        OperationRepository.self().remove(op);
    }

    /**
     * getPendingPath is the directory ProductController copies draft media into.
     */
    public static String getCachePath() {
        return cacheImagePath;
    }

    public static String getTmpPath() {
        return TmpImagePath;
    }

    public static String getPendingPath() {
        return PendingImagePath;
    }
}
