/*
 * Holds fixed lookup data with no behaviour: int constants whose names pair a letter with an
 * optional suffix digit, and int arrays whose entries each run in ascending order. Nothing in the
 * class reads its own members, so their meaning rests with the code that uses them. The scalars
 * are compile-time constants, which Java copies into each class that reads them, so a changed
 * value takes effect there only after those classes are recompiled.
 */
package resources;

public final class StyleableIds {
	/**
	 * A to D hold 13 to 16, the same numbers that S to V hold on later lines, so a search by value
	 * finds unrelated names.
	 */
	public static final int attrIndexA = 13, attrIndexB = 14, attrIndexC = 15, attrIndexD = 16;
	/**
	 * Each suffix digit forms its own series in which neighbouring letters usually differ by one,
	 * as E3 = 2 sits between D3 = 1 and F3 = 3, while the five values of one letter are unrelated
	 * to each other.
	 */
	public static final int attrIndexE0 = 1, attrIndexE1 = 4, attrIndexE2 = 14, attrIndexE3 = 2, attrIndexE4 = 54;
	/**
	 * The plain names F to Z run without gaps from 0 to 20; Z = 20 is a valid position only in
	 * arrays of at least 21 entries, which here are attrsToolbar, attrsInput, attrsTheme and
	 * attrsView.
	 */
	public static final int attrIndexF = 0, attrIndexG = 1, attrIndexH = 2, attrIndexI = 3, attrIndexJ = 4, attrIndexK = 5;
	public static final int attrIndexL = 6, attrIndexM = 7, attrIndexN = 8, attrIndexO = 9, attrIndexP = 10, attrIndexQ = 11;
	public static final int attrIndexR = 12, attrIndexS = 13, attrIndexT = 14, attrIndexU = 15, attrIndexV = 16, attrIndexW = 17;
	public static final int attrIndexX = 18, attrIndexY = 19, attrIndexZ = 20;
	/**
	 * A letter lacking a suffix, such as A1 here or B3 below, has no constant at all, so a
	 * reference to one fails at compile time instead of yielding a default.
	 */
	public static final int attrIndexA0 = 5, attrIndexA2 = 10, attrIndexA3 = 0, attrIndexA4 = 50;
	public static final int attrIndexB0 = 6, attrIndexB1 = 1, attrIndexB2 = 11, attrIndexB4 = 51;
	/**
	 * C3 = 0 starts a run that rises by one for each capital letter up to Z3 = 23.
	 */
	public static final int attrIndexC1 = 2, attrIndexC2 = 12, attrIndexC3 = 0, attrIndexC4 = 52;
	public static final int attrIndexD0 = 0, attrIndexD1 = 3, attrIndexD2 = 13, attrIndexD3 = 1, attrIndexD4 = 53;
	/**
	 * The suffix-4 values rise from A4 = 50 to E4 = 54 and from F4 = 57 to M4 = 64, leaving 55 and
	 * 56 unused; 64 is the last valid position of the 65-entry attrsView and lies past the end of
	 * every other array.
	 */
	public static final int attrIndexF1 = 6, attrIndexF2 = 15, attrIndexF3 = 3, attrIndexF4 = 57;
	public static final int attrIndexG0 = 0, attrIndexG1 = 7, attrIndexG2 = 16, attrIndexG3 = 4, attrIndexG4 = 58;
	public static final int attrIndexH0 = 1, attrIndexH1 = 8, attrIndexH2 = 17, attrIndexH3 = 5, attrIndexH4 = 59;
	public static final int attrIndexI0 = 2, attrIndexI1 = 9, attrIndexI2 = 18, attrIndexI3 = 6, attrIndexI4 = 60;
	public static final int attrIndexJ2 = 19, attrIndexJ3 = 7, attrIndexJ4 = 61;
	/**
	 * K0 and K1 are both 0 because the suffix-1 series restarts here after I1 = 9, so a value
	 * identifies nothing without its letter and suffix.
	 */
	public static final int attrIndexK0 = 0, attrIndexK1 = 0, attrIndexK2 = 20, attrIndexK3 = 8, attrIndexK4 = 62;
	public static final int attrIndexL0 = 1, attrIndexL1 = 1, attrIndexL3 = 9, attrIndexL4 = 63;
	public static final int attrIndexM1 = 2, attrIndexM2 = 0, attrIndexM3 = 10, attrIndexM4 = 64;
	public static final int attrIndexN0 = 0, attrIndexN1 = 3, attrIndexN3 = 11;
	/**
	 * O4 = 0 restarts the suffix-4 series at 0 to 2, and a4 to z4 later fill 24 to 49, so no two
	 * suffix-4 constants share a value while 3 to 23 stay unused.
	 */
	public static final int attrIndexO1 = 4, attrIndexO2 = 0, attrIndexO3 = 12, attrIndexO4 = 0;
	public static final int attrIndexP0 = 0, attrIndexP1 = 5, attrIndexP3 = 13, attrIndexP4 = 1;
	public static final int attrIndexQ0 = 1, attrIndexQ1 = 6, attrIndexQ2 = 0, attrIndexQ3 = 14, attrIndexQ4 = 2;
	public static final int attrIndexR1 = 7, attrIndexR3 = 15;
	public static final int attrIndexS0 = 0, attrIndexS1 = 8, attrIndexS2 = 0, attrIndexS3 = 16;
	public static final int attrIndexT0 = 1, attrIndexT1 = 9, attrIndexT2 = 1, attrIndexT3 = 17;
	public static final int attrIndexU0 = 2, attrIndexU2 = 2, attrIndexU3 = 18;
	public static final int attrIndexV1 = 0, attrIndexV2 = 3, attrIndexV3 = 19;
	public static final int attrIndexW0 = 0, attrIndexW1 = 1, attrIndexW2 = 4, attrIndexW3 = 20;
	public static final int attrIndexX0 = 1, attrIndexX2 = 5, attrIndexX3 = 21;
	public static final int attrIndexY0 = 2, attrIndexY1 = 0, attrIndexY2 = 6, attrIndexY3 = 22;
	public static final int attrIndexZ0 = 3, attrIndexZ1 = 1, attrIndexZ2 = 7, attrIndexZ3 = 23;
	/**
	 * The suffix-3 values repeat among lowercase letters: a3 = 8 and b3 = 9 match K3 and L3, d3 to
	 * k3 count 0 to 7, and m3 restarts at 0.
	 */
	public static final int attrIndexa0 = 21, attrIndexa3 = 8, attrIndexa4 = 24;
	/**
	 * Lowercase plain names count b to i as 0 to 7, k and l as 0 and 1, and n to z as 0 to 12; a,
	 * j and m have no plain constant.
	 */
	public static final int attrIndexb = 0, attrIndexb0 = 22, attrIndexb1 = 0, attrIndexb2 = 0, attrIndexb3 = 9, attrIndexb4 = 25;
	public static final int attrIndexc = 1, attrIndexc0 = 23, attrIndexc2 = 1, attrIndexc4 = 26;
	public static final int attrIndexd = 2, attrIndexd0 = 24, attrIndexd1 = 0, attrIndexd3 = 0, attrIndexd4 = 27;
	public static final int attrIndexe = 3, attrIndexe0 = 25, attrIndexe1 = 1, attrIndexe2 = 0, attrIndexe3 = 1, attrIndexe4 = 28;
	public static final int attrIndexf = 4, attrIndexf0 = 26, attrIndexf1 = 2, attrIndexf2 = 1, attrIndexf3 = 2, attrIndexf4 = 29;
	public static final int attrIndexg = 5, attrIndexg0 = 27, attrIndexg1 = 3, attrIndexg2 = 2, attrIndexg3 = 3, attrIndexg4 = 30;
	public static final int attrIndexh = 6, attrIndexh0 = 28, attrIndexh1 = 4, attrIndexh3 = 4, attrIndexh4 = 31;
	public static final int attrIndexi = 7, attrIndexi0 = 29, attrIndexi1 = 5, attrIndexi2 = 0, attrIndexi3 = 5, attrIndexi4 = 32;
	public static final int attrIndexj0 = 30, attrIndexj1 = 6, attrIndexj2 = 1, attrIndexj3 = 6, attrIndexj4 = 33;
	public static final int attrIndexk = 0, attrIndexk0 = 31, attrIndexk1 = 7, attrIndexk2 = 2, attrIndexk3 = 7, attrIndexk4 = 34;
	public static final int attrIndexl = 1, attrIndexl0 = 32, attrIndexl1 = 8, attrIndexl4 = 35;
	public static final int attrIndexm0 = 33, attrIndexm1 = 9, attrIndexm2 = 0, attrIndexm3 = 0, attrIndexm4 = 36;
	public static final int attrIndexn = 0, attrIndexn0 = 34, attrIndexn1 = 10, attrIndexn2 = 1, attrIndexn3 = 1, attrIndexn4 = 37;
	public static final int attrIndexo = 1, attrIndexo0 = 35, attrIndexo1 = 11, attrIndexo2 = 2, attrIndexo3 = 2, attrIndexo4 = 38;
	public static final int attrIndexp = 2, attrIndexp0 = 36, attrIndexp1 = 12, attrIndexp3 = 3, attrIndexp4 = 39;
	public static final int attrIndexq = 3, attrIndexq0 = 37, attrIndexq1 = 13, attrIndexq2 = 0, attrIndexq3 = 4, attrIndexq4 = 40;
	/**
	 * No suffix-0 constant holds 38, since r0 = 39 follows q0 = 37; the series peaks at t0 = 41,
	 * the last valid position of the 42-entry attrsToolbar.
	 */
	public static final int attrIndexr = 4, attrIndexr0 = 39, attrIndexr1 = 14, attrIndexr2 = 1, attrIndexr3 = 5, attrIndexr4 = 41;
	public static final int attrIndexs = 5, attrIndexs0 = 40, attrIndexs1 = 15, attrIndexs2 = 2, attrIndexs3 = 6, attrIndexs4 = 42;
	public static final int attrIndext = 6, attrIndext0 = 41, attrIndext1 = 16, attrIndext2 = 3, attrIndext3 = 7, attrIndext4 = 43;
	/**
	 * u1 = 19 follows t1 = 16, so no suffix-1 constant holds 17 or 18, and u has no suffix-0
	 * constant.
	 */
	public static final int attrIndexu = 7, attrIndexu1 = 19, attrIndexu2 = 4, attrIndexu3 = 8, attrIndexu4 = 44;
	public static final int attrIndexv = 8, attrIndexv0 = 0, attrIndexv1 = 20, attrIndexv2 = 5, attrIndexv3 = 9, attrIndexv4 = 45;
	public static final int attrIndexw = 9, attrIndexw0 = 1, attrIndexw2 = 6, attrIndexw3 = 10, attrIndexw4 = 46;
	/**
	 * x3 = 12 and y3 = 14 skip 11 and 13 within the run restarted at m3, and z has no suffix-3
	 * constant.
	 */
	public static final int attrIndexx = 10, attrIndexx0 = 2, attrIndexx1 = 0, attrIndexx2 = 7, attrIndexx3 = 12, attrIndexx4 = 47;
	public static final int attrIndexy = 11, attrIndexy0 = 3, attrIndexy1 = 1, attrIndexy2 = 8, attrIndexy3 = 14, attrIndexy4 = 48;
	public static final int attrIndexz = 12, attrIndexz0 = 4, attrIndexz1 = 2, attrIndexz2 = 9, attrIndexz4 = 49;

	/**
	 * Eight entries, positions 0 to 7; inserting a value in its sorted place shifts every later
	 * entry, so any position number pointing past the insertion then names a different value.
	 */
	public static final int[] attrsPrimary = {
		0x10100d4, 0x101048f, 0x1010540, 0x7f04014a, 0x7f040162, 0x7f040234, 0x7f040235, 0x7f040322
	};
	public static final int[] attrsSecondary = {
		0x7f040232, 0x7f040233
	};
	/**
	 * Eighteen entries, positions 0 to 17.
	 */
	public static final int[] attrsLayout = {
		0x101011f, 0x1010440, 0x7f040055, 0x7f040060, 0x7f040061, 0x7f040062, 0x7f040063, 0x7f040064,
		0x7f040066, 0x7f040067, 0x7f040068, 0x7f0401a1, 0x7f0402b0, 0x7f0402b2, 0x7f0402b3, 0x7f0402b6,
		0x7f0402f7, 0x7f0402fa
	};
	/**
	 * Forty-two entries, positions 0 to 41.
	 */
	public static final int[] attrsToolbar = {
		0x1010034, 0x1010095, 0x1010098, 0x10100ab, 0x101011f, 0x101014f, 0x10101e5, 0x7f04009c,
		0x7f04009d, 0x7f0400a0, 0x7f0400a1, 0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a7, 0x7f0400a8,
		0x7f0400a9, 0x7f0400aa, 0x7f0400ab, 0x7f0400ac, 0x7f0400ad, 0x7f0400b2, 0x7f0400b3, 0x7f0400b4,
		0x7f0400b6, 0x7f0400bf, 0x7f0400c0, 0x7f0400c1, 0x7f0400c2, 0x7f0400c3, 0x7f0400c4, 0x7f0400c5,
		0x7f040156, 0x7f0401ad, 0x7f0401b9, 0x7f0401bd, 0x7f0402e7, 0x7f0402f7, 0x7f0402fa, 0x7f040300,
		0x7f04036f, 0x7f040373
	};
	public static final int[] attrsButton = {
		0x7f04009b, 0x7f0400ae, 0x7f0400af, 0x7f0400b0, 0x7f0402f5, 0x7f040306, 0x7f040307
	};
	public static final int[] attrsText = {
		0x7f0400bb, 0x7f0400be
	};
	public static final int[] attrsImage = {
		0x7f0400bc, 0x7f040264, 0x7f0402f6
	};
	public static final int[] attrsFrame = {
		0x7f04005e, 0x7f04005f
	};
	/**
	 * Its one value is also the first entry of attrsFrame.
	 */
	public static final int[] attrsBorder = {
		0x7f04005e
	};
	public static final int[] attrsShadow = {
		0x7f0401e0, 0x7f040238
	};
	public static final int[] attrsScroll = {
		0x1010109, 0x1010200, 0x7f04019e
	};
	public static final int[] attrsTab = {
		0x7f04004e, 0x7f04004f, 0x7f040050, 0x7f040051
	};
	public static final int[] attrsSpacing = {
		0x1010220
	};
	/**
	 * Twenty-one entries, positions 0 to 20.
	 */
	public static final int[] attrsInput = {
		0x10100d4, 0x10101b7, 0x10101b8, 0x10101b9, 0x10101ba, 0x10101e5, 0x7f040055, 0x7f040056,
		0x7f040103, 0x7f04014a, 0x7f0401b8, 0x7f0401ba, 0x7f0401bb, 0x7f0401bc, 0x7f0401be, 0x7f0401bf,
		0x7f0402e7, 0x7f0402f7, 0x7f0402fa, 0x7f040324, 0x7f040325
	};
	public static final int[] attrsIcon = {
		0x7f04009a, 0x7f0402f5, 0x7f040307
	};
	public static final int[] attrsList = {
		0x101020d, 0x7f04011e, 0x7f04011f, 0x7f040120, 0x7f040121, 0x7f0402a0, 0x7f0402dd, 0x7f0403d3,
		0x7f0403d4, 0x7f0403d5
	};
	public static final int[] attrsMenu = {
		0x10101b7, 0x10101b8, 0x10101b9, 0x10101ba, 0x7f0401d0, 0x7f0401d9, 0x7f0401da, 0x7f0401e1,
		0x7f0401e2, 0x7f0401e6
	};
	public static final int[] attrsPanel = {
		0x7f040087, 0x7f0403bc
	};
	/**
	 * Same two values as attrsPanel, but a separate array object, so writing an entry of one
	 * leaves the other unchanged.
	 */
	public static final int[] attrsPadding = {
		0x7f040087, 0x7f0403bc
	};
	/**
	 * Both values also appear in attrsLayout, attrsToolbar, attrsInput, attrsTheme and attrsView.
	 */
	public static final int[] attrsSwitch = {
		0x7f0402f7, 0x7f0402fa
	};
	public static final int[] attrsDialog = {
		0x10104b6, 0x101057f, 0x7f040237
	};
	/**
	 * Shares its last two values with attrsDialog but differs in its first.
	 */
	public static final int[] attrsSlider = {
		0x1010034, 0x101057f, 0x7f040237
	};
	public static final int[] attrsProgress = {
		0x7f04029b, 0x7f040329, 0x7f04038a
	};
	/**
	 * Twenty-three entries, positions 0 to 22.
	 */
	public static final int[] attrsTheme = {
		0x10100d4, 0x10100dd, 0x101011f, 0x7f04014a, 0x7f0401a6, 0x7f0401cf, 0x7f0401d1, 0x7f0401d3,
		0x7f0401d4, 0x7f0401d5, 0x7f0401d6, 0x7f0401d9, 0x7f0401da, 0x7f0401db, 0x7f0401dc, 0x7f0401dd,
		0x7f0401de, 0x7f0401df, 0x7f0401e3, 0x7f0401e6, 0x7f040273, 0x7f0402f7, 0x7f0402fa
	};
	/**
	 * Its one value is also the second entry of attrsImage.
	 */
	public static final int[] attrsHeader = {
		0x7f040264
	};
	public static final int[] attrsFooter = {
		0x7f0401cc
	};
	public static final int[] attrsDivider = {
		0x7f040065
	};
	public static final int[] attrsChip = {
		0x7f0400fe, 0x7f0400ff, 0x7f040100, 0x7f040101, 0x7f040102, 0x7f040104, 0x7f040105, 0x7f040106,
		0x7f040107, 0x7f040108
	};
	public static final int[] attrsCard = {
		0x101011f, 0x7f040026, 0x7f04003a, 0x7f040052, 0x7f040055, 0x7f040056, 0x7f04014a, 0x7f04026a
	};
	public static final int[] attrsBadge = {
		0x1010095, 0x1010096, 0x1010097, 0x1010098, 0x101009a, 0x101009b, 0x1010161, 0x1010162,
		0x1010163, 0x1010164, 0x10103ac, 0x1010585, 0x7f040192, 0x7f04019b, 0x7f040355, 0x7f040372
	};
	public static final int[] attrsTag = {
		0x7f040370
	};
	/**
	 * Sixty-five entries, positions 0 to 64, the longest array here.
	 */
	public static final int[] attrsView = {
		0x101000e, 0x101009a, 0x101011f, 0x101013f, 0x1010150, 0x7f04006f, 0x7f040070, 0x7f040071,
		0x7f040072, 0x7f040073, 0x7f040074, 0x7f040075, 0x7f040076, 0x7f040077, 0x7f040078, 0x7f040079,
		0x7f040109, 0x7f04010a, 0x7f04010b, 0x7f04010c, 0x7f04010d, 0x7f04010e, 0x7f04014e, 0x7f04014f,
		0x7f040150, 0x7f040151, 0x7f040152, 0x7f040153, 0x7f040158, 0x7f040159, 0x7f04015a, 0x7f04015b,
		0x7f04015c, 0x7f04015d, 0x7f04015e, 0x7f040163, 0x7f0401a8, 0x7f0401a9, 0x7f0401aa, 0x7f0401ab,
		0x7f0401b0, 0x7f0401b1, 0x7f0401b2, 0x7f0401b3, 0x7f0402ba, 0x7f0402bb, 0x7f0402bc, 0x7f0402bd,
		0x7f0402be, 0x7f0402c7, 0x7f0402c8, 0x7f0402c9, 0x7f0402d3, 0x7f0402d4, 0x7f0402d5, 0x7f0402f7,
		0x7f0402fa, 0x7f040316, 0x7f040317, 0x7f040318, 0x7f040319, 0x7f04031a, 0x7f04032d, 0x7f04032e,
		0x7f04032f
	};
	public static final int[] attrsAnimation = {
		0x1010034, 0x7f040154, 0x7f040155
	};
}
