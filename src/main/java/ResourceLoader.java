/*
 * Serves images, raw byte blobs and localised strings from bundled resources, caching what it
 * reads in static arrays. initialize must run first: it reads a 95-entry offset header from file
 * "r", loads indexes 0 to 82 as images and 83 to 93 as byte arrays, then reads the string count
 * from file "l" and loads one language's strings. A non-negative offset places an entry inside
 * "r"; a negative one marks an entry kept in its own file, which is requested by setting the
 * index's top bit. One data stream and one string stream stay open between reads so forward reads
 * only skip ahead, and release closes both.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    public static short stringCount;
    private static ResourceLoader instance;
    private static int[] resourceOffsets;
    private static int[] stringOffsets;
    /**
     * streamIndex and stringIndex name the next entry their open stream is positioned at, with -2
     * meaning no usable stream.
     */
    private static int streamIndex;
    private static DataInputStream dataStream;
    private static String lastResource;
    private static int stringIndex;
    private static DataInputStream stringStream;
    private static Image[] imageCache;
    private static byte[][] rawCache;
    private static String[] stringCache;

    private ResourceLoader() {
    }

    /**
     * Packed entries are read first in ascending order, so each readResourceBytes call continues
     * on the still-open header stream; separate-file entries follow with the top bit set and go
     * through openStream, leaving that stream's position untouched. Any exception ends
     * initialisation silently, leaving later caches unfilled.
     */
    public static void initialize() {
        if (instance == null) {
            instance = new ResourceLoader();
        }

        try {
            lastResource = "r";
            InputStream headerStream = instance.getClass().getResourceAsStream(lastResource);
            dataStream = new DataInputStream(headerStream);
            // The header is 95 ints, or 380 bytes; offsets count from the start of "r", since
            // openStream skips them on a fresh stream.
            resourceOffsets = new int[95];

            int i;
            for (i = 0; i < resourceOffsets.length; ++i) {
                resourceOffsets[i] = dataStream.readInt();
            }

            // The header stream now sits just past the header, which the reuse path in
            // readResourceBytes treats as the position of the first packed entry.
            streamIndex = 0;
            imageCache = new Image[83];

            for (i = 0; i < 83; ++i) {
                if (resourceOffsets[i] >= 0) {
                    imageCache[i - 0] = loadImage(i, lastResource);
                }
            }

            rawCache = new byte[11][];

            // Index 94 is not loaded; resourceSize measures an entry up to the next non-negative
            // offset, so the last entry's size can end at a later header value.
            for (i = 83; i < 94; ++i) {
                if (resourceOffsets[i] >= 0) {
                    rawCache[i - 83] = readResourceBytes(i, lastResource);
                }
            }

            // entries with a negative offset live in their own files
            for (i = 0; i < 83; ++i) {
                if (resourceOffsets[i] < 0) {
                    imageCache[i - 0] = loadImage(i | Integer.MIN_VALUE, lastResource);
                }
            }

            for (i = 83; i < 94; ++i) {
                if (resourceOffsets[i] < 0) {
                    rawCache[i - 83] = readResourceBytes(i | Integer.MIN_VALUE, lastResource);
                }
            }

            // The string file starts with a short count, which sizes readNames and enters the
            // offset arithmetic of loadStrings.
            InputStream stringHeader = instance.getClass().getResourceAsStream("l");
            stringStream = new DataInputStream(stringHeader);
            stringCount = stringStream.readShort();
            stringStream.close();
            stringStream = null;
            stringIndex = -2;
            stringCache = new String[182];
            stringOffsets = new int[182];
            // Loads the strings for the language held in setting 2.
            loadStrings(SettingsStore.getSetting(2));
        } catch (Exception e) {
        }

    }

    /**
     * Returns the bytes for an index, or null for -1 or when reading fails. Cached raw entries are
     * returned directly; a packed entry at or after streamIndex is reached by skipping forward on
     * the open stream, and anything else opens a fresh stream. After a packed read the stream
     * stays open with streamIndex just past the entry, while separate-file streams are closed.
     */
    public static byte[] readResourceBytes(int index, String name) {
        byte[] data = null;
        if (index == -1) {
        } else {
            if ((index & Integer.MAX_VALUE) >= 83) {
                data = rawCache[(index & Integer.MAX_VALUE) - 83];
            }

            if (data == null) {
                try {
                    DataInputStream input;
                    // reuse the open stream when reading forward in the packed file
                    if (streamIndex != -2 && index >= streamIndex && lastResource.equals(name) && (index & Integer.MIN_VALUE) == 0) {
                        // Negative offsets have no place in "r", so the stream actually sits at
                        // the next non-negative offset from streamIndex, and the skip is measured
                        // from there: streamIndex 5 with entry 5 negative, entry 6 at 1000 and the
                        // requested index at 1400 skips 400 bytes.
                        int next = streamIndex;

                        while(resourceOffsets[next] < 0) {
                            ++next;
                        }

                        dataStream.skipBytes(resourceOffsets[index] - resourceOffsets[next]);
                        input = dataStream;
                    } else {
                        // Only a packed read replaces the shared stream, so a separate-file read
                        // leaves it open for later forward reads.
                        if ((index & Integer.MIN_VALUE) == 0 && dataStream != null) {
                            dataStream.close();
                            dataStream = null;
                        }

                        input = openStream(index, name);
                    }

                    // The length comes from resourceSize, and the bytes are read one at a time
                    // from the stream's current position.
                    data = new byte[resourceSize(index, name)];

                    for (int i = 0; i < data.length; ++i) {
                        data[i] = input.readByte();
                    }

                    if ((index & Integer.MIN_VALUE) == 0) {
                        streamIndex = index + 1;
                        dataStream = input;
                    } else {
                        input.close();
                    }
                } catch (Exception e) {
                }
            }

        }
        return data;
    }

    /**
     * Builds a stream positioned at the entry: a cached raw entry is wrapped in memory, a top-bit
     * index opens a file named by the index's decimal digits, and a packed index opens the named
     * file and skips to its offset. Returns null for -1 or when opening throws before the stream
     * is assigned.
     */
    public static DataInputStream openStream(int index, String name) {
        DataInputStream stream = null;
        if (index == -1) {
        } else {
            try {
                if ((index & Integer.MAX_VALUE) >= 83) {
                    int rawIndex = (index & Integer.MAX_VALUE) - 83;
                    if (rawCache[rawIndex] != null) {
                        stream = new DataInputStream(new ByteArrayInputStream(rawCache[rawIndex]));
                    }
                }

                if (stream == null) {
                    if ((index & Integer.MIN_VALUE) != 0) {
                        StringBuffer fileName = new StringBuffer();
                        // For example, index 12 with the top bit set opens the file "12".
                        fileName.append("").append(index & Integer.MAX_VALUE);
                        name = fileName.toString();
                    }

                    InputStream input = instance.getClass().getResourceAsStream(name);
                    stream = new DataInputStream(input);
                    if ((index & Integer.MIN_VALUE) == 0) {
                        stream.skipBytes(resourceOffsets[index]);
                    }
                }
            } catch (Exception e) {
            }

        }
        return stream;
    }

    /**
     * Returns the cached image when present; otherwise reads the bytes and decodes them with
     * Image.createImage. A null byte array makes the decode throw inside the try, so the result is
     * null.
     */
    public static Image loadImage(int index, String name) {
        Image image = null;
        if (index == -1) {
        } else {
            image = imageCache[(index & Integer.MAX_VALUE) - 0];
            if (image == null) {
                byte[] data = readResourceBytes(index, name);

                try {
                    image = Image.createImage(data, 0, data.length);
                } catch (Exception e) {
                }
            }

        }
        return image;
    }

    /**
     * A packed entry's size is the gap to the next non-negative offset, skipping separate-file
     * entries in between; a separate-file entry stores its size as the negated offset, so -2048
     * means 2048 bytes. An index of -1 gives 0.
     */
    public static int resourceSize(int index, String name) {
        int size = 0;
        if (index == -1) {
        } else {
            int next;
            if ((index & Integer.MIN_VALUE) == 0) {
                for(next = index + 1; resourceOffsets[next] < 0; ++next) {
                }

                size = resourceOffsets[next] - resourceOffsets[index];
            } else {
                size = -resourceOffsets[index & Integer.MAX_VALUE];
            }

        }
        return size;
    }

    /**
     * Resetting the indexes to -2 makes the next read open a fresh stream instead of skipping on a
     * closed one.
     */
    public static void release() {
        try {
            if (dataStream != null) {
                streamIndex = -2;
                dataStream.close();
                dataStream = null;
            }

            if (stringStream != null) {
                stringIndex = -2;
                stringStream.close();
                stringStream = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Skips the 2-byte count, 7 bytes per counted entry and one 182-int table per counted entry,
     * then an int length and the bytes it covers, and reads stringCount UTF strings. With
     * stringCount 3 the first skip is 2184 + 21 + 2 = 2207 bytes.
     */
    public static String[] readNames() {
        String[] names = new String[stringCount];

        try {
            InputStream input = instance.getClass().getResourceAsStream("l");
            stringStream = new DataInputStream(input);
            stringStream.skipBytes(stringCount * 182 * 4 + stringCount * 7 + 2);
            int skip = stringStream.readInt();
            stringStream.skipBytes(skip);

            for (int i = 0; i < stringCount; ++i) {
                names[i] = stringStream.readUTF();
            }

            stringStream.close();
            stringStream = null;
            stringIndex = -2;
        } catch (IOException e) {
        }

        return names;
    }

    /**
     * Seeks to this language's 182-int offset table, reads it, then reads all 182 strings in order
     * into the cache, so the lazy path in getFormattedString only fills entries this load missed.
     */
    public static void loadStrings(int language) {
        try {
            InputStream input = instance.getClass().getResourceAsStream("l");
            stringStream = new DataInputStream(input);
            stringStream.skipBytes(4 * language * 182 + stringCount * 7 + 2);

            int i;
            for (i = 0; i < stringOffsets.length; ++i) {
                stringOffsets[i] = stringStream.readInt();
            }

            // After the table the stream sits at its start plus 728 bytes, the table's own size of
            // 182 times 4, so subtracting both lands the stream on stringOffsets[0].
            stringStream.skipBytes(stringOffsets[0] - (728 + 4 * language * 182 + stringCount * 7 + 2));

            for (i = 0; i < stringCache.length; ++i) {
                stringCache[i] = stringStream.readUTF();
            }

            stringStream.close();
            stringStream = null;
            stringIndex = -2;
        } catch (Exception e) {
        }

    }

    /**
     * Replaces only the first occurrence of token; text without the token comes back unchanged.
     */
    private static String replaceToken(String text, String token, String replacement) {
        int position = text.indexOf(token);
        if (position < 0) {
            return text;
        } else {
            StringBuffer result = new StringBuffer();
            result.append(text.substring(0, position));
            result.append(replacement);
            result.append(text.substring(position + token.length()));
            return result.toString();
        }
    }

    public static synchronized String getString(int index) {
        return getFormattedString(index, null);
    }

    /**
     * A cached string is returned directly; a missing one is read from "l", reusing the open
     * string stream when the index lies at or after stringIndex and reopening otherwise. One
     * argument replaces "%U", while several replace "%0U", "%1U" and so on, each at its first
     * occurrence, so {"A", "B"} turns "%0U vs %1U" into "A vs B". Synchronisation keeps callers
     * from interleaving on the shared stream and stringIndex.
     */
    public static synchronized String getFormattedString(int index, String[] args) {
        String text = null;
        if (index == -1) {
        } else {
            try {
                text = stringCache[index];
                if (text == null) {
                    if (stringIndex == -2 || index < stringIndex) {
                        if (stringStream != null) {
                            stringStream.close();
                            stringStream = null;
                        }

                        InputStream input = instance.getClass().getResourceAsStream("l");
                        stringStream = new DataInputStream(input);
                        stringStream.skipBytes(stringOffsets[index]);
                    } else {
                        stringStream.skipBytes(stringOffsets[index] - stringOffsets[stringIndex]);
                    }

                    text = stringStream.readUTF();
                    // After the last string the stream is at the end of the table's strings, so
                    // the position resets to -2 and the next lookup reopens the file.
                    if (index < stringOffsets.length - 1) {
                        stringIndex = index + 1;
                    } else {
                        stringIndex = -2;
                    }

                    stringCache[index] = text;
                }

                if (args != null) {
                    int i;
                    if (args.length == 1) {
                        text = replaceToken(text, "%U", args[0]);
                    } else {
                        for(i = 0; i < args.length; ++i) {
                            StringBuffer token = new StringBuffer();
                            token.append("%").append(i).append("U");
                            text = replaceToken(text, token.toString(), args[i]);
                        }
                    }
                }
            } catch (IOException e) {
            }

        }
        return text;
    }

    static {
        stringCount = 0;
        instance = null;
        resourceOffsets = null;
        stringOffsets = null;
        streamIndex = -2;
        lastResource = null;
        stringIndex = -2;
        imageCache = null;
        stringCache = null;
    }
}
