package Utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson wrappers.
 */
public class Json {

    public static <T> T toJavaClass(Class<T> type, String json) {
        return new Gson().fromJson(json, type);
    }

    /**
     * listType is the List type of the elements, e.g. new TypeToken&lt;List&lt;T&gt;&gt;(){}.getType().
     */
    public static <T> List<T> toListOfJavaClass(Class<T> type, String json, Type listType) {
        return new Gson().fromJson(json, listType);
    }
}
