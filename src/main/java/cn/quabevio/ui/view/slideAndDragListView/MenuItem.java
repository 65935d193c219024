/*
 * Holds one slide-menu button's width, background, label, side and text style, fixed once
 * Builder.build copies them. SlideAndDragListView reads these package fields to make one TextView
 * per item. It also sums the widths per side to know how far a row may slide.
 */
package cn.quabevio.ui.view.slideAndDragListView;

import android.graphics.drawable.Drawable;

/**
 * One button of a row's slide menu. DIRECTION_RIGHT buttons sit at the row's right end and show
 * when the row slides left; DIRECTION_LEFT buttons sit at the left end.
 */
public class MenuItem {

    public static final int DIRECTION_LEFT = 1;
    /**
     * Each sign matches the row offset at which that side shows: right buttons appear at negative
     * offsets and left ones at positive offsets.
     */
    public static final int DIRECTION_RIGHT = -1;

    final int width;
    final Drawable background;
    final String text;
    final int direction;
    final int textColor;
    final int textSize;

    private MenuItem(Builder builder) {
        width = builder.width;
        background = builder.background;
        text = builder.text;
        direction = builder.direction;
        textColor = builder.textColor;
        textSize = builder.textSize;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private String text;
        /**
         * An item left unset goes on the left side at 14sp with width 0. A zero width adds nothing
         * to that side's slide distance.
         */
        private int direction = DIRECTION_LEFT;
        private int textColor;
        private int textSize = 14;

        /** Width in pixels. */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Size in sp. */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
