package bravivio.avimaker;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

/**
 *
 * Writes quicktime (.mov) style files, storing each frame as PNG data inside
 * a single mdat atom.
 */
public class QuicktimeMaker extends VideoMaker {

    static final byte[] FILE_TYPE_FOURCC = {'f', 't', 'y', 'p'};
    static final byte[] QUICKTIME_FOURCC = {'q', 't', ' ', ' '};

    static final byte[] WIDE_FOURCC = {'w', 'i', 'd', 'e'};
    static final byte[] MINOR_VERSION = {' ', 0x05, 0x03, 0};

    static final byte[] MDAT_FOURCC = {'m', 'd', 'a', 't'};

    RandomAccessFile mRandomFile;
    ByteArrayOutputStream mTempPNGdata;

    long mCurrentFilePos;
    long mFrameDataSize;
    long mFrameDataSize_FileOffset;

    public QuicktimeMaker(FrameFeeder frameFeeder, File videoFile, int frames_per_sec, int total_frames, int width, int height) {
        super(frameFeeder, videoFile, frames_per_sec, total_frames, width, height);

        // Buffer presized to 4 bytes per pixel, so 640x480 gives 1,228,800 bytes. It is reset and
        // reused for every frame.
        mTempPNGdata = new ByteArrayOutputStream(width * height * 4);
    }

    /**
     * Atom size 20 = 4 size + 4 'ftyp' + 4 major brand + 4 minor version + 4 compatible brand.
     */
    protected void writeFileTypeAtom() throws IOException {
	// ATOM HEADER

        mRandomFile.writeInt(20);				// size of header
        mRandomFile.write(FILE_TYPE_FOURCC);

	// ATOM DATA

        mRandomFile.write(QUICKTIME_FOURCC);
        mRandomFile.write(MINOR_VERSION);
        mRandomFile.write(QUICKTIME_FOURCC);
    }

    /**
     * Only the 8-byte header is written; this atom has no data.
     */
    protected void writeWideAtom() throws IOException {
	// ATOM HEADER

        mRandomFile.writeInt(8);				// size is the header alone, a place holder
        mRandomFile.write(WIDE_FOURCC);
    }

    protected void writeMDatStartAtom() throws IOException {
	// ATOM HEADER

        mRandomFile.writeInt(0);				// size is zero, just a place holder at this point, and overwritten at completion
        mRandomFile.write(MDAT_FOURCC);

	// ATOM DATA

	// writen through one frame at a time as they are compressed
    }

    protected boolean prepareVideoFile() {
        boolean prepare_good = true;

        try {
            mRandomFile = new RandomAccessFile(mVideoFile, "rw");

            mRandomFile.setLength(0);		// ensure there isn't any old bit of file on the end
            mRandomFile.seek(0);

            writeFileTypeAtom();
            writeWideAtom();

            // The offset is taken before the mdat header is written, so it points at the header's
            // size field, which completeVideoFile overwrites.
            mFrameDataSize = 0;										// size of frames data chunk, starts at zero
            mFrameDataSize_FileOffset = mRandomFile.getFilePointer();

            writeMDatStartAtom();									// where all the frame data goes

            // Catching Throwable means any failure here is reported as false rather than thrown.
            mCurrentFilePos = mRandomFile.getFilePointer();
        } catch (Throwable io_e) {
            prepare_good = false;
        }

        return (prepare_good);
    }

    protected boolean completeVideoFile() {
        boolean completion_good = true;

        try {
            mRandomFile.seek(mFrameDataSize_FileOffset);
            // mFrameDataSize counts only the PNG bytes appended after the mdat header, so the
            // header's 8 bytes are added. The int cast keeps its low 32 bits.
            mRandomFile.writeInt((int) (mFrameDataSize + 8));
        } catch (Throwable io_e) {
            completion_good = false;
        }

        return (completion_good);
    }

    protected boolean encodeFrame(int frame_num, BufferedImage frame_image) {
        boolean encoding_good = true;

        // Clears bytes left from the previous frame while keeping the allocated capacity.
        mTempPNGdata.reset();

        try {
            ImageIO.write(frame_image, "PNG", mTempPNGdata);
            byte[] png_data = mTempPNGdata.toByteArray();
            // Frames are appended back to back with no per-frame index, so only the running total
            // is kept.
            mRandomFile.write(png_data);

            mCurrentFilePos = mRandomFile.getFilePointer();

            mFrameDataSize += png_data.length;
        } catch (Throwable io_e) {
            System.err.println(io_e);
            encoding_good = false;
        }

        return (encoding_good);
    }

    protected void tidyUp() {
        try {
            mRandomFile.close();
        } catch (Throwable io_e) {
        }
    }
}
