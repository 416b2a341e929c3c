package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Stand-in for the ImagePicker library's picked image: the absolute path of a local image file.
 */
public class ImageItem implements Serializable {
    public String path;
}
