package com.huawei.hms.mlkit.ocr.impl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Represents an image object for vision detection.
 */
public class VisionImage {
    private static final String TAG = "VisionImage";

    /**
     * Each factory sets exactly one of mBitmap, mBytes or mByteBuffer; the other two stay null.
     */
    private Bitmap mBitmap;

    private byte[] mBytes;

    private ByteBuffer mByteBuffer;

    private VisionImageMetadata mMetadata;

    private VisionImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    private VisionImage(byte[] bytes, VisionImageMetadata metadata) {
        mBytes = bytes;
        mMetadata = metadata;
    }

    private VisionImage(ByteBuffer buffer, VisionImageMetadata metadata) {
        mByteBuffer = buffer;
        mMetadata = metadata;
    }

    /**
     * Zero width or height counts as invalid, but negative values pass this check.
     */
    private boolean checkMetadata() {
        return mMetadata != null && mMetadata.getHeight() != 0 && mMetadata.getWidth() != 0;
    }

    /**
     * Creates an {@link VisionImage} object from an {@link Bitmap} object.
     *
     * @param bitmap Bitmap from which the image is to be constructed.
     * @return VisionImage Vision image object returned.
     */
    public static VisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException();
        }
        return new VisionImage(bitmap);
    }

    /**
     * Creates an {@link VisionImage} object from an {@link byte[]}.
     *
     * @param bytes    a pre-allocated array that is large enough to hold an image of
     *                 dimensions, this array should remain unchanged.
     * @param metadata metadata of the image input.
     * @return VisionImage Vision image object returned.
     */
    public static VisionImage fromByteArray(byte[] bytes, VisionImageMetadata metadata) {
        if (bytes == null) {
            throw new NullPointerException();
        }
        // metadata may be null. getBitmap then returns null, because checkMetadata fails.
        return new VisionImage(bytes, metadata);
    }

    /**
     * Creates an {@link VisionImage} object from a {@link ByteBuffer}.
     *
     * @param buffer   Bytebuffer of an image, this buffer should remain unchanged.
     * @param metadata VisionImageMetadata
     * @return VisionImage Vision image object returned.
     */
    public static VisionImage fromByteBuffer(ByteBuffer buffer, VisionImageMetadata metadata) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        return new VisionImage(buffer, metadata);
    }

    /**
     * Create an {@link VisionImage} object from the {@link Uri} of a picture.
     *
     * @param context  the context used to open the picture.
     * @param filePath the uri(content format) of target picture.
     * @return VisionImage Vision image object returned.
     */
    public static VisionImage fromFilePath(Context context, Uri filePath) {
        if ((context == null) || (filePath == null)) {
            throw new NullPointerException();
        }
        InputStream imgStream = null;
        Bitmap bitmap = null;
        try {
            imgStream = context.getContentResolver().openInputStream(filePath);
            // decodeStream returns null for data it cannot decode. That null is kept, not
            // reported.
            bitmap = BitmapFactory.decodeStream(imgStream);
        } catch (FileNotFoundException error) {
            Log.e(TAG, "file not found");
            throw new NullPointerException();
        } finally {
            if (imgStream != null) {
                try {
                    imgStream.close();
                } catch (IOException error) {
                    Log.e(TAG, "close bitmap stream failed!");
                }
            }
        }
        // With a null bitmap and no metadata, getBitmap on this object returns null.
        return new VisionImage(bitmap);
    }

    private Bitmap getBitmapFromBytes() {
        if (!checkMetadata()) {
            return null;
        }
        // Only NV21 is decoded. YV12 or any other format yields null.
        if (mMetadata.getFormat() == VisionImageMetadata.IMAGE_FORMAT_NV21) {
            if (mBytes != null && mBytes.length != 0) {
                return BitmapUtils.decodeNv21ToBitmap(
                        mBytes, mMetadata.getWidth(), mMetadata.getHeight());
            } else if (mByteBuffer != null && mByteBuffer.remaining() != 0) {
                // Read through a duplicate, so the caller's buffer position stays where it was and a
                // later call decodes the same bytes again.
                byte[] bytes = new byte[mByteBuffer.remaining()];
                mByteBuffer.duplicate().get(bytes);
                return BitmapUtils.decodeNv21ToBitmap(
                        bytes, mMetadata.getWidth(), mMetadata.getHeight());
            }
        }
        return null;
    }

    /**
     * Gets {@link Bitmap} of this {@link VisionImage}.
     *
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        // For byte sources, every call decodes a new Bitmap; nothing is cached.
        if (mBitmap != null) {
            return mBitmap;
        } else {
            return getBitmapFromBytes();
        }
    }

    /**
     * Gets an array of bytes representing this {@link VisionImage}.
     */
    public byte[] getByteArray() {
        return mBytes;
    }

    /**
     * Gets a {@link ByteBuffer} representing this {@link VisionImage}.
     */
    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    /**
     * Gets {@link VisionImageMetadata} of this {@link VisionImage}.
     */
    public VisionImageMetadata getMetadata() {
        return mMetadata;
    }
}
