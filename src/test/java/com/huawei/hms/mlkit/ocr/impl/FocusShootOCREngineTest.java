/*
 * Robolectric tests of the OCR engine's pieces. parseTextResult turns the native result array into
 * a Text tree of blocks, lines and elements with scaled corners, and gives a Text without blocks
 * for malformed arrays. The other tests cover BitmapUtils' sample size and NV21 decoding, a
 * VisionImage over a ByteBuffer, and OcrAndTracker recycling a frame only after an OCR run that a
 * release interrupted has finished.
 */
package com.huawei.hms.mlkit.ocr.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.huawei.hms.mlkit.ocr.impl.text.Text;
import com.huawei.hms.mlkit.ocr.impl.text.TextBlock;
import com.huawei.hms.mlkit.ocr.impl.text.TextElement;
import com.huawei.hms.mlkit.ocr.impl.text.TextLine;
import com.huawei.hms.mlkit.ocr.impl.tracking.TextTrackingParam;
import com.huawei.hms.mlkit.ocr.impl.tracking.TrackingResult;
import com.huawei.hms.mlkit.ocr.impl.utils.BitmapUtils;
import com.huawei.hms.mlkit.ocr.impl.utils.VisionCallback;
import com.huawei.hms.mlkit.ocr.impl.utils.VisionImage;
import com.huawei.hms.mlkit.ocr.impl.utils.VisionImageMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FocusShootOCREngineTest {
    /**
     * These are the separators in the result strings. LINE splits per-line entries, WORD splits a
     * line's elements, and VALUE separates an element's corners from its text.
     */
    private static final String LINE = "\u247E";
    private static final String WORD = "\u247F";
    private static final String VALUE = "\u2480";

    @Test
    public void parseTextResultBuildsScaledTextTree() {
        FocusShootOCREngine engine = new FocusShootOCREngine();
        // x and y scale separately and truncate: 25 * 0.5 gives 12.
        engine.setWidthRate(2.0);
        engine.setHeightRate(0.5);
        // Entry 0 holds the line corners, 1 the line texts, 3 the language, and 4 each line's
        // elements with #-separated corners. The last entry holds each line's block id; both ids
        // are 1, so the two lines form one block.
        String[] res = {
            "0,0,100,0,100,20,0,20" + LINE + "10,25,120,25,120,50,10,50",
            "Hello world" + LINE + "Foo",
            "cost" + LINE + "12",
            "en",
            "0#0#50#0#50#20#0#20" + VALUE + "Hello" + WORD + "55#0#100#0#100#20#55#20" + VALUE + "world"
                + LINE + "10#25#120#25#120#50#10#50" + VALUE + "Foo",
            "1,1"};

        Text text = engine.parseTextResult(res, 0);

        assertEquals(1, text.getBlocks().size());
        TextBlock block = text.getBlocks().get(0);
        List<TextLine> lines = block.getTextLines();
        assertEquals(2, lines.size());
        assertEquals("Hello world", lines.get(0).getValue());
        assertEquals("Foo", lines.get(1).getValue());
        assertEquals(1, lines.get(0).getBlockId());
        assertEquals(1, lines.get(1).getBlockId());
        assertArrayEquals(points(0, 0, 200, 0, 200, 10, 0, 10), lines.get(0).getCornerPoints());
        // For Foo's corners, x 10 and 120 double to 20 and 240, and y 25 and 50 halve to 12 and
        // 25.
        assertArrayEquals(points(20, 12, 240, 12, 240, 25, 20, 25), lines.get(1).getCornerPoints());

        List<TextElement> elements = lines.get(0).getElements();
        assertEquals(2, elements.size());
        assertEquals("Hello", elements.get(0).getValue());
        assertEquals("world", elements.get(1).getValue());
        // Element corners scale the same way: world's x 55 and 100 become 110 and 200.
        assertArrayEquals(points(110, 0, 200, 0, 200, 10, 110, 10), elements.get(1).getCornerPoints());

        assertEquals("Hello world\nFoo", block.getValue());
        // The block's corners span its lines: x from 0 to 240 and y from 0 to 25.
        assertArrayEquals(points(0, 0, 240, 0, 240, 25, 0, 25), block.getCornerPoints());
    }

    @Test
    public void cornerAndTextCountMismatchGivesEmptyText() {
        String[] res = {"0,0,1,0,1,1,0,1" + LINE + "2,2,3,2,3,3,2,3", "only", "c" + LINE + "1", "en", "", "0,0"};
        // There are two corner sets but only one text, which gives no blocks at all.
        assertNull(new FocusShootOCREngine().parseTextResult(res, 0).getBlocks());
    }

    @Test
    public void resultOneEntryShortGivesEmptyText() {
        // This array has five entries where a full result has six.
        String[] res = {"0,0,1,0,1,1,0,1", "a", "c" + LINE + "1", "en", "0#0#1#0#1#1#0#1" + VALUE + "a"};
        assertNull(new FocusShootOCREngine().parseTextResult(res, 0).getBlocks());
    }

    @Test
    public void sampleSizeIsSmallestPowerOfTwoCoveringTheScale() {
        assertEquals(1, BitmapUtils.computeSampleSize(1f));
        assertEquals(2, BitmapUtils.computeSampleSize(0.5f));
        // 1 / 0.3 is about 3.33, and 4 is the smallest power of two not below it.
        assertEquals(4, BitmapUtils.computeSampleSize(0.3f));
    }

    /** A 2x2 NV21 frame: four Y bytes of 128, then V = 150 and U = 100. */
    private static final byte[] NV21 = {(byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 150, 100};

    @Test
    public void nv21DecodesToBt601Colours() {
        // R = 1.164 * 112 + 1.596 * 22, G = ... - 0.813 * 22 + 0.391 * 28, B = ... - 2.018 * 28.
        assertEquals(Color.rgb(165, 123, 74), BitmapUtils.decodeNv21ToBitmap(NV21, 2, 2).getPixel(1, 1));
    }

    @Test
    public void byteBufferImageDecodesAgainAndKeepsTheBuffer() {
        ByteBuffer buffer = ByteBuffer.wrap(NV21);
        VisionImage image = VisionImage.fromByteBuffer(buffer,
            new VisionImageMetadata.Builder().setWidth(2).setHeight(2).build());
        // Asking twice gives a bitmap both times and leaves the buffer at position 0, so decoding
        // does not use up the buffer.
        assertNotNull(image.getBitmap());
        assertNotNull(image.getBitmap());
        assertEquals(0, buffer.position());
    }

    @Test
    public void releaseDuringOcrRecyclesTheFrameOnlyAfterIt() throws Exception {
        final CountDownLatch go = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final Bitmap[] frame = new Bitmap[1];
        final Throwable[] failure = new Throwable[1];
        // run blocks until go, which the test releases only after both trackText calls have
        // returned. So run must execute on another thread, and the release lands mid-OCR. Failures
        // are stored rather than thrown, because an exception on that thread would not fail the
        // test.
        FocusShootOCREngine engine = new FocusShootOCREngine() {
            @Override
            public void run(VisionImage image, int language, VisionCallback<Text> callback) {
                try {
                    go.await();
                    frame[0] = image.getBitmap();
                    assertFalse(frame[0].isRecycled());
                    callback.onResult(new Text());
                } catch (Throwable e) {
                    failure[0] = e;
                }
                done.countDown();
            }
        };
        OcrAndTracker ocrAndTracker = new OcrAndTracker(null, engine, true);
        TextTrackingParam force = new TextTrackingParam();
        force.setIsForceOcr(1);
        ocrAndTracker.trackText(VisionImage.fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)),
            new TrackingResult(), force);
        TextTrackingParam release = new TextTrackingParam();
        release.setTrackingRelease(1);
        ocrAndTracker.trackText(null, new TrackingResult(), release);
        go.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(failure[0]);
        // Recycling may come after the callback returns, so this polls up to 100 times at 20 ms
        // each.
        for (int i = 0; i < 100 && !frame[0].isRecycled(); i++) {
            Thread.sleep(20);
        }
        assertTrue(frame[0].isRecycled());
    }

    /**
     * Pairs a flat x, y list into Points.
     */
    private static Point[] points(int... xy) {
        Point[] result = new Point[xy.length / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Point(xy[2 * i], xy[2 * i + 1]);
        }
        return result;
    }
}
