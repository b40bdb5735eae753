package com.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AbstractAQuery;

/**
 * Image loading as the app's views call it, handed on to AQuery: target picks the view, loadImage
 * fetches the picture (with memory and file cache) into it.
 */
public class ImageQuery extends AbstractAQuery<ImageQuery> {

    public ImageQuery(View root) {
        super(root);
    }

    public ImageQuery(Context context) {
        super(context);
    }

    public ImageQuery target(ImageView view) {
        return id(view);
    }

    public ImageQuery loadImage(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId,
                                Bitmap preset, int animId, float ratio) {
        return image(url, memCache, fileCache, targetWidth, fallbackId, preset, animId, ratio);
    }
}
