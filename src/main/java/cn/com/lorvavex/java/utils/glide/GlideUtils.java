/*
 * Loads images from URLs or files into ImageViews through Glide, with one static method per mix of
 * host, placeholder style and caching. Each method builds a fresh RequestOptions and runs
 * Glide.with(host).load(source).apply(options).into(iv), so calls share no state. The host passed
 * to Glide.with (Context, Activity, Fragment or View) decides whose lifecycle the request follows.
 * The request is then paused or cleared along with that screen. The variants differ in placeholder
 * and error drawable (a caller resource id or a #f5f5f5 ColorDrawable), disk caching (ALL or
 * NONE), GIF decoding, priority and a circular crop for avatars.
 */
package cn.com.lorvavex.java.utils.glide;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideUtils {

    /**
     * @param url
     * @param defDrawable 默认图片
     * @param iv
     */
    public static void load(Context context, String url, int defDrawable, ImageView iv) {

        // The same resource id is both placeholder and error image, so a failed load looks like
        // one still in progress. DiskCacheStrategy.ALL keeps both the downloaded data and the
        // resized result on disk, so a repeat load of the same URL can skip the network.
        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(defDrawable)//图片加载出来前，显示的图片
                .dontAnimate()
                .error(defDrawable)//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        // The 200 ms cross-fade runs when the loaded image replaces the placeholder.
        Glide.with(context)
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }


    //纯色占位图
    public static void load(Context context, String url, ImageView iv) {

        // There is no fitCenter here, so Glide picks its default transformation from the
        // ImageView's own scale type. The placeholder and error are new #f5f5f5 ColorDrawables
        // built on each call.
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .dontAnimate()
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(context)
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }

    /**
     * 不进行磁盘缓存
     *
     * @param context
     * @param url
     * @param iv
     */
    public static void loadNoCache(Context context, String url, ImageView iv) {

        // Same as the Context/url overload without fitCenter, except for DiskCacheStrategy.NONE.
        // Nothing is written to disk, so the image is fetched again whenever it is not in Glide's
        // memory cache.
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .dontAnimate()
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.NONE);//都不缓存

        Glide.with(context)
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }

    /**
     * Loads a local File instead of a URL, so Glide decodes from storage. With
     * DiskCacheStrategy.ALL, the decoded and resized result is also kept in Glide's disk cache.
     */
    public static void loadFile(Activity activity, File file, ImageView iv) {

        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .dontAnimate()
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(activity)
                .load(file)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);

    }

    /**
     * @param url
     * @param defDrawable 默认图片
     * @param iv
     */
    public static void load(Activity activity, String url, int defDrawable, ImageView iv) {

        // Options match the Context overload; only the Glide.with target differs, tying the
        // request to this Activity's lifecycle.
        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(defDrawable)//图片加载出来前，显示的图片
                .dontAnimate()
                .error(defDrawable)//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(activity)
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }


    /**
     * @param url
     * @param defDrawable 默认图片
     * @param iv
     */
    public static void load(AppCompatActivity activity, String url, int defDrawable, ImageView iv) {

        // AppCompatActivity is also an Activity, so Java picks this overload over the Activity one
        // whenever the caller's static type is AppCompatActivity. Glide then follows that
        // activity's lifecycle.
        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(defDrawable)//图片加载出来前，显示的图片
                .dontAnimate()
                .error(defDrawable)//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(activity)
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }



    /**
     * 加载gif图片，不缓存
     * @param activity
     * @param imageUrl
     * @param iv
     */
    public static void loadGif(Activity activity, String imageUrl, ImageView iv) {

        // asGif forces GIF decoding, so a URL that is not a GIF fails and shows the error
        // drawable. With NONE, every load that misses the memory cache downloads the GIF again.
        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.NONE);//都不缓存

        // asGif() comes first so the builder decodes to a GifDrawable; apply and load then
        // configure that builder.
        Glide.with(activity)
                .asGif()
                .apply(options)
                .load(imageUrl)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .into(iv);
    }

    /**
     * Uses the framework android.app.Fragment. There is no transition and disk caching is NONE, so
     * the image appears without a cross-fade and is not written to disk.
     */
    public static void load(Fragment fragment, String url, int defDrawable, ImageView iv) {

        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(defDrawable)//图片加载出来前，显示的图片
                .error(defDrawable)//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.NONE);//都不缓存

        Glide.with(fragment).load(url).apply(options).into(iv);
    }

    /**
     * Same options as the framework Fragment overload, but the request follows a support-library
     * Fragment's lifecycle.
     */
    public static void load(android.support.v4.app.Fragment fragment, String url, int defDrawable, ImageView iv) {

        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(defDrawable)//图片加载出来前，显示的图片
                .error(defDrawable)//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.NONE);//都不缓存

        Glide.with(fragment).load(url).apply(options).into(iv);
    }

    /**
     * Context variant of loadGif: it caches to disk and runs at Priority.LOW, so it waits behind
     * NORMAL requests when Glide's queue is busy.
     */
    public static void loadGif(Context context, String imageUrl, ImageView iv) {

        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.LOW)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(context)
                .asGif()
                .apply(options)
                .load(imageUrl)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .into(iv);
    }

    /**
     * Same as loadGif(Context) except for Priority.NORMAL and the Activity lifecycle. With no
     * fitCenter, scaling follows the ImageView's scale type.
     */
    public static void loadGifShaiDetail(Activity activity, String imageUrl, ImageView iv) {

        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(activity)
                .asGif()
                .apply(options)
                .load(imageUrl)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .into(iv);
    }

    /**
     * Non-GIF loader for an AppCompatActivity with fitCenter, the #f5f5f5 placeholder, cross-fade
     * and full disk caching.
     */
    public static void loadShaiDetail(AppCompatActivity activity, String imageUrl, ImageView iv) {

        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(activity)
                .load(imageUrl)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }

    /**
     * 纯色占位图
     * @param fragment
     * @param imageUrl
     * @param iv
     */
    public static void load(android.support.v4.app.Fragment fragment, String imageUrl, ImageView iv) {

        // Support-Fragment version with the #f5f5f5 placeholder, fitCenter, cross-fade and full
        // disk caching.
        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(fragment)
                .load(imageUrl)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }

    /**
     * fragment 中使用这个load banner图
     *
     * @param fragment
     * @param imageUrl
     * @param iv
     */
    public static void loadHomeBanner(android.support.v4.app.Fragment fragment, String imageUrl, ImageView iv) {

        // Options and request match load(Fragment, String, ImageView) above line for line, but
        // they are separate copies, so editing one leaves the other unchanged.
        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(fragment)
                .load(imageUrl)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }


    /**
     * Glide.with(view) looks up the Fragment or Activity holding the view and follows its
     * lifecycle. This overload runs at Priority.LOW with no disk cache.
     */
    public static void load(View view, String url, int defDrawable, ImageView iv) {

        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(defDrawable)//图片加载出来前，显示的图片
                .error(defDrawable)//图片加载失败后，显示的图片
                .priority(Priority.LOW)//优先级
                .diskCacheStrategy(DiskCacheStrategy.NONE);//都不缓存

        Glide.with(view)
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }

    /**
     * GlideCircleTransformation is applied to the loaded bitmap only. The placeholder and error
     * drawables are shown as given, and there is no cross-fade transition.
     */
    public static void loadAvatar(AppCompatActivity activity, String url, int defDrawable,
                                  int errorDrawable, ImageView iv) {
        // 圆形处理
        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(defDrawable)//图片加载出来前，显示的图片
                .dontAnimate()
                .error(errorDrawable)//图片加载失败后，显示的图片
                .transform(new GlideCircleTransformation()) // 圆形处理
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(activity)
                .load(url)
                .apply(options)
                .into(iv);
    }

    /**
     * Support-Fragment twin of the AppCompatActivity avatar loader, with separate placeholder and
     * error resources.
     */
    public static void loadAvatar(android.support.v4.app.Fragment fragment, String url, int defDrawable,
                                  int errorDrawable, ImageView iv) {
        // 圆形处理
        RequestOptions options = new RequestOptions()
                .fitCenter() //居中显示
                .placeholder(defDrawable)//图片加载出来前，显示的图片
                .dontAnimate()
                .error(errorDrawable)//图片加载失败后，显示的图片
                .transform(new GlideCircleTransformation()) // 圆形处理
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(fragment)
                .load(url)
                .apply(options)
                .into(iv);
    }

    /**
     * View-scoped version of the #f5f5f5 loader, with NORMAL priority and full disk caching.
     */
    public static void load(View view, String url, ImageView iv) {

        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载出来前，显示的图片
                .dontAnimate()
                .error(new ColorDrawable(Color.parseColor("#f5f5f5")))//图片加载失败后，显示的图片
                .priority(Priority.NORMAL)//优先级
                .diskCacheStrategy(DiskCacheStrategy.ALL);//都缓存

        Glide.with(view)
                .load(url)
                .transition(new DrawableTransitionOptions().crossFade(200))
                .apply(options)
                .into(iv);
    }
}
