/*
 * Builds each file in memory from fixed-size slices, chosen by the name's position in FILES: 0 to
 * 2 are jacket files, 3 to 5 genre files and 6 to 7 pack files. Each whole file is then encoded
 * with NativeCall, and an unknown name throws IllegalArgumentException. The sizes are exact so
 * that offsets line up: png pads with a tEXt chunk, and a music slice is 1000 + 125 × 96 = 13000
 * bytes, matching MUSIC.
 */
package com.fentalor.stubs;

import com.fentalor.lib.NativeCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the content server's data files (jackets, genre music files, in-app pack data):
 * small samples at the offsets that the shipped catalog's and the packs' s_info name
 * (stubs/make_catalog.py holds the same layout). Each file is encoded whole with NativeCall from
 * position 0. A jacket is a one-colour PNG; a music slice is an ID3v2.3 tag with USLT lyrics
 * followed by 3 s of silent MPEG-1 Layer III frames. Writes no licence file.
 */
public final class SampleData {
	/** Slice sizes in bytes (make_catalog.py: MUSIC, J200, J400, J600). */
	private static final int MUSIC = 13000, J200 = 700, J400 = 900, J600 = 1100;
	private static final int TAG = 1000, FRAME = 96, FRAMES = 125;
	/** Songs per file: trot, 70~80, medley (catalog order), pack 1, pack 2. */
	private static final int TROT = 5, SEVENTIES = 5, MEDLEY = 4, PACK1 = 24, PACK2 = 25;
	private static final int CATALOG = TROT + SEVENTIES + MEDLEY;

	public static final String[] FILES = {
			"mangtotsenior_1100_j330_jacket200.dsf", "mangtotsenior_1100_j330_jacket400.dsf",
			"mangtotsenior_1100_j330_jacket600.dsf", "main.5.com.fentalor.seniormusic1100j330.obb",
			"mangotsenior_music_1100_j330_7080.dsf", "mangotsenior_music_1100_j330_medley.dsf",
			"inapp1_data.dsf", "inapp2_data.dsf"};

	private SampleData() {
	}

	/** Writes every file of FILES into dir (AppGlobals.obbDir), creating dir if needed. */
	public static void write(String dir) throws IOException {
		new File(dir).mkdirs();
		for (String name : FILES) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				out.write(file(name));
			}
		}
	}

	/**
	 * One file of FILES as the content server serves it (encoded): jacket files hold one jacket per
	 * catalog song, genre files one music slice per song of the genre, a pack file per song its
	 * music slice and its 200, 400 and 600 px jackets.
	 */
	public static byte[] file(String name) {
		int index = Arrays.asList(FILES).indexOf(name);
		if (index < 0) {
			throw new IllegalArgumentException(name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (index < 3) {
			for (int k = 0; k < CATALOG; k++) {
				byte[] png = png(200 * (index + 1), k, index == 0 ? J200 : index == 1 ? J400 : J600);
				out.write(png, 0, png.length);
			}
		} else if (index < 6) {
			int count = index == 3 ? TROT : index == 4 ? SEVENTIES : MEDLEY;
			for (int j = 0; j < count; j++) {
				byte[] music = music(name, j);
				out.write(music, 0, music.length);
			}
		} else {
			int count = index == 6 ? PACK1 : PACK2;
			for (int j = 0; j < count; j++) {
				for (byte[] part : new byte[][]{music(name, j), png(200, index + j, J200),
						png(400, index + j, J400), png(600, index + j, J600)}) {
					out.write(part, 0, part.length);
				}
			}
		}
		return new NativeCall().encryptString(out.toByteArray(), 0);
	}

	/** A size x size PNG of one colour picked by seed, padded by a tEXt chunk to exactly length bytes. */
	private static byte[] png(int size, int seed, int length) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
			deflater.write(new byte[size * (1 + (size + 7) / 8)]);
			deflater.close();
			int[] colours = {0xE8833A, 0x4A90D9, 0x7BB661, 0xC94C4C, 0x9B6FC3, 0xE5C04B, 0x4BB5B0};
			int rgb = colours[seed % colours.length];
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			chunk(png, "IHDR", new byte[]{0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 1, 3, 0, 0, 0});
			chunk(png, "PLTE", new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
			chunk(png, "IDAT", raw.toByteArray());
			byte[] text = new byte[length - png.size() - 12 - 12];
			Arrays.fill(text, (byte) ' ');
			System.arraycopy("Comment\0".getBytes("ISO-8859-1"), 0, text, 0, 8);
			chunk(png, "tEXt", text);
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes("ISO-8859-1");
		out.write(int32(data.length));
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(name);
		out.write(data);
		out.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int value) {
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	/**
	 * An ID3v2.3 tag of TAG bytes holding a USLT frame (even songs: an ISO-8859-1 frame carrying
	 * EUC-KR bytes, odd songs: UTF-16), then FRAMES silent frames (32 kbps, 48 kHz, mono).
	 */
	private static byte[] music(String file, int j) {
		try {
			String lyrics = "샘플 가사 " + (j + 1) + "\r\n" + file + "\r\n\r\n\r\n둘째 마디 노랫말\r\n";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(j % 2);
			body.write("kor".getBytes("ISO-8859-1"));
			if (j % 2 == 0) {
				body.write(0);
				body.write(lyrics.getBytes(Charset.forName("EUC-KR")));
			} else {
				body.write(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0, (byte) 0xFF, (byte) 0xFE});
				body.write(lyrics.getBytes("UTF-16LE"));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int tagSize = TAG - 10;
			out.write(new byte[]{'I', 'D', '3', 3, 0, 0, (byte) ((tagSize >> 21) & 0x7F),
					(byte) ((tagSize >> 14) & 0x7F), (byte) ((tagSize >> 7) & 0x7F), (byte) (tagSize & 0x7F)});
			out.write("USLT".getBytes("ISO-8859-1"));
			out.write(int32(body.size()));
			out.write(new byte[]{0, 0});
			body.writeTo(out);
			out.write(new byte[TAG - out.size()]);
			byte[] frame = new byte[FRAME];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = 0x14;
			frame[3] = (byte) 0xC4;
			for (int i = 0; i < FRAMES; i++) {
				out.write(frame);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
