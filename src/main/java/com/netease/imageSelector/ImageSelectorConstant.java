/*
 * Shared constants for image selection: two selection modes, the extra key for the result list,
 * three request codes and two preview modes.
 */
package com.netease.imageSelector;

public class ImageSelectorConstant {

    /**
     * 多选模式
     */
    public static final int MODE_MULTIPLE = 1;

    /**
     * 单选模式
     */
    public static final int MODE_SINGLE = 2;


    public static final String OUTPUT_LIST = "outputList";

    public static final int REQUEST_IMAGE = 66;

    public static final int REQUEST_CAMERA = 67;

    public static final int REQUEST_PREVIEW = 68;

    public static final int PREVIEW_MODE_NORMAL = 0;

    public static final int PREVIEW_MODE_DELETE = 1;

}
