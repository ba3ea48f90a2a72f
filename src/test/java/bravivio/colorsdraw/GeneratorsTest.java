/*
 * Runs the two table generators' main methods and checks the files they leave in the working
 * folder. Each test deletes its output first, so a file left by an earlier run cannot make it
 * pass.
 */
package bravivio.colorsdraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bravivio.colorsdraw.brushdata.BrushMaker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The table and brush generators write into the working folder, which the build sets to target/.
 */
class GeneratorsTest
{
	@Test
	void drwTablesWritesBothBrushTablesWithTheirSizes() throws Exception
	{
		Path out = Path.of("brush_table");
		Files.deleteIfExists(out);
		DrwTables.main(new String[0]);
		ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(out)).order(ByteOrder.LITTLE_ENDIAN);
		int table_bytes = DrwTables.BrushTableWidth * DrwTables.BrushTableHeight;
		// One count byte, then for each of the two brushes two 4-byte ints followed by the table
		// bytes.
		assertEquals(1 + 2 * (8 + table_bytes), file.limit());
		assertEquals(2, file.get(0));
		DrwTables tables = new DrwTables(null);
		for (int brush = 0; brush < 2; brush++)
		{
			int start = 1 + brush * (8 + table_bytes);
			assertEquals(256, file.getInt(start));
			assertEquals(65, file.getInt(start + 4));
			for (int i = 0; i < table_bytes; i++)
			{
				// Java bytes are signed, so & 0xff reads them as 0 to 255 to match the in-memory
				// table.
				assertEquals(tables.iBrushTable[brush][i], file.get(start + 8 + i) & 0xff);
			}
		}
	}

	@Test
	void brushMakerWritesTheBrushImageAsJson() throws Exception
	{
		Path out = Path.of("bristle-brush.json");
		Files.deleteIfExists(out);
		BrushMaker.main(new String[0]);
		String json = Files.readString(out);
		assertTrue(json.contains("\"width\": 16,"));
		assertTrue(json.contains("\"height\": 16,"));
		// Splitting from the first bracket at each comma gives one piece per pixel, 256 in all,
		// when the array is the last field.
		assertEquals(16 * 16, json.substring(json.indexOf('[')).split(",").length);
		// The test resources' brush image runs from 0 to 255.
		assertTrue(json.contains("255"));
		// No minus sign means no negative value was written.
		assertFalse(json.contains("-"));
	}
}
