package com.zq.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.zq.util.Common;
import com.zq.util.MD5Utils;

import backend.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		base = Backend.start(0);
		// Echoes the value t (query or JSON body) and an uploaded file, base64.
		Backend.routes.put("/echo", r -> new JSONObject().put("t", r.get("t", ""))
				.put("f", r.file == null ? "" : Base64.getEncoder().encodeToString(r.file)));
	}

	static String t(String reply) throws Exception {
		return new JSONObject(reply).getString("t");
	}

	@Test
	public void getQueryArrivesIntact() throws Exception {
		assertEquals("北京 海淀", t(HttpRequest.sendGetFormMessage(base + "/echo?a=1&t=北京 海淀", "utf-8")));
	}

	@Test
	public void postJsonArrivesIntact() throws Exception {
		String body = new JSONObject().put("t", "中文 课程").toString();
		assertEquals("中文 课程", t(HttpRequest.sendPostFormMessage(body, base + "/echo", "utf-8")));
	}

	@Test
	public void uploadArrivesByteForByte() throws Exception {
		File dir = Files.createTempDirectory("up").toFile();
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		Files.write(new File(dir, "20240101120000").toPath(), data);
		String reply = HttpRequest.uploadFile(base + "/echo?x=1", "zqfile", dir + "/", "20240101120000", "png");
		assertArrayEquals(data, Base64.getDecoder().decode(new JSONObject(reply).getString("f")));
	}

	@Test
	public void serverDownGivesNull() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		assertNull(HttpRequest.sendGetFormMessage("http://127.0.0.1:" + s.getLocalPort() + "/ch/class_type", "utf-8"));
	}

	@Test
	public void imageLoaderHandsDownloadToCallbackAndCachesIt() throws Exception {
		Common.PATH = Files.createTempDirectory("kplan").toFile() + "/";
		String url = base + "/img/logo.png";
		List<String> got = new ArrayList<>();
		AsyncImageLoader loader = new AsyncImageLoader(null);
		AsyncImageLoader.ImageCallback cb = (Bitmap b, String u) -> {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			got.add(u + " " + b.getWidth());
		};
		assertNull(loader.loadBitmap("", cb));
		assertNull(loader.loadBitmap(url, cb));
		for (int i = 0; i < 100 && got.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of(url + " 160"), got);
		assertTrue(new File(Common.PATH + "cache/" + MD5Utils.MD5(url)).exists());
		assertNotNull(loader.loadBitmap(url, null));
	}
}
