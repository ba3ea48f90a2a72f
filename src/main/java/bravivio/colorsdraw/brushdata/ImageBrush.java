/*
 * Stores a brush as a grid of integer intensities and can build a resized copy of another brush by
 * area-averaging in 12-bit fixed point, using long intermediates. The resizing constructor sets
 * the target size, allocates the grid and runs fixedScale, which reads the source only through
 * getWidth, getHeight and getIntensity. Subclasses use the protected constructor and fill the
 * three fields themselves.
 */
package bravivio.colorsdraw.brushdata;

public class ImageBrush {

    /**
     * This is the number of fraction bits, so 1.0 is 4096.
     */
    final int SHIFTBIT = 12;

    protected int mWidth;
    protected int mHeight;
    protected int[] mIntensities;

    /**
     * Adding one half (2048) before shifting makes it round, so 6144 (1.5) becomes 2.
     */
    private int roundToInt(int fixed) {
        fixed = fixed + (1 << (SHIFTBIT - 1));
        fixed >>= SHIFTBIT;
        return fixed;
    }

    /**
     * The numerator is shifted first in a long so the quotient keeps its fraction; for example
     * fixedDiv(8, 4) gives 8192 (2.0). A zero denominator throws ArithmeticException, so target
     * sizes must be positive.
     */
    private int fixedDiv(int num, int denom) {
        long tmp = num;
        tmp <<= SHIFTBIT;
        tmp /= denom;
        return (int) tmp;
    }

    private int fixedMult(int a, int b) {
        long tmp = a;
        tmp *= b;
        tmp >>= SHIFTBIT;
        return (int) tmp;
    }

    private void fixedScale(ImageBrush src_brush) {
        int src_width = src_brush.getWidth();
        int src_height = src_brush.getHeight();
        int PosX = 0;
        int PosY = 0;
        // These are the source pixels per destination pixel: 8 wide scaled to 4 gives 8192 (2.0),
        // and 2 scaled to 4 gives 2048 (0.5).
        int dX = fixedDiv(src_width, mWidth);
        int dY = fixedDiv(src_height, mHeight);
        for (int y = 0; y < mHeight; y++) {
            int dest_row_offset = y * mWidth;
            for (int x = 0, PosX2 = PosX; x < mWidth; x++) {
                int PosXs = (PosX2 >> SHIFTBIT);
                int PosYs = (PosY >> SHIFTBIT);
                int fPosXe = PosX2 + dX;
                fPosXe = Math.min(fPosXe, src_width << SHIFTBIT);
                int PosXe = (fPosXe >> SHIFTBIT);
                int fPosYe = PosY + dY;
                fPosYe = Math.min(fPosYe, src_height << SHIFTBIT);
                int PosYe = (fPosYe >> SHIFTBIT);
                // This is the weight of the first source column, the part from the box start to
                // that pixel's right edge. The end fraction is the part of the last column that
                // the box reaches into.
                int PosXsfrac = (1 << SHIFTBIT) - (PosX2 - (PosXs << SHIFTBIT));
                int PosYsfrac = (1 << SHIFTBIT) - (PosY - (PosYs << SHIFTBIT));
                int PosXefrac = (fPosXe - (PosXe << SHIFTBIT));
                int PosYefrac = (fPosYe - (PosYe << SHIFTBIT));
                // A long, since a strong reduction sums more weighted intensities than an int holds.
                long Comp = 0;
                for (int Ys = PosYs; Ys <= PosYe; Ys++) {
                    int Mul = 1 << SHIFTBIT;
                    // A box that lies inside one source row gets weight dY, its full height.
                    if (PosYs == PosYe) {
                        Mul = fixedMult(Mul, dY);
                    } else {
                        if (Ys == PosYs)
                            Mul = fixedMult(Mul, PosYsfrac);
                        if (Ys == PosYe)
                            Mul = fixedMult(Mul, PosYefrac);
                    }
                    if (Mul > 0) {
                        for (int Xs = PosXs; Xs <= PosXe; Xs++) {
                            int Mul2 = Mul;
                            if (PosXs == PosXe) {
                                Mul2 = fixedMult(Mul2, dX);
                            } else {
                                if (Xs == PosXs)
                                    Mul2 = fixedMult(Mul2, PosXsfrac);
                                if (Xs == PosXe)
                                    Mul2 = fixedMult(Mul2, PosXefrac);
                            }
                            // The end index can equal the source size when a box ends exactly on
                            // the far edge, so this test keeps such reads in range.
                            if (Mul2 > 0 && Xs < src_width && Ys < src_height) {
                                int intensity = src_brush.getIntensity(Xs, Ys);
                                Comp += intensity * Mul2;
                            }
                        }
                    }
                }
                // Multiplying by one over the box area gives a weighted mean. For example, under
                // an 8-to-4 reduction the four pixels 10, 20, 30 and 40 each weigh 4096, Normalize
                // is 1024, and the result rounds to 25.
                int Normalize = fixedDiv(1 << SHIFTBIT, fixedMult(dX, dY));
                int res = (int) ((Comp * Normalize) >> SHIFTBIT);
                mIntensities[dest_row_offset + x] = roundToInt(res);
                PosX2 += dX;
            }
            PosY += dY;
        }
    }

    public ImageBrush(ImageBrush src_brush, int width, int height) {
        mWidth = width;
        mHeight = height;
        mIntensities = new int[mWidth * mHeight];
        fixedScale(src_brush);
    }

    protected ImageBrush() {
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Coordinates outside the grid read as 0.
     */
    public int getIntensity(int x, int y) {
        int intensity = 0;
        if (x >= 0 && x < mWidth && y >= 0 && y < mHeight) {
            intensity = mIntensities[y * mWidth + x];
        }
        return intensity;
    }

}
