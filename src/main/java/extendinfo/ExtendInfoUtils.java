package extendinfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The screenshot's extend info (where and how it was taken) kept as a trailer after the image
 * bytes: the info as JSON, its length as a 4-byte big-endian int, then the 4-byte MAGIC. Image
 * readers stop at the image's own end, so the trailer doesn't disturb them.
 */
public final class ExtendInfoUtils {
    private static final byte[] MAGIC = {'E', 'X', 'T', 'I'};
    private static final int MAX_INFO_LENGTH = 1 << 20;

    private ExtendInfoUtils() {
    }

    /** Appends the trailer for info to an image being written. */
    public static void writeExtendInfo(OutputStream out, Map info) throws IOException {
        byte[] json = new Gson().toJson(info).getBytes(StandardCharsets.UTF_8);
        out.write(json);
        out.write(ByteBuffer.allocate(4).putInt(json.length).array());
        out.write(MAGIC);
    }

    /** Reads the trailer of the image file at path; null when it has none. */
    public static Map getExtendInfo(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() < 8) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] tail = new byte[8];
            raf.seek(raf.length() - 8);
            raf.readFully(tail);
            for (int i = 0; i < 4; i++) {
                if (tail[4 + i] != MAGIC[i]) {
                    return null;
                }
            }
            int length = ByteBuffer.wrap(tail, 0, 4).getInt();
            if (length <= 0 || length > MAX_INFO_LENGTH || length > raf.length() - 8) {
                return null;
            }
            byte[] json = new byte[length];
            raf.seek(raf.length() - 8 - length);
            raf.readFully(json);
            return new Gson().fromJson(new String(json, StandardCharsets.UTF_8),
                    new TypeToken<HashMap<String, Object>>() { }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
