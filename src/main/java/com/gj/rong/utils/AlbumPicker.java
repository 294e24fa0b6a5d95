/*
 * Lets the user pick one image with the system content picker, copies it into the app's cache and
 * reports it as a one-item list of AlbumFile. A cancelled pick reports an empty list. Each call
 * registers its own launcher and removes it once the result arrives.
 */
package com.gj.rong.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks one image from the phone's gallery and hands it on as the album's AlbumFile (a local
 * copy's path). The album library's own screens are built on the old support library, which this
 * androidx app cannot host, so the system picker chooses.
 */
public class AlbumPicker {
    public interface OnPicked {
        void onPicked(ArrayList<AlbumFile> result);
    }

    public static void pickImage(Activity activity, OnPicked callback) {
        // A one-slot array lets the result lambda reach the launcher it is assigned from, which a
        // plain local variable could not.
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        // Registered through the registry with a key rather than with registerForActivityResult,
        // so it can happen at any point after creation. That is also why it has to be unregistered
        // by hand.
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register("album_pick",
                new ActivityResultContracts.GetContent(), uri -> {
                    launcher[0].unregister();
                    ArrayList<AlbumFile> result = new ArrayList<>();
                    if (uri != null) {
                        AlbumFile file = new AlbumFile();
                        file.setPath(copy(activity, uri));
                        result.add(file);
                    }
                    callback.onPicked(result);
                });
        launcher[0].launch("image/*");
    }

    private static String copy(Activity activity, Uri uri) {
        // The file name carries the current time in milliseconds, so each pick gets its own cache
        // file.
        File out = new File(activity.getCacheDir(), "album_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // On any failure the URI's own path is returned instead of a copy.
            return uri.getPath();
        }
        return out.getAbsolutePath();
    }
}
