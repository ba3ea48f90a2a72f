/*
 * Writes an AVI file through a RandomAccessFile, using RiffFile to lay out lists and chunks.
 * prepareVideoFile truncates the file, writes the header list with zero placeholders and reserved
 * super index space, and opens the first movi list. encodeFrame then appends each frame's video
 * chunk and optional audio chunk and records index entries. Once the current RIFF passes
 * kMaxRiffSize, encodeFrame closes it and opens an AVIX RIFF. completeVideoFile closes the last
 * movi list and back-patches counts and indexes by seeking to offsets remembered while the header
 * was written. Subclasses supply the frame encoding, and the calls must run as prepare,
 * encodeFrame repeatedly, complete, then tidyUp.
 */
package bravivio.avimaker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import uk.co.selrovik.riff.RiffFile;

public abstract class AviMaker extends VideoMaker {


	/**
	 * Four zero bytes written for 32-bit fields that stay zero, such as the reserved slots.
	 */
	static final byte[] ZERO_32BIT = { 0, 0, 0, 0 };

	static final byte[] RIFF_FOURCC = { 'R', 'I', 'F', 'F' };
	static final byte[] LIST_FOURCC = { 'L', 'I', 'S', 'T' };

	static final byte[] AVI_FOURCC = { 'A', 'V', 'I', ' ' };
	static final byte[] AVIX_FOURCC = { 'A', 'V', 'I', 'X' };

	static final byte[] ODML_FOURCC = { 'o', 'd', 'm', 'l' };
	static final byte[] DMLH_FOURCC = { 'd', 'm', 'l', 'h' };


	static final byte[] INDX_FOURCC = { 'i', 'n', 'd', 'x' };

	static final byte[] HDRL_FOURCC = { 'h', 'd', 'r', 'l' };
	static final byte[] AVIH_FOURCC = { 'a', 'v', 'i', 'h' };

	static final byte[] STRL_FOURCC = { 's', 't', 'r', 'l' };
	static final byte[] STRH_FOURCC = { 's', 't', 'r', 'h' };
	static final byte[] STRF_FOURCC = { 's', 't', 'r', 'f' };

	static final byte[] VIDS_FOURCC = { 'v', 'i', 'd', 's' };

	static final byte[] MOVI_FOURCC = { 'm', 'o', 'v', 'i' };

	static final byte[] IDX1_FOURCC = { 'i', 'd', 'x', '1' };

	static final byte[] VPRP_FOURCC = { 'v', 'p', 'r', 'p' };

	static final byte[] IX00_FOURCC = { 'i', 'x', '0', '0' };
	static final byte[] IX01_FOURCC = { 'i', 'x', '0', '1' };

	static final byte[] kAudioStreamFCC = { 'a', 'u', 'd', 's' };
	static final byte[] kAudioStreamMarkerFCC = { '0','1', 'w', 'b' };

	static final int WAVE_FORMAT_PCM = 1;

	static final byte[] kPCMHandlerFCC = { 'p', 'c', 'm', ' ' };

	static final byte[] JUNK_FOURCC = { 'J', 'U', 'N', 'K' };

	static final String JUNK_STRING = "Flickbook avi junk";

	/**
	 * Set on every idx1 entry, video and audio alike, so each indexed chunk is flagged as a key
	 * frame.
	 */
	static final int AVIIF_KEYFRAME = 0x00000010;


	static final int AVIF_HASINDEX = 0x00000010;

	static final int AVIF_ISINTERLEAVED = 0x00000100;

	static final int AVIF_TRUSTCKTYPE = 0x00000800;

	static final int BI_BITFIELDS = 3;

	static final int BI_PNG = 5;


	RandomAccessFile mRandomFile;

	/**
	 * 600 MiB, that is 629,145,600 bytes. It is checked before each frame is written, so a RIFF
	 * can overshoot it by one frame's chunks.
	 */
	static final long kMaxRiffSize = 600*1024*1024;

	/**
	 * Number of 16-byte slots reserved in each stream's super index. RIFFs beyond this count get
	 * no standard index.
	 */
	private static final int kAviSuperIndexEntries = 256;


	RiffFile mFirstRiffFile;

	/**
	 * The RIFF currently receiving chunks: the AVI RIFF first, then each AVIX RIFF after a
	 * rollover.
	 */
	RiffFile mRiffFile;

	RiffFile.List mMoviList;

	/**
	 * Video chunks written across all RIFFs. This total goes into the OpenDML header only when
	 * more than one RIFF exists.
	 */
	int mTotalFramesInFile;

	/**
	 * Reset at each rollover. It patches the main and stream headers for the first RIFF and
	 * supplies the video super index durations.
	 */
	int mTotalFramesInCurrentRiff;

	/**
	 * Counted in samples per channel, not bytes. The per-RIFF count feeds the audio dwLength and
	 * the audio super index durations.
	 */
	long mTotalAudioSamplesInFile;

	long mTotalAudioSamplesInCurrentRiff;

	/**
	 * One-based number of the RIFF being written. A value of 1 means a plain AVI with idx1; higher
	 * values mean OpenDML indexes.
	 */
	int mRiffCount;

	/**
	 * Absolute file positions of zero placeholders in the header. They are remembered while
	 * writing so the counts can be patched by seeking back once known.
	 */
	long mAviHeaderFrameCountOffset;

	long mVideoStreamHeaderFrameCountOffset;

	long mAudioStreamHeaderFrameCountOffset;


	/**
	 * Position of the OpenDML list's JUNK id, which is rewritten to LIST only when the file spans
	 * several RIFFs.
	 */
	long mOpenDMLFourCCOffset;

	long mOpenDMLFrameCountOffset;

	/**
	 * Start positions of the JUNK chunks reserved for the video and audio super indexes.
	 * writeIDxxIndex turns these chunks into indx chunks.
	 */
	long mOpenDMLVideoStreamSuperIndexOffset;

	long mOpenDMLAudioStreamSuperIndexOffset;

	/**
	 * File position where the current movi list begins. Every index offset is computed relative to
	 * it.
	 */
	long mCurrentRiffMoviOffset;

	/**
	 * Produces a biBitCount of 32 in the video format chunk.
	 */
	int mBytesPerPixel = 4;


	/**
	 * One record per written chunk: the chunk's start position in the file, its payload length
	 * without the 8-byte header, and its stream id.
	 */
	class IndexInformation {
		public long mAbsoluteOffset;
		public int mFrameSize;
		public byte[] mChuckId;
	}

	/**
	 * Hold entries for the current RIFF only. Both lists are cleared at each rollover after their
	 * indexes are written.
	 */
	LinkedList<IndexInformation> mVideoIndexEntries;

	LinkedList<IndexInformation> mAudioIndexEntries;


	private byte[] mVidStreamFourcc;

	private byte[] mHandlerFourcc;

	/**
	 * When true, the handler fourcc is written as biCompression; otherwise mCompression is written
	 * as a number.
	 */
	private boolean mIncludeHandlerFcc;

	private int mCompression;



	/**
	 * Writes eight bytes, least significant first, straight to mRandomFile at its current pointer;
	 * for example, 0x0102 gives 02 01 00 00 00 00 00 00. It is used to patch super index entries
	 * after a seek.
	 */
	protected void write64BitLittleEndian( long value ) throws IOException  {
		byte[] out_buf = new byte[8];

		out_buf[0] = (byte)(value & 0x0ff);
		out_buf[1] = (byte)((value >> 8) & 0x0ff);
		out_buf[2] = (byte)((value >> 16) & 0x0ff);
		out_buf[3] = (byte)((value >> 24) & 0x0ff);
		out_buf[4] = (byte)((value >> 32) & 0x0ff);
		out_buf[5] = (byte)((value >> 40) & 0x0ff);
		out_buf[6] = (byte)((value >> 48) & 0x0ff);
		out_buf[7] = (byte)((value >> 56) & 0x0ff);

		mRandomFile.write(out_buf);
	}


	/**
	 * Four-byte form of the writer above. It is used when back-patching counts and index fields
	 * after a seek.
	 */
	protected void write32BitLittleEndian( int value ) throws IOException  {
		byte[] out_buf = new byte[4];

		out_buf[0] = (byte)(value & 0x0ff);
		out_buf[1] = (byte)((value >> 8) & 0x0ff);
		out_buf[2] = (byte)((value >> 16) & 0x0ff);
		out_buf[3] = (byte)((value >> 24) & 0x0ff);

		mRandomFile.write(out_buf);
	}


	/**
	 * Two-byte form that writes the low byte, then the high byte.
	 */
	protected void write16BitLittleEndian( int value ) throws IOException {
		byte[] out_buf = new byte[2];

		out_buf[0] = (byte)(value & 0x0ff);
		out_buf[1] = (byte)((value >> 8) & 0x0ff);

		mRandomFile.write( out_buf );
	}



	/**
	 * Writes the main AVI header with the total frame count left at zero and its position stored
	 * for writeFirstRiffFrameCounts. The stream count is 1, or 2 when an audio feeder is present.
	 */
	protected void addAVIHeader( RiffFile.List list ) throws IOException {
		RiffFile.Chunk header = list.startChuck(AVIH_FOURCC);
		// Integer division: 25 fps gives 40000 and 30 fps gives 33333. A frame rate of zero throws
		// ArithmeticException here.
		header.write32Bit(1000000/mFramesPerSecond);		// dwMicroSecPerFrame
		header.write32Bit(0);		// dwMaxBytesPerSec
		header.write32Bit(0);		// dwPaddingGranularity

		// The three flags are distinct bits, so their sum equals their bitwise OR: 0x10 + 0x100 +
		// 0x800 = 0x910.
		header.write32Bit(AVIF_HASINDEX + AVIF_ISINTERLEAVED + AVIF_TRUSTCKTYPE);		// dwFlags

		mAviHeaderFrameCountOffset = mRiffFile.currentFileOffset();
		header.write32Bit(0);		// dwTotalFrames

		header.write8BitArray( ZERO_32BIT );		// dwInitialFrames

		int num_streams = 1;

		if ( mAudioFeeder != null ) {
			num_streams += 1;
		}

		header.write32Bit(num_streams);		// dwStreams

		header.write8BitArray( ZERO_32BIT );		// dwSuggestedBufferSize

		header.write32Bit(mFrameWidth);		// dwFrameWidth
		header.write32Bit(mFrameHeight);		// dwFrameHeight

		header.write8BitArray( ZERO_32BIT );		// dwReserved[0]
		header.write8BitArray( ZERO_32BIT );		// dwReserved[1]
		header.write8BitArray( ZERO_32BIT );		// dwReserved[2]
		header.write8BitArray( ZERO_32BIT );		// dwReserved[3]

		list.endChuck(header);
	}


	/**
	 * With dwScale 1 and dwRate equal to the sample rate, one stream unit is one sample per
	 * channel. dwLength is therefore patched later with a sample count, not a byte count.
	 */
	protected void addAudioStreamHeaderChunk( RiffFile.List list ) throws IOException {
		RiffFile.Chunk header = list.startChuck(STRH_FOURCC);

		header.write8BitArray( kAudioStreamFCC );	// fccType

		header.write32Bit(1);	// fccHandler

		header.write8BitArray( ZERO_32BIT );		// dwFlags
		header.write16Bit(0);		// wPriority
		header.write16Bit(0);		// wLanguage
		header.write32Bit(0);		// dwInitialFrames

		header.write32Bit(1);		// dwScale

		int sample_rate = mAudioFeeder.getSampleRate();

		// Our rate is the sample rate and scale is always 1
		header.write32Bit(sample_rate);		// dwRate

		header.write32Bit(0);		// dwStart

		mAudioStreamHeaderFrameCountOffset = mRiffFile.currentFileOffset();

		header.write32Bit( 0 );		// dwLength

		header.write32Bit(0);		// dwSuggestedBufferSize
		header.write32Bit(-1);		// dwQuality
		// Bytes per sample frame of 16-bit PCM across all channels, for example 4 for stereo.
		header.write32Bit( mAudioFeeder.getNumberChannel()*2 );		// dwSampleSize


		header.write16Bit(0);		// rcFrame 	left
		header.write16Bit(0);		// rcFrame 	top

		header.write16Bit(0);		// rcFrame 	right
		header.write16Bit(0);		// rcFrame 	bottom

		list.endChuck(header);
	}


	/**
	 * Writes a PCM wave format with samples fixed at 16 bits, so every derived rate comes from the
	 * channel count and sample rate alone.
	 */
	protected void addAudioStreamFormatChunk( RiffFile.List list ) throws IOException {
		RiffFile.Chunk header = list.startChuck(STRF_FOURCC);

		header.write16Bit( WAVE_FORMAT_PCM );	// wFormatTag

		header.write16Bit( mAudioFeeder.getNumberChannel() );	// nChannels

		header.write32Bit( mAudioFeeder.getSampleRate() );		// nSamplesPerSec

		// Two bytes per sample per channel: stereo at 44100 Hz gives 2 * 44100 * 2 = 176400 bytes
		// per second.
		int byte_per_sec = mAudioFeeder.getNumberChannel()*mAudioFeeder.getSampleRate()*2;
		header.write32Bit( byte_per_sec );						// nAvgBytesPerSec

		// Bytes per sample frame, 4 for stereo, matching dwSampleSize in the stream header.
		header.write16Bit( mAudioFeeder.getNumberChannel()*2 );	// nBlockAlign

		header.write16Bit(16);	// wBitsPerSample


		list.endChuck(header);
	}


	/**
	 * Writes the video stream header. dwRate over a dwScale of 1 makes one unit one frame, and
	 * dwLength is left at zero to be patched later.
	 */
	protected void addVidStreamHeaderChunk( RiffFile.List list ) throws IOException {
		RiffFile.Chunk header = list.startChuck(STRH_FOURCC);

		header.write8BitArray( VIDS_FOURCC );	// fccType

		header.write8BitArray( mHandlerFourcc );	// fccHandler

		header.write8BitArray( ZERO_32BIT );		// dwFlags
		header.write16Bit(0);		// wPriority
		header.write16Bit(0);		// wLanguage
		header.write32Bit(0);		// dwInitialFrames

		header.write32Bit(1);		// dwScale
		header.write32Bit(mFramesPerSecond);		// dwRate
		header.write32Bit(0);		// dwStart

		mVideoStreamHeaderFrameCountOffset = mRiffFile.currentFileOffset();
		header.write32Bit( 0 );		// dwLength

		// Four bytes per pixel are counted whatever the encoding, so 640x480 gives 1,228,800
		// bytes.
		int suggested_buffer_size = mFrameWidth*mFrameHeight*4;
		header.write32Bit(suggested_buffer_size);	// dwSuggestedBufferSize
		header.write32Bit(-1);		// dwQuality
		header.write32Bit(0);		// dwSampleSize

		header.write16Bit(0);		// rcFrame 	left
		header.write16Bit(0);		// rcFrame 	top

		header.write16Bit(mFrameWidth);	// rcFrame 	right
		header.write16Bit(mFrameHeight);	// rcFrame 	bottom

		list.endChuck(header);
	}


	/**
	 * Writes a BITMAPINFOHEADER as the video format. biSize stays 40 even when the bit-field masks
	 * follow.
	 */
	protected void addVidStreamFormatChunk( RiffFile.List list ) throws IOException {
		final int BITMAPINFOHEADER_SIZE = 40;

		RiffFile.Chunk header = list.startChuck(STRF_FOURCC);

		header.write32Bit( BITMAPINFOHEADER_SIZE );	// biSize

		header.write32Bit( mFrameWidth );	// biWidth
		header.write32Bit( mFrameHeight );	// biHeight
		header.write16Bit( 1 );	// biPlanes
		header.write16Bit( mBytesPerPixel*8 );	// biBitCount

		// Both branches write four bytes when the handler fourcc has four bytes, so the following
		// fields keep their positions.
		if ( mIncludeHandlerFcc ) {
			header.write8BitArray( mHandlerFourcc );
		}
		else {
			header.write32Bit( mCompression );	// biCompression
		}

		header.write32Bit( mFrameWidth*mFrameHeight*4 );	// biSizeImage
		header.write32Bit( 0 );	// biXPelsPerMeter
		header.write32Bit( 0 );	// biYPelsPerMeter

		header.write32Bit( 0 );	// biClrUsed

		header.write32Bit( 0 );	// biClrImportant

		// With BI_BITFIELDS, red, green and blue masks are appended, which grows the chunk payload
		// from 40 to 52 bytes.
		if ( mCompression == BI_BITFIELDS ) {

			header.write32Bit( 0xff<<16 );	// dwRBitMask
			header.write32Bit( 0xff<<8 );	// dwGBitMask
			header.write32Bit( 0xff );	// dwBBitMask
		}


		list.endChuck(header);
	}


	protected void addVprpHeaderChunk( RiffFile.List list ) throws IOException {
		RiffFile.Chunk header = list.startChuck(VPRP_FOURCC);
		header.write32Bit(0);		// VideoFormatToken
		header.write32Bit(0);		// VideoStandard
		header.write32Bit(mFramesPerSecond);		// dwVerticalRefreshRate
		header.write32Bit(mFrameWidth);		// dwHTotalInT
		header.write32Bit(mFrameHeight);		// dwVTotalInLines

		// Packs the width into the high 16 bits and the height into the low 16 bits: 640x480 gives
		// 0x028001E0.
		header.write32Bit(mFrameWidth << 16 | mFrameHeight);		// dwFrameAspectRatio

		header.write32Bit(mFrameWidth);		// dwFrameWidthInPixels
		header.write32Bit(mFrameHeight);		// dwFrameHeightInLines
		header.write32Bit(1);		// nbFieldPerFrame

		header.write32Bit(mFrameHeight);		// CompressedBMHeight
		header.write32Bit(mFrameWidth);		// CompressedBMWidth
		header.write32Bit(mFrameHeight);		// ValidBMHeight
		header.write32Bit(mFrameWidth);		// ValidBMWidth

		header.write32Bit(0);		// ValidBMXOffset
		header.write32Bit(0);		// ValidBMYOffset
		header.write32Bit(0);		// VideoXOffsetInT
		header.write32Bit(0);		// VideoYValidStartLine

		list.endChuck(header);
	}


	/**
	 * Reserves a super index under a JUNK id, so readers skip it until writeIDxxIndex renames it
	 * indx. The layout is an 8-byte chunk header, 24 bytes of header fields, then 256 entries of
	 * 16 bytes; writeIDxxIndex relies on these offsets.
	 */
	protected void addSuperIndexSpace( RiffFile.List list, byte[] steam_fourcc ) throws IOException {
		RiffFile.Chunk header = list.startChuck(JUNK_FOURCC);

		header.write16Bit(4);	// wLongsPerEntry
		header.write8Bit((byte) 0);		// bIndexSubType
		header.write8Bit((byte) 0);		// bIndexType
		header.write32Bit(0);						// nEntriesInUse
		header.write8BitArray( steam_fourcc );		// dwChunkId
		header.write32Bit(0);		// dwReserved[0]
		header.write32Bit(0);		// dwReserved[1]
		header.write32Bit(0);		// dwReserved[2]

		for ( int i = 0; i < kAviSuperIndexEntries; i++ ) {
			header.write64Bit(0L);		// qwOffset
			header.write32Bit(0);		// dwSize
			header.write32Bit(0);		// dwDuration
		}

		list.endChuck(header);
	}


	// We have seperate methods for start and end of file as we
	// only write the end after we have encoded all the image data
	protected void addAVIFileStart() throws IOException {

		// Builds hdrl in order: avih, the video strl, the audio strl when a feeder is present,
		// then the OpenDML list. Every offset patched later is recorded here, so this must run
		// before any frame is written.
		RiffFile.List header_list = mRiffFile.startList(HDRL_FOURCC);


		addAVIHeader(header_list);


		RiffFile.List stream_list = mRiffFile.startList(STRL_FOURCC);

		addVidStreamHeaderChunk(stream_list);

		addVidStreamFormatChunk(stream_list);

		addVprpHeaderChunk(stream_list);

		// Taken before the JUNK chunk starts, so it points at the chunk id that writeIDxxIndex
		// overwrites.
		mOpenDMLVideoStreamSuperIndexOffset = mRandomFile.getFilePointer();
		addSuperIndexSpace( stream_list, mVidStreamFourcc );


		mRiffFile.endList(stream_list);




		// If we have audio then write out the configuration for that too.
		if ( mAudioFeeder != null ) {
			RiffFile.List audio_stream_list = mRiffFile.startList(STRL_FOURCC);

			addAudioStreamHeaderChunk(audio_stream_list);

			addAudioStreamFormatChunk(audio_stream_list);

			mOpenDMLAudioStreamSuperIndexOffset = mRandomFile.getFilePointer();
			addSuperIndexSpace( audio_stream_list, kAudioStreamMarkerFCC );

			mRiffFile.endList(audio_stream_list);
		}


		// Remember where our opendml LIST appears as we might write it later on
		mOpenDMLFourCCOffset = mRiffFile.currentFileOffset();

		// Written as JUNK so that a single-RIFF file hides it. writeOpenDMLValues changes the id
		// to LIST once several RIFFs exist.
		RiffFile.List opendml_list = header_list.startSpecialList( JUNK_FOURCC, ODML_FOURCC );

		RiffFile.Chunk opendml_chuck = opendml_list.startChuck(DMLH_FOURCC);

		mOpenDMLFrameCountOffset = mRiffFile.currentFileOffset();
		// Writes 248 zero bytes as 62 longs. The first long is the total frame count that
		// writeOpenDMLValues patches.
		for ( int i = 0; i < (248/4); i++ ) {
			opendml_chuck.write32Bit(0);
		}

		opendml_list.endChuck(opendml_chuck);

		header_list.endList(opendml_list);



		mRiffFile.endList(header_list);
	}



	/**
	 * Seeks to each header placeholder, writes the count there, then restores the pointer so
	 * appending continues in place. The audio count is truncated to 32 bits.
	 */
	protected void writeFirstRiffFrameCounts( int frame_count, long audio_sample_count ) throws IOException {

		long cur_pointer = mRandomFile.getFilePointer();

		mRandomFile.seek(mAviHeaderFrameCountOffset);

		write32BitLittleEndian(frame_count);

		mRandomFile.seek(mVideoStreamHeaderFrameCountOffset);

		write32BitLittleEndian(frame_count);


		if ( mAudioFeeder != null ) {
			mRandomFile.seek(mAudioStreamHeaderFrameCountOffset);

			write32BitLittleEndian( (int)audio_sample_count );
		}

		mRandomFile.seek(cur_pointer);
	}


	/**
	 * Writes idx1 for the first RIFF as 16-byte entries of chunk id, flag, offset and payload
	 * size. All video entries are written first, then all audio entries.
	 */
	protected void writeIDX1Index() throws IOException {
		RiffFile.Chunk chunk = mRiffFile.startChuck(IDX1_FOURCC);


		Iterator<IndexInformation> video_iterator = mVideoIndexEntries.iterator();


		while ( video_iterator.hasNext() ) {
			IndexInformation index_info = video_iterator.next();
			// Offsets are taken from the movi fourcc, which sits 8 bytes after the list start: a
			// chunk at 5000 with the list at 2000 gives 2992.
			long offset = index_info.mAbsoluteOffset - ( mCurrentRiffMoviOffset + 8/*docid+size*/ );

			chunk.write8BitArray(index_info.mChuckId);
			chunk.write32Bit(AVIIF_KEYFRAME);
			chunk.write32Bit((int)offset);
			chunk.write32Bit(index_info.mFrameSize);
		}

		if ( mAudioIndexEntries.size() > 0 ) {

			Iterator<IndexInformation> audio_iterator = mAudioIndexEntries.iterator();

			while ( audio_iterator.hasNext() ) {
				IndexInformation index_info = audio_iterator.next();
				long offset = index_info.mAbsoluteOffset - ( mCurrentRiffMoviOffset + 8/*docid+size*/ );

				chunk.write8BitArray(index_info.mChuckId);
				chunk.write32Bit(AVIIF_KEYFRAME);
				chunk.write32Bit((int)offset);
				chunk.write32Bit(index_info.mFrameSize);
			}
		}

		mRiffFile.endChuck(chunk);
	}


	/**
	 * Writes one stream's standard index into the open movi list, then fills the super index slot
	 * numbered by mRiffCount. Call it once per stream per RIFF, before the list ends. The audio
	 * test compares array identity, so callers must pass kAudioStreamMarkerFCC itself.
	 */
	private void writeIDxxIndex( RiffFile.List list, byte[] index_fcc, byte[] stream_fcc, List<IndexInformation> index_entries_list, long super_index_offset ) throws IOException {

		// Only 256 super index slots exist, so any later RIFF is left without a standard index.
		if ( mRiffCount > kAviSuperIndexEntries ) {
			return;
		}

		int frame_count = index_entries_list.size();



		// Position of the ix chunk's header, which is stored in the super index entry as qwOffset.
		long offset_for_super_index = mRandomFile.getFilePointer();


		RiffFile.Chunk chunk = list.startChuck(index_fcc);

		// Two longs per entry: a 32-bit offset and a 32-bit size.
		chunk.write16Bit(2);		// wLongsPerEntry
		chunk.write8Bit((byte) 0);		// bIndexSubType
		chunk.write8Bit((byte) 1);								// bIndexType
		chunk.write32Bit( frame_count );						// nEntriesInUse
		chunk.write8BitArray( stream_fcc );						// dwChunkId
		chunk.write64Bit( mCurrentRiffMoviOffset );				// qwBaseOffset
		chunk.write32Bit(0);									// dwReserved

		Iterator<IndexInformation> entry_iterator = index_entries_list.iterator();


		while ( entry_iterator.hasNext() ) {
			IndexInformation index_info = entry_iterator.next();
			long offset = ( index_info.mAbsoluteOffset - mCurrentRiffMoviOffset + 8/*docid+size*/ );

			chunk.write32Bit((int)offset);
			chunk.write32Bit(index_info.mFrameSize);
		}

		list.endChuck(chunk);

		long cur_pointer = mRandomFile.getFilePointer();

		mRandomFile.seek(super_index_offset);


		mRandomFile.write( INDX_FOURCC );		// dwChunkId

        // Offset 12 is 4 for the id, 4 for the size, then 2 + 1 + 1, which lands on nEntriesInUse;
        // it is set to the number of RIFFs indexed so far.
        mRandomFile.seek(super_index_offset + 12 /*ChunkId + ChunkSize + LongsPerEntry + IndexSubType + IndexType*/);

        write32BitLittleEndian(mRiffCount);

        // Move to the correct super index entry.
        mRandomFile.seek(super_index_offset+32+((mRiffCount-1)*16));

        // Entries begin 32 bytes in and each is 16 bytes, so the third RIFF's entry is at
        // super_index_offset + 32 + 2*16.
        write64BitLittleEndian( offset_for_super_index );
        // The size spans the whole ix chunk, including its 8-byte header.
        write32BitLittleEndian( (int) (cur_pointer - offset_for_super_index) ); // Size
        // The duration is in the stream's units: frames for video, samples for audio.
        write32BitLittleEndian( stream_fcc == kAudioStreamMarkerFCC ? (int) mTotalAudioSamplesInCurrentRiff : frame_count );


        // Restores the pointer so later chunks continue after the ix chunk.
        mRandomFile.seek(cur_pointer);
	}




	/**
	 * Used only for files with several RIFFs. It turns the OpenDML JUNK list into LIST, writes the
	 * total frames of all RIFFs into dmlh, and then restores the file pointer.
	 */
	protected void writeOpenDMLValues( int frame_count ) throws IOException {

		long cur_pointer = mRandomFile.getFilePointer();

		mRandomFile.seek(mOpenDMLFourCCOffset);

		mRandomFile.write(LIST_FOURCC);

		mRandomFile.seek( mOpenDMLFrameCountOffset );

		write32BitLittleEndian(frame_count);

		mRandomFile.seek(cur_pointer);
	}


	/**
	 * Resets the counters and index lists, opens and truncates the file, writes the header and
	 * opens the first movi list. Any Throwable makes it return false instead of propagating.
	 */
	@Override
	protected boolean prepareVideoFile() {
		boolean prepare_good = true;

		mTotalFramesInFile = 0;
		mTotalFramesInCurrentRiff = 0;

		mTotalAudioSamplesInFile = 0;
		mTotalAudioSamplesInCurrentRiff = 0;


		mRiffCount = 1;


		mVideoIndexEntries = new LinkedList<IndexInformation>();
		mAudioIndexEntries = new LinkedList<IndexInformation>();


		try {
			mRandomFile = new RandomAccessFile( mVideoFile, "rw" );

			// Truncating stops the bytes of a longer previous file from trailing the new data.
			mRandomFile.setLength(0);

			mRandomFile.seek(0);

			mFirstRiffFile = mRiffFile = new RiffFile( mRandomFile, 0, AVI_FOURCC );

			addAVIFileStart();

			// Taken before the movi list starts, so it is the position of that list's header.
			mCurrentRiffMoviOffset = mRandomFile.getFilePointer();

			mMoviList = mRiffFile.startList( MOVI_FOURCC );

		}
		catch ( Throwable io_e ) {
			prepare_good = false;
		}


		return prepare_good;
	}


	/**
	 * With one RIFF, this patches the header counts and writes idx1. With several, it writes the
	 * last RIFF's ix indexes and the OpenDML values; the main header counts were already fixed at
	 * the first rollover.
	 */
	@Override
	protected boolean completeVideoFile() {
		boolean completion_good = true;

		try {

			// These will give use a super index for each riff
			// Which should mean seeking is faster and easier
			if ( mRiffCount > 1 ) {
				// A single-RIFF file gets no ix chunks, and its reserved super index space stays
				// JUNK.
				writeIDxxIndex( mMoviList, IX00_FOURCC, mVidStreamFourcc, mVideoIndexEntries, mOpenDMLVideoStreamSuperIndexOffset );

				if ( mAudioFeeder != null ) {
					writeIDxxIndex( mMoviList, IX01_FOURCC, kAudioStreamMarkerFCC, mAudioIndexEntries, mOpenDMLAudioStreamSuperIndexOffset );
				}
			}

			// This ends whatever list we are currently encoding in.
			mRiffFile.endList( mMoviList );


			if ( mRiffCount == 1 ) {
				writeFirstRiffFrameCounts( mTotalFramesInCurrentRiff, mTotalAudioSamplesInCurrentRiff );
				writeIDX1Index();
			}
			else {
				writeOpenDMLValues( mTotalFramesInFile );
			}



			mRiffFile.end();
		}
		catch ( Throwable io_e ) {
			completion_good = false;
		}


		return completion_good;
	}



	/**
	 * Returns one frame's encoded bytes. A null result skips the video chunk and makes encodeFrame
	 * return false, though that frame's audio is still written.
	 */
	protected abstract byte[] encodeAviFrame( BufferedImage frame_image );



	/**
	 * Rolls to a new RIFF when the size limit is passed, then appends the video chunk and the
	 * audio chunk for frame_num. It returns true only if a video chunk was written and nothing
	 * threw.
	 */
	@Override
	protected boolean encodeFrame(int frame_num, BufferedImage frame_image) {

		boolean encoding_good = false;


		try {

			// We first need to determine whether we need a new riff file.
			if ( mRiffFile.currentSize() > kMaxRiffSize ) {

				// This ends whatever list we are currently encoding in.
				// In our case this will be the MOVI list
				// First write the index
				writeIDxxIndex( mMoviList, IX00_FOURCC, mVidStreamFourcc, mVideoIndexEntries, mOpenDMLVideoStreamSuperIndexOffset );
				if ( mAudioFeeder != null ) {
					writeIDxxIndex( mMoviList, IX01_FOURCC, kAudioStreamMarkerFCC, mAudioIndexEntries, mOpenDMLAudioStreamSuperIndexOffset );
				}
				mRiffFile.endList( mMoviList );



				// If this will be the second Riff we need to write the idx1 index
				if ( mRiffCount == 1 ) {

					// Update the frame counts within the header as we are finished the riff
					writeFirstRiffFrameCounts( mTotalFramesInCurrentRiff, mTotalAudioSamplesInCurrentRiff );

					writeIDX1Index();
				}

				mRiffFile.end();


				// The new AVIX RIFF starts where the previous RIFF ended.
				long offset = mRiffFile.currentFileOffset();

				mRiffFile = new RiffFile( mRandomFile, offset, AVIX_FOURCC );

				mCurrentRiffMoviOffset = mRandomFile.getFilePointer();

				mMoviList = mRiffFile.startList( MOVI_FOURCC );



				// The counters and index lists are reset after the new RIFF opens, so the next
				// indexes cover only its chunks.
				mRiffCount ++;
				mTotalFramesInCurrentRiff = 0;
				mTotalAudioSamplesInCurrentRiff = 0;

				mVideoIndexEntries.clear();
				mAudioIndexEntries.clear();
			}


			byte[] frame_data = encodeAviFrame( frame_image );


			if ( frame_data != null ) {
				// Only frames that get a chunk are counted.
				mTotalFramesInFile++;
				mTotalFramesInCurrentRiff ++;

				// Recorded before the chunk header is written, so the index offsets point at the
				// chunk id.
				long frame_offset = mRiffFile.currentFileOffset();

				RiffFile.Chunk chunk = mMoviList.startChuck( mVidStreamFourcc );

				chunk.write8BitArray(frame_data);


				IndexInformation index_info = new IndexInformation();
				index_info.mAbsoluteOffset = frame_offset;
				index_info.mChuckId = mVidStreamFourcc;
				index_info.mFrameSize = frame_data.length;

				mVideoIndexEntries.add( index_info );

				mMoviList.endChuck(chunk);


				encoding_good = true;
			}


			// If we have an audio feeder we want to add the appropriate audio.
			if ( mAudioFeeder != null ) {

				// The result stays that of the video chunk; a null from the feeder adds no audio
				// chunk.
				byte[] audio_data = mAudioFeeder.getAudioBytes(frame_num);

				if ( audio_data != null ) {

					// Each sample is 16bit
					// So divied the byte array length by two to get number of samples
					// this is then divided by the number of channels to get number of samples per channel
					long num_samples = audio_data.length;

					// For example, 1764 bytes of stereo give 882 values, then 441 samples per
					// channel. A channel count of zero throws here.
					num_samples /= 2;

					num_samples /= mAudioFeeder.getNumberChannel();


					mTotalAudioSamplesInCurrentRiff+= num_samples;
					mTotalAudioSamplesInFile+= num_samples;


					long audio_offset = mRiffFile.currentFileOffset();

					RiffFile.Chunk chunk = mMoviList.startChuck( kAudioStreamMarkerFCC );

					chunk.write8BitArray(audio_data);


					IndexInformation index_info = new IndexInformation();
					index_info.mAbsoluteOffset = audio_offset;
					index_info.mChuckId = kAudioStreamMarkerFCC;
					index_info.mFrameSize = audio_data.length;

					mAudioIndexEntries.add( index_info );

					mMoviList.endChuck(chunk);
				}

			}


		}
		catch ( Throwable io_e ) {
			encoding_good = false;
		}


		return encoding_good;
	}

	@Override
	protected void tidyUp( ) {
		// If prepareVideoFile never ran, mRandomFile is null, and the resulting exception is
		// swallowed along with any close failure.
		try {
			mRandomFile.close();
		}
		catch ( Throwable io_e ) {

		}
	}

	/**
	 * Video settings go to VideoMaker. The remaining arguments pick the chunk id, the strh handler
	 * and how biCompression is written.
	 */
	public AviMaker( FrameFeeder frameFeeder, AudioFeeder audio_feeder, File aviFile, int frames_per_sec, int total_frames, int width, int height, byte[] vid_stream_fourcc, byte[] handler_fourcc, boolean include_fcc_handler, int compression ) {
		super( frameFeeder, audio_feeder, aviFile, frames_per_sec, total_frames, width, height );

		mVidStreamFourcc = vid_stream_fourcc;

		mHandlerFourcc = handler_fourcc;

		mIncludeHandlerFcc = include_fcc_handler;

		mCompression = compression;
	}

	/**
	 * Video-only form: the null audio feeder makes every audio step skip, so only one stream is
	 * declared.
	 */
	public AviMaker( FrameFeeder frameFeeder, File aviFile, int frames_per_sec, int total_frames, int width, int height, byte[] vid_stream_fourcc, byte[] handler_fourcc, boolean include_fcc_handler, int compression ) {
		this( frameFeeder, null, aviFile, frames_per_sec, total_frames, width, height, vid_stream_fourcc, handler_fourcc, include_fcc_handler, compression );
	}
}
