// Replacement for the image-chooser library's video listener.
package com.kbeanie.imagechooser.api;

public interface VideoChooserListener {
    void onVideoChosen(ChosenVideo video);

    void onVideosChosen(ChosenVideos videos);

    void onError(String reason);
}
