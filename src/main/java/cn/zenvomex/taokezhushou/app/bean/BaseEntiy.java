package cn.zenvomex.taokezhushou.app.bean;

import java.io.Serializable;

/**
 * Common base for beans. Implementing Serializable makes every subclass serializable, so subclass
 * fields must be serializable too.
 */
public class BaseEntiy implements Serializable {
}
