package bravivio.colorsdraw;

import bravivio.colorsdraw.brushdata.ImageBrush;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Generates the distance table and the brush texture tables.
 * These tables only change when the bristle brush is changed.
 * They can be written out as JavaScript arrays or in a binary form.
 * <br>
 * To keep the size of the JavaScript tables manageable they
 * are broken down into multiple parts.
 */
public class DrwTables
{
	/**
	 * Number bits encoding 'non-dabbed' values for distance.
	 * So max distance value = 2^(DistTableBits - 1)
	 */
	public static final int DistTableBits = 8;
	
	/**
	 * Width of Distance Table
	 */
	public static final int DistTableWidth = 1 << DistTableBits;
	
	/**
	 * Center of Distance Table
	 */
	public static final int DistTableCenter = 1 << (DistTableBits - 1);
	
	/**
	 * Width of Brush Table
	 */
	public static final int BrushTableWidth = 1 << DistTableBits;
	
	/**
	 * Height of Brush Table
	 */
	public static final int BrushTableHeight = 65;
	
	/**
	 * Central Stretch Value of BrushTable
	 */
	public static final float ExtraBrushScale = 1.023F;
	
	
	/**
	 * Distance Table
	 */
	public int[] iDistTable;
	
	/**
	 * Array of Brush Textures.<br>
	 * Each generated texture has 256 pixels in the horizontal [X] axis and
	 * 65 rows in the vertical [Y] axis. Brush 2 is not generated.<br>
	 * 
	 */
	public int[][] iBrushTable = new int[DrwCommand.NUM_BRUSH_TYPES][];
	
	private ImageBrush mCachedBristleBrush = null;
	
	/**
	 * Bristle Brush data source
	 */
	private ImageBrush mSourceBristleBrush;

	/**
	 * Constructor.
	 * Creates distance table and then brush table(s).
	 */
	public DrwTables (ImageBrush bristle_brush_src)
	{
		mSourceBristleBrush = bristle_brush_src;
		createDistanceTable();
		createBrushes();
	}
	

	/**
	 * Creates Distance table
	 */
	private void createDistanceTable()
	{
		// Row-major DistTableWidth by DistTableWidth table indexed (y << DistTableBits) + x.
		iDistTable = new int[DistTableWidth * DistTableWidth];
		
		// populate distance table
		for (int x = 0; x < DistTableWidth; x++)
		{
			for (int y = 0; y < DistTableWidth; y++)
			{
				int dX = x - DistTableCenter;
				int dY = y - DistTableCenter;
				float dist = (float)Math.sqrt(dX * dX + dY * dY);
				
				// Points at or beyond radius 128 get 255. Inside, the value falls linearly to 0 at
				// the centre, so a point 64 away gets about half of 255.
				if (dist >= DistTableCenter)
					iDistTable[(y << DistTableBits) + x] = 255;
				else
				{
					float f = Math.max(1.0F - dist / DistTableCenter, 0.0F);
					iDistTable[(y << DistTableBits) + x] = 255 - (Utils.roundToInt(f * 255.0F));
				}
			}
		}

		for (int i = 0; i < (DistTableWidth * DistTableWidth); i++)
		{
		}
	}
	

	/**
	 * Creates the brush textures 0, 1 and 3.
	 */
	private void createBrushes()
	{
		// Create Brush tables
		for (int b = 0; b < DrwCommand.NUM_BRUSH_TYPES; b++)
		{
			// brush 2 is left empty
			if (b == DrwCommand.BRUSHTYPE_BRISTLE)
				continue;
			
			float Brush_Border = 0.0F;
			int Amp = 0;
			int i, Max;
			
			switch (b)
			{
				case 0: Brush_Border = 0.75F; Amp = 255; break;
				case 1: Brush_Border = 0.0F; Amp = 128; break;
				case 3: Brush_Border = 0.9F; Amp = 255; break;
			}
		
			// Determine largest i for which brush value > 1
			for (i = 255; i >= 0; i--)
			{
				// Scan from the outer edge inward for the last index whose eased value still
				// rounds above 1.
				float f = i / 256.0F;
				float f2 = 1.0F - ((f - Brush_Border) / (1.0F - Brush_Border));
				if (Utils.roundToInt(smoothStep(f2) * Amp) > 1)
					break;
			}

			// Range fits the visible part of the fall-off to the row. At BrushScale 1, index 256
			// reaches (i+2)/256 of the profile. If no index qualifies, i ends at -1 and Range is
			// 1/65536.
			float Range = ((i+2) / 256.0F) / 256.0F;
			
			// create multiple versions of each brush texture with different
			// center 'stretch' scales
			
			iBrushTable[b] = new int[BrushTableWidth*BrushTableHeight];
			for (int y = 0; y < BrushTableHeight; y++)
			{
				// Each row stretches the brush further: row 0 scales by 1.023, row 32 by 2.023 and
				// row 64 by 3.023.
				float BrushScale = ExtraBrushScale + y * 2.0F/(BrushTableHeight-1);
				int[] pBrushTbl = new int[BrushTableWidth];
					
				// create initial brush texture
				for (i = 0; i < BrushTableWidth; i++)
				{
					if (b == 3)
					{
						float f = Math.min((i*1.01F*BrushScale) / 256.0F, 1.0F);
						// The inner border moves with the row: about 0.96 at row 0, 0 at row 25
						// and -1.5 at row 64.
						Brush_Border = 1.0F - 2.5F * (1.0F - (BrushTableHeight - y - 1) / (float)BrushTableHeight);
						if (f >= 1.0F || f < Brush_Border)
							pBrushTbl[i] = 0;
						else
						{
							float frac = (f - Brush_Border) / (1.0F - Brush_Border);
							// Triangle profile: 0 at both ends of the band and Amp at its middle.
							float f2 = 1.0F - Math.abs(2.0F*frac - 1.0F);
							pBrushTbl[i] = Utils.roundToInt(f2 * Amp);
						}
					}
					else
					{
						float f = Math.min(i*Range*BrushScale, 1.0F);
						if (f < Brush_Border)
							pBrushTbl[i] = Amp;
						else
						{
							float f2 = 1.0F - ((f - Brush_Border) / (1.0F - Brush_Border));
							f2 = smoothStep(f2) * Amp;
							pBrushTbl[i] = Utils.roundToInt(f2);
						}
					}
				}
				
				// pass a sliding 'window' frame across the current brush texture.
				int y_offset = y * BrushTableWidth; // offset to current write row.
				// The blur widens with the row: 0 (no blur) at row 0 and about 85 at row 64.
				int BlurRadius = Utils.roundToInt(y * BrushTableWidth / (BrushScale * (BrushTableHeight-1)));
				
				Max = 0;
				for (int x = 0; x < BrushTableWidth; x++)
				{
					// sum up the values between x +- blurRadius
					int L = 0;
					// abs mirrors indices left of 0. Indices past the right end add nothing but
					// still count in the divisor, which lowers values near the right edge.
					for (int x2 = x - BlurRadius; x2 < x + BlurRadius+1; x2++)
					{
						i = Math.abs(x2);
						if (i < BrushTableWidth)
							L += pBrushTbl[i];
					}
					
					// calculate the average of the sum
					int Intensity = L / (BlurRadius * 2 + 1);
					if (Intensity > Max)
						Max = Intensity;

					// write it out to the current row in the Brush Table
					iBrushTable[b][y_offset + x] = Intensity;
				}
				
				// special processing for 'bristly' brush texture.
				if (b == 3)
				{
					// Rescale the row so its peak equals Amp, then force its last entry to 0.
					float Scale = Amp / (float)Max;
					for (int x = 0; x < BrushTableWidth; x++)
						iBrushTable[b][y_offset + x] = Utils.roundToInt(Scale * iBrushTable[b][y_offset + x]);
					iBrushTable[b][y_offset + BrushTableWidth - 1] = 0;
				}
			}
		}
		
		for (int i = 0; i < 4; i++)
		{
			for (int y = 0; y < BrushTableHeight; y++)
			{
				for (int x = 0; x < BrushTableWidth; x++)
				{
				}
			}
		}
	}
	
	
	/**
	 * Sine based easing curve mapping a*a onto the range 0..1.
	 */
	private static float smoothStep(float a)
	{
		// For a in 0..1, a*a - 0.5 lies in -0.5..0.5, so the result runs 0..1: 0 at a = 0, 0.5
		// near a = 0.707 and 1 at a = 1.
		return 0.5F + 0.5F * (float)Math.sin((a*a - 0.5F) * Math.PI);
	}
	
	
	/**
	 * Retrieve the bristle brush scaled to the given size (at least 4 pixels).
	 * The last scaled brush is cached and reused while the size stays the same.
	 */
	public ImageBrush getBristleBrush(float brush_size)
	{
		// The size is rounded with a floor of 4. The cache is keyed on width alone, so only one
		// scaled brush is kept.
		int width = Math.max(Utils.roundToInt(brush_size), 4);
		
		if (mCachedBristleBrush != null && mCachedBristleBrush.getWidth() == width)
			return mCachedBristleBrush;
		mCachedBristleBrush = new ImageBrush(mSourceBristleBrush, width, width);
		return mCachedBristleBrush;
	}
	
	
	
	/**
	 * Converts the input array of integers into
	 * a number of JavaScript arrays of integers and
	 * then concatenates the partial arrays to complete the
	 * output array.<br>
	 * For example assume result_prefix == "distanceTable",
	 * part_prefix == "distancePart" and values_per_part == 3
	 * and the array holds 1,2,3,4,5:<br>

output[]:
<br>
//
<br>
//
<br>
//
<br>
<br>
distancePart0 = new Array(<br>
1,2,3<br>
);
<br>
<br>
distancePart1 = new Array(<br>
4,5<br>
);
<br>
distanceTable = distancePart0.concat( distancePart1);<br>
	 * 
	 * @param result_prefix
	 * @param part_prefix
	 * @param array
	 * @param values_per_part
	 */
	private static void divyUpArray(String result_prefix, String part_prefix, int[] array, int values_per_part)
	{
		System.out.println("//");
		System.out.println("//");
		System.out.println("//");
		System.out.println();
		
		boolean first_part = true;
		boolean first_value = true;
		int num_parts = 0;
		
		for (int index = 0; index < array.length; index++)
		{
			// A new part opens every values_per_part values and closes the previous one first; 5
			// values at 3 per part give 2 parts.
			if (index % values_per_part == 0)
			{
				if (first_part)
					first_part = false;
				else
					System.out.println("\n);");
				System.out.println("\n" + part_prefix + num_parts + " = new Array(");
				num_parts++;
				first_value = true;
			}
			if (first_value)
			{
				first_value = false;
			}
			else
			{
				System.out.print(",");
			}
			System.out.print(array[index]);
		}
		System.out.println("\n);");
		// Builds part0.concat( part1, part2, ...); with a single part this is part0.concat().
		System.out.print("\n" + result_prefix + " = ");
		for (int i = 0; i < num_parts; i++)
		{
			if (i == 0)
			{
				System.out.print(part_prefix + i + ".concat(");
			}
			else
			{
				if (i != 1)
					System.out.print(",");
				System.out.print(" " + part_prefix + i);
			}
		}
		System.out.println(");");
	}
	

	/**
	 * Outputs the distance table and the first two brush tables
	 * in the form of JavaScript; one long array per table.
	 * 
	 * @param tables
	 */
	private static void makeJavaScript(DrwTables tables)
	{
		// Save the distance table
		int[] distance_table = tables.iDistTable;
		// At 1024 values per part, the 65536-entry distance table gives 64 parts and each
		// 16640-entry brush table gives 17.
		int values_per_part = 1024;
		divyUpArray("TEST_distanceTable", "TEST_distancePart", distance_table, values_per_part);
		System.out.println("\n");

		// Save the first two brush tables
		for (int i = 0; i < 2; i++)
		{
			int[] values = tables.iBrushTable[i];
			divyUpArray("var TEST_brush" + i, "TEST_brush" + i + "Part", values, values_per_part);
			System.out.println("\n");
		}
		
		// write out 'array of arrays' for brushTable
		System.out.println("TEST_brushTables = new Array (");
		for (int i = 0; i < 2; i++)
		{
			if (i == 0)
				System.out.println("\tTEST_brush" + i + ",");
			else
				System.out.println("\tTEST_brush" + i);
		}
		System.out.println(");");
	}
	
	
	/**
	 * Writes one version byte. For brushes 0 and 1 it then writes width and height as
	 * little-endian 32-bit ints, followed by one byte per value, row by row: 1 + 2 * (8 + 16640) =
	 * 33297 bytes.
	 */
	public static void makeBinaryRepresentation(DrwTables tables, OutputStream out_stream)
	{
		try
		{
			// write file version
			final int FILE_VERSION = 2;
			out_stream.write(FILE_VERSION);
			
			for (int i = 0; i < 2; i++)
			{
				// write width as 32-bit int
				int width = BrushTableWidth;
				out_stream.write((width >> 0) & 0xFF);
				out_stream.write((width >> 8) & 0xFF);
				out_stream.write((width >> 16) & 0xFF);
				out_stream.write((width >> 24) & 0xFF);
				// write height as 32-bit int
				int height = BrushTableHeight;
				out_stream.write((height >> 0) & 0xFF);
				out_stream.write((height >> 8) & 0xFF);
				out_stream.write((height >> 16) & 0xFF);
				out_stream.write((height >> 24) & 0xFF);

				int[] values = tables.iBrushTable[i];
				for (int j = 0; j < values.length; j++)
				{
					int value = values[j];
					// OutputStream.write keeps only the low 8 bits, and brush values stay within
					// 0..255.
					out_stream.write(value);
				}
			}
		}
		catch (IOException io_e)
		{
			System.err.println("Failed to write the brush tables: " + io_e);
		}
	}
	
	
	/**
	 * Main routine.
	 * Writes the binary representation of the brush
	 * textures to the file "brush_table".
	 * 
	 * @param args Command-line argument (not used).
	 */
	public static void main(String args[])
	{
		DrwTables tables = new DrwTables(null);
		try
		{
			OutputStream out_stream = new FileOutputStream(new File("brush_table"));
			makeBinaryRepresentation(tables,out_stream);
			out_stream.close();
		}
		catch (IOException io)
		{
			System.err.println("Failed to write brush_table: " + io);
		}
	}
}
