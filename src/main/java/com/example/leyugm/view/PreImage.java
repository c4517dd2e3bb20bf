/*
 * PhotoView subclass that offers only a Context constructor and adds no behavior.
 */
package com.example.leyugm.view;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/**
 * 重写photoview
 *
 */
public class PreImage extends PhotoView {
    public PreImage(Context context) {
        super(context);
    }
}
