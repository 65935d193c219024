// Stand-in for com.quabevio.imageselecter.config.GalleryConfig of the image selector library (not served by any registry).
package com.quabevio.imageselecter.config;

import com.quabevio.imageselecter.inter.IHandlerCallBack;
import com.quabevio.imageselecter.inter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** What a gallery pick offers and where it reports; made with Builder. */
public class GalleryConfig {

    final ImageLoader imageLoader;
    final IHandlerCallBack iHandlerCallBack;
    final String provider;
    final List<String> pathList;
    final boolean multiSelect;
    final int maxSize;
    final boolean showCamera;
    final String filePath;
    final boolean crop;

    private GalleryConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        iHandlerCallBack = builder.iHandlerCallBack;
        provider = builder.provider;
        pathList = builder.pathList;
        multiSelect = builder.multiSelect;
        maxSize = builder.maxSize;
        showCamera = builder.showCamera;
        filePath = builder.filePath;
        crop = builder.crop;
    }

    public static class Builder {
        private ImageLoader imageLoader;
        private IHandlerCallBack iHandlerCallBack;
        private String provider;
        private List<String> pathList = new ArrayList<>();
        private boolean multiSelect;
        private int maxSize = 9;
        private boolean showCamera;
        private String filePath = "/Gallery/Pictures";
        private boolean crop;

        public Builder imageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        /** FileProvider authority for camera shots. */
        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        /** Paths already chosen; they stay chosen. */
        public Builder pathList(List<String> pathList) {
            this.pathList = new ArrayList<>(pathList);
            return this;
        }

        public Builder multiSelect(boolean multiSelect, int maxSize) {
            this.multiSelect = multiSelect;
            this.maxSize = maxSize;
            return this;
        }

        public Builder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder isShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        /** The gallery folder, under external storage. */
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /** Crop to aspectX:aspectY at outputX x outputY (this stand-in hands the picture back uncropped). */
        public Builder crop(boolean crop, float aspectX, float aspectY, int outputX, int outputY) {
            this.crop = crop;
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
