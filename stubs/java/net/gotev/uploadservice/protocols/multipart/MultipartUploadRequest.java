// Stand-in for Upload Service (v4)'s MultipartUploadRequest: subscribe() starts a real multipart/form-data
// POST to the given URL through UploadServiceConfig's OkHttpClient, on a background thread, with each file
// (a path, a file:// or a content:// URI) as a part. Then, on the main looper, while the lifecycle owner is
// at least STARTED: onProgress, onSuccess (2xx/3xx) or onError, then onCompleted; when it is not,
// onCompletedWhileNotObserving.
package net.gotev.uploadservice.protocols.multipart;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MultipartUploadRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "upload-service");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final String serverUrl;
    private final String uploadId = UUID.randomUUID().toString();
    private final List<String[]> files = new ArrayList<>();

    public MultipartUploadRequest(Context context, String serverUrl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String filePath, String parameterName) {
        files.add(new String[]{filePath, parameterName});
        return this;
    }

    public void subscribe(final Context context, final LifecycleOwner lifecycleOwner, final RequestObserverDelegate delegate) {
        final long startTime = System.currentTimeMillis();
        // The library runs each upload in its own service and shows a notification for it; this
        // stub runs the work on one of its own daemon threads and shows no notification.
        EXECUTOR.execute(() -> {
            long total = 0;
            ServerResponse response = null;
            Throwable error = null;
            try {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (String[] file : files) {
                    // Each file is read whole into memory before the request is sent, whereas the
                    // library streams the file as it uploads.
                    byte[] bytes = read(file[0]);
                    total += bytes.length;
                    String name = fileName(file[0]);
                    body.addFormDataPart(file[1], name, RequestBody.create(bytes, MediaType.parse(contentType(file[0], name))));
                }
                Request request = new Request.Builder().url(serverUrl).post(body.build()).build();
                try (Response r = UploadServiceConfig.getOkHttpClient().newCall(request).execute()) {
                    ResponseBody rb = r.body();
                    response = new ServerResponse(r.code(), rb == null ? "" : rb.string());
                }
                if (!response.isSuccessful()) {
                    error = new IOException("Upload failed with HTTP " + response.getCode() + ": " + response.getBodyString());
                }
            } catch (Throwable t) {
                error = t;
            }
            final UploadInfo info = new UploadInfo(uploadId, startTime, error == null ? total : 0, total);
            final ServerResponse answer = response;
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    delegate.onCompletedWhileNotObserving();
                    return;
                }
                // Progress is reported once, after the response has arrived, whereas the library
                // reports it repeatedly while the bytes are being sent.
                delegate.onProgress(context, info);
                if (failure == null) delegate.onSuccess(context, info, answer);
                else delegate.onError(context, info, failure);
                delegate.onCompleted(context, info);
            });
        });
    }

    private byte[] read(String path) throws IOException {
        Uri uri = Uri.parse(path);
        InputStream in;
        if ("content".equals(uri.getScheme())) in = context.getContentResolver().openInputStream(uri);
        else if ("file".equals(uri.getScheme())) in = new FileInputStream(new File(uri.getPath()));
        else in = new FileInputStream(new File(path));
        if (in == null) throw new IOException("Cannot open " + path);
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static String fileName(String path) {
        String segment = Uri.parse(path).getLastPathSegment();
        return segment == null || segment.isEmpty() ? "file" : segment;
    }

    private String contentType(String path, String name) {
        Uri uri = Uri.parse(path);
        String type = "content".equals(uri.getScheme()) ? context.getContentResolver().getType(uri) : null;
        if (type == null) type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }
}
