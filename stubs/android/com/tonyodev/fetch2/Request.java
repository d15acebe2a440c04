/*
 * Stand-in for Fetch's Request: a URL to download into a file, with headers and a tag. Its id is
 * derived from the URL and the file, as Fetch's is.
 */
package com.tonyodev.fetch2;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    private final String url;
    private final String file;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String tag;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public int getId() {
        return (url + file).hashCode();
    }

    public String getUrl() { return url; }
    public String getFile() { return file; }
    public Map<String, String> getHeaders() { return headers; }
    public void addHeader(String name, String value) { headers.put(name, value); }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    /** Downloads start in the order they are enqueued, on any network. */
    public void setPriority(Priority priority) { }
    public void setNetworkType(NetworkType networkType) { }
}
