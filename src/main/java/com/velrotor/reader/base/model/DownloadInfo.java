package com.velrotor.reader.base.model;

/**
 * The download state of one issue. {@code status} is an HTTP-like code: 192 while the download is
 * running or paused, 200 when it is done.
 */
public class DownloadInfo {
    public final String customer;
    public final int catalogId;
    public int status;

    public DownloadInfo(String customer, int catalogId, int status) {
        this.customer = customer;
        this.catalogId = catalogId;
        this.status = status;
    }

    public int getStatusCode() {
        return status;
    }
}
