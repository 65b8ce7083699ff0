package com.zq.util;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The loading picture; drawn natively (a recycled bitmap throws only there), so it runs beside the launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingUtilsTest {
	// The loading picture's next frame is still on its way when the loading ends.
	@Test
	public void loadingEndsWithAFramePending() throws Exception {
		ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
		LoadingUtils.startLoading(iv.getContext(), iv);
		Thread.sleep(250);
		LoadingUtils.finishLoading();
		shadowOf(getMainLooper()).idle();
	}
}
