/*
 * Three states of a download task; applyStatus maps each to a drawable.
 */
package tc.tangcha.model.book;

public enum DownloadStatus
{
		DOWNLOADING, PENDING, STOPPED;
		private DownloadStatus()
		{
		}
}
