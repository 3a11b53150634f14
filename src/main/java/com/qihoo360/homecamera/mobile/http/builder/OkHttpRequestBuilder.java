/*
 * A fluent builder: each setter stores its value and returns this same instance so calls chain,
 * and build hands the builder itself to a RequestCall. The params and headers maps are
 * LinkedHashMaps, so entries keep the order they were added in, and a repeated key overwrites the
 * earlier value in place.
 */
package com.qihoo360.homecamera.mobile.http.builder;

import com.qihoo360.homecamera.mobile.http.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects one request: url, form or query params, headers, files and tag.
 */
public class OkHttpRequestBuilder {

    /**
     * Final and set only by the constructor; OkHttpUtils passes "GET" or "POST".
     */
    public final String method;
    public String url;
    public Object tag;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final List<FileInput> files = new ArrayList<>();
    public boolean debug;
    public boolean isStatic;

    public OkHttpRequestBuilder(String method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public OkHttpRequestBuilder params(Map<String, String> params) {
        // A null map is ignored; a non-null map merges into what is already set, and its keys win.
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public OkHttpRequestBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    /**
     * Files pile up in call order; nothing here checks that the file exists.
     */
    public OkHttpRequestBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    /** The scheme comes from the server setting; the flag is not used. */
    public OkHttpRequestBuilder isHttps(boolean https) {
        return this;
    }

    /** Logs the request and its answer. */
    public OkHttpRequestBuilder isDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** A static page (story lists) rather than an API call: sent without the session headers. */
    public OkHttpRequestBuilder isStatic(boolean isStatic) {
        this.isStatic = isStatic;
        return this;
    }

    public RequestCall build() {
        // Each call creates a new RequestCall around this same builder instance.
        return new RequestCall(this);
    }

    public static class FileInput {
        public final String name;
        public final String filename;
        public final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
