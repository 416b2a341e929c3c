package com.lzy.imagepicker.view;

/**
 * Stand-in for the ImagePicker library's crop view; here only its frame style is used.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
