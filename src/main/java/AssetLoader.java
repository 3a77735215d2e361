/*
 * Maps numeric asset ids to resource file names and loads them as MIDP images, raw streams or M3G
 * object arrays. Every loader method builds its path as basePath plus getAssetName(id). Image and
 * M3G loads that fail with IOException return null instead of throwing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

public final class AssetLoader {
	private String basePath;

	private static final String[] assetNames;

	/**
	 * Ids 1074 to 1092, which getAssetName maps to the run of names from "bg_generic.png" to
	 * "vs.png".
	 */
	public static final int[] assetIds;

	private static final String[] boxerNames;

	/**
	 * Ids start at 1000, so id 1003 gives index 3, "punchimpact01.png". The table holds 104 names,
	 * so an id below 1000 or above 1103 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String getAssetName(final int id) {
		return AssetLoader.assetNames[id - 1000];
	}

	static {

		boxerNames = new String[] { "Lei", "Ming", "Tao", "Gang", "Kai",
				"Guozhong", "Tao", "Zhan", "Wei", "Hongwei", "Dong", "Ming",
				"Jianhao", "Baiming", "Yuming", "Jianguo", "Keqiang", "Zhen",
				"Long", "Feng", "aaa" };

		assetNames = new String[] { "preknockoutedging.png", "GlovesBlack.act",
				"Skin02.act", "punchimpact01.png", "count06.png", "RefTwo.amr",
				"ShortsBlue.act", "PNCHM.amr", "SkinBase.bmp", "RefNine.amr",
				"font_gunplay_ext.png", "BLKH.amr", "BootsGreen.act",
				"ShortsWhite.act", "ShortsBase.bmp", "Background01.m3g",
				"Skin01.act", "GlovesGreen.act", "count05.png", "Skin06.act",
				"GlovesWhite.act", "BootsWhite.act", "RefSeven.amr",
				"count10.png", "icon.png", "smallfont.png", "ShortsRed.act",
				"preknockoutedgingB.png", "fontblack.png", "BootsBase.bmp",
				"count04.png", "RefSix.amr", "BootsBlue.act", "RefOne.amr",
				"RefTen.amr", "GlovesRed.act", "Skin05.act", "font.png",
				"punchimpact04.png", "easports.amr", "count09.png",
				"GlovesBlue.act", "RefFive.amr", "Ring01.m3g", "Refthree.amr",
				"count03.png", "ShortsOrange.act", "GlovesBase.bmp",
				"RefEight.amr", "TEN.amr", "Skin04.act", "punchimpact03.png",
				"count08.png", "RefOut.amr", "BootsRed.act", "cameraflash.png",
				"GlovesOrange.act", "BLKJ.amr", "BootsOrange.act",
				"count02.png", "BELL.amr", "Skin03.act", "punchimpact02.png",
				"font_ext.png", "count07.png", "font_gunplay.png",
				"ShortsBlack.act", "icon.bmp", "CareerGuy.m3g",
				"BootsBlack.act", "HITMATH.amr", "RefFour.amr",
				"ShortsGreen.act", "count01.png", "bg_generic.png",
				"career_cursors.png", "createchamp_option_slider.png",
				"ealogo_ring.png", "ealogo_text.png", "fg_fightnight.png",
				"fg_fightstats.png", "fight.png", "hud.png", "hud_corners.png",
				"hudtop_training.png", "splash.png", "tencount.png",
				"ui_bg_careercentral.png", "ui_bg_createchamp.png",
				"ui_buttons.png", "ui_softkey.png", "ui_softkey_ingame.png",
				"vs.png", "boxerstats.stats", "animdata.mks", "animdata.mky",
				"strings.bin", "modelanims.3da", "font.mxf", "smallfont.mxf",
				"fontblack.mxf", "font_gunplay.mxf", "font_ext.mxf",
				"font_gunplay_ext.mxf" };
		assetIds = new int[] { 1074, 1075, 1076, 1077, 1078, 1079, 1080, 1081,
				1082, 1083, 1084, 1085, 1086, 1087, 1088, 1089, 1090, 1091,
				1092 };

	}

	public AssetLoader() {
		// An empty base path makes every lookup use the bare file name.
		this("");
	}

	public AssetLoader(final String basePath) {
		super();
		this.basePath = basePath;
	}

	public final Image loadImage(final int id) {
		try {
			// String.valueOf turns a null base path into the text "null" rather than throwing.
			return Image.createImage(String.valueOf(basePath) + getAssetName(id));
		} catch (final IOException ex) {
			return null;
		}
	}

	public final InputStream openStream(final int assetID) {
		// No exception is caught here. A missing resource gives null from getResourceAsStream,
		// which callers must check.
		return getClass().getResourceAsStream(
				String.valueOf(basePath) + getAssetName(assetID));
	}

	public final Object3D[] loadObject3Ds(final int id) {
		try {
			// Loader.load returns every root object in the file, or null here on an I/O failure.
			return Loader.load(String.valueOf(basePath) + getAssetName(id));
		} catch (final IOException ex) {
			return null;
		}
	}
}
