// Plain stand-in for the image-chooser library's multiple-pick result (the app picks one video).
package com.kbeanie.imagechooser.api;

public class ChosenVideos {
}
