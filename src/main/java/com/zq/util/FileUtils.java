package com.zq.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFile(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
			}
		}
		new File(path).delete();
	}

	/** Creates the app's cache, file and img folders under Common.PATH. */
	public static void initFile() throws IOException {
		for (String dir : new String[] { Common.CACHE_PATH, Common.FILE_PATH, Common.IMG_PATH }) {
			File f = new File(Common.PATH + dir);
			if (!f.isDirectory() && !f.mkdirs()) {
				throw new IOException("cannot create " + f);
			}
		}
	}

	public static Bitmap readBitmap(String dir, String name) {
		return BitmapFactory.decodeFile(new File(dir, name).getPath());
	}

	/** A thumbnail: decoded at a power-of-two fraction keeping both sides at 300 pixels or more. */
	public static Bitmap readSmallBitmap(String dir, String name) {
		return decode(new File(dir, name), 300);
	}

	/** A photo, decoded at a power-of-two fraction keeping both sides at 400 pixels or more. */
	public static Bitmap decodeFile(File file) {
		return decode(file, 400);
	}

	/** Writes the bitmap as PNG to dir/name (no extension added). */
	public static void saveMyBitmap(String dir, String name, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Bitmap decode(File file, int min) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		while (o.outWidth / o.inSampleSize / 2 >= min && o.outHeight / o.inSampleSize / 2 >= min) {
			o.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(file.getPath(), o);
	}
}
