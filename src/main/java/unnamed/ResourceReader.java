/*
 * Loads images and streams by resource path, either directly from the class path or as a byte
 * range inside a larger pack resource. Both static loaders clean up the path the same way, then
 * look it up in lookup strings that give a type code and, for packed entries, an offset, a length
 * and a pack name. openResource returns a ResourceReader that skips to the offset and then serves
 * at most the entry's length, while loadImage reads the range into a byte array itself. Failures
 * become null from openResource but are rethrown from loadImage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceReader extends InputStream {
    /**
     * Bytes already handed out through read().
     */
    private int position;
    /**
     * Number of bytes this reader may return before reporting end of stream.
     */
    private int limit;
    private InputStream source;

    public void close() throws IOException {
        source.close();
    }

    /**
     * Counts only the bytes remaining in the entry, not what the underlying source could still
     * supply.
     */
    public int available() {
        return limit - position;
    }

    public int read() throws IOException {
        int position = this.position;
        // Once limit bytes have been read, it returns -1 without touching the source, so reading
        // stops at the entry's end even when the pack holds more data.
        if (position < limit) {
            this.position = position + 1;
            return source.read();
        }
        return -1;
    }

    public static Image loadImage(String path) {
        try {
            int length;
            int index;
            // An empty path skips the clean-up and goes straight to the lookup.
            if (path.length() != 0) {
                if (path.charAt(0) != '/') {
                    // A path without a leading '/' gets a fixed prefix before the lookup.
                    path = "".concat(path);
                }

                // Normalize path separators
                path = path.replace('\\', '/');

                // Each match of the first search string is cut out together with the character
                // after it, since the rest resumes two characters past the match start.
                while ((index = path.indexOf("")) != -1) {
                    path = path.substring(0, index).concat(path.substring(index + 2));
                }

                // Each match of the second search string removes the text from the last '/' before
                // it through three characters past the match start. A match at the very start has
                // no segment before it and fails.
                while ((index = path.indexOf("")) != -1) {
                    if (index == 0) {
                        throw new IOException();
                    }
                    String parent = path.substring(0, index);
                    path = parent.substring(0, parent.lastIndexOf(47)).concat(path.substring(index + 3));
                }
            }
            length = path.length();
            index = 0;
            // A hit counts only if a zero character comes right before the path and another
            // follows the single type character after it. A path that is only part of a longer
            // entry is skipped, and the search continues one position further.
            while ((index = "".indexOf(path, index + 1)) != -1) {
                if (""
                        .charAt(index - 1) == 0) {
                    index += length;
                    if (""
                            .charAt(index + 1) == 0) {
                        char b = ""
                                .charAt(index);
                        // Type 1 means the image is stored as its own resource and is loaded by
                        // path.
                        if (b == 1) {
                            return Image.createImage(path);
                        }
                        // Other types select a three-character record: type 3 gives index 3, so
                        // characters 3, 4 and 5 hold the byte offset, the byte length and a value
                        // that, times the first character of the name string plus 1, gives where
                        // the zero-terminated pack name starts.
                        index = (b - 2) * 3;
                        int nameStart = 1
                                + ""
                                .charAt(index + 2)
                                * "".charAt(0);
                        String packName = ""
                                .substring(nameStart, "".indexOf(0, nameStart));
                        // path.getClass() is String, so packName is resolved as a resource of that
                        // class.
                        DataInputStream dataInputStream = new DataInputStream(path.getClass()
                                .getResourceAsStream(packName));
                        dataInputStream.skipBytes(""
                                .charAt(index));
                        b = ""
                                .charAt(index + 1);
                        // The length comes from a char, so one packed entry holds at most 65535
                        // bytes.
                        byte[] data = new byte[b];
                        dataInputStream.readFully(data);
                        dataInputStream.close();
                        return Image.createImage(data, 0, b);
                    }
                }
            }
            // A path with no matching entry ends here with an IOException.
            throw new IOException();
        } catch (Throwable thrown) {
            // Any failure, including IOException, leaves through rethrow unwrapped, so callers
            // receive it without a throws clause.
            throw rethrow(thrown);
        }
    }

    public ResourceReader(InputStream source, int offset, int limit)
            throws IOException {
        this.limit = limit;
        this.source = source;
        // skip may move fewer bytes than asked, so it is repeated until the whole offset is
        // consumed.
        while (offset > 0) {
            int skipped = (int) source.skip(offset);
            offset -= skipped;
        }
    }

    public static InputStream openResource(Class resourceClass, String path) {
        // Calling getClass() throws NullPointerException at once when resourceClass is null.
        resourceClass.getClass();
        int index;
        if (path.length() != 0) {
            if (path.charAt(0) != '/') { // append package path to relative
                // resource names
                String name = resourceClass.getName();
                path = "".concat(name
                        .substring(0, name.lastIndexOf(46) + 1).replace('.', '/'))
                        .concat(path);
            }
            path = path.replace('\\', '/');
            while ((index = path.indexOf("")) != -1) {
                path = path.substring(0, index).concat(path
                        .substring(index + 2));
            }
            // Unlike loadImage, a leading match here returns null instead of throwing.
            while ((index = path.indexOf("")) != -1) {
                if (index == 0) {
                    return null;
                }
                String parent = path.substring(0, index);
                path = parent.substring(0, parent.lastIndexOf(47)).concat(path
                        .substring(index + 3));
            }
        }
        int length = path.length();
        index = 0;
        while ((index = "".indexOf(path, index + 1)) != -1) {
            if (""
                    .charAt(index - 1) == 0) {
                index += length;
                if (""
                        .charAt(index + 1) == 0) {
                    char b = ""
                            .charAt(index);
                    if (b == 1) {
                        return resourceClass
                                .getResourceAsStream(path);
                    }
                    // Same record layout as in loadImage; the new ResourceReader skips the
                    // record's offset and limits reading to its length.
                    index = (b - 2) * 3;
                    int nameStart = 1
                            + ""
                            .charAt(index + 2)
                            * "".charAt(0);
                    String packName = ""
                            .substring(nameStart, "".indexOf(0, nameStart));
                    try {
                        return new ResourceReader(resourceClass
                                .getResourceAsStream(packName), ""
                                .charAt(index), ""
                                .charAt(index + 1));
                    } catch (IOException ioException) {
                        // A failure while skipping to the offset reports the resource as missing.
                        return null;
                    }
                }
            }
        }
        return null;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, is thrown as it
        // is; the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
