package cn.zenvomex.taokezhushou.app.bean;

import cn.zenvomex.taokezhushou.app.api.AnalyzeException;

import com.alibaba.fastjson.JSONObject;

/**
 * 新浪微博用户信息 (users/show).
 */
public class SinaUserInfo extends BaseEntiy {
    private String avatar_large, screen_name, gender, profile_url;

    public void parse(String json) throws AnalyzeException {
        try {
            JSONObject object = JSONObject.parseObject(json);
            avatar_large = object.getString("avatar_large");
            screen_name = object.getString("screen_name");
            gender = object.getString("gender");
            profile_url = object.getString("profile_url");
        } catch (RuntimeException e) {
            throw new AnalyzeException(e.getMessage(), e);
        }
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getGender() {
        return gender;
    }

    public String getProfile_url() {
        return profile_url;
    }
}
