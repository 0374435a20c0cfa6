/*
 * Builds printer command sequences as lists of integers wrapped in a YailList, one fresh list per
 * call, for App Inventor blocks to pass on to a printer; no method here sends anything itself.
 * Most methods emit an ESC, GS or FS command byte pair followed by clamped or checked parameters.
 * The image methods load an asset through MediaUtil and scale it to a dot width. They turn it
 * black and white with bnwImage or ditheringAlgorithm, then pack pixels into bits, in raster rows
 * for Image and Image3 or in 24-dot column bands for Image2. The only shared state is the
 * alignment field, which the align setters write and only Image3 reads, so a setter must run
 * before Image3 for it to take effect.
 */
package meldevel.thermalprinting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.util.MediaUtil;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// non-visible component
@SuppressWarnings("unchecked")
public class ThermalPrinting extends AndroidNonvisibleComponent implements Component
{
    /**
     * Justification byte that Image3 puts in its ESC a prefix; the setters below store 0, 1 or 2,
     * Alignment stores any int unchecked, and the value persists across calls on this instance.
     */
    private int alignment = 0;

    public ThermalPrinting(final ComponentContainer container)
    {
        // The base class keeps this form, and the image methods pass it to MediaUtil to resolve
        // asset names.
        super(container.$form());
    }

    // ESC a n : select justification
    public YailList Align(final int Alignment)
    {
        final List<Integer> result = new ArrayList<>();

        // Alignment is emitted unchecked, and this method does not write the alignment field, so
        // it has no effect on the prefix Image3 builds.
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1B, 0x61, Alignment}));
        return YailList.makeList(result);
    }

    public int AlignCenter()
    {
        // Each setter both stores the value for Image3 and returns it, so its result can also be
        // fed straight to Align.
        this.alignment = 1;
        return 1;
    }

    public int AlignLeft()
    {
        this.alignment = 0;
        return 0;
    }

    public int AlignRight()
    {
        this.alignment = 2;
        return 2;
    }

    // 0 = LEFT, 1 = CENTER, 2 = RIGHT; used by Image3
    public void Alignment(final int align)
    {
        this.alignment = align;

    }

    public YailList BarCode(final String mseg, final int type, final boolean textInBellow, final int bcHeight,
                            final int bcWidth)
    {
        // GS H n sets where the bar code's readable text goes; n starts at 0 and becomes 2 when
        // textInBellow is true. The list is copied into an ArrayList because Arrays.asList is
        // fixed-size, and addAll on it would throw.
        List<Integer> result = Arrays.<Integer>asList(new Integer[]{0x1D, 0x48, 0});
        result = new ArrayList<>(result);

        if (textInBellow)
        {
            result.set(2, Integer.decode("0x02"));
        }

        // Set bar code height . 1 to 255 dots
        int height = bcHeight;

        // The height has to fit one byte, so it is clamped to 1..255; for example, bcHeight 300
        // gives 255, and 0 or -5 gives 1.
        if (height <= 0)
        {
            height = 1;
        }

        if (height > 255)
        {
            height = 255;
        }

        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1D, 0x68, height}));

        // set bar code width . 2 to 6
        int width = bcWidth;

        // The module width clamps the same way, so 1 becomes 2 and 9 becomes 6.
        if (width < 2)
        {
            width = 2;
        }

        if (width > 6)
        {
            width = 6;
        }

        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1D, 0x77, width}));

        final String m = mseg == null ? "" : mseg;

        int cType = type;

        // Types below 0 and above 6 both fall back to 0, keeping the type byte in 0..6, where the
        // data is NUL-terminated by the 0x00 appended after it.
        if (type < 0)
        {
            cType = 0;
        }

        if (cType > 6)
        {
            cType = 0;
        }

        // Print bar code data
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1D, 0x6B, cType})); // m is the text

        // getBytes uses the platform default charset, and each byte goes in as a signed int, so
        // encoded bytes above 0x7F appear as negative values.
        final byte[] chain = m.getBytes();

        for (final byte byt : chain)
        {
            result.add((int) byt);
        }

        // The NUL ends the bar code data, and 0x0A follows it.
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x00, 0x0A}));

        return YailList.makeList(result);
    }

    public YailList CancelKanjiMode()
    {
        final List<Integer> result = new ArrayList<>();

        result.add(0x1C);
        result.add(0x2E);
        return YailList.makeList(result);

    }

    public YailList CashDrawer(final int pin)
    {
        List<Integer> result = Arrays.<Integer>asList(new Integer[]{0x1B, 0x70});
        result = new ArrayList<>(result);

        // A negative pin gives ESC p with no parameters; a pin is followed by the pulse's on and off
        // times, t1 25 and t2 250 (50 ms and 500 ms).
        if (pin >= 0)
        {
            result.addAll(Arrays.<Integer>asList(new Integer[]{pin, 25, 250}));
        }
        return YailList.makeList(result);
    }

    public YailList CutPaper(final boolean fullCut)
    {
        // GS V m, where 'V' is 0x56 and m is 0 for a full cut or 1 for a partial cut.
        List<Integer> result = Arrays.<Integer>asList(new Integer[]{0x1D, (int) 'V'});
        result = new ArrayList<>(result);

        if (fullCut)
        {
            result.add(0);
        }
        else
        {
            result.add(1);
        }
        return YailList.makeList(result);

    }

    public YailList Feed(final int paramN)
    {
        List<Integer> result;
        int param = paramN;

        // ESC d takes one byte, so the number of lines is clamped to 0..255; for example, 300
        // becomes 255.
        if (param < 0)
        {
            param = 0;
        }

        if (param > 255)
        {
            param = 255;
        }

        result = new ArrayList<>();
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1B, 0x64, param})); // advance the paper

        return YailList.makeList(result);
    }

    public YailList HWInit()
    {
        final List<Integer> result = new ArrayList<>();

        result.add(0x1B);
        result.add(0x40);
        return YailList.makeList(result);

    }

    // Raster bitmap (GS v 0), optionally dithered
    public YailList Image(final String mseg, final int param0, final boolean diTher)
    {
        int nL = 0;
        int nH = 0;
        int p_nL = 0;
        int p_nH = 0;
        String m = mseg;
        int param = param0;

        // A null path becomes an empty string before loading. A load failure that raises
        // IOException is logged and yields an empty list rather than a partial command.
        if (m == null)
        {
            m = "";
        }

        // The width in dots is floored at 0 but has no upper bound here, unlike in Image2.
        if (param < 0)
        {
            param = 0;
        }

        Bitmap bitmap = null;

        try
        {
            bitmap = MediaUtil.getBitmapDrawable(this.form, m).getBitmap();
        }
        catch (final IOException e)
        {
            Log.e("Image", "Error when trying to get the image for conversion");
            return YailList.makeEmptyList();
        }

        final int widthBitmap = bitmap.getWidth();
        final int heightBitmap = bitmap.getHeight();

        // Integer division keeps the aspect ratio; for example, a 600x400 image at width 384 gives
        // 400*384/600 = 256 rows.
        int scaledHeightDots = heightBitmap * param / widthBitmap;

        final boolean flagFilter = true; // turns on smoothing effect.
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, param, scaledHeightDots,
                flagFilter);

        // find how many words / bytes we have for the graphics data
        int raster_length = param / 8; // we will always have eight bits in a binary byte

        // A width of 384 gives 48 bytes per row; 380 gives 47 and rounds up to 48, leaving the
        // last 4 bits of each row at 0.
        if ((param % 8) > 0)
        {
            raster_length++;
        } // must round up to the next byte

        // Lazy way to convert to two bytes of data, assuming length < 65535 bytes.
        p_nL = raster_length % 256; // least significant byte

        // The row byte count and the row count each go out as a low and high byte pair; 256 rows
        // gives nL 0 and nH 1.
        p_nH = raster_length / 256; // most significant byte

        nL = scaledHeightDots % 256; // least significant byte

        nH = scaledHeightDots / 256; // most significant byte

        final List<Integer> result = new ArrayList<>();

        // GS v 0 with m 0, then the four size bytes; exactly raster_length bytes per row for
        // scaledHeightDots rows must follow.
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1D, 0x76, 0x30, 0x00, p_nL, p_nH, nL, nH}));

        Bitmap currentScaledBitmap;

        // Image always uses a threshold of 128, on both the dithered and the plain path.
        if (diTher)
        {
            currentScaledBitmap = ditheringAlgorithm(scaledBitmap, 128);
        }
        else
        {
            currentScaledBitmap = this.bnwImage(scaledBitmap, 128);
        }

        final int widthri = param;
        final int heightri = scaledHeightDots;
        final int[] eightBitBinValue = new int[]{128, 64, 32, 16, 8, 4, 2, 1};

        // pack eight horizontal pixels per byte, black pixels set the bit
        for (int i = 0; i < heightri; ++i)
        {
            // j steps by 8, so each pass emits one byte, and a trailing partial group still emits
            // one; that keeps the byte count per row equal to raster_length.
            for (int j = 0; j < widthri; j = j + 8)
            {
                int total = 0;

                for (int k = 0; k < 8; ++k)
                {
                    final int column = j + k;

                    if (column < widthri)
                    {
                        // Only interior pixels can set bits, so the first and last rows and
                        // columns always pack as 0. Those are the edge pixels that bnwImage and
                        // ditheringAlgorithm leave unwritten (column 0, the last column and the
                        // last row), plus row 0.
                        if (i > 0 && i < (heightri - 1))
                        {
                            if (column > 0 && column < (widthri - 1))
                            {
                                // After thresholding, each written pixel is pure black or white,
                                // so a red value of 0 means black; the leftmost pixel of a group
                                // is bit 128. For example, black at k = 0 and k = 7 gives 129.
                                if (Color.red(currentScaledBitmap.getPixel(column, i)) == 0)
                                {
                                    total += eightBitBinValue[k];
                                }
                            }
                        }
                    }
                }

                result.add(total);
            }
        }

        // line feed
        result.add(10);

        return YailList.makeList(result);
    }

    // Bit image in 24-dot mode (ESC *), optionally dithered
    public YailList Image2(final String mseg, final int param0, final int threshold, final boolean diTher)
    {

        int nL = 0;
        int nH = 0;
        String m = mseg;
        int param = param0;
        int threshPic = threshold;
        final int blackLinePrintHeight = 24;

        if (m == null)
        {
            m = "";
        }

        // Thresholds outside 1..254 fall back to 128.
        if (threshPic <= 0 || threshPic >= 255)
        {
            threshPic = 128;
        }

        if (param < 0)
        {
            param = 0;
        }

        // The width is clamped to 0..384 dots.
        if (param > 384)
        {
            param = 384;
        }

        Bitmap bitmap = null;

        try
        {
            bitmap = MediaUtil.getBitmapDrawable(this.form, m).getBitmap();
        }
        catch (final IOException e)
        {
            Log.e("Image", "Unable to load ");
            return YailList.makeEmptyList();
        }

        final int widthBitmap = bitmap.getWidth();
        final int heightBitmap = bitmap.getHeight();
        final int scaledWidthDots = param; // we want to scale the image for the print head width. Must be a multiple of 8 or use padding.
        int scaledHeightDots = heightBitmap * param / widthBitmap;
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, param, scaledHeightDots, true);

        // number of columns in the graphics data
        // Lazy way to convert to two bytes of data, assuming length < 65535 bytes.
        nL = scaledWidthDots % 256;  // least significant byte

        // The ESC * header counts columns as a low and high byte; 384 gives nL 128 and nH 1.
        nH = scaledWidthDots / 256;  // most significant byte

        Bitmap currentScaledBitmap;

        if (diTher)
        {
            currentScaledBitmap = ditheringAlgorithm(scaledBitmap, threshPic);
        }
        else
        {
            currentScaledBitmap = this.bnwImage(scaledBitmap, threshPic);
        }

        final List<Integer> result = new ArrayList<>();
        final int[] eightBitBinValue = new int[]{128, 64, 32, 16, 8, 4, 2, 1};

        // ESC 3 24 sets the line spacing to 24 dots, the height of one band, so that consecutive
        // bands print without gaps between them.
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1B, 0x33, blackLinePrintHeight}));

        // Each pass prints one 24-row band, and rows past the image end pack as 0 bits; for
        // example, 50 rows gives bands starting at 0, 24 and 48.
        for (int hop = 0; hop < scaledHeightDots; hop = hop + blackLinePrintHeight)
        {

            // hop of 24 dots at a time
            result.addAll(Arrays.<Integer>asList(new Integer[]{0x1B, 0x2A, 0x21, nL, nH}));

            // For every column, the band's 24 rows go out as 3 bytes, top to bottom, so each band
            // carries scaledWidthDots*3 data bytes, matching mode 0x21 in the band header.
            for (int k = 0; k < scaledWidthDots; ++k)
            {
                for (int byteGroup = 0; byteGroup < blackLinePrintHeight / 8; byteGroup++)
                {
                    int total = 0;

                    for (int bitnum = 0; bitnum < 8; ++bitnum)
                    {
                        // For example, hop 24, byteGroup 1 and bitnum 3 give row 35 with bit value
                        // 16; the top row of each byte is bit 128.
                        final int currentHeight = hop + (byteGroup << 3) + bitnum;

                        if (currentHeight < scaledHeightDots)
                        {
                            // As in Image, the first and last rows and columns of the image never
                            // set a bit.
                            if (currentHeight > 0 && currentHeight < (scaledHeightDots - 1))
                            {
                                if (k > 0 && k < (scaledWidthDots - 1))
                                {
                                    if (Color.red(currentScaledBitmap.getPixel(k, currentHeight)) == 0)
                                    {
                                        total += eightBitBinValue[bitnum];
                                    }
                                }
                            }
                        }
                    }

                    result.add(total);
                }
            }

            result.add(0x0A); // print the raster line
        }

        // set line spacing, then restore the default line spacing
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1B, 0x33, 30, 0x1B, 0x32}));

        return YailList.makeList(result);
    }

    // Raster bitmap (GS v 0) using the current alignment, optionally dithered and rotated
    public YailList Image3(final String mseg, final boolean diTher, final int param0, final int threshold,
                           final int deg)
    {
        try
        {

            // Unlike Image and Image2, there is no null check and no range check here; the width
            // and threshold go straight into scaling and thresholding.
            final Bitmap bitmap = MediaUtil.getBitmapDrawable(this.form, mseg).getBitmap();
            final Matrix matrix = new Matrix();

            // The rotated bitmap takes the bounding box of the turned image, so 90 degrees on a
            // 200x100 source gives 100x200 before scaling.
            matrix.postRotate(deg);

            final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);

            final int widthBitmapRotated = rotatedBitmap.getWidth();
            final int heightBitmapRotated = rotatedBitmap.getHeight();
            final int widthri = param0;
            // The height keeps the rotated aspect ratio; that 100x200 bitmap scaled to width 384
            // gives 768 rows.
            int heightri = heightBitmapRotated * widthri / widthBitmapRotated;

            final Bitmap scaledBitmapRotated = Bitmap.createScaledBitmap(rotatedBitmap, widthri, heightri, true);

            final Bitmap currentScaledBitmapRotated = diTher ? ditheringAlgorithm(scaledBitmapRotated, threshold)
                    : this.bnwImage(scaledBitmapRotated, threshold);

            // bytes per row, rounded up to the next byte
            int rasterLength = widthri / 8;

            if ((widthri % 8) > 0)
            {
                rasterLength++;
            }

            // For example, 768 rows gives nL 0 and nH 3, and width 384 gives p_nL 48 and p_nH 0.
            final int p_nL = rasterLength % 256; // least significant byte

            final int p_nH = rasterLength / 256; // most significant byte

            final int nL = heightri % 256; // least significant byte

            final int nH = heightri / 256; // most significant byte

            final int[] eightBitBinValue = new int[]{128, 64, 32, 16, 8, 4, 2, 1};

            // The list opens with ESC a and the stored alignment, so the image is justified by
            // whichever setter ran last on this instance.
            final List<Integer> result = new ArrayList<>();

            // alignement. Make it simple
            result.add(0x1B);
            result.add(0x61);
            result.add(this.alignment);

            // raster bit image header
            result.add(0x1D);
            result.add(0x76);
            result.add(0x30);
            result.add(0x00);
            result.add(p_nL);
            result.add(p_nH);
            result.add(nL);
            result.add(nH);

            // Packing works as in Image: 8 pixels per byte, leftmost pixel as bit 128, and border
            // rows and columns left as 0.
            for (int i = 0; i < heightri; ++i)
            {
                for (int j = 0; j < widthri; j = j + 8)
                {
                    int total = 0;
                    for (int k = 0; k < 8; ++k)
                    {
                        if ((j + k) < widthri)
                        {
                            if (i > 0 && i < (heightri - 1))
                            {
                                if ((j + k) > 0 && (j + k) < (widthri - 1))
                                {
                                    if (Color.red(currentScaledBitmapRotated.getPixel(j + k, i)) == 0)
                                    {
                                        total += eightBitBinValue[k];

                                    }
                                }
                            }
                        }
                    }

                    result.add(total);
                }
            }

            result.add(0x0A); // print the raster line

            return YailList.makeList(result);
        }
        catch (final IOException e)
        {
            Log.e("Image", "Error when trying to get the image for conversion");
            return YailList.makeEmptyList();
        }
    }

    public YailList Pdf417(final String mseg)
    {
        String m = mseg;

        if (m == null)
        {
            m = "";
        }

        // Store data in the PDF417 symbol storage area
        //   GS ( k pL pH cn fn m d1...dk    (0x1D 0x28 0x6B pL pH 0x30 0x50 0x30 d1...dk)
        // Print the symbol data in the symbol storage area
        //   GS ( k pL pH cn fn m            (0x1D 0x28 0x6B 0x03 0x00 0x30 0x51 0x30)
        int nL = 0;
        int nH = 0;

        final List<Integer> result = new ArrayList<>();
        // Like BarCode, this uses the default charset, with signed bytes.
        byte[] chain = m.getBytes();
        int lendata = chain.length;

        // we will add 3 to 3 bytes codes
        nL = (lendata + 3) % 256; // least significant byte

        nH = (lendata + 3) / 256; // most significant byte


        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1D, 0x28, 0x6B, nL, nH, 0x30, 0x50, 0x30})); // prepare code

        for (final byte byt : chain)
        {
            result.add((int) byt);
        }

        // The print function (fn 0x51) outputs what was just stored, followed by a line feed.
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30, 0x0A})); // do print

        return YailList.makeList(result);
    }

    public YailList QrCode(final String mseg, final int param0, final int param1)
    {
        String m = mseg;
        int moduleSize = param1;

        if (m == null)
        {
            m = "";
        }

        // The module size is clamped to 1..16; for example, 0 gives 1 and 20 gives 16.
        if (moduleSize <= 0)
        {
            moduleSize = 1;
        }

        if (moduleSize > 16)
        {
            moduleSize = 16;
        } // limit risks

        // Only "L" is looked up, at index 0, so the error correction byte is always 0x30.
        final String[] types = new String[]{
                "L", "M", "Q", "H"
        };

        // Select the module size (1-16)
        //   GS ( k 0x03 0x00 0x31 0x43 n
        // Select the error correction level: 0x30 - 0x33 for L, M, Q, H
        //   GS ( k 0x03 0x00 0x31 0x45 n
        // Store the data in the symbol storage area
        //   GS ( k pL pH 0x31 0x50 0x30 d1...dk
        // Print the symbol data in the symbol storage area
        //   GS ( k 0x03 0x00 0x31 0x51 0x30
        int nL = 0;
        int nH = 0;

        // store data. In bytes chain. So...
        byte[] chain = m.getBytes();
        int lendata = chain.length;
        // As in Pdf417, the length counts 3 extra bytes; "HELLO" gives nL 8 and nH 0.
        nL = (lendata + 3) % 256; // least significant byte

        nH = (lendata + 3) / 256; // most significant byte

        final List<Integer> result = new ArrayList<>();

        // The order is fixed: module size, error correction level, then storing the data; the
        // print function below must come after the store.
        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, moduleSize,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30 + Arrays.asList(types).indexOf("L"),
                0x1D, 0x28, 0x6B, nL, nH, 0x31, 0x50, 0x30})); // prepare code

        for (final byte byt : chain)
        {
            result.add((int) byt);
        }

        result.addAll(Arrays.<Integer>asList(new Integer[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30, 0x0A}));

        return YailList.makeList(result);
    }

    public YailList SetCodePage(final int cp)
    {
        final List<Integer> result = new ArrayList<>();

        // A negative code page yields an empty list, so nothing is emitted.
        if (cp >= 0)
        {
            result.addAll(Arrays.<Integer>asList(new Integer[]{0x1B, (int) 't', cp}));
        }

        return YailList.makeList(result);
    }

    public YailList SetInternationalCharacterSet(final int cs)
    {
        final List<Integer> result = new ArrayList<>();

        result.add(0x1B);
        result.add(0x52);

        // A negative value yields the two command bytes with no parameter.
        if (cs >= 0)
        {
            result.add(cs);
        }
        return YailList.makeList(result);
    }

    public YailList SetKanjiCodeSystem(final int types)
    {
        final List<Integer> result = new ArrayList<>();

        result.add(0x1C);
        result.add(0x43);

        if (types >= 0)
        {
            result.add(types);
        }
        return YailList.makeList(result);
    }

    public YailList SetTabPositions(final YailList tabs)
    {
        List<Integer> result;

        result = Arrays.<Integer>asList(new Integer[]{27, 68});
        result = new ArrayList<>(result);

        // Entries that are not numbers are skipped. Numbers are truncated by intValue, so 8.7
        // becomes 8, and input order is kept with no sorting or range check.
        for (final Object res : tabs)
        {
            if (res instanceof Number)
            {
                result.add(((Number) res).intValue());
            }
            else
            {
                continue;
            }

        }
        // The NUL ends the tab list; empty input gives just 27 68 0.
        result.add(0);
        return YailList.makeList(result);
    }

    public YailList SpecifyKanjiMode()
    {
        final List<Integer> result = new ArrayList<>();

        result.add(0x1C);
        result.add(0x26);
        return YailList.makeList(result);

    }

    public YailList SpecifyKanjiPrintMode(final int seta, final int setb)
    {
        final List<Integer> result = new ArrayList<>();

        result.add(0x1C);
        result.add(0x21);

        // Each negative argument is left out on its own, so one, both or neither parameter can
        // follow FS !.
        if (seta >= 0)
        {
            result.add(seta);
        }

        if (setb >= 0)
        {
            result.add(setb);
        }

        return YailList.makeList(result);
    }

    public YailList Tab()
    {
        final List<Integer> result = Arrays.<Integer>asList(new Integer[]{9});

        return YailList.makeList(new ArrayList<Integer>(result));
    }

    // ESC ! n print mode followed by the text encoded with the given charset
    public YailList Text(final String syst, final String mseg, final boolean inversion, final int heightFactor,
                         final boolean boldMode, final boolean underline, final boolean lineFeed)
    {
        List<Integer> result;

        result = Arrays.<Integer>asList(new Integer[]{0x1B, 0x21, 0});

        result = new ArrayList<>(result);

        int printMode = 0;

        // The print mode bits add up; for example, bold plus underline with heightFactor 3 gives
        // 0x08 + 0x30 + 0x80 = 0xB8. A heightFactor other than 1..3 adds nothing.
        if (inversion)
        {
            printMode = Integer.decode("0x01");
        }

        if (boldMode)
        {
            printMode += Integer.decode("0x08");
        }

        if (heightFactor == 1)
        {
            printMode += Integer.decode("0x10");
        }

        if (heightFactor == 2)
        {
            printMode += Integer.decode("0x20");
        }

        if (heightFactor == 3)
        {
            printMode += Integer.decode("0x30");
        }

        if (underline)
        {

            printMode += Integer.decode("0x80");
        }

        result.set(2, printMode);

        byte[] chain;

        try
        {
            // syst names a charset; an unknown name throws UnsupportedEncodingException, which is
            // an IOException, and the default charset is used instead.
            chain = mseg.getBytes(syst);
        }
        catch (final IOException e)
        {
            chain = mseg.getBytes();
        }

        for (final byte byt : chain)
        {
            // Bytes are signed, so characters that encode above 0x7F go in as negative ints; 0xE9,
            // for example, becomes -23.
            result.add((int) byt);
        }

        if (lineFeed)
        {
            result.add(Integer.decode("0x0A"));
        }

        return YailList.makeList(result);
    }

    public YailList TextOptions(final boolean emphasizedOn, final boolean invertedOn, final boolean underlineOn)
    {
        List<Integer> result;

        // ESC E n, GS B n, ESC - n
        result = Arrays.<Integer>asList(new Integer[]{0x1B, 0x45, 0x00, 0x1D, 0x42, 0x00, 0x1B, 0x2D, 0x00});
        result = new ArrayList<>(result);

        // Indexes 2, 5 and 8 are the n bytes of ESC E, GS B and ESC -; keep them in step with the
        // list above.
        if (emphasizedOn)
        {
            result.set(2, Integer.decode("0x01"));
        }

        if (invertedOn)
        {
            result.set(5, Integer.decode("0x01"));
        }

        if (underlineOn)
        {
            result.set(8, Integer.decode("0x01"));
        }

        return YailList.makeList(result);
    }

    // Threshold to black and white; transparent pixels count as white
    public Bitmap bnwImage(final Bitmap sourceBitmap, final int threshPic)
    {
        // The new bitmap has the source's size and config, but only the pixels this loop writes
        // are set.
        final Bitmap tempBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                sourceBitmap.getConfig());
        final int widthri = sourceBitmap.getWidth();
        final int heightri = sourceBitmap.getHeight();

        // Rows 0..h-2 and columns 1..w-2 are covered, the same ranges ditheringAlgorithm needs to
        // reach its neighbours.
        for (int i = 0; i < heightri - 1; ++i)
        {
            for (int j = 1; j < (widthri - 1); ++j)
            {
                // Only an exact pixel value of 0 (fully transparent black) turns white; other
                // transparent colors keep their RGB.
                final int color1 = sourceBitmap.getPixel(j, i) == 0 ? Color.WHITE : sourceBitmap.getPixel(j, i);

                final int alpha1 = Color.alpha(color1);

                // The weights sum to 1.0, so white stays at 255, while pure red gives 53 and turns
                // black at threshold 128.
                final double red1 = Color.red(color1) * 0.21;
                final double green1 = Color.green(color1) * 0.72;
                final double blue1 = Color.blue(color1) * 0.07;

                int gray = (int) (red1 + green1 + blue1);

                gray = gray < threshPic ? 0 : 255;

                // The source alpha is kept, and RGB is set to all 0 or all 255.
                final int color01 = Color.argb(alpha1, gray, gray, gray);

                tempBitmap.setPixel(j, i, color01);
            }
        }

        return tempBitmap;
    }

    // Floyd-Steinberg error diffusion to black and white
    public Bitmap ditheringAlgorithm(final Bitmap sourceBitmap, final int threshPic)
    {
        int[][] pixels;
        final Bitmap tempBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                sourceBitmap.getConfig());
        final int widthri = sourceBitmap.getWidth();
        final int heightri = sourceBitmap.getHeight();

        // Holds the error still waiting to be added to each pixel, indexed [x][y]; every entry
        // starts at 0.
        pixels = new int[widthri][heightri];

        // The loop bounds keep j-1, j+1 and i+1 inside the array, so the error spread below never
        // goes out of range.
        for (int i = 0; i < heightri - 1; ++i)
        {
            for (int j = 1; j < (widthri - 1); ++j)
            {
                final int color1 = sourceBitmap.getPixel(j, i) == 0 ? Color.WHITE : sourceBitmap.getPixel(j, i);

                final int alpha1 = Color.alpha(color1);

                final double red1 = Color.red(color1) * 0.21;
                final double green1 = Color.green(color1) * 0.72;
                final double blue1 = Color.blue(color1) * 0.07;

                int gray = (int) (red1 + green1 + blue1);

                // The error spread from earlier pixels is added before thresholding, so gray can
                // fall below 0 or rise above 255.
                gray += pixels[j][i];

                final int pixelsVal = gray < threshPic ? 0 : 255;

                int errorVal = gray - pixelsVal;

                // The error spreads 7/16 to the right, 3/16 below-left, 5/16 below and 1/16
                // below-right, truncated toward zero. For example, gray 100 at threshold 128
                // prints black with error 100, adding 43, 18, 31 and 6.
                pixels[j + 1][i] = pixels[j + 1][i] + 7 * errorVal / 16;

                pixels[j - 1][i + 1] = pixels[j - 1][i + 1] + 3 * errorVal / 16;

                pixels[j][i + 1] = pixels[j][i + 1] + 5 * errorVal / 16;

                pixels[j + 1][i + 1] = pixels[j + 1][i + 1] + errorVal / 16;

                // The alpha channel is kept from the source pixel.
                final int color01 = Color.argb(alpha1, pixelsVal, pixelsVal, pixelsVal);

                tempBitmap.setPixel(j, i, color01);

            }
        }
        return tempBitmap;
    }
}
