/*
 * Collects the static entry points for the app's server calls: bookmark and progress sync,
 * sign-in, profile and account changes, purchases, downloads, device registration and search.
 * Almost every method checks connectivity through isNetworkAvailable and often that an account is
 * signed in. It then sets the account's OAuth token on the shared ApiClient, builds RequestParams
 * or a URL under ApiClient.baseUrl, and hands the request to a callback object that receives the
 * reply. The account is a lazily created ProfileSettings singleton, which processResponse fills
 * from a profile reply. Early exits either run a caller-supplied Runnable or return silently,
 * depending on the method.
 */
package tc.tangcha.sync.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tc.tangcha.R;
import tc.tangcha.sync.api.ApiClient;
import tc.tangcha.book.action.PageChangeCallback;
import tc.tangcha.book.service.DownloadService;
import tc.tangcha.library.android.app.AppContext;
import tc.tangcha.library.android.base.NoopRunnable;
import tc.tangcha.library.android.click.MessageHelper;
import tc.tangcha.library.android.view.PagerManager;
import tc.tangcha.library.core.env.AppEnvironment;
import tc.tangcha.library.text.layout.ContentItem;
import tc.tangcha.library.text.model.TextModel;
import tc.tangcha.model.book.Book;
import tc.tangcha.model.book.BookItem;
import tc.tangcha.model.book.BookReader;
import tc.tangcha.model.profile.ProfileSettings;
import tc.tangcha.model.profile.Registration;
import tc.tangcha.model.store.BookCache;
import tc.tangcha.model.store.ChapterOffset;
import tc.tangcha.model.store.Note;

/**
 * Synchronizes bookmarks and progress over the server
 */
public final class SyncManager {
    /**
     * Shared by every method through getAccount. A positive userId is the signed-in test used
     * throughout this class.
     */
    private static ProfileSettings account = null;

    // region - generate hash for bookmarks

    /**
     * Builds the hash key sent with each bookmark to the server
     *
     * @param book Book being bookmarked
     * @param mark Bookmark associated with
     */
    private static String buildHashKey(Book book, Note mark) {
        // Mixes the book and bookmark fields into one value by repeated multiply-and-add with the
        // same multiplier, so equal inputs always yield the same key.
        long hash = book.getCreatedTime() + 0x97f3L;
        long scaled = hash * 0x15b5L;
        try {
            // When the source key parses as an int, the hash becomes that int plus the scaled
            // creation seed. Otherwise the unscaled seed carries on unchanged.
            hash = Integer.parseInt(book.getSourceKey()) + scaled;
        } catch (NumberFormatException ignored) {
        }
        hash *= 0x15b5L;
        hash += mark.getMarkType();
        hash *= 0x15b5L;
        hash += mark.getChapter();
        hash *= 0x15b5L;
        hash += mark.getParagraphIndex();
        hash *= 0x15b5L;
        hash += mark.getChapterOffset();
        // The last term adds the offset plus one, the same value uploaded as
        // end_offset_in_chapter.
        hash = hash * 0x15b5L + mark.getChapterOffset() + 1L;
        // Keeps the low 48 bits, which also clears the sign bit, so %012x always prints exactly 12
        // zero-padded hex digits.
        hash = hash & 0xffffffffffffL;

        return String.format("%012x",hash);
    }
    // endregion

    /**
     * Returns singleton object with account holder
     *
     * @return Singleton object with account holder
     */
    public static ProfileSettings getAccount() {
        // Created on first use, so every method reads and writes the same user id and token.
        if (account == null) {
            account = new ProfileSettings();
        }
        return account;
    }

    //region - Synchronize bookmarks

    /**
     * Uploads bookmarks to server, bookmarks are taken from the book cache
     *
     * @param bookId              Book id, which book to get bookmarks, if book id is not greater than zero, get bookmarks of all cached books
     * @param commandOnUploadDone Command to execute on upload done, or when nothing is uploaded
     */
    public static void uploadBookmarks(final long bookId, Runnable commandOnUploadDone) {
        // Takes its context from the app environment rather than a parameter, so the method needs
        // no Activity and shows no messages.
        Context context = ((AppContext) AppEnvironment.instance).context;


        // Every early exit still runs the completion command, so callers can chain on it whether
        // or not anything is sent.
        if (!isNetworkAvailable(context, false)) {
            commandOnUploadDone.run();
        } else {
            ProfileSettings profile = getAccount();
            if (profile.userId.get() <= 0) {
                commandOnUploadDone.run();
            } else {
                // The token stays on the shared client for later requests as well.
                ApiClient.getClient().setAuthToken(profile.oauthToken.get());

                RequestParams param = new RequestParams();
                BookCache bookCache = BookCache.getInstance();

                Map<Long, Book> allBooks = bookCache.getBooks();
                if (allBooks == null) {
                    commandOnUploadDone.run();
                    return;
                }

                JSONArray bookmarks = new JSONArray();
                for (Book book : allBooks.values()) {
                    // bookId is compared with the book's creation time, which is also what is
                    // uploaded as book_id; zero or a negative id selects every cached book.
                    if (book.getCreatedTime() == bookId || bookId <= 0) {
                        List<Note> notes = Note.getNotesForBook(book.getId());
                        if (notes == null) {
                            continue;
                        }
                        for (Note note : notes) {
                            // A JSONException drops only that note, and the loop continues with
                            // the next one.
                            try {
                                JSONObject bookmark = new JSONObject();
                                bookmark.put("book_id", book.getCreatedTime());
                                bookmark.put("book_version", book.getSourceKey());
                                bookmark.put("bm_type", note.getMarkType());
                                bookmark.put("chapter_index", note.getChapter());
                                bookmark.put("chapter_title", note.getChapterTitle());
                                bookmark.put("comments", note.getTitle());
                                bookmark.put("date_added", note.getDate(0).toGMTString());
                                bookmark.put("counter", note.getVersion());
                                // Deleted notes are included and sent with their deleted flag and
                                // version counter.
                                bookmark.put("deleted", note.isDeleted());
                                // Each bookmark covers a single position, so the end offset is
                                // always the start offset plus one.
                                bookmark.put("end_offset_in_chapter", note.getChapterOffset() + 1L);
                                bookmark.put("page_index", "0");
                                bookmark.put("selected_text", note.getExcerpt());
                                bookmark.put("start_offset_in_chapter", note.getChapterOffset());
                                bookmark.put("text", "");
                                bookmark.put("hashkey", buildHashKey(book, note));
                                bookmarks.put(bookmark);
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                }
                // With nothing collected, no request is made.
                if (bookmarks.length() == 0) {
                    commandOnUploadDone.run();
                    return;
                }

                // All bookmarks travel as one JSON string in a single PUT to the user's bookmarks
                // URL, and RunOnFinishHandler is given the completion command.
                param.put("bookmarks", bookmarks.toString());

                RunOnFinishHandler handler = new RunOnFinishHandler(commandOnUploadDone);
                String url = ApiClient.baseUrl + String.format("/users/%d/bookmarks.json", profile.userId.get());
                ApiClient.getClient().put(url, param, handler);
            }
        }
    }

    /**
     * Sends a GET for the reader's book, addressed by its creation time, and leaves the reply and
     * the completion command to BookmarkSyncCallback. Offline or signed out, the completion
     * command runs at once.
     */
    public static void uploadBookmark(BookReader reader, Context context, Runnable commandOnUploadDone) {
        if (!isNetworkAvailable(context, false)) {
            commandOnUploadDone.run();
            return;
        }

        ProfileSettings profile = getAccount();
        if (profile.userId.get() <= 0) {
            commandOnUploadDone.run();
            return;
        }
        ApiClient.getClient().setAuthToken(profile.oauthToken.get());

        BookmarkSyncCallback handler = new BookmarkSyncCallback(context, reader, context, commandOnUploadDone);
        String url = ApiClient.baseUrl + String.format("/users/%d/bookmarks/%d.json",
                profile.userId.get(),
                reader.book.getCreatedTime());
        ApiClient.getClient().get(url, handler);
    }

    /**
     * Uploads the bookmarks of all cached books
     *
     * @param commandOnUploadDone Action to execute on synchronization finish
     */
    public static void syncBookmarks(Runnable commandOnUploadDone) {
        // A negative id makes uploadBookmarks take the bookmarks of every cached book.
        uploadBookmarks(-1, commandOnUploadDone);
    }
    //endregion

    /**
     * Logs in with email and password and loads the profile
     *
     * @param email    Email
     * @param password Password
     * @param onFinish Action on login complete
     */
    public static void updateProfile(String email, String password, Activity context, Runnable onFinish) {
        // Offline, a message is shown and onFinish is not run; the same holds when no auth header
        // can be built.
        if (!isNetworkAvailable(context, true)) {
            return;
        }
        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.progress_login), true, false);
        Header authHeader = ApiClient.basicAuthHeader(email, password);
        // This header is null only when both email and password are null, and the dialog shown
        // just above is dismissed before returning.
        if (authHeader == null) {
            dialog.dismiss();
            return;
        }
        //noinspection ConstantConditions
        Header[] auths = {authHeader};
        // Each query value is URL-encoded with the platform default encoding, so spaces or
        // ampersands in device names can't break the query string.
        String reference = URLEncoder.encode(AppEnvironment.instance.getReference());
        String version = URLEncoder.encode(AppEnvironment.instance.getVersion());
        String deviceName = URLEncoder.encode(Build.DEVICE);
        String deviceModel = URLEncoder.encode(Build.MODEL);

        String url = ApiClient.baseUrl + String.format("/users/profile.json?reference=%s&version=%s&name=%s&model=%s", reference, version, deviceName, deviceModel);

        OkResponseRunCallback callback = new OkResponseRunCallback(context, dialog, onFinish, context);

        // The Basic header is passed with this request instead of a stored token, and
        // OkResponseRunCallback is given the dialog and onFinish.
        ApiClient.getClient().get(url, auths, callback);
    }

    /**
     * Stores the profile values of a server response in the account
     *
     * @param object Profile returned by the server
     */
    static void processResponse(JSONObject object) throws JSONException {
        // All five fields are read before any is stored, so a reply missing one throws
        // JSONException and leaves the account untouched.
        int userId = object.getInt("user_id");
        String email = object.getString("email");
        String authToken = object.getString("auth_token");
        String realName = object.getString("realname");
        String username = object.getString("username");
        // A user id of zero or below is ignored and the previous account values stay.
        if (userId > 0) {
            ProfileSettings profile = getAccount();
            profile.userId.set(userId);
            profile.oauthToken.set(authToken);
            profile.userName.set(username);
            profile.realName.set(realName);
            profile.emailAddress.set(email);
            // A reply without thumb resets the stored image to an empty string rather than keeping
            // the old one.
            if (object.has("thumb")) {
                String thumb = object.getString("thumb");
                profile.profileImage.set(thumb);
            } else {
                profile.profileImage.set("");
            }
            // Every later request on the shared client carries the new token.
            ApiClient.getClient().setAuthToken(authToken);
        }
    }

    public static void syncMessages(Context context) {

        // When the stored token equals "dummy", nothing is sent.
        if (getAccount().oauthToken.get().equals("dummy")) {
            return;
        }

        if (!isNetworkAvailable(context, false)) {
            return;
        }

        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());
        NotificationCallback handler = new NotificationCallback(context, context);
        String url = ApiClient.baseUrl + "/users/messages.json";
        // A POST with no parameters; NotificationCallback handles the reply.
        ApiClient.getClient().post(url, handler);
    }

    public static void uploadAvatar(Activity context, Runnable onFinish) {

        if (!isNetworkAvailable(context, true)) {
            return;
        }

        // The stored profile image value is used here as a local file path.
        File avatar = new File(getAccount().profileImage.get());
        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.progress_loading), true, false);
        RequestParams param = new RequestParams();
        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());

        try {
            // A missing file throws FileNotFoundException. The dialog is then dismissed, the
            // connection error message is shown, and onFinish is not run.
            param.put("user[avatar]", avatar);
        } catch (FileNotFoundException e) {
            dialog.dismiss();
            MessageHelper.showError(context.getString(R.string.connection_error));
            return;
        }

        AvatarUploadCallback callback = new AvatarUploadCallback(context, dialog, context, onFinish);
        ApiClient.getClient().put(ApiClient.baseUrl + "/users.json", param, callback);
    }

    // region - show loading overlay, synchronize read progress with server

    /**
     * Download last read progress
     *
     * @param bookId            Book identifier to get last read progress
     * @param model             Text model the last read position is resolved in
     * @param context           Context to check network available
     * @param successCallback   Callback handed to the response handler
     * @param errorCallback     Runs when there is no network or no signed in user, and is handed to the response handler
     */
    public static void downloadProgress(final long bookId, final TextModel model, Activity context, PageChangeCallback successCallback, Runnable errorCallback) {
        // Offline or signed out, errorCallback runs at once and no request is made. Otherwise
        // BookmarkLocateCallback receives both callbacks and the model to resolve the returned
        // position in.
        if (!isNetworkAvailable(context, false)) {
            errorCallback.run();
            return;
        }

        ProfileSettings profile = getAccount();
        if (profile.userId.get() <= 0) {
            errorCallback.run();
            return;
        }

        ApiClient.getClient().setAuthToken(profile.oauthToken.get());
        BookmarkLocateCallback callback = new BookmarkLocateCallback(context, errorCallback, context, model, successCallback);
        String url = ApiClient.baseUrl + String.format("/users/%d/progress/%d.json", profile.userId.get(), bookId);
        ApiClient.getClient().get(url, callback);
    }

    /**
     * Upload progress to server with current read progress
     *
     * @param model               Text model of the current read position
     * @param bookId              Book identifier to save the read progress
     */
    public static void uploadProgress(TextModel model, long bookId) {
        // Runs fire-and-forget: each failed precondition returns silently, and the PUT has no
        // response handler.
        Context context = ((AppContext) AppEnvironment.instance).context;


        if (!isNetworkAvailable(context, false)) {
            return;
        }

        ProfileSettings profile = getAccount();
        if (profile.userId.get() <= 0) {
            return;
        }

        ApiClient.getClient().setAuthToken(profile.oauthToken.get());
        RequestParams param = new RequestParams();
        PagerManager pagerManager = PagerManager.getInstance();
        // The chapter is looked up from the page currently shown, and ChapterOffset turns the
        // model position inside it into a chapter index and offset. Either lookup returning null
        // stops the upload.
        ContentItem chapter = pagerManager.findChapter(AppEnvironment.instance.getCurrentPage());
        if (chapter == null) {
            return;
        }

        ChapterOffset chapterOffset = ChapterOffset.fromPosition(model, chapter);

        if (chapterOffset == null) {
            return;
        }

        param.put("chapter_index", Integer.toString(chapterOffset.chapter));
        param.put("offset_in_chapter", Integer.toString(chapterOffset.offset));
        String url = ApiClient.baseUrl + String.format("/users/%d/progress/%d.json", profile.userId.get(), bookId);
        // A null handler means nothing here reacts to the reply.
        ApiClient.getClient().put(url, param, null);
    }
    //endregion

    /**
     * Signs out the current account
     *
     * @param context Activity to display messages
     */
    public static void signOut(final Context context) {
        // Needs network and a signed-in user; otherwise the method returns, at most showing the
        // network message.
        if (!isNetworkAvailable(context, true)) {
            return;
        }

        final ProfileSettings profile = getAccount();
        if (profile.userId.get() <= 0) {
            return;
        }

        ProgressDialog dialog = null;
        // A progress dialog needs an Activity, so with any other Context the dialog stays null and
        // SignOutCallback gets null.
        if (context instanceof  Activity) {
            dialog = ProgressDialog.show(context, null, context.getString(R.string.progress_signout), true, false);
        }

        ApiClient.getClient().setAuthToken(profile.oauthToken.get());

        // The profile object is handed to SignOutCallback; this method itself does not clear it.
        SignOutCallback handler = new SignOutCallback(context, dialog, profile);
        ApiClient.getClient().delete(ApiClient.baseUrl + "/users/sign_out.json", handler);
    }

    /**
     * Create a new account from registration object and uploads
     *
     * @param registration Registration object to post
     * @param context   Activity to show messages
     * @param onSuccess Perform action on registration completed
     * @param onFail    Perform action on registration failed
     */
    public static void registerAccount(Registration registration, Activity context, Runnable onSuccess, Runnable onFail) {
        // Offline, neither onSuccess nor onFail runs.
        if (!isNetworkAvailable(context, true)) {
            return;
        }

        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.progress_register), true, false);

        RequestParams param = new RequestParams();
        param.put("user[email]", registration.email);
        param.put("user[password]", registration.password);
        param.put("user[username]", registration.username);
        param.put("user[realname]", registration.realName);
        // An existing local profile image is attached as the avatar. If the file disappears after
        // the exists check, the exception is ignored and registration is sent without it.
        File avatarFile = new File(getAccount().profileImage.get());

        if (avatarFile.exists()) {
            try {
                param.put("user[avatar]", avatarFile);
            } catch (FileNotFoundException ignored) {
            }
        }

        DualRunnableCallback handler = new DualRunnableCallback(context, dialog, onFail, onSuccess);
        ApiClient.getClient().post(ApiClient.baseUrl + "/users.json", param, handler);
    }

    /**
     * Updates account with given values
     *
     * @param username Username to set
     * @param realName Real name to set
     * @param context  Activity to show messages
     * @param onFinish Perform action on update completed
     */
    public static void updateAccount(String username, String realName, Activity context, Runnable onFinish) {

        if (!isNetworkAvailable(context, true)) {
            return;
        }

        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.progress_loading), true, false);

        RequestParams param = new RequestParams();
        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());

        // Null values are left out, so the PUT carries only the fields given.
        if (username != null) {
            param.put("user[username]", username);
        }

        if (realName != null) {
            param.put("user[realname]", realName);
        }

        AccountUpdateCallback callback = new AccountUpdateCallback(context, dialog, context, onFinish);
        ApiClient.getClient().put(ApiClient.baseUrl + "/users.json", param, callback);
    }

    /**
     * Loads the list of purchased items
     *
     * @param context Activity to show error messages
     */
    public static void loadPurchased(Context context, Runnable onFinish) {

        if (!isNetworkAvailable(context, true)) {
            return;
        }

        // The dialog stays up until BookUpdateCallback dismisses it or the request finishes.
        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.progress_bookupdate), true, false);
        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());
        BookUpdateCallback handler = new BookUpdateCallback(context, dialog, onFinish, context);
        String url = ApiClient.baseUrl + "/items/purchased.json";
        ApiClient.getClient().get(url, handler);
    }

    /**
     * Requests the download of an item
     *
     * @param service                    DownloadService bind to current context
     * @param item                       Book item to download
     * @param downloadProgressListener   Observer for download progress
     */
    public static void downloadItem(DownloadService service, BookItem item, Observer downloadProgressListener){
        // A NoopRunnable fills the completion slot, so downloadItemWith can always call it.
        downloadItemWith(service, item, downloadProgressListener, new NoopRunnable());
    }

    public static void downloadItemWith(DownloadService service, BookItem item, Observer downloadProgressListener, Runnable onFinish) {
        // Both early exits run onFinish, so the caller is not left waiting when nothing is
        // requested.
        if(service == null){
            onFinish.run();
            return;
        }

        if(!isNetworkAvailable(service, true)){
            onFinish.run();
            return;
        }
        RequestParams param = new RequestParams();
        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());

        // Posts the app reference and a fixed storage name, with the item id in the path;
        // DownloadStartCallback receives the item and the progress observer.
        param.put("reference", AppEnvironment.instance.getReference());
        param.put("storage","upyun");
        final DownloadStartCallback callback = new DownloadStartCallback( service, onFinish,service, item, downloadProgressListener);
        String url = ApiClient.baseUrl + String.format("/items/%d/download.json", item.id);
        ApiClient.getClient().post(url, param,callback);
    }

    /**
     * Purchase a book item in the profile
     *
     * @param item     Item to purchase
     * @param context  Activity to show messages
     * @param callback Callback to process result after item is purchased
     */
    public static void purchaseBook(BookItem item, Activity context, ParamsListener callback, Runnable onFinish, Runnable onFailure) {
        // Offline runs onFailure. Every other outcome is left to ParamsRequestCallback, which gets
        // onFailure, onFinish and the listener.
        if (! isNetworkAvailable(context, true)) {
            onFailure.run();
            return;
        }

        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.progress_buy), true, false);

        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());

        ParamsRequestCallback handler = new ParamsRequestCallback(context, dialog, onFailure, onFinish, callback, context);

        String url = ApiClient.baseUrl + String.format("/books/purchase/%d.json?source=android", item.id);
        ApiClient.getClient().post(url, handler);
    }

    /**
     * Registers the current device id
     *
     * @param context Activity context
     */
    public static void registerDevice(Context context) {
        // Silent on failure: offline, or a "dummy" token, returns without any message.
        if (!isNetworkAvailable(context, false)) {
            return;
        }

        if (getAccount().oauthToken.get().equals("dummy")) {
            return;
        }


        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());
        RequestParams param = new RequestParams();
        param.put("reference", AppEnvironment.instance.getReference());
        // Sends the device model together with the reference from the app environment;
        // FailureClearCallback handles the reply.
        param.put("device_name", Build.MODEL);
        FailureClearCallback handler = new FailureClearCallback(context, context);
        ApiClient.getClient().post(ApiClient.baseUrl + "/device/register.json", param, handler);
    }

    public static void unregisterDevice(Context context) {

        if (!isNetworkAvailable(context, false)) {
            return;
        }

        if (getAccount().oauthToken.get().equals("dummy")) {
            return;
        }

        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());
        ClearBooksOnFinish handler = new ClearBooksOnFinish(context);
        // The reference is placed in the path as is, without URL encoding.
        String url = ApiClient.baseUrl + String.format("/device/unregister/%s.json", AppEnvironment.instance.getReference());
        ApiClient.getClient().delete(url, handler);
    }

    /**
     * Performs a book search
     *
     * @param context  Activity context
     * @param query    Search value
     * @param listener Callback action to process result
     */
    public static void searchBooks(Context context, String query, BookListListener listener) {

        if (!isNetworkAvailable(context, true)) {
            return;
        }

        // A null query returns silently. Otherwise the query is trimmed and lowercased before
        // being URL-encoded into the path, so " Foo " searches for "foo".
        if (query == null) {
            return;
        }

        query = query.trim().toLowerCase();

        ProfileSettings profile = getAccount();
        // Search is sent only for a signed-in user.
        if (profile.userId.get() <= 0) {
            return;
        }

        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());
        BookListCallback handler = new BookListCallback(context, listener);

        String url = String.format(ApiClient.baseUrl + "/books/search/%s.json", URLEncoder.encode(query));
        ApiClient.getClient().get(url, handler);
    }

    /**
     * Sends the versions of the cached books to the server to check for updates
     *
     * @param context       Activity to show messages
     * @param listener        Listener handed to the response handler
     * @param onFinish        To call on finishing updates
     */
    public static void checkUpdates(Context context, BookSelectionListener listener, Runnable onFinish) {
        // Returns silently when the token equals "dummy" or there is no network.
        if (getAccount().oauthToken.get().equals("dummy") || !isNetworkAvailable(context, false)) {
            return;
        }


        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());
        RequestParams param = new RequestParams();
        JSONObject nativeItems = new JSONObject();

        try {
            BookCache cache = BookCache.getInstance();
            Map<Long, Book> allItems = cache.getBooks();
            // Maps each cache key, as a string, to that book's source key; a JSONException
            // abandons the whole check without running onFinish.
            for (Map.Entry<Long, Book> item : allItems.entrySet()) {
                Book book = item.getValue();
                nativeItems.put(Long.toString(item.getKey()), book.getSourceKey());
            }
        } catch (JSONException ex) {
            return;
        }

        param.put("native_items", nativeItems.toString());
        BookIdsCallback callback = new BookIdsCallback(context, onFinish, listener, context);
        ApiClient.getClient().post(ApiClient.baseUrl + "/items/check_updates.json", param, callback);
    }

    /**
     * Requests a password reset for an email address asynchronously
     *
     * @param email    Email address of the account
     * @param context  Activity to show progress dialog and show messages
     */
    public static void requestPasswordReset(String email, Activity context) {
        // No auth token is set here, and only the email is posted.
        if (!isNetworkAvailable(context, true)) {
            return;
        }


        ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.progress_password), true, false);
        String url = ApiClient.baseUrl + "/users/password";
        RequestParams param = new RequestParams();
        param.put("user[email]", email);
        DialogDismissHandler handler = new DialogDismissHandler(dialog, context);
        ApiClient.getClient().post(url, param, handler);
    }

    // region - fetch profile information from server

    /**
     * Fetch loads profile information from server to update
     *
     * @param context Activity to display messages
     */
    public static void fetchProfile(Context context, Runnable onFinish) {
        // Sends the same profile query as updateProfile, but authenticates with the stored token
        // instead of a Basic header.
        if (!isNetworkAvailable(context, true)) {
            return;
        }

        ApiClient.getClient().setAuthToken(getAccount().oauthToken.get());
        String reference = URLEncoder.encode(AppEnvironment.instance.getReference());
        String version = URLEncoder.encode(AppEnvironment.instance.getVersion());
        String deviceName = URLEncoder.encode(Build.DEVICE);
        String deviceModel = URLEncoder.encode(Build.MODEL);

        String url = ApiClient.baseUrl + String.format("/users/profile.json?reference=%s&version=%s&name=%s&model=%s", reference, version, deviceName, deviceModel);

        OkResponseCallback handler = new OkResponseCallback(onFinish,context);

        ApiClient.getClient().get(url, handler);
    }
//endregion

    /**
     * Check if network is available on user device
     *
     * @param context          Context to query connectivity and show messages
     * @param showErrorMessage Show error message after checking
     */
    private static boolean isNetworkAvailable(Context context, boolean showErrorMessage) {
        // A null context counts as offline and shows nothing; a network that is still connecting
        // counts as available.
        boolean status = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            status = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (!status && showErrorMessage) {
                MessageHelper.showError(context.getString(R.string.wait_network));
            }
        }
        return status;
    }
}
