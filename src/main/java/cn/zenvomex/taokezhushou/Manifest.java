/*
 * Exposes one custom permission name as a constant for code.
 */
package cn.zenvomex.taokezhushou;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.zenvomex.taokezhushou.permission.JPUSH_MESSAGE";
    }
}
