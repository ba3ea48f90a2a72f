/*
 * Writes a RIFF-structured stream into a RandomAccessFile, with all multi-byte values
 * little-endian. Each header (RIFF, LIST or chunk) is written with a zero size placeholder. The
 * matching end call later seeks back to that placeholder, writes the byte count following the
 * 8-byte id-and-size header, and returns to the write position. List and Chunk are inner classes
 * that share the outer file and its write helpers, so elements nest by calling start and end in
 * stack order. Each end must follow all of that element's content and precede whatever comes after
 * it.
 */
package uk.co.selrovik.riff;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RiffFile {
    static final byte[] RIFF_FOURCC = { 'R', 'I', 'F', 'F' };
    static final byte[] LIST_FOURCC = { 'L', 'I', 'S', 'T'} ;

    private long mStartOffset;
    private RandomAccessFile mOutFile;
    private List mCurrentList = null;
    private Chunk mCurrentChuck = null;
    
    /**
     * Writes the value least significant byte first, so 0x0102 becomes 02 01 00 00 00 00 00 00.
     */
    public void write64BitLittleEndian(long value) throws IOException {
        byte[] out_buf = new byte[8];
        out_buf[0] = (byte) (value & 0xFF);
        out_buf[1] = (byte) ((value >> 8) & 0xFF);
        out_buf[2] = (byte) ((value >> 16) & 0xFF);
        out_buf[3] = (byte) ((value >> 24) & 0xFF);
        out_buf[4] = (byte) ((value >> 32) & 0xFF);
        out_buf[5] = (byte) ((value >> 40) & 0xFF);
        out_buf[6] = (byte) ((value >> 48) & 0xFF);
        out_buf[7] = (byte) ((value >> 56) & 0xFF);
        mOutFile.write(out_buf);
    }
    
    public void write32BitLittleEndian(int value) throws IOException {
        byte[] out_buf = new byte[4];
        out_buf[0] = (byte) (value & 0xFF);
        out_buf[1] = (byte) ((value >> 8) & 0xFF);
        out_buf[2] = (byte) ((value >> 16) & 0xFF);
        out_buf[3] = (byte) ((value >> 24) & 0xFF);
        mOutFile.write(out_buf);
    }

    /**
     * Only the low 16 bits of value reach the file; higher bits are dropped by the masks.
     */
    public void write16BitLittleEndian(int value) throws IOException {
        byte[] out_buf = new byte[2];
        out_buf[0] = (byte) (value & 0xFF);
        out_buf[1] = (byte) ((value >> 8) & 0xFF);
        mOutFile.write(out_buf);
    }

    /**
     * A list's size covers its 4-byte type plus all nested lists and chunks written before end is
     * called.
     */
    public class List implements ValueWriter {
        private List mCurrentList = null;
        private Chunk mCurrentChuck = null;
        /**
         * Offset of this list's header, set by listMaker and read by end to find the size field.
         */
        long mStartOffset;

        public void write64Bit(long value) throws IOException {
            write64BitLittleEndian(value);
        }
        
        public void write32Bit(int value) throws IOException {
            write32BitLittleEndian(value);
        }

        public void write16Bit(int value) throws IOException {
            write16BitLittleEndian(value);
        }

        public void write8Bit(byte value) throws IOException {
            mOutFile.writeByte(value);
        }
        
        public void write8BitArray(byte[] values) throws IOException {
            mOutFile.write(values);
        }

        public List startList(byte[] type) throws IOException {
            return new List(type);
        }

        /**
         * Uses the caller's header id in place of LIST, followed by the type as usual.
         */
        public List startSpecialList(byte[] list_fourcc, byte[] type) throws IOException {
            return new List(list_fourcc, type);
        }

        public void endList(List list) throws IOException {
            list.end();
        }

        public Chunk startChuck(byte[] type) throws IOException {
            return new Chunk(type);
        }

        public void endChuck(Chunk chunk) throws IOException {
            chunk.end();
        }

        /**
         * With the header at 100 and the pointer now at 120, the size is 12 (the 4-byte type plus
         * 8 content bytes), written at 104.
         */
        protected void end() throws IOException {
            long cur_pointer = mOutFile.getFilePointer();
            long list_size = (cur_pointer - mStartOffset - 8);

            // go back and fill in the size field written as 0 by listMaker
            mOutFile.seek(mStartOffset + 4);
            write32BitLittleEndian((int) list_size);

            // Restoring the pointer makes later writes append after the list instead of
            // overwriting its content.
            mOutFile.seek(cur_pointer);
        }
        
        private void listMaker(byte[] list_fourcc, byte[] type) throws IOException {
            // The offset is captured before the header is written, so start+4 is exactly the
            // placeholder written next.
            mStartOffset = mOutFile.getFilePointer();
            mOutFile.write(list_fourcc);
            write32BitLittleEndian(0);
            mOutFile.write(type);
        }
        
        protected List(byte[] type) throws IOException {
            listMaker(LIST_FOURCC, type);
        }

        protected List(byte[] list_fourcc, byte[] type) throws IOException {
            listMaker(list_fourcc, type);
        }
    }

    public class Chunk implements ValueWriter {
        long mStartOffset;

        public void write64Bit(long value) throws IOException {
            write64BitLittleEndian(value);
        }
        
        public void write32Bit(int value) throws IOException {
            write32BitLittleEndian(value);
        }

        public void write16Bit(int value) throws IOException {
            write16BitLittleEndian(value);
        }

        public void write8Bit(byte value) throws IOException {
            mOutFile.writeByte(value);
        }
        
        public void write8BitArray(byte[] values) throws IOException {
            mOutFile.write(values);
        }

        /**
         * With the header at 100 and 5 data bytes, the pointer is 113 and the size is 5. The
         * pointer is odd, so one zero byte is written and writing resumes at 114.
         */
        protected void end() throws IOException {
            long cur_pointer = mOutFile.getFilePointer();
            long chuck_size = (cur_pointer - mStartOffset - 8);

            // chunk data is padded to an even length; the pad byte is not counted in the size
            if ((cur_pointer & 1) != 0) {
                mOutFile.write(0);
                ++cur_pointer;
            }
            
            mOutFile.seek(mStartOffset + 4);
            write32BitLittleEndian((int) chuck_size);

            mOutFile.seek(cur_pointer);
        }
        
        /**
         * Unlike a list, a chunk header has no type field; type here is written as the chunk id.
         */
        protected Chunk(byte[] type) throws IOException {
            mStartOffset = mOutFile.getFilePointer();
            mOutFile.write(type);
            write32BitLittleEndian(0);
        }
    }
    
    public List startList(byte[] type) throws IOException {
        return new List(type);
    }

    public void endList(List list) throws IOException {
        list.end();
    }

    public Chunk startChuck(byte[] type) throws IOException {
        return new Chunk(type);
    }

    public void endChuck(Chunk chunk) throws IOException {
        chunk.end();
    }

    /**
     * Counts bytes from the offset passed to the constructor, truncated to int.
     */
    public int currentSize() throws IOException {
        long cur_pointer = mOutFile.getFilePointer();
        return (int) (cur_pointer - mStartOffset);
    }

    public long currentFileOffset() throws IOException {
        return mOutFile.getFilePointer();
    }

    /**
     * Back-patches the RIFF size the same way as List.end, measuring from the constructor's
     * offset.
     */
    public void end() throws IOException {
        long cur_pointer = mOutFile.getFilePointer();
        long size = (cur_pointer - mStartOffset - 8);

        mOutFile.seek(mStartOffset + 4);
        write32BitLittleEndian((int) size);

        mOutFile.seek(cur_pointer);
    }
    
    /**
     * The header is written at the file's current pointer, while offset is used only for size
     * arithmetic. Sizes land correctly only when offset equals that pointer.
     */
    public RiffFile(RandomAccessFile outfile, long offset, byte[] file_type) throws IOException {
        mStartOffset = offset;
        mOutFile = outfile;
        mOutFile.write(RIFF_FOURCC);
        write32BitLittleEndian(0);
        mOutFile.write(file_type);
    }
}
