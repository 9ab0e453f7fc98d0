/*
 * Server base address, read once when this interface is loaded; a taoke.server system property set
 * before then replaces the named value.
 */
package cn.zenvomex.taokezhushou.app.common;

public interface IConstants {
	/**
	 * 服务器地址: the system property taoke.server replaces the address the requests name.
	 */
	String SERVER_NAMED = "https://203.0.113.1";
	String SERVER = System.getProperty("taoke.server", SERVER_NAMED);
}
