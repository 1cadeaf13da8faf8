/*
 * Bitmap and drawable helpers for Android: downloading an image into a Bitmap, greying drawables
 * with a colour matrix, saving a bitmap as a PNG file and recycling bitmaps. Both greyDrawable
 * overloads apply the shared BT_SELECTED matrix and change the drawable in place. The download and
 * save methods only log failures, so callers see a null bitmap or no file.
 */
package com.garrerio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 图片工具类
 */
public class ImageUtil {


    /**
     * A 4x5 colour matrix in which the red, green and blue rows use the same weights, so all three
     * channels get one luminance value, and the last row keeps alpha. For a pure red pixel
     * (255,0,0), each channel becomes about 0.308 × 255 ≈ 78.
     */
    public static final float[] BT_SELECTED = new float[]{
            0.308F, 0.609F, 0.082F, 0.0F, 0.0F,
            0.308F, 0.609F, 0.082F, 0.0F, 0.0F,
            0.308F, 0.609F, 0.082F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F};

    /**
     * 释放图片资源
     */
    public static void destroy(Bitmap bitmap) {
        // The isRecycled check lets the same bitmap be passed again without recycling it twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();//请记得将影像回收!
        }
    }

    /**
     * Returns null when the status is not 200, when the request or read fails, or when the bytes
     * cannot be decoded; the whole body is held in memory before decoding.
     */
    public static Bitmap loadImageFromUrl(String url) {
        Bitmap bitmap = null;
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpUtil.HTTP_CODE_SUCCESS) {
                HttpEntity responseEntity = response.getEntity();
                InputStream is = null;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    is = responseEntity.getContent();
                    FileUtil.copy(is, byteArrayOutputStream);
                    byte[] content = byteArrayOutputStream.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                } finally {
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down in finally releases the client's connections on every path, including
            // failures.
            client.getConnectionManager().shutdown();
        }
        return bitmap;
    }

    /**
     * 将资源图片转换为灰色图片
     */
    public static Drawable greyDrawable(Context context, int rid) {
        Drawable myImage = context.getResources().getDrawable(rid);
        myImage.mutate();//这步要加上，否则该控件所属背景也会一同改变。
        // Any earlier filter is cleared first, so the result depends only on the grey matrix.
        myImage.clearColorFilter();

        ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(BT_SELECTED);
        myImage.setColorFilter(matrixColorFilter);
        return myImage;
    }

    /**
     * 将图片转换为灰色图片
     */
    public static Drawable greyDrawable(Context context, Drawable drawable) {
        // The same instance is changed and returned; a null drawable is simply returned as null.
        if (drawable == null) {
            return null;
        }
        drawable.mutate();//这步要加上，否则该控件所属背景也会一同改变。
        drawable.clearColorFilter();
        ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(BT_SELECTED);
        drawable.setColorFilter(matrixColorFilter);
        return drawable;
    }

    public static void saveBitmapPNG(Bitmap bitmap, String localPath) {
        if (bitmap == null || localPath == null) {
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality argument of 1.
            bitmap.compress(Bitmap.CompressFormat.PNG, 1, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
