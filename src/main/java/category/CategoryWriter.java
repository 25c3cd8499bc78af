package category;

import com.vivo.smartshot.utils.LogUtils2;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Appends the scene categories of a screenshot (category, scene, type, mode) after the encoded
 * image: a marker line followed by the entries as one JSON object. Image decoders stop at the end
 * of the image data, so the trailer does not change the picture.
 */
public final class CategoryWriter {
    private static final String TAG = "CategoryWriter";
    public static final String MARKER = "\nvivo-screenshot-category\n";

    private CategoryWriter() {
    }

    public static void writeToStream(OutputStream os, Map<String, String> categories) {
        try {
            os.write(encode(categories));
        } catch (IOException e) {
            LogUtils2.error(TAG, "writeToStream: " + e);
        }
    }

    /**
     * Appends to the end of the file at path.
     */
    public static void writeToFile(String path, Map<String, String> categories) {
        try (OutputStream os = new FileOutputStream(path, true)) {
            os.write(encode(categories));
        } catch (IOException e) {
            LogUtils2.error(TAG, "writeToFile: " + e);
        }
    }

    private static byte[] encode(Map<String, String> categories) {
        return (MARKER + new JSONObject(categories)).getBytes(StandardCharsets.UTF_8);
    }
}
