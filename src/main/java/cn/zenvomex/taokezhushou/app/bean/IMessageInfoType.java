/*
 * Constants naming the two message info types, "plan" and "sub".
 */
package cn.zenvomex.taokezhushou.app.bean;

public interface IMessageInfoType {
    /**
     * 淘课
     */
    String TAOKE_TYPE = "plan";
    /**
     * 话题
     */
    String HUATI_TYPE = "sub";
}
