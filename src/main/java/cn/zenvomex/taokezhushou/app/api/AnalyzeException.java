/*
 * Checked exception offering the four usual constructor forms, each passing message and cause
 * straight to Exception.
 */
package cn.zenvomex.taokezhushou.app.api;

public class AnalyzeException extends Exception {

	public AnalyzeException() {
	}

	public AnalyzeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AnalyzeException(String detailMessage) {
		super(detailMessage);
	}

	public AnalyzeException(Throwable throwable) {
		super(throwable);
	}

}
