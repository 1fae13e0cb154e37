/*
 * Bundles three strings (a video id, an upload address and an upload auth value) into one plain
 * bean. The setters only assign, so a partly filled instance is possible and nothing checks that
 * all three are present.
 */
package com.lanvotia.colavideo.model;

/**
 * Upload credentials from postInfo/createUpload for the VOD client.
 */
public class UploadParams {

    private String videoId;
    private String uploadAddress;
    private String uploadAuth;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getUploadAddress() {
        return uploadAddress;
    }

    public void setUploadAddress(String uploadAddress) {
        this.uploadAddress = uploadAddress;
    }

    public String getUploadAuth() {
        return uploadAuth;
    }

    public void setUploadAuth(String uploadAuth) {
        this.uploadAuth = uploadAuth;
    }
}
