/*
 * Runs each video maker over the same four-frame drawing and reads the output back as raw bytes to
 * check its structure. chunks walks the RIFF tree into a flat list of ids, header offsets and
 * payload sizes, and checkAvi then checks the main and stream headers, counts the data chunks and
 * follows every idx1 entry back to the chunk it names. The uncompressed, motion-JPEG, PNG and
 * audio tests share checkAvi, each with its own chunk id and audio size, while the QuickTime test
 * checks its atom headers big-endian. Every output goes into the JUnit temporary folder.
 */
package bravivio.avimaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bravivio.colorsdraw.DrwHandler;
import bravivio.colorsdraw.Drawings;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VideoMakerTest
{
	/**
	 * At 64 by 48 and four bytes a pixel, each uncompressed frame is 12288 bytes.
	 */
	static final int WIDTH = 64;
	static final int HEIGHT = 48;
	static final int FRAMES = 4;

	@TempDir
	File mDir;

	/**
	 * Frames are the drawing after 0 to 3 strokes.
	 */
	static FrameFeeder drawingFrames() throws Exception
	{
		// Version 1105 gives the 80-int header, and three strokes of different colours make frames
		// 1 to 3 differ from one another.
		int[] words = Drawings.withHeader(1105, 0, 4.0f / 3.0f,
				Drawings.strokes(Drawings.RED, Drawings.GREEN, Drawings.BLUE));
		DrwHandler handler = Drawings.handler(words, WIDTH, HEIGHT, 2);
		return frame_num -> handler.RenderUpTo(frame_num);
	}

	/** One chunk of a RIFF file: its id, where its header starts and its payload size. */
	record Chunk(String id, int offset, int size) {}

	/**
	 * Lists every chunk in file order, going into RIFF and LIST chunks.
	 */
	static List<Chunk> chunks(ByteBuffer file, int from, int to, List<Chunk> found)
	{
		int pos = from;
		// A chunk header needs eight bytes, so a trailing fragment shorter than that ends the walk
		// instead of being read past the range.
		while (pos + 8 <= to)
		{
			String id = fourcc(file, pos);
			int size = file.getInt(pos + 4);
			found.add(new Chunk(id, pos, size));
			if (id.equals("RIFF") || id.equals("LIST"))
			{
				// Children start after the 8-byte header and the 4-byte form type, such as AVI or
				// movi, and end where the parent's payload ends.
				chunks(file, pos + 12, pos + 8 + size, found);
			}
			// An odd payload is followed by one pad byte, so a 7-byte chunk at offset 100 moves
			// pos to 116.
			pos += 8 + size + (size & 1);
		}
		return found;
	}

	static String fourcc(ByteBuffer file, int pos)
	{
		return new String(new byte[] { file.get(pos), file.get(pos + 1), file.get(pos + 2), file.get(pos + 3) });
	}

	static ByteBuffer read(File file) throws Exception
	{
		return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Runs the maker and checks that its RIFF holds FRAMES chunks of the video id, counted in the
	 * headers and each found through idx1, plus FRAMES audio chunks when audio_bytes is not zero.
	 */
	static void checkAvi(AviMaker maker, File avi, String video_id, int audio_bytes) throws Exception
	{
		maker.run();
		assertTrue(maker.wasSuccessfull());
		ByteBuffer file = read(avi);
		List<Chunk> all = chunks(file, 0, file.limit(), new ArrayList<Chunk>());
		assertEquals("RIFF", all.get(0).id());
		// The RIFF size leaves out its own 8-byte header, so it must equal the file length minus
		// 8.
		assertEquals(file.limit() - 8, all.get(0).size());
		assertEquals("AVI ", fourcc(file, 8));

		Chunk avih = all.stream().filter(c -> c.id().equals("avih")).findFirst().get();
		// Byte 16 of the main header's payload is the total frame count and byte 24 the stream
		// count: 1 for video alone, 2 with audio.
		assertEquals(FRAMES, file.getInt(avih.offset() + 8 + 16));
		assertEquals(audio_bytes == 0 ? 1 : 2, file.getInt(avih.offset() + 8 + 24));
		List<Chunk> strh = all.stream().filter(c -> c.id().equals("strh")).toList();
		assertEquals("vids", fourcc(file, strh.get(0).offset() + 8));
		// The first stream header must be video, and its length at byte 32 must equal the frame
		// count.
		assertEquals(FRAMES, file.getInt(strh.get(0).offset() + 8 + 32));

		List<Chunk> video = all.stream().filter(c -> c.id().equals(video_id)).toList();
		List<Chunk> audio = all.stream().filter(c -> c.id().equals("01wb")).toList();
		assertEquals(FRAMES, video.size());
		assertEquals(audio_bytes == 0 ? 0 : FRAMES, audio.size());
		if (audio_bytes != 0)
		{
			assertEquals("auds", fourcc(file, strh.get(1).offset() + 8));
			// 16-bit stereo: four bytes a sample.
			assertEquals(FRAMES * audio_bytes / 4, file.getInt(strh.get(1).offset() + 8 + 32));
			assertTrue(audio.stream().allMatch(c -> c.size() == audio_bytes));
		}

		// The movi list is the LIST whose form type at byte 8 reads movi.
		Chunk movi = all.stream().filter(c -> c.id().equals("LIST") && fourcc(file, c.offset() + 8).equals("movi")).findFirst().get();
		Chunk idx1 = all.stream().filter(c -> c.id().equals("idx1")).findFirst().get();
		// Each idx1 entry takes 16 bytes: id, flags, offset and size.
		assertEquals((video.size() + audio.size()) * 16, idx1.size());
		List<Chunk> indexed = new ArrayList<Chunk>();
		for (int entry = idx1.offset() + 8; entry < idx1.offset() + 8 + idx1.size(); entry += 16)
		{
			// LIST header offset plus 8 lands on the movi form type, the point the idx1 offsets
			// count from, so an offset of 4 names the first chunk after it.
			int chunk_offset = movi.offset() + 8 + file.getInt(entry + 8);
			assertEquals(fourcc(file, entry), fourcc(file, chunk_offset));
			assertEquals(file.getInt(entry + 12), file.getInt(chunk_offset + 4));
			indexed.add(new Chunk(fourcc(file, entry), chunk_offset, file.getInt(entry + 12)));
		}
		List<Chunk> expected = new ArrayList<Chunk>(video);
		expected.addAll(audio);
		// Record equality compares id, offset and size in order, so idx1 must list every video
		// chunk before any audio chunk, each group in file order.
		assertEquals(expected, indexed);
	}

	@Test
	void uncompressedAviHoldsEveryFrameBottomUp() throws Exception
	{
		File avi = new File(mDir, "raw.avi");
		checkAvi(new UncompressedAviMaker(drawingFrames(), avi, 24, FRAMES, WIDTH, HEIGHT), avi, "00db", 0);
		// Frame 0 is a white canvas, stored as blue, green, red and a spare byte.
		ByteBuffer file = read(avi);
		Chunk first = chunks(file, 0, file.limit(), new ArrayList<Chunk>()).stream()
				.filter(c -> c.id().equals("00db")).findFirst().get();
		assertEquals(WIDTH * HEIGHT * 4, first.size());
		// Read little-endian, the bytes ff ff ff 00 give 0x00ffffff.
		assertEquals(0x00ffffff, file.getInt(first.offset() + 8));
	}

	@Test
	void motionJpegAndPngAvisHoldEveryFrame() throws Exception
	{
		File mjpeg = new File(mDir, "mjpeg.avi");
		// Each frame's JPEG stream caches in a file of its own, which must be gone afterwards.
		File cache = new File(mDir, "cache");
		cache.mkdir();
		ImageIO.setCacheDirectory(cache);
		try
		{
			checkAvi(new MotionJPEGAviMaker(drawingFrames(), mjpeg, 24, FRAMES, WIDTH, HEIGHT, 0.4f), mjpeg, "00dc", 0);
		}
		finally
		{
			// Resetting in finally keeps later ImageIO use in the same JVM from writing into the
			// temporary folder even when the check fails.
			ImageIO.setCacheDirectory(null);
		}
		assertEquals(0, cache.list().length);
		File png = new File(mDir, "png.avi");
		checkAvi(new PNGAviMaker(drawingFrames(), png, 24, FRAMES, WIDTH, HEIGHT), png, "00dc", 0);
	}

	@Test
	void audioFeederAddsAnAudioStreamAndChunks() throws Exception
	{
		AudioFeeder tone = new AudioFeeder()
		{
			public byte[] getAudioBytes(int frameNum)
			{
				// At 25 frames a second, 44100 samples come to 1764 a frame; 16-bit stereo makes
				// that 7056 bytes, all zero.
				return new byte[1764 * 4];
			}

			public int getSampleRate()
			{
				return 44100;
			}

			public int getNumberChannel()
			{
				return 2;
			}
		};
		File avi = new File(mDir, "sound.avi");
		// checkAvi then expects a stream length of 4 × 7056 / 4 = 7056 samples.
		checkAvi(new UncompressedAviMaker(drawingFrames(), tone, avi, 25, FRAMES, WIDTH, HEIGHT), avi, "00db", 1764 * 4);
	}

	@Test
	void quicktimeMakerWritesFtypWideAndMdatOfPngFrames() throws Exception
	{
		File mov = new File(mDir, "film.mov");
		QuicktimeMaker maker = new QuicktimeMaker(drawingFrames(), mov, 24, FRAMES, WIDTH, HEIGHT);
		maker.run();
		assertTrue(maker.wasSuccessfull());
		ByteBuffer file = read(mov).order(ByteOrder.BIG_ENDIAN);
		// ftyp is 20 bytes long, so the next atom starts at offset 20.
		assertEquals(20, file.getInt(0));
		assertEquals("ftyp", fourcc(file, 4));
		// Each atom's size counts its own 8-byte header.
		assertEquals(8, file.getInt(20));
		assertEquals("wide", fourcc(file, 24));
		assertEquals("mdat", fourcc(file, 32));
		// mdat starts at 28, and its size reaches the end of the file.
		assertEquals(file.limit() - 28, file.getInt(28));
		int pngs = 0;
		// Scans from 36, just past the mdat header, one byte at a time, counting each place the
		// 32-bit word compared below appears; one is expected per frame.
		for (int pos = 36; pos < file.limit() - 4; pos++)
		{
			if (file.getInt(pos) == 0x89504e47)
			{
				pngs++;
			}
		}
		assertEquals(FRAMES, pngs);
	}
}
