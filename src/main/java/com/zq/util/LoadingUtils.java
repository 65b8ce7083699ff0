/*
 * Animates a loading image by showing a growing top slice of the loading2 drawable. startLoading
 * decodes the bitmap and starts a thread that posts a frame to the Handler every 100 ms. Each
 * frame crops the rows from the top down to height*index/10 and steps index through 1 to 10.
 * finishLoading clears the flag, which ends the loop and makes any frames still queued return
 * early, then recycles the shared bitmap. The state is static, so one animation runs at a time,
 * and startLoading must come before finishLoading.
 */
package com.zq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.zq.kplan.R;

public class LoadingUtils {
    private static boolean isloading = false;
    private static Bitmap b;
    private static int index = 0;
    /**
     * This Handler binds to the looper of the thread that first loads this class, and frames run
     * on that thread.
     */
    private static Handler mhandler = new Handler();

    public static void startLoading(final Context context, final ImageView iv) {
        isloading = true;
        b = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading2);
        index = 1;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isloading) {
                    try {
                        Thread.sleep(100);
                        mhandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // finishLoading may have recycled the bitmap since this frame was posted
                                if (!isloading) {
                                    return;
                                }
                                // Example: a bitmap 200 pixels high at index 3 gives 60 rows, and
                                // at index 10 it gives the full 200.
                                int h = b.getHeight() * index / 10;
                                // For very short bitmaps the integer division can give 0, for
                                // example height 5 at index 1, and createBitmap does not accept a
                                // zero height.
                                if (h < 1) {
                                    h = 1;
                                }
                                Bitmap frame = Bitmap.createBitmap(b, 0, 0, b.getWidth(), h);
                                iv.setImageBitmap(frame);
                                // Wraps back to 1 after the full frame, so one cycle is ten
                                // frames, about one second.
                                if (index == 10) {
                                    index = 1;
                                } else {
                                    index++;
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    public static void finishLoading() {
        // The flag is cleared before recycling, so frames that run afterwards return before they
        // touch the recycled bitmap.
        isloading = false;
        b.recycle();
    }

}
