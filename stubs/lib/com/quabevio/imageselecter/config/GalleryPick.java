// Stand-in for com.quabevio.imageselecter.config.GalleryPick of the image selector library (not served by any registry).
package com.quabevio.imageselecter.config;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Opens a gallery pick. With no gallery screen here, the pick takes the paths already chosen,
 * then the newest image files of the config's folder (under external storage), up to the limit
 * (one without multiSelect), and hands them to the callback; no image means onCancel.
 */
public class GalleryPick {

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static GalleryPick instance;
    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        if (instance == null) {
            instance = new GalleryPick();
        }
        return instance;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    public void open(Activity activity) {
        GalleryConfig config = galleryConfig;
        if (config == null || config.iHandlerCallBack == null) {
            return;
        }
        config.iHandlerCallBack.onStart();
        int max = config.multiSelect ? config.maxSize : 1;
        List<String> chosen = new ArrayList<>();
        for (String path : config.pathList) {
            if (chosen.size() < max && !chosen.contains(path)) {
                chosen.add(path);
            }
        }
        for (File file : images(new File(Environment.getExternalStorageDirectory(), config.filePath))) {
            if (chosen.size() >= max) {
                break;
            }
            if (!chosen.contains(file.getAbsolutePath())) {
                chosen.add(file.getAbsolutePath());
            }
        }
        if (chosen.isEmpty()) {
            config.iHandlerCallBack.onCancel();
        } else {
            config.iHandlerCallBack.onSuccess(chosen);
        }
        config.iHandlerCallBack.onFinish();
    }

    /** Image files of a folder, newest first. */
    private static List<File> images(File folder) {
        List<File> images = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if (file.isFile() && IMAGE_TYPES.contains(type)) {
                    images.add(file);
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return images;
    }
}
