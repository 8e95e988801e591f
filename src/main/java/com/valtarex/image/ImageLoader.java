/*
 * Loads a picture from an http URL or a local file, downsamples it by a power of two and shows it
 * in an ImageView. DisplayImage either decodes on the calling thread or starts a new thread per
 * call, posting the bitmap to a main-looper handler because views may only be touched there.
 * getBitmap reads the whole stream into memory, decodes only the bounds first, then decodes with
 * the chosen sample size; any failure yields null, which clears the view.
 */
package com.valtarex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.valtarex.adapters.Utils;
import com.valtarex.db.DatabaseHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows an image from a URL or a file path in an ImageView, decoded down to about
 * REQUIRED_SIZE pixels. A URL is fetched with the stored API key in the ApiKey header, as the server
 * asks of every request. With Sync the image is loaded on the calling thread, otherwise on a
 * background thread and set on the main thread.
 */
public class ImageLoader {
    /**
     * Target edge in pixels; DisplayImage reads it once per call, so a later change does not
     * affect a load already running.
     */
    public int REQUIRED_SIZE = 300;
    public boolean Sync = false;
    Context context;
    Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        final int size = REQUIRED_SIZE;
        if (Sync) {
            imageView.setImageBitmap(getBitmap(url, size));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url, size);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    Bitmap getBitmap(String url, int size) {
        try {
            InputStream in;
            // Any URL starting with "http", https included, goes over the network; everything else
            // is opened as a file path.
            if (url.startsWith("http")) {
                URLConnection connection = new URL(url).openConnection();
                connection.setRequestProperty("ApiKey", new DatabaseHelper(context).getValue(DatabaseHelper.SettingKey.APIKey));
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(url);
            }
            byte[] data = Utils.ReadAll(in);

            // Halve the scale until the image is no larger than needed.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            // Both sides must stay at least size after halving; e.g. 2000x1500 with size 300:
            // 1000/750 pass so scale 2, 500/375 pass so scale 4, 250 fails, leaving scale 4 and a
            // decode of about 500x375.
            int scale = 1;
            while (bounds.outWidth / scale / 2 >= size && bounds.outHeight / scale / 2 >= size) scale *= 2;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            // Network, file and decode errors all end here; unreadable data also decodes to null.
            return null;
        }
    }
}
