/*
 * Holds one song's catalog text and the numeric layout decoded from its blob, built in two steps:
 * a constructor sets the list identity, then setDetails fills the text fields and parses the
 * numbers. copyFrom and the copy constructor copy field by field, and every field is a primitive
 * or an immutable String, so a copy shares nothing mutable. Nothing checks that a song was filled:
 * an unfilled song reports zero offsets, sizes and duration. getTimestamp parses the stored date
 * again on each call.
 */
package com.fentalor.model;

import com.fentalor.lib.NativeCall;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One row of T_MUSIC, as the lists hold it. A list row starts with the item id alone (and, for a
 * my-album row, its bookmark date and order); MusicRepository.fillSong adds the rest, so an empty
 * title means "not filled yet".
 * <p>
 * s_info, once decoded, is one line of comma-separated numbers: music offset, music length,
 * duration in seconds, then offset and size of the 200, 400 and 600 px jackets, then mood and
 * version. For source 0 the music offset indexes its genre's data file and the jacket offsets the
 * jacket files; for a pack (source 1 or 2) all offsets index the pack's data file.
 */
public class Song {
    private int itemId = 0;
    private String mediaId = "";
    private String title = "";
    private String artist = "";
    private String album = "";
    private String genre = "";
    private int sourceType = 0;
    /**
     * Text in yyyy-MM-dd HH:mm:ss form; it stays empty unless the three-argument constructor or a
     * copy sets it.
     */
    private String date = "";
    /**
     * The my-album order value; it is 0 for other rows and can change later through setAlign.
     */
    private int align = 0;
    /**
     * Offsets are held as long and sizes as int, which matches how setDetails narrows the parsed
     * numbers.
     */
    private long startOffset = 0;
    private int length = 0;
    private int duration = 0;
    private long jacket200Offset = 0;
    private int jacket200Size = 0;
    private long jacket400Offset = 0;
    private int jacket400Size = 0;
    private long jacket600Offset = 0;
    private int jacket600Size = 0;
    private int mood = 0;
    private int version = 0;

    public Song() {
    }

    public Song(int itemId) {
        this.itemId = itemId;
    }

    public Song(int itemId, String date, int align) {
        this.itemId = itemId;
        // A null date is stored as empty, which getTimestamp reports as 0.
        this.date = (date == null) ? "" : date;
        this.align = align;
    }

    public Song(Song other) {
        copyFrom(other);
    }

    public void copyFrom(Song other) {
        itemId = other.itemId;
        mediaId = other.mediaId;
        title = other.title;
        artist = other.artist;
        album = other.album;
        genre = other.genre;
        sourceType = other.sourceType;
        date = other.date;
        align = other.align;
        startOffset = other.startOffset;
        length = other.length;
        duration = other.duration;
        jacket200Offset = other.jacket200Offset;
        jacket200Size = other.jacket200Size;
        jacket400Offset = other.jacket400Offset;
        jacket400Size = other.jacket400Size;
        jacket600Offset = other.jacket600Offset;
        jacket600Size = other.jacket600Size;
        mood = other.mood;
        version = other.version;
    }

    /**
     * Fills the song from its T_MUSIC row. info is the s_info blob as stored: it is decoded with
     * the same NativeCall transform that importLine applied, position 0.
     */
    public void setDetails(String musicId, String title, String artist, String album, String genre,
                           byte[] info, int gubun) {
        // Null strings become empty, so no getter ever returns null; every constructor and setter
        // keeps that rule.
        this.mediaId = (musicId == null) ? "" : musicId;
        this.title = (title == null) ? "" : title;
        this.artist = (artist == null) ? "" : artist;
        this.album = (album == null) ? "" : album;
        this.genre = (genre == null) ? "" : genre;
        this.sourceType = gubun;
        // Without a blob only the text fields and source type change, and the numeric fields keep
        // their earlier values (zero on a new song).
        if (info == null) {
            return;
        }
        // The decoded bytes become text in the platform default charset; trim removes surrounding
        // whitespace or a trailing newline before the split on commas.
        String[] values = new String(new NativeCall().encryptString(info, 0)).trim().split(",");
        // There are exactly eleven slots: missing trailing values stay 0 and values past the
        // eleventh are ignored. For example, "10,20,3" gives startOffset 10, length 20, duration 3
        // and zero everywhere else.
        long[] numbers = new long[11];
        for (int i = 0; i < numbers.length && i < values.length; i++) {
            try {
                numbers[i] = Long.parseLong(values[i].trim());
            } catch (NumberFormatException e) {
                numbers[i] = 0;
            }
        }
        startOffset = numbers[0];
        length = (int) numbers[1];
        duration = (int) numbers[2];
        jacket200Offset = numbers[3];
        jacket200Size = (int) numbers[4];
        jacket400Offset = numbers[5];
        jacket400Size = (int) numbers[6];
        jacket600Offset = numbers[7];
        jacket600Size = (int) numbers[8];
        mood = (int) numbers[9];
        version = (int) numbers[10];
    }

    public void setAlign(int align) {
        this.align = align;
    }


    public int getItemId() {
        return itemId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public int getDuration() {
        return duration;
    }

    public int getSourceType() {
        return sourceType;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public int getLength() {
        return length;
    }

    public long getJacket200Offset() {
        return jacket200Offset;
    }

    public int getJacket200Size() {
        return jacket200Size;
    }

    public long getJacket400Offset() {
        return jacket400Offset;
    }

    public int getJacket400Size() {
        return jacket400Size;
    }

    public long getJacket600Offset() {
        return jacket600Offset;
    }

    public int getJacket600Size() {
        return jacket600Size;
    }

    /** The music slice's size in bytes. */
    public long getSize() {
        // The same value as getLength, widened to long.
        return length;
    }

    /** When the song was put in the my album (d_date), in milliseconds; 0 for other lists. */
    public long getTimestamp() {
        // A new SimpleDateFormat on every call means no formatter is shared between threads; the
        // text is read in the device's default time zone, and any failure, including an empty
        // date, returns 0.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getMood() {
        return mood;
    }

    public int getVersion() {
        return version;
    }
}
