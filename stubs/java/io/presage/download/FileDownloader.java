/*
 * Stand-in for the Presage SDK's FileDownloader (an ad SDK, not part of this project): only the
 * description of a file to download, the URL and where it goes.
 */
package io.presage.download;

public class FileDownloader {
	public static class CachedFile {
		public final String url;
		public final String dir;
		public final String fileName;

		public CachedFile(String url, String dir, String fileName) {
			this.url = url;
			this.dir = dir;
			this.fileName = fileName;
		}
	}
}
