/*
 * Play and pause toggle for the book's audio. When the reader reports audio, execute() sends PAUSE
 * to PlaybackService. Otherwise it picks a clip and sends TOGGLE_PLAY with the clip's URI and
 * start offset. The candidate is params[0], or else the book's previousAudio. That candidate is
 * kept only if its span starts on the current page; failing that, PlaybackUtils.getFirstAudio
 * decides.
 */
package tc.tangcha.book.action;

import android.content.Intent;

import tc.tangcha.book.R;
import tc.tangcha.book.service.PlaybackService;
import tc.tangcha.book.store.PlaybackUtils;
import tc.tangcha.library.android.app.ActivityHost;
import tc.tangcha.library.android.view.BookWidget;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.model.book.Audio;
import tc.tangcha.model.book.AudioSpan;
import tc.tangcha.sync.ReaderView;

public final class TogglePlaybackAction extends BaseAction {
    public TogglePlaybackAction(ActivityHost host, ReaderView owner) {
        super(host, owner);
    }

    /**
     * Needs a host and the book pager on screen. If audio is already present it sends PAUSE.
     * Otherwise it picks a clip and sends TOGGLE_PLAY.
     */
    @Override
    public final void execute(Object... params) {
        if (this.host != null)
            if ((BookWidget) this.host
                    .findViewById(R.id.book_widget) != null) {
                if (this.owner.hasAudio()) {
                    Intent pauseIntent = new Intent(this.host,
                            PlaybackService.class);
                    pauseIntent.setAction("tc.tangcha.book.playback.PAUSE");
                    this.host.startService(pauseIntent);
                } else {
                    Audio audio = null;
                    // params[0] must be an Audio or null. A null argument falls through to
                    // previousAudio.
                    if (params.length > 0)
                        audio = (Audio) params[0];
                    if (audio == null)
                        audio = this.owner.currentBook.previousAudio;
                    // A candidate without a span, or whose span start is not on the current page,
                    // is dropped.
                    if (audio != null) {
                        AudioSpan span = audio.getSpan();
                        if (span == null) {
                            audio = null;
                        } else if (PagerManager.getInstance()
                                .findPageIndex(span.from) != AppEnvironment.instance
                                .getCurrentPage())
                            audio = null;
                    }
                    // Reached with null when there was no candidate or the candidate was dropped.
                    if (audio == null)
                        audio = PlaybackUtils.getFirstAudio(this.owner);
                    // When getFirstAudio also finds nothing, no intent is sent.
                    if (audio != null) {
                        Intent playIntent = new Intent(this.host,
                                PlaybackService.class);
                        playIntent
                                .setAction("tc.tangcha.book.playback.TOGGLE_PLAY");
                        // The service gets the clip URI and its start offset to seek to.
                        playIntent.putExtra("tc.tangcha.book.playback.URI",
                                audio.file.getUri());
                        playIntent
                                .putExtra("tc.tangcha.book.playback.SEEK_TO",
                                        audio.start);
                        this.host.startService(playIntent);
                    }
                }
            }
    }
}
