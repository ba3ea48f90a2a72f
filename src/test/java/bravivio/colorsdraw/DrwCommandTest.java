/*
 * Checks how DrwCommand.updateCommand rewrites command words saved by older file versions into the
 * latest layout, and how toString describes each command type. Each case builds a word, upgrades
 * it through updated for a given saved version, then reads the fields back with DrwCommand's
 * getters.
 */
package bravivio.colorsdraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DrwCommandTest
{
	private static DrwCommand updated(int cmd, int version)
	{
		DrwCommand command = new DrwCommand();
		command.setCommand(DrwCommand.updateCommand(cmd, version));
		return command;
	}

	@Test
	void before1001DrawsAreRescaledInto512To1536()
	{
		// The ends of the 0 to 2047 range land on 512 and 1536, and the alpha passes through
		// unchanged.
		DrwCommand low = updated(DrwCommand.buildDrawCommand(0, 2047, 100), 0);
		assertEquals(512, low.getX());
		assertEquals(1536, low.getY());
		assertEquals(100, low.getAlpha());
		// 1000 is still below 1001, so 1023 is rescaled too and lands on 1024.
		assertEquals(1024, updated(DrwCommand.buildDrawCommand(1023, 0, 0), 1000).getX());
		// From 1001 on draws keep their place.
		assertEquals(700, updated(DrwCommand.buildDrawCommand(700, 0, 0), 1001).getX());
	}

	@Test
	void before1002SizeChangesTakeTheirTypeAndControlFromSingleBits()
	{
		// Size 164 with bits 19 and 20 set; the old format stores the size 64 higher, so it reads
		// back as 100.
		int soft_full = DrwCommand.SIZE_CHANGE_CMD_TYPE | (164 << 2) | (1 << 19) | (1 << 20);
		DrwCommand command = updated(soft_full, 1001);
		assertEquals(100, command.getSize());
		assertEquals(DrwCommand.BRUSHTYPE_SOFT, command.getBrushType());
		assertEquals(DrwCommand.BRUSHCONTROL_FULL, command.getBrushControl());
		assertEquals(0, command.getOpacity());

		// With both bits clear the same word gives a hard brush with variable opacity.
		command = updated(DrwCommand.SIZE_CHANGE_CMD_TYPE | (164 << 2), 1001);
		assertEquals(DrwCommand.BRUSHTYPE_HARD, command.getBrushType());
		assertEquals(DrwCommand.BRUSHCONTROL_VARIABLEOPACITY, command.getBrushControl());
	}

	@Test
	void before1070SizeChangesMoveTypeAndOpacityUp()
	{
		// In this layout the control sits at bit 18, the soft flag at bit 20 and the opacity from
		// bit 22.
		int old_layout = DrwCommand.SIZE_CHANGE_CMD_TYPE | (300 << 2) | (2 << 18) | (1 << 20) | (0x80 << 22);
		DrwCommand command = updated(old_layout, 1050);
		assertEquals(300, command.getSize());
		assertEquals(DrwCommand.BRUSHCONTROL_VARIABLESIZE, command.getBrushControl());
		assertEquals(DrwCommand.BRUSHTYPE_SOFT, command.getBrushType());
		assertEquals(0x80, command.getOpacity());
		// The latest layout comes back as it was.
		assertEquals(old_layout, DrwCommand.updateCommand(old_layout, 1105));
	}

	@Test
	void version1070SwapsTheAxesScalesSizesAndSwapsFlips()
	{
		DrwCommand draw = updated(DrwCommand.buildDrawCommand(100, 0, 9), 1070);
		// The axes swap: old x 100 becomes y, and old y 0 becomes x 2047, while old y 1024 becomes
		// x 1024 below.
		assertEquals(2047, draw.getX());
		assertEquals(100, draw.getY());
		assertEquals(9, draw.getAlpha());
		assertEquals(1024, updated(DrwCommand.buildDrawCommand(5, 1024, 0), 1070).getX());

		int size = DrwCommand.buildSizeChangeCommand(64, 3, 1, 200);
		DrwCommand sized = updated(size, 1070);
		// Only the size changes, from 64 to 88; control, type and opacity pass through.
		assertEquals(88, sized.getSize());
		assertEquals(3, sized.getBrushControl());
		assertEquals(1, sized.getBrushType());
		assertEquals(200, sized.getOpacity());

		// Bit 26 set before the upgrade comes out as a Y flip, with X clear.
		DrwCommand flip = updated(DrwCommand.COLOUR_CHANGE_CMD_TYPE | (1 << 26), 1070);
		assertFalse(flip.getFlipX());
		assertTrue(flip.getFlipY());
	}

	@Test
	void decodesEachCommandTypeForTheViewer()
	{
		DrwCommand command = new DrwCommand();
		command.setCommand(DrwCommand.buildDrawCommand(600, 700, 33));
		assertEquals("Draw: 600,700 alpha 33", command.toString());
		command.setCommand(1 | (7 << 2));
		assertEquals("Draw end: alpha 7", command.toString());
		command.setCommand(Drawings.colourChange(0x0a14ff));
		// Each channel is right-aligned in three characters.
		assertEquals("Colour change:  10, 20,255", command.toString());
		command.setCommand(DrwCommand.COLOUR_CHANGE_CMD_TYPE | (3 << 26));
		assertEquals("Flip X", command.toString());
		command.setCommand(DrwCommand.buildSizeChangeCommand(500, 4, 2, 255));
		assertEquals("Size change: size 500, brush ctl 4 type 2, opacity 255", command.toString());
	}
}
