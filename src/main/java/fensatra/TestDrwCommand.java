/*
 * Packs test drawing commands into 32-bit ints: the low two bits hold the type, and the higher
 * bits hold fields that depend on the type. DrwDisplay uses these builders to make its fixed test
 * stroke list.
 */
package fensatra;

public class TestDrwCommand {

	static public final int TYPE_DRAW = 0;
	static public final int TYPE_DRAWEND = 1;
	static public final int TYPE_COLORCHANGE = 2;
	static public final int TYPE_SIZECHANGE = 3;

	static public final int BRUSHTYPE_HARD = 0;
	static public final int BRUSHTYPE_SOFT = 1;
	static public final int BRUSHTYPE_CURSOR = 2;

	static public final int BRUSHCONTROL_FULL = 0;
	static public final int BRUSHCONTROL_VARIABLEOPACITY = 1;
	static public final int BRUSHCONTROL_VARIABLESIZE = 2;
	static public final int BRUSHCONTROL_VARIABLESIZEOPACITY = 3;
	static public final int BRUSHCONTROL_DISTANCEOPACITY = 4;


	static public final int COLORS_ID   = 0x436f6c21;

	static int RoundToInt(float in_float) {
		return (int)(in_float+0.5f);
	}

	static int TruncToInt(float in_float) {
		return (int)in_float;
	}

	static int SetType(int type) {
		return type&0x3;
	}

	static int CreateColorChange(int colour) {
		int Cmd = SetType(TYPE_COLORCHANGE);
		// The colour is cut to 30 bits and shifted above the type bits; for example, 0xff0000
		// becomes 0x03fc0002.
		Cmd |= (colour&((0x3fffffff)))<<2;
		return Cmd;
	}

	static int CreateSizeChange(int _iBrushControl, int _iBrushType, float _Size, int _Opacity) {
		int Cmd = SetType(TYPE_SIZECHANGE);
		// The size is fixed point with 15 fractional bits: 0.2 gives 6554 in bits 2 to 17, with
		// control from bit 18, brush type from bit 21 and opacity from bit 24. The fields are not
		// masked, so each must fit its bits.
		Cmd |= RoundToInt(_Size * (1<<15)) << 2;
		Cmd |= _iBrushControl << 18;
		Cmd |= _iBrushType <<21;
		Cmd |= _Opacity << 24;
		return Cmd;
	}

	static int CreateEndDraw() {
		return SetType(TYPE_DRAWEND);
	}

	static int CreateDraw(float pos_x, float pos_y, float _Pressure) {
		int Cmd = SetType(TYPE_DRAW);

		// The pressure goes in bits 2 to 9, so 1.0 gives 255 and 0.5 gives 127. Positions map 0 to
		// 512 in steps of 1024 and are clamped to 0..2047, so 0.3 gives 819.
		Cmd |= TruncToInt(_Pressure*255.999f)<<2;

		int X = RoundToInt((pos_x)*1024.0f + 512.0f);
		if (X<0) {
			X = 0;
		}
		if (X>2047) {
			X = 2047;
		}
		int Y = RoundToInt((pos_y)*1024.0f + 512.0f);
		if (Y<0) {
			Y = 0;
		}
		if (Y>2047) {
			Y = 2047;
		}

		Cmd |= X<<10;
		Cmd |= Y<<21;
		return Cmd;
	}
}
