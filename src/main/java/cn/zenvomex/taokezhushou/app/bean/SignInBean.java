package cn.zenvomex.taokezhushou.app.bean;

/**
 * 话题: one post of the topic wall with its author. Two beans are equal when their pid is, so a
 * copy read back from an Intent or the cache finds the list's own instance.
 */
public class SignInBean extends BaseEntiy {
    private String pid, intro, url, createtime, rcount, praise, pr;
    /** Local path of the picture; set by no server reply. */
    private String imagefile;
    private UserInfoBean userInfo;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getRcount() {
        return rcount;
    }

    public void setRcount(String rcount) {
        this.rcount = rcount;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getPr() {
        return pr;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public String getImagefile() {
        return imagefile;
    }

    public void setImagefile(String imagefile) {
        this.imagefile = imagefile;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SignInBean) || pid == null) {
            return false;
        }
        return pid.equals(((SignInBean) o).pid);
    }

    @Override
    public int hashCode() {
        return pid == null ? 0 : pid.hashCode();
    }
}
