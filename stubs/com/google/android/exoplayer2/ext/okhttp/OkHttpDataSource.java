// Stand-in for ExoPlayer's OkHttp extension, com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource (ExoPlayer
// is served by no registry here): reads a resource with an HTTP GET through the given OkHttp Call.Factory.
package com.google.android.exoplayer2.ext.okhttp;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the URI with one GET through the Call.Factory and streams the response body. Unlike the
 * real source, a non-2xx reply throws a plain IOException.
 */
public final class OkHttpDataSource implements DataSource {
    private final Call.Factory callFactory;
    @Nullable
    private Response response;
    @Nullable
    private InputStream stream;

    private OkHttpDataSource(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request request = new Request.Builder().url(dataSpec.uri.toString()).build();
        response = callFactory.newCall(request).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            close();
            // The real source throws HttpDataSource.InvalidResponseCodeException here, which
            // carries the status code and headers.
            throw new IOException("Response code: " + code);
        }
        stream = response.body().byteStream();
        long length = response.body().contentLength();
        return length < 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int read = stream.read(buffer, offset, length);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
        }
        response = null;
        stream = null;
    }

    public static final class Factory implements DataSource.Factory {
        private final Call.Factory callFactory;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory);
        }
    }
}
