/*
 * Replaces Glide's loader for GlideUrl with an OkHttp loader so that image downloads report
 * progress. A network interceptor wraps each response body in ProgressResponseBody, whose reads
 * report running byte counts to a ProgressDispatcher. The dispatcher looks up a
 * ProgressUpdateListener by URL string in a static map, thins the updates by that listener's
 * granularity and posts them to the main thread. The maps are static and shared by every
 * dispatcher instance, so per-URL state outlives any single response.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class GlideProgressAppModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older module declarations.
        return false;
    }


    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //  Interceptor 생성
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // The body is wrapped after proceed, so only bytes that are read through the
                // wrapped body are counted.
                Response originalResponse = chain.proceed(request);

                // Each response gets its own dispatcher and Handler, but the listener and
                // percentage maps they use are static and shared.
                ProgressDispatcher progressDispatcher = new ProgressDispatcher();
                Response.Builder responseBuilder = originalResponse.newBuilder();
                responseBuilder.body(new ProgressResponseBody(request.url(), originalResponse.body(), progressDispatcher));
                return responseBuilder.build();
            }
        });

        //  추가해 줬기 때문에 기존에 있을 ModuleGlide는 삭제
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
    }

    static private class ProgressResponseBody extends ResponseBody {
        private final HttpUrl url;
        private final ResponseBody upstreamBody;
        private final ProgressListener listener;
        private BufferedSource cachedSource;

        ProgressResponseBody(HttpUrl url, ResponseBody body, ProgressListener listener) {
            this.url = url;
            this.upstreamBody = body;
            this.listener = listener;
        }

        @Override public MediaType contentType() {
            return upstreamBody.contentType();
        }

        @Override public long contentLength() {
            return upstreamBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is built once, so repeated calls share one buffer and one
            // running byte count.
            if (cachedSource == null) {
                cachedSource = Okio.buffer(wrapSource(upstreamBody.source()));
            }
            return cachedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0;

                @Override public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesReadOnce = super.read(sink, byteCount);
                    long totalSize = upstreamBody.contentLength();
                    // At end of stream read returns -1 and the count is set to the content length.
                    // For a 1000-byte body read as 400 then 600, the reports are 400, 1000, then
                    // 1000 again.
                    bytesRead = bytesReadOnce == -1L ? totalSize : bytesRead + bytesReadOnce;
                    listener.onProgress(url, bytesRead, totalSize);
                    return bytesReadOnce;
                }
            };
        }
    }

    static private class ProgressDispatcher
            implements ProgressListener {
        private static final Map<String, ProgressUpdateListener> listeners =
                new HashMap<>();
        private static final Map<String, Long> lastPercentages =
                new HashMap<>();


        private final Handler handler;

        ProgressDispatcher() {
            handler = new Handler(Looper.getMainLooper());
        }

        static void remove(String url) {
            listeners.remove(url);
            lastPercentages.remove(url);
        }

        private boolean shouldNotify(String url, long progress, long total, float granularity) {
            // A granularity of 0, the first bytes and full completion always pass the check.
            if (granularity == 0 || progress == 0 || total == progress) {
                return true;
            }
            float percent = 100f * progress / total;
            // Progress is grouped into steps of granularity percent. With granularity 10, 250 of
            // 1000 is 25% and lands in step 2; 290 is also step 2 and is dropped; 300 is step 3
            // and is sent.
            long currentProgressPercentage = (long) (percent / granularity);
            Long lastProgressPercentage = lastPercentages.get(url);
            if (lastProgressPercentage == null || currentProgressPercentage != lastProgressPercentage) {
                lastPercentages.put(url, currentProgressPercentage);
                return true;
            }
            return false;
        }

        @Override
        public void onProgress(final HttpUrl url, final long bytesRead, final long expectedLength) {
            final String key = url.toString();


            final ProgressUpdateListener listener = listeners.get(key);
            if (listener == null) {
                return;
            }
            // Once the expected length is reached, both entries for the URL are dropped. The
            // listener was fetched beforehand, so this final update is still posted, and with no
            // stored step it passes shouldNotify.
            if (expectedLength <= bytesRead) {
                remove(key);
            }
            if (shouldNotify(key, bytesRead, expectedLength, listener.getGranularity())) {
                // The read runs on whatever thread consumes the body, so the callback is posted to
                // the main looper as ProgressUpdateListener promises.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(bytesRead, expectedLength);
                    }
                });
            }
        }
    }


    private interface ProgressListener {
        void onProgress(HttpUrl url, long bytesRead, long totalBytes);
    }

    public interface ProgressUpdateListener {
        /**
         * Percentage step between updates; 0 sends an update on every read.
         */
        float getGranularity();
        /**
         * Called on the main thread when the progress changes.
         */
        void onProgress(long progress, long total);
    }
}
