/*
 * Stand-in for Bmob's BmobQuery: reads the rows of the listener's class from the folder (see Bmob)
 * and keeps those that meet every condition, in the given order, past the skipped ones, up to the
 * limit (Bmob's default is 10).
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BmobQuery<T> {
    private final List<Object[]> conditions = new ArrayList<>();
    private int limit = 10;
    private int skip;
    private String order;

    public void addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, 0, value});
    }

    public void addWhereGreaterThan(String key, Object value) {
        conditions.add(new Object[]{key, 1, value});
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void order(String order) {
        this.order = order;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(Context context, FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        List<JsonObject> found = new ArrayList<>();
        List<T> list = new ArrayList<>();
        try {
            File[] rows = new File(Bmob.dir(context), type.getSimpleName()).listFiles();
            if (rows != null) {
                Arrays.sort(rows);
                for (File row : rows) {
                    try (Reader reader = new InputStreamReader(new FileInputStream(row), "UTF-8")) {
                        JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                        if (matches(object)) {
                            found.add(object);
                        }
                    }
                }
            }
            if (order != null) {
                // Values are compared as text, so numbers sort as strings ("10" before "9"). A
                // leading "-" is not read as descending as in the Bmob SDK; such a key is looked
                // up literally, gives "null" for every row, and the file order stays.
                found.sort((a, b) -> String.valueOf(a.get(order)).compareTo(String.valueOf(b.get(order))));
            }
            for (JsonObject object : found.subList(Math.min(skip, found.size()), Math.min(skip + limit, found.size()))) {
                list.add(Bmob.GSON.fromJson(object, type));
            }
        } catch (Exception e) {
            listener.onError(9015, e.toString());
            return;
        }
        // The listener is called on the calling thread before findObjects returns, whereas the SDK
        // queries the cloud.
        listener.onSuccess(list);
    }

    private boolean matches(JsonObject object) {
        for (Object[] condition : conditions) {
            JsonElement element = object.get((String) condition[0]);
            if (element == null || element.isJsonNull()) return false;
            Object value = condition[2] instanceof BmobDate ? ((BmobDate) condition[2]).getDate() : condition[2];
            int compare = value instanceof Number
                    ? Double.compare(element.getAsDouble(), ((Number) value).doubleValue())
                    : element.getAsString().compareTo(String.valueOf(value));
            if ((Integer) condition[1] == 0 ? compare != 0 : compare <= 0) return false;
        }
        return true;
    }
}
