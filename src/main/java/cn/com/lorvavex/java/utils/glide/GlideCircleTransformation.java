/*
 * Glide bitmap transformation that crops each loaded image to a circle centred on it, sized to the
 * requested output. The constant ID feeds both the disk cache key and hashCode, so every instance
 * counts as the same transformation.
 */
package cn.com.lorvavex.java.utils.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that crops the image to a centred circle (avatars).
 */
public class GlideCircleTransformation extends BitmapTransformation {
    private static final String ID = "cn.com.lorvavex.java.utils.glide.GlideCircleTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, matching their shared hashCode, so Glide can reuse cached
        // results made by another instance.
        return o instanceof GlideCircleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
