// Plain stand-in for the old Dropbox Core SDK v1 class of the same name (the service is not
// reachable and the SDK is not served); files are kept in a local folder, see below.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File calls against a local folder instead of Dropbox.
 *
 * <p>The folder is the system property {@code dropbox.standin.root} when set, otherwise
 * {@code System.getProperty("java.io.tmpdir") + "/dropbox-standin"}; it is read when the
 * DropboxAPI is made. Dropbox path "/Photos/a.jpg" is the file {@code <folder>/Photos/a.jpg}.
 * Paths with "." or ".." parts are refused (403). Every call needs a linked session, otherwise
 * it throws DropboxUnlinkedException.
 */
public class DropboxAPI<SESS extends Session> {

    /** System property naming the local folder. */
    private static final String ROOT_PROPERTY = "dropbox.standin.root";
    private static final List<String> THUMB_EXTENSIONS = Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff");
    private static final int CHUNK = 8192;

    /** Thumbnail size asked for. The stand-in returns the stored bytes unchanged. */
    public enum ThumbSize {
        BESTFIT_960x640
    }

    /** Thumbnail format asked for. The stand-in returns the stored bytes unchanged. */
    public enum ThumbFormat {
        JPEG
    }

    /** Metadata of a file or folder. */
    public static class Entry {
        /** Dropbox path, e.g. "/Photos/a.jpg"; "/" for the top folder. */
        public String path;
        public boolean isDir;
        /** Size in bytes; 0 for folders. */
        public long bytes;
        /** True for files with a picture extension (jpg, jpeg, png, gif, bmp, tif, tiff). */
        public boolean thumbExists;
        /** Entries of a folder, sorted by name, when listing was asked for; otherwise null. */
        public List<Entry> contents;
    }

    /** An upload made by putFileOverwriteRequest; upload() does the work. */
    public interface UploadRequest {
        /** Stores the bytes and returns the stored file's metadata. */
        Entry upload() throws DropboxException;
    }

    private final SESS session;
    private final File root;

    public DropboxAPI(SESS session) {
        if (session == null) {
            throw new IllegalArgumentException("session must not be null");
        }
        this.session = session;
        String configured = System.getProperty(ROOT_PROPERTY);
        this.root = configured != null && !configured.isEmpty()
                ? new File(configured)
                : new File(System.getProperty("java.io.tmpdir"), "dropbox-standin");
    }

    public SESS getSession() {
        return session;
    }

    /**
     * Metadata of {@code path}. With {@code list} true and a folder, {@code contents} holds its
     * entries. {@code hash} and {@code rev} are ignored (the stand-in keeps no hashes or
     * revisions).
     *
     * @throws DropboxServerException 404 when nothing is at the path, 406 when a listed folder has
     *         more than {@code fileLimit} entries, 403 for a path with "." or ".." parts
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        checkLinked();
        String dbPath = normalize(path);
        File file = toFile(dbPath);
        if (!file.exists()) {
            if (!"/".equals(dbPath)) {
                throw notFound(dbPath);
            }
            // The top folder always exists, even before anything was stored.
            root.mkdirs();
        }
        Entry entry = entryFor(dbPath, file);
        if (list && entry.isDir) {
            File[] children = file.listFiles();
            if (children == null) {
                children = new File[0];
            }
            if (children.length > fileLimit) {
                throw new DropboxServerException(DropboxServerException._406_NOT_ACCEPTABLE,
                        "Folder '" + dbPath + "' has " + children.length
                                + " entries, more than the file limit " + fileLimit, null);
            }
            Arrays.sort(children);
            List<Entry> contents = new ArrayList<Entry>();
            for (File child : children) {
                contents.add(entryFor(child(dbPath, child.getName()), child));
            }
            entry.contents = contents;
        }
        return entry;
    }

    /**
     * Writes the stored bytes of the picture at {@code path} to {@code os} (no resizing or
     * conversion; size and format are ignored). {@code listener} may be null.
     *
     * @throws DropboxServerException 404 when there is no such file, 415 when it is a folder or
     *         not a picture
     * @throws DropboxPartialFileException when writing to {@code os} fails (e.g. it was closed)
     * @throws DropboxIOException when the stored file can't be read
     */
    public void getThumbnail(String path, OutputStream os, ThumbSize size, ThumbFormat format,
            ProgressListener listener) throws DropboxException {
        checkLinked();
        String dbPath = normalize(path);
        File file = toFile(dbPath);
        if (!file.exists()) {
            throw notFound(dbPath);
        }
        if (file.isDirectory() || !hasThumbExtension(file.getName())) {
            throw new DropboxServerException(DropboxServerException._415_UNSUPPORTED_MEDIA,
                    "No thumbnail for '" + dbPath + "'", null);
        }
        long total = file.length();
        long done = 0;
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (IOException e) {
            throw new DropboxIOException("Can't read stored file " + file + ": " + e.getMessage(), e);
        }
        try {
            byte[] buffer = new byte[CHUNK];
            while (true) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (IOException e) {
                    throw new DropboxIOException(
                            "Can't read stored file " + file + ": " + e.getMessage(), e);
                }
                if (n < 0) {
                    break;
                }
                try {
                    os.write(buffer, 0, n);
                } catch (IOException e) {
                    throw new DropboxPartialFileException("Download of '" + dbPath
                            + "' stopped after " + done + " of " + total + " bytes", e);
                }
                done += n;
                if (listener != null) {
                    listener.onProgress(done, total);
                }
            }
            try {
                os.flush();
            } catch (IOException e) {
                throw new DropboxPartialFileException("Download of '" + dbPath
                        + "' stopped after " + done + " of " + total + " bytes", e);
            }
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // Nothing was written to the stored file.
            }
        }
    }

    /**
     * A request that, on upload(), stores {@code length} bytes read from {@code is} at
     * {@code path}, replacing any file there and creating missing folders. {@code listener} may be
     * null. The stream is not closed.
     */
    public UploadRequest putFileOverwriteRequest(final String path, final InputStream is,
            final long length, final ProgressListener listener) throws DropboxException {
        checkLinked();
        final String dbPath = normalize(path);
        if ("/".equals(dbPath)) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "Can't store a file at '/'", null);
        }
        if (is == null) {
            throw new IllegalArgumentException("is must not be null");
        }
        if (length < 0) {
            throw new IllegalArgumentException("length must not be negative: " + length);
        }
        return new UploadRequest() {
            @Override
            public Entry upload() throws DropboxException {
                checkLinked();
                return store(dbPath, is, length, listener);
            }
        };
    }

    private Entry store(String dbPath, InputStream is, long length, ProgressListener listener)
            throws DropboxException {
        File file = toFile(dbPath);
        File parent = file.getParentFile();
        if (parent.isFile()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "A file is in the way of '" + dbPath + "'", null);
        }
        if (file.isDirectory()) {
            throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                    "A folder is at '" + dbPath + "'", null);
        }
        parent.mkdirs();
        boolean complete = false;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[CHUNK];
                long done = 0;
                while (done < length) {
                    int n = is.read(buffer, 0, (int) Math.min(buffer.length, length - done));
                    if (n < 0) {
                        throw new DropboxIOException("Input for '" + dbPath + "' ended after "
                                + done + " of " + length + " bytes");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, length);
                    }
                }
            } finally {
                out.close();
            }
            complete = true;
        } catch (IOException e) {
            throw new DropboxIOException("Can't store '" + dbPath + "' in " + file + ": "
                    + e.getMessage(), e);
        } finally {
            if (!complete) {
                file.delete();
            }
        }
        return entryFor(dbPath, file);
    }

    private void checkLinked() throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException("The session is not linked");
        }
    }

    /** "/Photos/" and "Photos" both become "/Photos"; "" and "/" become "/". */
    private static String normalize(String path) throws DropboxServerException {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        StringBuilder sb = new StringBuilder();
        for (String part : path.replace('\\', '/').split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
                        "Path '" + path + "' has a '" + part + "' part", null);
            }
            sb.append('/').append(part);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    private File toFile(String dbPath) {
        return "/".equals(dbPath) ? root : new File(root, dbPath.substring(1));
    }

    private static String child(String dirPath, String name) {
        return "/".equals(dirPath) ? "/" + name : dirPath + "/" + name;
    }

    private static Entry entryFor(String dbPath, File file) {
        Entry entry = new Entry();
        entry.path = dbPath;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.thumbExists = !entry.isDir && hasThumbExtension(file.getName());
        return entry;
    }

    private static boolean hasThumbExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 && THUMB_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static DropboxServerException notFound(String dbPath) {
        return new DropboxServerException(DropboxServerException._404_NOT_FOUND,
                "Path '" + dbPath + "' not found", null);
    }
}
