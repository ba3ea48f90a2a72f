/*
 * Builds header words by hand and checks what DrwHeader reads from them: the text fields, the
 * header size for each saved version, and the version and aspect after upgradeToLatest. From 1100
 * on a header carries 64 ints of strings after its first 16 ints; older ones have only 16, and a
 * buffer without the magic word has none.
 */
package bravivio.colorsdraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DrwHeaderTest
{
	@Test
	void readsTheFieldsAndStringsOfAnEightyIntHeader() throws Exception
	{
		int[] words = Drawings.withHeader(1105, DrwHeader.PLATFORM_WII, 1.5f, new int[3]);
		words[2] = 1100;
		// Word 2 holds the initial version and word 4 the stroke count, both read back as text.
		words[4] = 7;
		ByteBuffer strings = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		strings.put(0, "Ann".getBytes(StandardCharsets.UTF_8));
		strings.put(64, "Bob".getBytes(StandardCharsets.UTF_8));
		strings.put(128, "Sea view".getBytes(StandardCharsets.UTF_8));
		// The names sit at bytes 0, 64 and 128 of a 256-byte block, copied little-endian into
		// words 16 to 79.
		strings.asIntBuffer().get(words, 16, 64);

		DrwHeader header = new DrwHeader(words);
		assertEquals("Col!", header.getIdText());
		assertEquals("1100", header.getInitialVersionText());
		assertEquals("7", header.getNumStrokesText());
		assertEquals("Wii", header.getPlatformText());
		assertEquals(1.5f, header.getAspect());
		assertEquals(3, header.getNumCommands());
		assertEquals("Ann", header.getAuthor().trim());
		assertEquals("Bob", header.getOriginalAuthor().trim());
		assertEquals("Sea view", header.getName().trim());
		assertEquals(80, header.getFirstCommandOffset());
		// 80 ints of 4 bytes make 320 bytes.
		assertEquals(320, header.getHeaderByteSize());
	}

	@Test
	void headerSizeFollowsTheSavedVersion() throws Exception
	{
		assertEquals(16, new DrwHeader(Drawings.withHeader(1099, 0, 1.0f, new int[0])).getHeaderNumInts());
		// Without the magic first word the header counts no ints and its id reads Unknown.
		assertEquals(0, new DrwHeader(new int[] { 3, 1 }).getHeaderNumInts());
		assertEquals("Unknown", new DrwHeader(new int[] { 3, 1 }).getIdText());

		// A second word equal to the magic marks a 1002 file.
		int[] old_header = Drawings.withHeader(1099, 0, 1.0f, new int[0]);
		old_header[1] = DrwHeader.COLORS_ID;
		DrwHeader header = new DrwHeader(old_header);
		assertEquals(1002, header.getVersion());
		assertEquals(16, header.getHeaderNumInts());

		// From 1100 on the strings must be there too.
		int[] short_header = Drawings.withHeader(1099, 0, 1.0f, new int[0]);
		// With the fourth word at 1100 the header expects the 80-int form, which this 16-int
		// buffer cannot hold.
		short_header[3] = 1100;
		assertThrows(DrwHeaderException.class, () -> new DrwHeader(short_header));
		assertThrows(DrwHeaderException.class, () -> new DrwHeader(new int[0]));
	}

	private static float upgradedAspect(int version, float aspect) throws Exception
	{
		DrwHeader header = new DrwHeader(Drawings.withHeader(version, 0, aspect, new int[0]));
		header.upgradeToLatest();
		return header.getAspect();
	}

	@Test
	void upgradeToLatestSetsTheAspectByVersion() throws Exception
	{
		// 1070 gets 8/11 even with 1.5 saved; 1071 gets it only when no aspect was saved, and 1050
		// with none gets 4/3.
		assertEquals(8.0f / 11.0f, upgradedAspect(1070, 1.5f));
		assertEquals(8.0f / 11.0f, upgradedAspect(1071, 0.0f));
		assertEquals(1.5f, upgradedAspect(1071, 1.5f));
		assertEquals(4.0f / 3.0f, upgradedAspect(1050, 0.0f));
		assertEquals(1.25f, upgradedAspect(1105, 1.25f));

		DrwHeader header = new DrwHeader(Drawings.withHeader(1050, 0, 0.0f, new int[0]));
		header.upgradeToLatest();
		assertEquals(1105, header.getVersion());
		assertEquals(1050, header.getOriginalVersion());
		// Upgrading changes the version but not the header size read from the buffer.
		assertEquals(16, header.getHeaderNumInts());
		assertTrue(header.supported());
		assertFalse(new DrwHeader(Drawings.withHeader(1200, 0, 0.0f, new int[0])).supported());
	}
}
