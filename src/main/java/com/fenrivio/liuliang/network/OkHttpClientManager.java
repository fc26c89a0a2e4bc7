/*
 * Wraps one shared OkHttpClient behind static entry points for GET, form POST, multipart upload
 * and file download. Requests run on OkHttp's background threads, and results are posted through a
 * main-looper Handler, so every ResultCallback method runs on the main thread. A reply counts as
 * success only with a 2xx status; then the body text, or for downloads the saved file path, goes
 * to onResponse. Network errors, other status codes and read or write failures go to onError. The
 * upload and download helpers are inner classes that share the client and the delivery methods.
 */
package com.fenrivio.liuliang.network;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 网络请求：异步GET、表单POST、文件上传与下载，回调都在主线程
 */
public class OkHttpClientManager {
    private static OkHttpClientManager mInstance;

    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final UploadDelegate mUploadDelegate = new UploadDelegate();
    private final DownloadDelegate mDownloadDelegate = new DownloadDelegate();

    /**
     * Created on first use and synchronized, so concurrent first calls still get one instance and
     * one client.
     */
    private static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * 异步GET，回调得到返回的文本
     */
    public static void getAsyn(String url, ResultCallback<String> callback) {
        getInstance().deliverResult(new Request.Builder().url(url).build(), callback);
    }

    /**
     * 异步表单POST
     */
    public static void postAsyn(String url, Param[] params, ResultCallback<String> callback) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // params must not be null; each entry becomes one form field, in array order.
        for (Param param : params) {
            form.add(param.key, param.value);
        }
        getInstance().deliverResult(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    public static UploadDelegate getUploadDelegate() {
        return getInstance().mUploadDelegate;
    }

    public static DownloadDelegate getDownloadDelegate() {
        return getInstance().mDownloadDelegate;
    }

    private void deliverResult(Request request, final ResultCallback<String> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status is turned into an IOException such as "HTTP 404", so it
                    // reaches the same onError path as a failed body read.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body into memory on the background thread before
                    // the result is posted.
                    sendSuccess(response.body().string(), callback);
                } catch (IOException e) {
                    sendFailed(response.request(), e, callback);
                }
            }
        });
    }

    private void sendFailed(final Request request, final Exception e, final ResultCallback<String> callback) {
        // Posting to the main-looper Handler moves the callback from the OkHttp thread onto the UI
        // thread.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    private void sendSuccess(final String response, final ResultCallback<String> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    /**
     * 文件上传：multipart表单，文件与参数一起提交
     */
    public class UploadDelegate {
        public void postAsyn(String url, String[] fileKeys, File[] files, Param[] params,
                             ResultCallback<String> callback, Object tag) {
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Param param : params) {
                builder.addFormDataPart(param.key, param.value);
            }
            // fileKeys and files are parallel arrays: fileKeys[i] is the form field name for
            // files[i], so fileKeys needs at least as many entries as files, and params must not
            // be null.
            for (int i = 0; i < files.length; i++) {
                builder.addFormDataPart(fileKeys[i], files[i].getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
            }
            deliverResult(new Request.Builder().url(url).post(builder.build()).tag(tag).build(), callback);
        }
    }

    /**
     * 文件下载：保存到指定目录，回调得到文件的绝对路径
     */
    public class DownloadDelegate {
        public void downloadAsyn(final String url, final String destFileDir, final ResultCallback<String> callback) {
            final Request request = new Request.Builder().url(url).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    sendFailed(request, e, callback);
                }

                @Override
                public void onResponse(Response response) {
                    // The target file is named from the URL's last path segment, and an existing
                    // file with that name is overwritten.
                    File file = new File(destFileDir, fileName(url));
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            // Copies in 8 KB chunks, so a large file is never held in memory all
                            // at once.
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            // Both streams are closed even when a read or write fails; the error
                            // still reaches the catch below and then onError.
                            out.close();
                            in.close();
                        }
                        sendSuccess(file.getAbsolutePath(), callback);
                    } catch (IOException e) {
                        sendFailed(request, e, callback);
                    }
                }
            });
        }

        private String fileName(String url) {
            // The query string is cut off before the last segment is taken, so
            // ".../files/app.apk?v=2" gives "app.apk".
            String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /**
     * Param fields are package-private and are read directly by the form and multipart builders
     * above.
     */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Only String results are produced here, and both methods are called on the main thread.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
