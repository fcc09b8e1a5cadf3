/*
 * Keeps a static, in-memory catalogue keyed by media id, shared by every caller in the process.
 * putMetadata stores a MediaMetadataCompat for each song, plus the song's byte offset, length,
 * genre, source type and other attributes, in parallel maps. Lookups by id return 0 or an empty
 * string for ids it doesn't hold, and LocalPlayback uses those lookups to find a track's bytes. It
 * also holds navigation state (main category, current index, current song) and lazily created song
 * lists per category. The setters refill those lists in place, and clearAll empties only the
 * per-id maps.
 */
package com.fentalor.session1100j330;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.fentalor.database.MusicRepository;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MusicLibrary {
    /**
     * One Song object reused across calls: setCurrentItem fills it with copyFrom instead of
     * storing the argument.
     */
    private static Song currentItem = null;
    /**
     * Starts at the main_all id with index -1 until setMainCategory is called.
     */
    private static int mainCategoryId = R.id.main_all;
    private static int mainCategoryIndex = -1;
    private static int currentIndex = 0;
    /**
     * Each list stays null until its getter first runs, and returns to null after its clear
     * method.
     */
    private static ArrayList<Song> allSongs = null;
    private static ArrayList<Song> trotSongs = null;
    private static ArrayList<Song> songs7080 = null;
    private static ArrayList<Song> medleySongs = null;
    private static ArrayList<Song> searchSongs = null;
    private static ArrayList<Song> myAlbumSongs = null;
    private static ArrayList<Song> playList = null;

    /**
     * A TreeMap, so getAllMediaItems lists items in string order of media id; for example, "10"
     * comes before "9".
     */
    private static final TreeMap<String, MediaMetadataCompat> metadataById = new TreeMap<>();
    /**
     * Each of the per-id maps below is written together by putMetadata and emptied together by
     * clearAll.
     */
    private static final HashMap<String, Integer> resourceIds = new HashMap<>();
    private static final HashMap<String, String> mediaFileNames = new HashMap<>();
    private static final HashMap<String, Long> startOffsets = new HashMap<>();
    private static final HashMap<String, Integer> lengths = new HashMap<>();
    private static final HashMap<String, String> genres = new HashMap<>();
    private static final HashMap<String, Long> jacket200Offsets = new HashMap<>();
    private static final HashMap<String, Integer> jacket200Sizes = new HashMap<>();
    private static final HashMap<String, Long> timestamps = new HashMap<>();
    private static final HashMap<String, Integer> moods = new HashMap<>();
    private static final HashMap<String, Long> sizes = new HashMap<>();
    private static final HashMap<String, Integer> versions = new HashMap<>();
    private static final HashMap<String, Integer> sourceTypes = new HashMap<>();

    private static int previousIndex = -1;
    private static int pendingIndex = -1;

    public static MediaMetadataCompat putMetadata(Song song) {
        // The id's entries are removed from every map and then written again below, so all of a
        // song's values come from this one call.
        metadataById.remove(song.getMediaId());

        resourceIds.remove(song.getMediaId());
        mediaFileNames.remove(song.getMediaId());
        startOffsets.remove(song.getMediaId());
        lengths.remove(song.getMediaId());
        genres.remove(song.getMediaId());
        jacket200Offsets.remove(song.getMediaId());
        jacket200Sizes.remove(song.getMediaId());
        timestamps.remove(song.getMediaId());
        moods.remove(song.getMediaId());
        sizes.remove(song.getMediaId());
        versions.remove(song.getMediaId());
        sourceTypes.remove(song.getMediaId());

        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getMediaId())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.getAlbum())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration() * 1000)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, song.getGenre())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri("album_youtube_audio_library_rock_2"))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri("album_youtube_audio_library_rock_2"))
                .build();

        metadataById.put(song.getMediaId(), metadata);

        // Every song maps to the same drawable, which loadAlbumArt decodes.
        resourceIds.put(song.getMediaId(), R.drawable.album_youtube_audio_library_rock_2);

        // The same name for every song, matching the cache file that LocalPlayback writes.
        mediaFileNames.put(song.getMediaId(), "playmusic.mp3");
        startOffsets.put(song.getMediaId(), song.getStartOffset());
        lengths.put(song.getMediaId(), song.getLength());
        genres.put(song.getMediaId(), song.getGenre());
        jacket200Offsets.put(song.getMediaId(), song.getJacket200Offset());
        jacket200Sizes.put(song.getMediaId(), song.getJacket200Size());
        timestamps.put(song.getMediaId(), song.getTimestamp());
        moods.put(song.getMediaId(), song.getMood());
        sizes.put(song.getMediaId(), song.getSize());
        versions.put(song.getMediaId(), song.getVersion());
        sourceTypes.put(song.getMediaId(), song.getSourceType());

        return metadata;
    }

    private static String getAlbumArtUri(String albumArtResName) {
        // Builds an android.resource URI for a drawable in the given package.
        return "android.resource://com.fentalor.seniormusic1100j330/drawable/" + albumArtResName;
    }

    /**
     * Stored as given, without any check.
     */
    public static void setMainCategory(int id, int index) {
        mainCategoryId = id;
        mainCategoryIndex = index;
    }

    public static int getMainCategoryId() {
        return mainCategoryId;
    }

    public static int getMainCategoryIndex() {
        return mainCategoryIndex;
    }

    /**
     * Unknown ids yield an empty string; in LocalPlayback that selects none of the genre files.
     */
    public static String getGenre(String id) {
        if (genres.containsKey(id)) {
            return genres.get(id);
        }

        return "";
    }

    /**
     * Unknown ids yield 0, which sends LocalPlayback to its genre-based choice.
     */
    public static int getSourceType(String id) {
        if (sourceTypes.containsKey(id)) {
            return sourceTypes.get(id);
        }

        return 0;
    }

    /**
     * Together with getLength, this locates a track inside its source file; both return 0 for
     * unknown ids.
     */
    public static long getStartOffset(String id) {
        if (startOffsets.containsKey(id)) {
            return startOffsets.get(id);
        }

        return 0;
    }

    public static int getLength(String id) {
        if (lengths.containsKey(id)) {
            return lengths.get(id);
        }

        return 0;
    }

    public static long getJacket200Offset(String id) {
        if (jacket200Offsets.containsKey(id)) {
            return jacket200Offsets.get(id);
        }

        return 0;
    }

    public static int getJacket200Size(String id) {
        if (jacket200Sizes.containsKey(id)) {
            return jacket200Sizes.get(id);
        }

        return 0;
    }

    public static String getRootId() {
        return "root";
    }

    /**
     * Builds a new list on each call, marking every item playable; it is empty when nothing has
     * been stored.
     */
    public static List<MediaBrowserCompat.MediaItem> getAllMediaItems() {
        List<MediaBrowserCompat.MediaItem> list = new ArrayList<>();

        for (MediaMetadataCompat metadata : metadataById.values()) {
            list.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        return list;
    }

    public static boolean containsMetadata(String id) {
        return metadataById.containsKey(id);
    }

    /**
     * Copies five string keys and the duration from the stored entry, then adds a freshly decoded
     * bitmap. For an unknown id the stored entry is null, so the first getString throws; the catch
     * logs it and an empty metadata is returned.
     */
    public static MediaMetadataCompat buildMediaMetadata(Context context, String id) {
        MediaMetadataCompat metadata = metadataById.get(id);
        Bitmap albumArt = loadAlbumArt(context, id);
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        try {
            for (String key : new String[]{
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                    MediaMetadataCompat.METADATA_KEY_ALBUM,
                    MediaMetadataCompat.METADATA_KEY_ARTIST,
                    MediaMetadataCompat.METADATA_KEY_GENRE,
                    MediaMetadataCompat.METADATA_KEY_TITLE
            }) {
                if (key != null) {
                    builder.putString(key, metadata.getString(key));
                }
            }

            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));

            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.build();
    }

    /**
     * Unknown ids give resource id 0.
     */
    private static int getResourceId(String id) {
        if (resourceIds.containsKey(id)) {
            return resourceIds.get(id);
        }

        return 0;
    }

    public static Bitmap loadAlbumArt(Context context, String id) {
        Resources resources = context.getResources();

        // Decodes a new bitmap on every call, without caching.
        return BitmapFactory.decodeResource(resources, getResourceId(id));
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * No bounds check against any of the lists.
     */
    public static void setCurrentIndex(int idx) {
        currentIndex = idx;
    }

    public static Song getCurrentItem() {
        return currentItem;
    }

    /**
     * Creates the holder on the first call. If the copied title is empty, MusicRepository.fillSong
     * completes the song.
     */
    public static void setCurrentItem(Song value) {
        if (currentItem == null) {
            currentItem = new Song();
        }

        currentItem.copyFrom(value);

        if (currentItem.getTitle().isEmpty()) {
            MusicRepository dbRep = new MusicRepository();

            dbRep.fillSong(currentItem);
        }
    }

    /**
     * The next setCurrentItem call creates a new holder.
     */
    public static void clearCurrentItem() {
        currentItem = null;
    }

    public static ArrayList<Song> getAllSongs() {
        if (allSongs == null) {
            allSongs = new ArrayList<>();
        }

        return allSongs;
    }

    public static void setAllSongs(ArrayList<Song> songList) {
        // The shared list is refilled in place, so references handed out earlier see the new
        // songs.
        ArrayList<Song> list = getAllSongs();

        // Because the list is cleared before addAll, passing the list returned by getAllSongs
        // itself leaves it empty.
        list.clear();

        list.addAll(songList);
    }

    /**
     * Empties the list before dropping it, so references handed out earlier are emptied too. The
     * next getter then creates a new list that those references don't see.
     */
    public static void clearAllSongs() {
        if (allSongs != null) {
            allSongs.clear();

            allSongs = null;
        }
    }

    public static ArrayList<Song> getTrotSongs() {
        if (trotSongs == null) {
            trotSongs = new ArrayList<>();
        }

        return trotSongs;
    }

    /**
     * Trot songs are kept in their own list; nothing here keeps it in step with allSongs.
     */
    public static void setTrotSongs(ArrayList<Song> songList) {
        ArrayList<Song> list = getTrotSongs();

        list.clear();

        list.addAll(songList);
    }

    public static void clearTrotSongs() {
        if (trotSongs != null) {
            trotSongs.clear();

            trotSongs = null;
        }
    }

    public static ArrayList<Song> get7080Songs() {
        if (songs7080 == null) {
            songs7080 = new ArrayList<>();
        }

        return songs7080;
    }

    /**
     * Same in-place refill as the other category lists.
     */
    public static void set7080Songs(ArrayList<Song> songList) {
        ArrayList<Song> list = get7080Songs();

        list.clear();

        list.addAll(songList);
    }

    public static void clear7080Songs() {
        if (songs7080 != null) {
            songs7080.clear();

            songs7080 = null;
        }
    }

    public static ArrayList<Song> getMedleySongs() {
        if (medleySongs == null) {
            medleySongs = new ArrayList<>();
        }

        return medleySongs;
    }

    /**
     * Same in-place refill as the other category lists.
     */
    public static void setMedleySongs(ArrayList<Song> songList) {
        ArrayList<Song> list = getMedleySongs();

        list.clear();

        list.addAll(songList);
    }

    public static void clearMedleySongs() {
        if (medleySongs != null) {
            medleySongs.clear();

            medleySongs = null;
        }
    }

    public static ArrayList<Song> getSearchSongs() {
        if (searchSongs == null) {
            searchSongs = new ArrayList<>();
        }

        return searchSongs;
    }

    /**
     * Search results replace the previous results in the same list object.
     */
    public static void setSearchSongs(ArrayList<Song> songList) {
        ArrayList<Song> list = getSearchSongs();

        list.clear();

        list.addAll(songList);
    }

    public static void clearSearchSongs() {
        if (searchSongs != null) {
            searchSongs.clear();

            searchSongs = null;
        }
    }

    public static ArrayList<Song> getMyAlbumSongs() {
        if (myAlbumSongs == null) {
            myAlbumSongs = new ArrayList<>();
        }

        return myAlbumSongs;
    }

    /**
     * Same in-place refill as the other category lists.
     */
    public static void setMyAlbumSongs(ArrayList<Song> songList) {
        ArrayList<Song> list = getMyAlbumSongs();

        list.clear();

        list.addAll(songList);
    }

    public static void clearMyAlbumSongs() {
        if (myAlbumSongs != null) {
            myAlbumSongs.clear();

            myAlbumSongs = null;
        }
    }

    public static ArrayList<Song> getPlayList() {
        if (playList == null) {
            playList = new ArrayList<>();
        }

        return playList;
    }

    /**
     * No clear method exists for the play list, so once created it stays until it is refilled.
     */
    public static void setPlayList(ArrayList<Song> songList) {
        ArrayList<Song> list = getPlayList();

        list.clear();

        list.addAll(songList);
    }

    /**
     * Afterwards every lookup returns its default and containsMetadata returns false. The song
     * lists, current item, category and index are not touched.
     */
    public static void clearAll() {
        metadataById.clear();
        resourceIds.clear();
        mediaFileNames.clear();
        startOffsets.clear();
        lengths.clear();
        genres.clear();
        jacket200Offsets.clear();
        jacket200Sizes.clear();
        timestamps.clear();
        moods.clear();
        sizes.clear();
        versions.clear();
        sourceTypes.clear();
    }
}
