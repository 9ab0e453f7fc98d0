package cn.zenvomex.taokezhushou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
