/*
 * Bean with imid, imgurl, url, content, version and state, filled by parse from the text of a JSON
 * object.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class ImTextBean extends BaseEntiy {
    /**
     * imid and state are ints, so when these fields are missing from the JSON they stay 0.
     */
    private int imid;
    private String imgurl;
    private String url;
    private String content;
    private String version;
    private int state;

    /**
     * Returns null without parsing when the text is null or empty. It also returns null when
     * parsing or binding throws, since the exception is swallowed, so callers get either a bound
     * bean or null.
     */
    public static ImTextBean parse(String jsonText) {
        ImTextBean bean = null;
        if (TextUtils.isEmpty(jsonText)) {
            return bean;
        }
        try {
            JSONObject json = JSONObject.parseObject(jsonText);
            bean = JSONObject.toJavaObject(json, ImTextBean.class);
        } catch (Exception e) {

        }
        return bean;
    }

    public int getImid() {
        return imid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getVersion() {
        return version;
    }

    public int getState() {
        return state;
    }

    public void setImid(int imid) {
        this.imid = imid;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setState(int state) {
        this.state = state;
    }

}
