package cn.zenvomex.taokezhushou.app.bean;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Common base for beans. Implementing Serializable makes every subclass serializable, so subclass
 * fields must be serializable too.
 */
public class BaseEntiy implements Serializable {

    /**
     * Always a java.util.ArrayList; the empty list when the text is not a JSON array.
     */
    protected static <T> List<T> parses(String array, Class<T> type) {
        ArrayList<T> beans = new ArrayList<T>();
        try {
            List<T> list = JSONArray.parseArray(array, type);
            if (list != null) {
                beans.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }
}
