/*
 * Stand-in for Bmob's BmobQuery: reads the rows of the listener's class from the folder (see Bmob)
 * and keeps those that meet every condition, up to the limit (Bmob's default is 10).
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

    public void addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, 0, value});
    }

    public void addWhereGreaterThan(String key, Object value) {
        conditions.add(new Object[]{key, 1, value});
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(Context context, FindListener<T> listener) {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        List<T> list = new ArrayList<>();
        try {
            File[] rows = new File(Bmob.dir(context), type.getSimpleName()).listFiles();
            if (rows != null) {
                Arrays.sort(rows);
                for (File row : rows) {
                    if (list.size() >= limit) break;
                    try (Reader reader = new InputStreamReader(new FileInputStream(row), "UTF-8")) {
                        JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                        if (matches(object)) {
                            list.add(Bmob.GSON.fromJson(object, type));
                        }
                    }
                }
            }
        } catch (Exception e) {
            listener.onError(9015, e.toString());
            return;
        }
        listener.onSuccess(list);
    }

    private boolean matches(JsonObject object) {
        for (Object[] condition : conditions) {
            JsonElement element = object.get((String) condition[0]);
            if (element == null || element.isJsonNull()) return false;
            Object value = condition[2] instanceof BmobDate ? ((BmobDate) condition[2]).getDate() : condition[2];
            int compare = element.getAsString().compareTo(String.valueOf(value));
            if ((Integer) condition[1] == 0 ? compare != 0 : compare <= 0) return false;
        }
        return true;
    }
}
