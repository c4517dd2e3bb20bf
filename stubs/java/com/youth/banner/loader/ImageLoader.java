// Stand-in for the banner library's ImageLoader (not served): the app's way of filling one banner page's
// ImageView from one of the images handed to Banner.setImages.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
