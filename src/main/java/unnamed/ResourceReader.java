package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceReader extends InputStream {
    private int position;
    private int limit;
    private InputStream source;

    public void close() throws IOException {
        source.close();
    }

    public int available() {
        return limit - position;
    }

    public int read() throws IOException {
        int position = this.position;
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
            if (path.length() != 0) {
                if (path.charAt(0) != '/') {
                    path = "".concat(path);
                }

                // Normalize path separators
                path = path.replace('\\', '/');

                while ((index = path.indexOf("")) != -1) {
                    path = path.substring(0, index).concat(path.substring(index + 2));
                }

                while ((index = path.indexOf("")) != -1) {
                    if (index == 0) {
                        throw new IOException();
                    }
                    String str = path.substring(0, index);
                    path = str.substring(0, str.lastIndexOf(47)).concat(path.substring(index + 3));
                }
            }
            length = path.length();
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
                            return Image.createImage(path);
                        }
                        index = (b - 2) * 3;
                        int i = (int) (1
                                + ""
                                .charAt(index + 2)
                                * "".charAt(0));
                        String str = ""
                                .substring(i, "".indexOf(0, i));
                        DataInputStream dataInputStream = new DataInputStream(path.getClass()
                                .getResourceAsStream(str));
                        dataInputStream.skipBytes(""
                                .charAt(index));
                        b = ""
                                .charAt(index + 1);
                        byte[] arrayOfB = new byte[b];
                        dataInputStream.readFully(arrayOfB);
                        dataInputStream.close();
                        return Image.createImage(arrayOfB, 0, b);
                    }
                }
            }
            throw new IOException();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public ResourceReader(InputStream source, int i, int limit)
            throws IOException {
        this.limit = limit;
        this.source = source;
        while (i > 0) {
            int n = (int) source.skip(i);
            i -= n;
        }
    }

    public static InputStream openResource(Class resourceClass, String path) {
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
            while ((index = path.indexOf("")) != -1) {
                if (index == 0) {
                    return null;
                }
                String str = path.substring(0, index);
                path = str.substring(0, str.lastIndexOf(47)).concat(path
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
                    index = (b - 2) * 3;
                    int i = (int) (1
                            + ""
                            .charAt(index + 2)
                            * "".charAt(0));
                    String s = ""
                            .substring(i, "".indexOf(0, i));
                    try {
                        return new ResourceReader(resourceClass
                                .getResourceAsStream(s), ""
                                .charAt(index), ""
                                .charAt(index + 1));
                    } catch (IOException ioException) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
