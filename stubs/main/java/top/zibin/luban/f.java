package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for Luban (top.zibin:Luban, not served), under the callers' names:
 * f.a(ctx) = Luban.with, b(int) = ignoreBy (KB), b(String) = setTargetDir, c(path) = get.
 * Scales an image down to at most 1280 px on its longer side and writes it as JPEG into the target
 * directory; a file under the ignoreBy size is handed back as it is.
 */
public class f {
    private int ignoreKb = 100;
    private String targetDir;

    private f(Context context) {
        targetDir = context.getCacheDir().getAbsolutePath();
    }

    public static f a(Context context) {
        return new f(context);
    }

    public f b(int ignoreByKb) {
        ignoreKb = ignoreByKb;
        return this;
    }

    public f b(String dir) {
        targetDir = dir;
        return this;
    }

    public File c(String path) throws IOException {
        File source = new File(path);
        if (source.length() <= ignoreKb * 1024L) {
            return source;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        new File(targetDir).mkdirs();
        File out = new File(targetDir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        }
        return out;
    }
}
