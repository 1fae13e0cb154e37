// Replacement for the image-chooser library's picked video: the local file it was turned into.
package com.kbeanie.imagechooser.api;

public class ChosenVideo {
    private final String videoFilePath;

    ChosenVideo(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }
}
