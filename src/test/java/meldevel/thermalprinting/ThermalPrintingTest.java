/*
 * Checks the exact byte lists that ThermalPrinting's blocks return. createOnScreen builds a fresh
 * Robolectric Form and component before each test, so an alignment stored in one test never
 * reaches another. Expected values are boxed Integers made by bytes and compared with the returned
 * YailList by list equality. Text bytes from a charset appear signed (é is -23 in ISO-8859-1, -61
 * -87 in UTF-8), while command values such as 0x99 stay positive. Image tests draw a Bitmap, save
 * it with png into the temporary folder and pass its path, which the MediaUtil stub loads.
 */
package meldevel.thermalprinting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThermalPrintingTest
{
    /**
     * Holds the PNG files written by png; JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private ThermalPrinting printing;

    @Before
    public void createOnScreen()
    {
        final Form form = Robolectric.buildActivity(Form.class).setup().get();
        this.printing = new ThermalPrinting(form);
    }

    // Job 1
    @Test
    public void printerControl()
    {
        // Each block returns one whole command. CutPaper gives 0 for true and 1 for false, and
        // SetTabPositions closes its positions with a 0.
        assertEquals(bytes(27, 64), this.printing.HWInit());
        assertEquals(bytes(27, 100, 5), this.printing.Feed(5));
        assertEquals(bytes(29, 86, 0), this.printing.CutPaper(true));
        assertEquals(bytes(29, 86, 1), this.printing.CutPaper(false));
        assertEquals(bytes(27, 112, 1, 25, 250), this.printing.CashDrawer(1));
        assertEquals(bytes(9), this.printing.Tab());
        assertEquals(bytes(27, 68, 8, 16, 0), this.printing.SetTabPositions(YailList.makeList(Arrays.asList(8L, 16L))));
    }

    // Job 2
    @Test
    public void text()
    {
        // The mode byte 0x99 adds 0x10 from the size argument 1 to 0x80, 0x08 and 0x01 from the
        // last three true flags. "Caf" is 67, 97, 102, é in ISO-8859-1 is 233, stored as -23, and
        // the true third argument adds the closing 10.
        assertEquals(bytes(27, 33, 0x99, 67, 97, 102, -23, 10),
                this.printing.Text("ISO-8859-1", "Café", true, 1, true, true, true));
        // Each flag becomes its own three-byte command ending in 1 or 0, in argument order.
        assertEquals(bytes(27, 69, 1, 29, 66, 0, 27, 45, 1), this.printing.TextOptions(true, false, true));
        assertEquals(bytes(27, 97, 2), this.printing.Align(2));
    }

    // Job 3
    @Test
    public void characterTables()
    {
        assertEquals(bytes(27, 116, 16), this.printing.SetCodePage(16));
        assertEquals(bytes(27, 82, 3), this.printing.SetInternationalCharacterSet(3));
        assertEquals(bytes(28, 38), this.printing.SpecifyKanjiMode());
        assertEquals(bytes(28, 46), this.printing.CancelKanjiMode());
        assertEquals(bytes(28, 67, 1), this.printing.SetKanjiCodeSystem(1));
        assertEquals(bytes(28, 33, 4, 8), this.printing.SpecifyKanjiPrintMode(4, 8));
    }

    // Job 4
    @Test
    public void barCode()
    {
        // In order: the false flag gives 0, then height 80, width 3 and type 4, then "12" as 49,
        // 50, a 0 terminator and 10.
        assertEquals(bytes(29, 72, 0, 29, 104, 80, 29, 119, 3, 29, 107, 4, 49, 50, 0, 10),
                this.printing.BarCode("12", 4, false, 80, 3));
    }

    // Job 5: the stored length counts the text's bytes, as Android's UTF-8 gives them
    @Test
    public void twoDimensionalCodes()
    {
        // Each 29, 40, 107 command is followed by a two-byte length, low byte first. It is 3, 0
        // for the three-byte settings and 6, 0 for the stored text: three fixed bytes plus "aé" as
        // 97, -61, -87. The size 4 sits at index 7, and the 0 argument arrives as 48.
        assertEquals(bytes(29, 40, 107, 3, 0, 49, 67, 4, 29, 40, 107, 3, 0, 49, 69, 48,
                29, 40, 107, 6, 0, 49, 80, 48, 97, -61, -87, 29, 40, 107, 3, 0, 49, 81, 48, 10),
                this.printing.QrCode("aé", 0, 4));
        // The same store and print steps, with 48 where QR uses 49, and no size or second setting.
        assertEquals(bytes(29, 40, 107, 6, 0, 48, 80, 48, 97, -61, -87, 29, 40, 107, 3, 0, 48, 81, 48, 10),
                this.printing.Pdf417("aé"));
    }

    // Job 6: the outer ring of dots stays blank
    @Test
    public void rasterImage() throws Exception
    {
        final String black = png(filled(16, 4, Color.BLACK));
        // 16 dots give 16 / 8 = 2 bytes a row over 4 rows, the header's 2, 0 and 4, 0. Rows 0 and
        // 3 are 0, 0, and rows 1 and 2 are 127, 254 (bits 1 to 14 set), so the left and right
        // columns stay blank as well.
        final YailList expected = bytes(29, 118, 48, 0, 2, 0, 4, 0, 0, 0, 127, 254, 127, 254, 0, 0, 10);

        assertEquals(expected, this.printing.Image(black, 16, false));
        // The true flag leaves this all-black picture's bytes the same.
        assertEquals(expected, this.printing.Image(black, 16, true));
    }

    // Job 7: rows 1 and 2 of each inner column are black
    @Test
    public void stripeImage() throws Exception
    {
        // After the leading commands, 16, 0 counts 16 columns, and column 0 follows as three blank
        // bytes.
        final List<Integer> expected = new ArrayList<>(Arrays.asList(27, 51, 24, 27, 42, 33, 16, 0, 0, 0, 0));

        for (int column = 1; column < 15; column++)
        {
            // Each column's 24 vertical dots fill three bytes, top dot in the high bit; 96 is 0110
            // 0000, so rows 1 and 2 are black.
            expected.addAll(Arrays.asList(96, 0, 0));
        }
        // Column 15 is blank, 10 ends the only pass, and 27, 51, 30, 27, 50 close the job.
        expected.addAll(Arrays.asList(0, 0, 0, 10, 27, 51, 30, 27, 50));
        assertEquals(expected, this.printing.Image2(png(filled(16, 4, Color.BLACK)), 16, 128, false));
    }

    // Job 8: a picture black on its left half, turned clockwise, is black on its top half
    @Test
    public void alignedTurnedImage() throws Exception
    {
        final Bitmap picture = filled(4, 2, Color.WHITE);

        picture.setPixel(0, 0, Color.BLACK);
        picture.setPixel(1, 0, Color.BLACK);
        picture.setPixel(0, 1, Color.BLACK);
        picture.setPixel(1, 1, Color.BLACK);
        assertEquals(1, this.printing.AlignCenter());

        // Turned 90 degrees, the picture is 2 wide and 4 tall. At 8 dots wide it scales to 16 rows
        // of 1 byte each, so 1, 0 and 16, 0 follow the alignment command 27, 97, 1 that
        // AlignCenter set.
        final YailList result = this.printing.Image3(png(picture), false, 8, 128, 90);

        assertEquals(bytes(27, 97, 1, 29, 118, 48, 0, 1, 0, 16, 0), result.subList(0, 11));
        // Row 1 is 126, 0111 1110: black except for the blank edge dots. Row 14 lies in the white
        // lower half.
        assertEquals(126, result.get(11 + 1));
        assertEquals(0, result.get(11 + 14));
        // 11 header bytes, 16 rows and a closing 10.
        assertEquals(11 + 16 + 1, result.size());
    }

    // Job 9: weights 0.21, 0.72 and 0.07 make pure red 53, green 183 and blue 17
    @Test
    public void blackAndWhite()
    {
        // Columns 0, 1 and 4 stay red, column 2 is green and column 3 blue.
        final Bitmap picture = filled(5, 2, Color.RED);

        picture.setPixel(2, 0, Color.GREEN);
        picture.setPixel(3, 0, Color.BLUE);

        // Each threshold sits on either side of a gray value. A pixel turns black only when its
        // gray is below the threshold, so red, gray 53, is white at 53 and black at 54.
        for (final int threshold : new int[]{17, 18, 53, 54, 183, 184})
        {
            final Bitmap result = this.printing.bnwImage(picture, threshold);

            assertEquals(threshold > 53 ? 0 : 255, Color.red(result.getPixel(1, 0)));
            assertEquals(threshold > 183 ? 0 : 255, Color.red(result.getPixel(2, 0)));
            assertEquals(threshold > 17 ? 0 : 255, Color.red(result.getPixel(3, 0)));
        }

        // A fully transparent picture must come out white from both methods at threshold 128.
        final Bitmap clear = filled(3, 2, Color.TRANSPARENT);

        assertEquals(255, Color.red(this.printing.bnwImage(clear, 128).getPixel(1, 0)));
        assertEquals(255, Color.red(this.printing.ditheringAlgorithm(clear, 128).getPixel(1, 0)));
    }

    // Job 9: a gray of 100 printed black passes 43 right, 18 below-left, 31 below and 6 below-right,
    // each seen where a neighbour of gray 100 (or 100 + share) turns black one threshold above
    @Test
    public void ditheringSpreadsTheError()
    {
        // Each picture is white except for 100s placed so that one neighbour of a black 100 is
        // watched. In the last picture, 210 and 222 take 43 and 31 to reach 253, and the watched
        // (2, 1) is expected to split at 106, so it gets only the 6.
        final int[][][] pictures = {
                {{255, 100, 100, 255}, {255, 255, 255, 255}},
                {{255, 100, 255}, {255, 100, 255}, {255, 255, 255}},
                {{255, 255, 100, 255}, {255, 100, 255, 255}, {255, 255, 255, 255}},
                {{255, 100, 210, 255}, {255, 222, 100, 255}, {255, 255, 255, 255}}};
        // Each entry holds x, y and the gray that pixel reaches after its share, for example 100 +
        // 43 = 143. At that threshold the pixel stays white; one above, it turns black.
        final int[][] watched = {{2, 0, 143}, {1, 1, 131}, {1, 1, 118}, {2, 1, 106}};

        for (int p = 0; p < pictures.length; p++)
        {
            // The outer array index is y and the inner one x, so the width comes from a row's
            // length.
            final Bitmap picture = Bitmap.createBitmap(pictures[p][0].length, pictures[p].length,
                    Bitmap.Config.ARGB_8888);

            for (int y = 0; y < pictures[p].length; y++)
            {
                for (int x = 0; x < pictures[p][y].length; x++)
                {
                    picture.setPixel(x, y, Color.rgb(pictures[p][y][x], pictures[p][y][x], pictures[p][y][x]));
                }
            }
            final int x = watched[p][0];
            final int y = watched[p][1];
            final int edge = watched[p][2];

            assertEquals(255, Color.red(this.printing.ditheringAlgorithm(picture, edge).getPixel(x, y)));
            assertEquals(0, Color.red(this.printing.ditheringAlgorithm(picture, edge + 1).getPixel(x, y)));
        }
    }

    @Test
    public void clampsAndNegativeValues()
    {
        // Feed keeps its count within 0 to 255.
        assertEquals(bytes(27, 100, 0), this.printing.Feed(-1));
        assertEquals(bytes(27, 100, 255), this.printing.Feed(300));
        // The true flag gives 2 and type -1 becomes 0; height 0 rises to 1 and width 1 to 2. Empty
        // text leaves only the 0 terminator and 10.
        assertEquals(bytes(29, 72, 2, 29, 104, 1, 29, 119, 2, 29, 107, 0, 0, 10),
                this.printing.BarCode("", -1, true, 0, 1));
        // Null text prints as empty, type 7 also falls to 0, height 300 stops at 255 and width 7
        // at 6.
        assertEquals(bytes(29, 72, 0, 29, 104, 255, 29, 119, 6, 29, 107, 0, 0, 10),
                this.printing.BarCode(null, 7, false, 300, 7));
        // The QR size at index 7 is held within 1 to 16.
        assertEquals(1, this.printing.QrCode("", 0, 0).get(7));
        assertEquals(16, this.printing.QrCode("", 0, 17).get(7));
        // A negative drawer gives only the first two bytes, and a negative code page gives an
        // empty list.
        assertEquals(bytes(27, 112), this.printing.CashDrawer(-1));
        assertEquals(bytes(), this.printing.SetCodePage(-1));
        // Items that are not numbers are skipped, and 24.7 is cut to 24.
        assertEquals(bytes(27, 68, 8, 24, 0),
                this.printing.SetTabPositions(YailList.makeList(Arrays.asList(8L, "x", 24.7))));
    }

    @Test
    public void textModeAndCharset()
    {
        // Size 2 gives 0x20 and 3 gives 0x30, while 4, like 0, leaves the mode byte at 0. A false
        // third argument adds no 10.
        assertEquals(bytes(27, 33, 0x20, 65), this.printing.Text("UTF-8", "A", false, 2, false, false, false));
        assertEquals(bytes(27, 33, 0x30, 65), this.printing.Text("UTF-8", "A", false, 3, false, false, false));
        assertEquals(bytes(27, 33, 0, 65), this.printing.Text("UTF-8", "A", false, 4, false, false, false));

        // An unknown charset gives the default charset's bytes
        final List<Integer> fallback = new ArrayList<>(Arrays.asList(27, 33, 0));

        // Built from the JVM's default charset, so the expected bytes match the fallback on any
        // machine.
        for (final byte b : "é".getBytes(Charset.defaultCharset()))
        {
            fallback.add((int) b);
        }
        assertEquals(fallback, this.printing.Text("NoSuchCharset", "é", false, 0, false, false, false));
    }

    @Test
    public void rasterHeaderAndBits() throws Exception
    {
        // 20x10 at 12 dots: 2 bytes per row, 6 rows
        assertEquals(bytes(29, 118, 48, 0, 2, 0, 6, 0), this.printing.Image(png(filled(20, 10, Color.WHITE)), 12, false)
                .subList(0, 8));

        // Black at (1, 1) sets the second-highest bit of row 1's first byte, 64. Black at (8, 2)
        // sets the high bit of row 2's second byte, 128.
        final Bitmap picture = filled(16, 4, Color.WHITE);

        picture.setPixel(1, 1, Color.BLACK);
        picture.setPixel(8, 2, Color.BLACK);
        assertEquals(bytes(29, 118, 48, 0, 2, 0, 4, 0, 0, 0, 64, 0, 0, 128, 0, 0, 10),
                this.printing.Image(png(picture), 16, false));
    }

    @Test
    public void unreadablePathGivesEmptyList()
    {
        // The file is never created, so the MediaUtil stub throws while loading and each image
        // block is expected to return an empty list.
        final String missing = new File(this.folder.getRoot(), "missing.png").getPath();

        assertEquals(bytes(), this.printing.Image(missing, 16, false));
        assertEquals(bytes(), this.printing.Image2(missing, 16, 128, false));
        assertEquals(bytes(), this.printing.Image3(missing, false, 16, 128, 0));
    }

    @Test
    public void stripePassesWidthAndThreshold() throws Exception
    {
        // 50 rows take three passes of 5 + 3 bytes a column + LF
        assertEquals(3 + 3 * (5 + 10 * 3 + 1) + 5, this.printing.Image2(png(filled(10, 50, Color.WHITE)), 10, 128, false)
                .size());

        // Thresholds 0 and 255 fall back to 128: gray 100 prints black, gray 200 white
        for (final int level : new int[]{100, 200})
        {
            final String gray = png(filled(500, 5, Color.rgb(level, level, level)));
            final YailList fallback = this.printing.Image2(gray, 500, 0, false);

            // Width is capped at 384 dots: nL 128, nH 1
            assertEquals(bytes(27, 51, 24, 27, 42, 33, 128, 1), fallback.subList(0, 8));
            // Equal bytes at 384 dots show that the 500 was capped; the header gives 128 + 1 × 256
            // = 384.
            assertEquals(this.printing.Image2(gray, 384, 128, false), fallback);
            assertEquals(this.printing.Image2(gray, 384, 255, false), fallback);
            // Threshold 100 leaves gray 100 white and 201 turns gray 200 black, so a real
            // threshold changes the bytes; the matches above therefore come from the fallback to
            // 128.
            assertNotEquals(this.printing.Image2(gray, 384, level == 100 ? 100 : 201, false), fallback);
        }
    }

    @Test
    public void alignmentOfTurnedImage() throws Exception
    {
        // An 8 by 4 white picture; at 12 dots wide it scales to 6 rows.
        final String picture = png(filled(8, 4, Color.WHITE));

        assertEquals(2, this.printing.AlignRight());
        // 12 dots round up to 2 bytes a row
        assertEquals(bytes(27, 97, 2, 29, 118, 48, 0, 2, 0, 6, 0),
                this.printing.Image3(picture, false, 12, 128, 0).subList(0, 11));
        this.printing.Alignment(1);
        this.printing.Align(2);
        // Image3 takes its alignment from Alignment, not from Align, so index 2 still holds 1
        // after Align(2).
        assertEquals(1, this.printing.Image3(picture, false, 8, 128, 0).get(2));
        assertEquals(0, this.printing.AlignLeft());
        // AlignLeft returns 0 and also stores 0 for the next Image3.
        assertEquals(0, this.printing.Image3(picture, false, 8, 128, 0).get(2));
    }

    /**
     * Boxes the values as Integers, which equal only Integer elements, not Longs or Bytes.
     */
    private static YailList bytes(final Integer... values)
    {
        return YailList.makeList(Arrays.asList(values));
    }

    private static Bitmap filled(final int width, final int height, final int color)
    {
        // ARGB_8888 keeps alpha, so Color.TRANSPARENT stays transparent.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.eraseColor(color);
        return bitmap;
    }

    private String png(final Bitmap bitmap) throws Exception
    {
        final File file = this.folder.newFile();

        try (OutputStream out = new FileOutputStream(file))
        {
            // PNG keeps every pixel, so the loaded picture matches the drawn one.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
