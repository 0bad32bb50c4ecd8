package lib.font.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** Reads the font list: a JSON array of {"url", "name", "fileName"}. */
public class JsonUtils {
    /** The fonts, or an empty list when the text is no such array. */
    public static List<FontItem> parseFontItems(String json) {
        try {
            List<FontItem> items = new Gson().fromJson(json, new TypeToken<List<FontItem>>() {
            }.getType());
            return items != null ? items : new ArrayList<>();
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }
}
