// Stand-in for com.quabevio.imageselecter.config.GalleryConfig of the image selector library (not served by any registry).
package com.quabevio.imageselecter.config;

import com.quabevio.imageselecter.inter.IHandlerCallBack;
import com.quabevio.imageselecter.inter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** What a gallery pick offers and where it reports; made with Builder. */
public class GalleryConfig {

    final IHandlerCallBack iHandlerCallBack;
    final List<String> pathList;
    final boolean multiSelect;
    final int maxSize;
    final String filePath;

    private GalleryConfig(Builder builder) {
        iHandlerCallBack = builder.iHandlerCallBack;
        pathList = builder.pathList;
        multiSelect = builder.multiSelect;
        maxSize = builder.maxSize;
        filePath = builder.filePath;
    }

    public static class Builder {
        private IHandlerCallBack iHandlerCallBack;
        private List<String> pathList = new ArrayList<>();
        private boolean multiSelect;
        private int maxSize = 9;
        private String filePath = "/Gallery/Pictures";

        /**
         * The loader is dropped here, as this stub shows no thumbnails; the library draws its
         * gallery grid with it.
         */
        public Builder imageLoader(ImageLoader imageLoader) {
            return this;
        }

        public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
            this.iHandlerCallBack = iHandlerCallBack;
            return this;
        }

        /** FileProvider authority for camera shots. */
        public Builder provider(String provider) {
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

        /**
         * Ignored here; the library adds a camera entry to the grid when true.
         */
        public Builder isShowCamera(boolean showCamera) {
            return this;
        }

        /** The gallery folder, under external storage. */
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /** Crop to aspectX:aspectY at outputX x outputY (this stand-in hands the picture back uncropped). */
        public Builder crop(boolean crop, float aspectX, float aspectY, int outputX, int outputY) {
            return this;
        }

        public GalleryConfig build() {
            return new GalleryConfig(this);
        }
    }
}
