/*
 * Defines the value-writing calls shared by List and Chunk, so code can write content without
 * knowing which element type it is writing into.
 */
package uk.co.selrovik.riff;

import java.io.IOException;

public interface ValueWriter {
    public void write64Bit(long value) throws IOException;
    public void write32Bit(int value) throws IOException;
    public void write16Bit(int value) throws IOException;
    public void write8Bit(byte value) throws IOException;
    public void write8BitArray(byte[] values) throws IOException;
}
