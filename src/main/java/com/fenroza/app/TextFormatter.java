package com.fenroza.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Text helpers shared by the screens: HTML text, counts, links, sizes in pixels, and a few device
 * and file lookups the text views need.
 */
public final class TextFormatter {

    /** Suffix that truncateForView leaves on a cut text, which formatTruncated turns into "more". */
    static final String TRUNCATION_MARK = "... ";

    /** Auto-start settings screens of the phone makers that have one. */
    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
    };

    private TextFormatter() {
    }

    // ---- HTML text ----

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** A message as shown: trimmed, with at most one empty line between paragraphs. */
    public static String formatMessage(String text) {
        return normalizeText(text).trim();
    }

    /** Plain text lines as HTML: each line break becomes a br tag. */
    public static String formatText(String text) {
        return text == null ? "" : text.replace("\n", "<br/>");
    }

    /** Drops the line breaks (br tags or newlines) and spaces that end a text. */
    public static String cleanText(String text) {
        return text == null ? "" : text.replaceAll("(<br\\s*/?>|\\s)+$", "");
    }

    /** Keeps at most one empty line between paragraphs. */
    public static String normalizeText(String text) {
        return text == null ? "" : text.replaceAll("\n\\s*\n(\\s*\n)+", "\n\n");
    }

    // ---- counts ----

    /** 999 stays "999", 1200 gives "1.2K", 3400000 gives "3.4M". */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return shortNumber(count / 1000.0) + "K";
        }
        return shortNumber(count / 1000000.0) + "M";
    }

    private static String shortNumber(double value) {
        String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    // ---- links ----

    public static boolean containsUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).find();
    }

    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /** The first web address in the text, or "" when there is none. */
    public static String extractUrl(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /** A hashtag query is complete when something other than letters, digits or _ follows the #. */
    public static boolean isHashtagTaken(String query) {
        if (query == null) {
            return false;
        }
        String tag = query.startsWith("#") ? query.substring(1) : query;
        return !tag.matches("[\\p{L}\\p{N}_]*");
    }

    /** Lower-case extension of a file name or URL ("gif"), without its query; "" when none. */
    public static String getFileExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    // ---- sizes and times ----

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Milliseconds between two ISO timestamps of messages, whichever comes first; Long.MAX_VALUE
     * when one can't be read.
     */
    public static long getTimeDifference(String first, String second) {
        Date firstDate = TimeUtils.parseIsoDate(first);
        Date secondDate = TimeUtils.parseIsoDate(second);
        if (firstDate == null || secondDate == null) {
            return Long.MAX_VALUE;
        }
        return Math.abs(firstDate.getTime() - secondDate.getTime());
    }

    // ---- truncated captions ----

    /**
     * Cuts the text at the end of the view's last allowed line, leaving room for "... more". A text
     * that fits is returned as it is.
     */
    public static String truncateForView(TextView textView, String text) {
        Layout layout = textView.getLayout();
        int maxLines = textView.getMaxLines();
        if (text == null || layout == null || maxLines <= 0 || layout.getLineCount() <= maxLines) {
            return text == null ? "" : text;
        }
        int end = layout.getLineEnd(maxLines - 1);
        int cut = Math.max(0, Math.min(text.length(), end) - 10);
        return text.substring(0, cut).trim() + TRUNCATION_MARK;
    }

    /** A cut text gets a bold "more" after its dots. */
    public static Spanned formatTruncated(String text) {
        String html = TextUtils.htmlEncode(text == null ? "" : text).replace("\n", "<br/>");
        if (text != null && text.endsWith(TRUNCATION_MARK)) {
            html = html + "<b>more</b>";
        }
        return fromHtml(html);
    }

    // ---- lists ----

    /** Same items, whatever their order. */
    public static boolean areListsEqual(List<?> first, List<?> second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.size() == second.size() && new HashSet<>(first).equals(new HashSet<>(second));
    }

    /** Writes the error page to a file in the cache folder, for the e-mail to attach. */
    public static File writeErrorLog(Context context, String body) {
        File file = new File(context.getCacheDir(), "error_log.html");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((body == null ? "" : body).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** Saves a drawable as the PNG tray icon of a sticker pack and returns its file name. */
    public static String buildTrayIcon(Context context, int drawableId) {
        String name = "tray_" + drawableId + ".png";
        Drawable drawable = context.getResources().getDrawable(drawableId);
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                : BitmapUtils.drawableToBitmap(drawable);
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }

    // ---- device ----

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static Intent autoStartIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        for (ComponentName component : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(component);
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }

    public static boolean isAutoStartAvailable(Context context) {
        return autoStartIntent(context) != null;
    }

    public static void openAutoStartSettings(Context context) {
        Intent intent = autoStartIntent(context);
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // ---- one-to-one chat ----

    /** Room of the current user and another one: both ids, smaller first. */
    public static String getRoomId(String otherUserId) {
        if (otherUserId == null) {
            return null;
        }
        String me = AppPrefs.getUserId();
        if (me == null) {
            return otherUserId;
        }
        return me.compareTo(otherUserId) < 0 ? me + "_" + otherUserId : otherUserId + "_" + me;
    }

    /** Forgets what is kept on the phone for a chat room: its draft and last message id. */
    public static void deleteConversation(String roomId) {
        if (roomId == null) {
            return;
        }
        AppPrefs.editor.remove("CHAT_DRAFTS_" + roomId);
        AppPrefs.editor.remove("CHAT_MESSAGE_UUID_" + roomId);
        AppPrefs.editor.commit();
    }

    // ---- files ----

    private static File tabImageFile(String topicId) {
        File dir = new ContextWrapper(FenrozaApp.getInstance()).getDir("tabImageDir", Context.MODE_PRIVATE);
        return new File(dir, topicId + ".jpg");
    }

    /** Path of a topic's stored tab image, or null when StoreTabImagesService has not saved it. */
    public static String findTabImage(String topicId) {
        File file = tabImageFile(topicId);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static Bitmap getHeaderBitmap(String topicId) {
        String path = findTabImage(topicId);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
