/*
 * Records the renren, qq and sina binding values of an account. Each isBinding method reports a
 * binding as present exactly when its string is non-empty.
 */
package cn.zenvomex.taokezhushou.app.bean;

import android.text.TextUtils;

public class BindingBean extends BaseEntiy {
    private String renren, qq, sina;

    public String getRenren() {
        return renren;
    }

    public void setRenren(String renren) {
        this.renren = renren;
    }

    public String getSina() {
        return sina;
    }

    public String getQq() {
        return qq;
    }

    public void setSina(String sina) {
        this.sina = sina;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * Merges another bean into this one, field by field. Only non-empty values overwrite, so a
     * value already set is kept when the other bean's value is null or "". A null argument changes
     * nothing.
     */
    public void setBean(BindingBean bean) {
        if (bean == null) {
            return;
        }
        if (!TextUtils.isEmpty(bean.getQq())) {
            qq = bean.getQq();
        }
        if (!TextUtils.isEmpty(bean.getSina())) {
            sina = bean.getSina();

        }
        if (!TextUtils.isEmpty(bean.getRenren())) {
            renren = bean.getRenren();
        }
    }

    public boolean isBindingQQ() {
        return !TextUtils.isEmpty(qq);
    }

    public boolean isBindingRenren() {
        return !TextUtils.isEmpty(renren);
    }

    public boolean isBindingSina() {
        return !TextUtils.isEmpty(sina);
    }
}
