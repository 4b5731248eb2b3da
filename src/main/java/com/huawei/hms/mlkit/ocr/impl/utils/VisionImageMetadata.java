package com.huawei.hms.mlkit.ocr.impl.utils;

/**
 * VisionImageMetadata describes the static attributes of an image.
 */
public class VisionImageMetadata {
    /**
     * The format of the image.
     */
    public static final int IMAGE_FORMAT_NV21 = 0x00000011;
    public static final int IMAGE_FORMAT_YV12 = 0x32315659;
    /**
     * The clockwise rotation from 0,90,180,270 degrees.
     */
    public static final int ROTATION_0 = 0;
    /**
     * These are quarter-turn counts (1 = 90 degrees), not degree values. The builder stores any
     * int without checking it.
     */
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;
    /**
     * The metadata only used to describe the static attributes of an image like height, width, and so on.
     * Other necessary detailed information is eliminated from this class to make it simple.
     */
    /**
     * Height of the image.
     */
    private int mHeight = 0;
    /**
     * Width of the image
     */
    private int mWidth = 0;
    /**
     * Clockwise rotation degrees of the image, from 0,90,180,270.
     */
    private int mRotation = 0;
    /**
     * Image format.
     */
    private int mFormat = VisionImageMetadata.IMAGE_FORMAT_NV21;

    /**
     * Fields are copied at build time, so later builder calls do not change an instance that has
     * already been built.
     */
    private VisionImageMetadata(Builder builder) {
        mHeight = builder.mHeight;
        mWidth = builder.mWidth;
        mRotation = builder.mRotation;
        mFormat = builder.mFormat;
    }

    /**
     * @return the format of the image
     */
    public int getFormat() {
        return mFormat;
    }

    /**
     * @return Height of image
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return the rotation of the image
     */
    public int getRotation() {
        return mRotation;
    }

    /**
     * @return the Width of image
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * VisionImageMetadata.Builder is used to build VisionImageMetadata.
     */
    public static class Builder {
        private int mHeight = 0;
        private int mWidth = 0;
        private int mRotation = 0;
        /**
         * The format defaults to NV21, but width and height start at 0. VisionImage will not
         * decode until both are set to non-zero values.
         */
        private int mFormat = VisionImageMetadata.IMAGE_FORMAT_NV21;

        /**
         * Builds an {@code VisionImageMetadata} instance.
         */
        public VisionImageMetadata build() {
            // Can be called repeatedly; each call returns a separate instance with the builder's
            // current values.
            return new VisionImageMetadata(this);
        }

        /**
         * @param format an image format.
         */
        public Builder setFormat(int format) {
            mFormat = format;
            return this;
        }

        /**
         * @param height the height of the image.
         */
        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        /**
         * @param rotation the clockwise rotation degrees, from 0,90,180,270
         */
        public Builder setRotation(int rotation) {
            mRotation = rotation;
            return this;
        }

        /**
         * @param width the width of the image.
         */
        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }
    }
}
