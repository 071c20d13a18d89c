package tc.tangcha.book.adapter;

/**
 * Texts computed in the background by RelativeTimeTask for one note row.
 */
final class RecordInfo {
    String summaryText;
    String timeText;
    String title;
}
