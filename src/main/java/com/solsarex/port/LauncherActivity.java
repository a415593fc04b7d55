/*
 * Builds the launcher screen: a left column with the trailer, play button and status lines, and a
 * right column of option cards whose choices are kept in the app's private SharedPreferences.
 * Listener objects created in onCreate carry integer codes and call back into this activity's
 * public methods, which update prefs and refresh the status texts. writeConfig turns those prefs,
 * the device's RAM, the selected GPU driver and a copied asset into a key/value config file,
 * keeping any unrelated lines already in it. onResume re-reads marker and report files in the
 * external files dir and shows warnings or dialogs from them. Folder and save pickers return
 * through onActivityResult with request codes 1, 2 and 3.
 */
package com.solsarex.port;

import common.AnimationEndAction;
import common.AnimationUpdateListener;
import common.ActionClickListener;
import common.BackgroundView;
import common.ButtonDrawable;
import common.CardDrawable;
import common.ChoiceListener;
import common.ClickListener;
import common.CycleListener;
import common.DelayedTask;
import common.DialogAction;
import common.DlcInstaller;
import common.DriverInitTask;
import common.ExpandListener;
import common.GameStorage;
import common.GpuDriver;
import common.HeaderView;
import common.ImportRunnable;
import common.LoadingView;
import common.OptionSelector;
import common.OverlayView;
import common.PositiveClickListener;
import common.PreviewView;
import common.PressListener;
import common.RoundedFrame;
import common.StateHolder;
import common.Theme;
import common.ToggleListener;
import common.ToggleSwitch;
import common.TouchFeedbackListener;
import common.TrailerPlayer;
import common.UpdateChecker;
import common.VideoListener;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.lorvolin.port135231.Entry;

public class LauncherActivity extends Activity {

    /**
     * Only index 0 of GAME_KEYS is written, both as the "module" pref and as the config "game"
     * value. Index i of GAME_DIRECTORY_KEYS is the pref slot that onCreate keeps only while
     * xexSizeClass of the stored folder equals i.
     */
    public static final String[] GAME_KEYS = { "connections", "revolution" };
    public static final String[] GAME_DIRECTORY_KEYS = { "gameDirectoryConnections", "gameDirectoryRevolution" };

    /**
     * FPS_VALUES feeds the FPS selector and the log report. writeConfig writes FPS_OPTIONS at the
     * same clamped index instead, so index 2 shows "30" in the menu and writes frame_rate "60".
     */
    public static final String[] FPS_VALUES = { "20", "24", "30" };
    public static final String[] FPS_OPTIONS = { "40", "48", "60" };
    public static final int[] FPS_LIMITS = { 3, 4, 10, 5, 6, 1, 18 };
    /**
     * RESOLUTION_LABELS, RENDER_SIZES, RESOLUTION_HEIGHTS, RESOLUTION_SHORT_LABELS and
     * RESOLUTION_DESCRIPTIONS are parallel seven-entry arrays. All of them are indexed by the
     * menu_resolution_v4 pref, clamped to 0..6.
     */
    public static final String[] RESOLUTION_LABELS = { "360p", "480p", "540p", "720p", "1080p", "2K", "4K" };
    /**
     * From index 3 upward, render_size stays 1280x720, so the higher choices differ only in the
     * height taken from RESOLUTION_HEIGHTS. For example, index 4 (1080p) writes render_size
     * 1280x720 and a handheld render height of 1080.
     */
    public static final String[] RENDER_SIZES = {
        "640x360",
        "960x544",
        "960x544",
        "1280x720",
        "1280x720",
        "1280x720",
        "1280x720"
    };
    /**
     * Parallel to ANTIALIASING_VALUES. The menu_antialiasing pref, clamped to 0..2, picks the
     * config string, so index 2 writes "fxaa_hq".
     */
    public static final String[] ANTIALIASING_LABELS = { "Off", "FXAA", "FXAA+" };
    public static final String[] ANTIALIASING_VALUES = { "off", "fxaa", "fxaa_hq" };
    /**
     * Index 1 of the scaling choice also sets xnr.szr_present_upscale to "1" in writeConfig.
     */
    public static final String[] SCALING_LABELS = { "Normal", "FSR" };
    public static final String[] SCALING_VALUES = { "bilinear", "fsr" };
    /**
     * menu_framegen stores the index into FRAMEGEN_LABELS, and writeConfig writes that index plus
     * one as the multiplier: "Off" (0) writes 1 and "4x" (3) writes 4.
     */
    public static final String[] FRAMEGEN_LABELS = { "Off", "2x", "3x", "4x" };
    public static final String[] FRAMEGEN_MODE_LABELS = { "Performance", "Quality" };
    /**
     * Indexed by menu_framegen_mode, which defaults to 1, and written as xnr.szr_fg_flow_scale.
     */
    public static final String[] FRAMEGEN_FLOW_SCALES = { "0.25", "0.5" };
    /**
     * Parallel to SCREEN_HZ_LABELS; 0 is the Auto entry. The selection is stored in
     * menu_screen_hz, clamped to 0..3.
     */
    public static final int[] SCREEN_HZ_VALUES = { 0, 60, 90, 120 };
    public static final String[] SCREEN_HZ_LABELS = { "Auto", "60", "90", "120" };
    /**
     * SHARPNESS_VALUES is picked by menu_sharpness, clamped to 0..3, and written as
     * xnr.szr_present_sharpness.
     */
    public static final String[] SHARPNESS_LABELS = { "Off", "Low", "Medium", "High" };
    public static final String[] SHARPNESS_VALUES = { "0", "0.25", "0.5", "0.85" };
    /**
     * This is the same array object as RESOLUTION_LABELS, not a copy, so a change to one shows in
     * the other.
     */
    public static final String[] RESOLUTION_OPTIONS = RESOLUTION_LABELS;
    /**
     * writeConfig reads only row 0, which fills player1 and player2.
     */
    public static final String[][] CONTROLLER_PRESETS = {
        { "all", "pad2" },
        { "touch", "pad1" },
        { "pad1", "pad2" },
        { "pad1", "touch" }
    };
    /**
     * Written as xnr.sa2_render_height_handheld using the same clamped resolution index as
     * RENDER_SIZES.
     */
    public static final String[] RESOLUTION_HEIGHTS = { "360", "480", "540", "720", "1080", "1440", "2160" };
    public static final String[] RESOLUTION_SHORT_LABELS = { "+FPS", "light", "medium", "default", "sharp", "1440p", "2160p" };
    public static final String[] RESOLUTION_DESCRIPTIONS = {
        "360p · +FPS: internal 640x360, much lighter on the GPU.",
        "480p · light: internal 853x480, a balanced option.",
        "540p · medium: internal 960x540 (56% of the pixels of 720p), between 480p and 720p.",
        "720p · default: the original game resolution.",
        "1080p · sharp: internal 1920x1080 (2.25 times the pixels of 720p), much more demanding.",
        "2K · internal 2560x1440 (4 times the pixels of 720p): powerful GPUs only.",
        "4K · internal 3840x2160 (9 times the pixels of 720p): extremely demanding, testing only."
    };
    public static final String[] ANTIALIASING_DESCRIPTIONS = {
        "Off · no anti-aliasing: lighter, with jagged edges.",
        "FXAA · smooths edges at very little cost.",
        "FXAA+ · better edges, slightly more demanding."
    };
    public static final String[] SCALING_DESCRIPTIONS = {
        "Normal · simple image scaling to the screen.",
        "FSR · AMD's edge-aware upscaler. Sharper, but demanding on midrange phones."
    };
    public static final String[] FRAMEGEN_DESCRIPTIONS = {
        "Frame generation off: only the game's own frames.",
        "AMD 2x: one generated frame between game frames (30 → 60, 60 → 120). Uses GPU resources and may cause artifacts.",
        "AMD 3x: two generated frames between game frames (30 → 90). At 120 Hz the pacing is 8/8/16 ms; 4x is more even.",
        "AMD 4x: three generated frames between game frames (30 → 120). Requires a 120 Hz screen; uses 2x at 60 Hz."
    };
    public static final String[] FRAMEGEN_MODE_DESCRIPTIONS = {
        "Performance: optical flow at 25% resolution, lighter on the GPU. Fast motion may look blurrier.",
        "Quality: optical flow at 50% resolution, more accurate motion. Uses more GPU resources."
    };
    public static final String[] SCREEN_HZ_DESCRIPTIONS = {
        "Automatic screen rate: AMD FG requests even frame pacing (2x 60 Hz, 3x 90 Hz, 4x 120 Hz).",
        "60 Hz screen: AMD FG is limited to 2x when the game runs at 30 FPS.",
        "90 Hz screen: supports AMD 3x at 30 FPS. Uses the closest rate if 90 Hz is unavailable.",
        "120 Hz screen: supports AMD 4x at 30 FPS or 2x at 60 FPS. Uses more battery."
    };
    public static final String[] SCREEN_LABELS = {
        "16:9 · original image with side bars.",
        "Stretch · fills the entire screen."
    };
    /**
     * Opened in onCreate before anything else reads it. Every method here that touches prefs
     * assumes onCreate has already run.
     */
    public SharedPreferences prefs;
    public UpdateChecker updateChecker;
    /**
     * Filled from the display metrics in onCreate. Until then dp() returns 0 for every input.
     */
    public float density;
    public LoadingView spinnerView;
    public BackgroundView backgroundView;
    public TrailerPlayer trailerPlayer;
    /**
     * statusText and playButton exist only in the full layout, not in preview mode. updateStatus
     * uses them without null checks, while refreshSaveInfo, updateDlcStatus and
     * updateGpuDriverStatus check their own views first.
     */
    public TextView statusText;
    /**
     * Stays null when custom drivers are not supported, which makes updateGpuDriverStatus do
     * nothing.
     */
    public TextView gpuStatusText;
    public TextView saveInfoText;
    public OverlayView overlayView;
    public TextView tipText;
    /**
     * Set when the previewControls extra is present. onResume then returns right after its super
     * call.
     */
    public boolean previewMode;
    public TextView playButton;
    public ButtonDrawable playButtonBackground;
    /**
     * Points to the same object as trailerPlayer once the layout is built. It is used for the
     * entrance animation and for adding to the content row.
     */
    public TrailerPlayer trailerView;
    public FrameLayout rootFrame;
    /**
     * Becomes true near the end of the full onCreate. onResume restarts the hide timer and the
     * trailer only when it is set.
     */
    public boolean started;
    /**
     * Created lazily on the main looper by scheduleHide. onPause clears every pending callback on
     * it.
     */
    public Handler handler;
    public boolean animating;
    public TextView dlcStatusText;
    /**
     * gpuName is set by checkCompatibility only when it keeps a verdict. gpuReason is assigned
     * while the file is parsed; both are read by showUnsupportedDialog.
     */
    public String gpuName = "";
    public String gpuReason = "";
    /**
     * Taken from the "trailer" intent extra, which defaults to true. When false, playback is never
     * started here.
     */
    public boolean trailerEnabled = true;
    /**
     * Collects every card made by createCard, plus the tip text, in creation order. onCreate
     * clears it first and uses that order to stagger the slide-in animation.
     */
    public final ArrayList<View> cards = new ArrayList<View>();

    /**
     * Request code 3 returns a single save document and 2 a save folder. The game-folder tree
     * picker uses the literal 1 in requestStorageAccess and onActivityResult.
     */
    private static final int REQUEST_PICK_SAVE = 3;
    private static final int REQUEST_PICK_SAVE_FOLDER = 2;

    /**
     * Classifies the folder's default.xex (matched case-insensitively): 1 for a file of
     * at least 8 MiB, 0 for a smaller one, -1 when there is none.
     */
    public static int xexSizeClass(String folder) {
        // A null folder gives -1 without touching the file system.
        if (folder == null) return -1;
        // listFiles returns null for a missing or unreadable path, and the method then returns -1.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                // The name is compared ignoring case, so DEFAULT.XEX also counts. The first match
                // in the listing decides the result.
                if (file.isFile() && file.getName().equalsIgnoreCase("default.xex")) {
                    // The threshold is 8 * 1024 * 1024 = 8,388,608 bytes. A 4.4 MB file gives 0,
                    // the only class that selectGameDirectory accepts; a 10 MB file gives 1.
                    return file.length() >= 8 * 1024 * 1024 ? 1 : 0;
                }
            }
        }
        return -1;
    }

    /**
     * Unlike xexSizeClass, this checks only that the file exists, and it also tries a direct
     * lookup when the listing fails.
     */
    public static boolean hasDefaultXex(String folder) {
        if (folder == null) return false;
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().equalsIgnoreCase("default.xex")) return true;
            }
        }
        // Fall back to a direct lookup when the listing finds nothing.
        return new File(folder, "default.xex").isFile();
    }

    /**
     * Cancelling first makes repeated taps restart from the current scale instead of stacking
     * animations. The view grows to 1.03 over 110 ms, and AnimationEndAction with code 1 runs when
     * that ends.
     */
    public static void pulse(View view) {
        view.animate().cancel();
        view.animate().scaleX(1.03f).scaleY(1.03f).setDuration(110).withEndAction(new AnimationEndAction(1, view)).start();
    }

    public final void refreshSaveInfo() {
        // Does nothing before the save card has been built, and in preview mode.
        if (saveInfoText == null) return;
        File save = GameStorage.getSaveFile(this);
        // A missing file and a zero-length file are both reported as having no save.
        if (save == null || save.length() == 0) {
            saveInfoText.setText("No save yet");
            return;
        }
        String modified = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(save.lastModified()));
        // Size is shown in whole KB by integer division, with a floor of 1: a 300-byte save shows
        // 1 KB and a 5000-byte save shows 4 KB.
        saveInfoText.setText("Current save: " + Math.max(1L, save.length() / 1024L) + " KB · " + modified);
    }

    /**
     * Builds an insertion-ordered map of config keys from prefs and device state, then merges it
     * into the config file. Putting a key a second time, as the performance branch does for
     * antialiasing, replaces the value but keeps the key's first position. The method also writes
     * the framegen_playing and stretch prefs as side effects.
     */
    public final void writeConfig() {
        // The clamp keeps a stale or out-of-range pref from indexing past the seven-entry arrays.
        // The default of 1 selects 480p.
        int resolutionIndex = Math.max(0, Math.min(6, prefs.getInt("menu_resolution_v4", 1)));
        String renderSize = RENDER_SIZES[resolutionIndex];
        boolean stretch = prefs.getInt("menu_screen_v3", 0) != 0;
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // This value can be null, and the string concatenation below then writes the text "null"
        // into the file.
        values.put("game_directory", prefs.getString("gameDirectory", null));
        values.put("game", GAME_KEYS[0]);
        values.put("render_size", renderSize);
        // Internal resolution fixed at 1.0.
        values.put("resolution_scale", "1");
        values.put("stretch", stretch ? "1" : "0");
        values.put("shading_rate", "off");
        values.put("shadow_blur", "1");
        values.put("antialiasing", ANTIALIASING_VALUES[Math.max(0, Math.min(2, prefs.getInt("menu_antialiasing", 0)))]);
        values.put("upscaling", SCALING_VALUES[Math.max(0, Math.min(1, prefs.getInt("menu_upscaling", 0)))]);
        // menu_stats defaults to true, so the stats overlay is on until the user turns it off.
        values.put("show_stats", prefs.getBoolean("menu_stats", true) ? "1" : "0");
        values.put("language", prefs.getBoolean("menu_ptbr", false) ? "pt" : "en");
        boolean performance = prefs.getBoolean("menu_performance", false);
        // The default index 2 selects FPS_OPTIONS "60".
        values.put("frame_rate", FPS_OPTIONS[Math.max(0, Math.min(2, prefs.getInt("menu_fps", 2)))]);
        values.put("player1", CONTROLLER_PRESETS[0][0]);
        values.put("player2", CONTROLLER_PRESETS[0][1]);
        values.put("performance_mode", performance ? "1" : "0");
        if (performance) {
            // Performance mode overrides the heavier image options.
            values.put("antialiasing", "off");
            values.put("upscaling", "bilinear");
        }
        // Button mappings for both pads; unset buttons fall back to the table default.
        for (int index = 0; index < ControllerMapActivity.BUTTONS.length; index++) {
            String guest = ControllerMapActivity.BUTTONS[index][0];
            String fallback = "none";
            // Searches for the first row whose key equals guest. Because guest comes from the same
            // table, the search always finds at least its own row, so the fallback is column 3 of
            // the first row with that key.
            for (int search = 0; search < ControllerMapActivity.BUTTONS.length; search++) {
                String[] mapping = ControllerMapActivity.BUTTONS[search];
                if (mapping[0].equals(guest)) {
                    fallback = mapping[3];
                    break;
                }
            }
            // The two pads read separate prefs (pad2_ and pad_) but share the same fallback value.
            values.put("pad2_" + guest,
                prefs.getString("pad2_" + guest, fallback));
            values.put("pad_" + guest,
                prefs.getString("pad_" + guest, fallback));
        }
        values.put("xnr.sa2_renderer", "renut");
        values.put("xnr.renut_present_stretch", stretch ? "true" : "false");
        values.put("xnr.szr_present_trim", "0");
        values.put("xnr.szr_present_aspect", "1.7777778");
        // Copy the bundled pipeline list out of the APK when it is missing or differs in size.
        File extDir = getExternalFilesDir(null);
        boolean prebuildWarm;
        if (extDir == null) {
            prebuildWarm = false;
        } else {
            File pipelineList = new File(extDir, "pipeline_list_base.bin");
            try {
                // The whole asset is read into memory in 64 KiB chunks before the comparison.
                try (InputStream asset = getAssets().open("pipeline_list_base.bin")) {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[65536];
                    int read;
                    // read returns -1 at end of stream. The > 0 test also stops on a zero-byte
                    // read.
                    while ((read = asset.read(chunk)) > 0) {
                        buffer.write(chunk, 0, read);
                    }
                    // The existing copy is compared by length only, so a same-size file with
                    // different contents is not rewritten.
                    if (!pipelineList.isFile() || pipelineList.length() != buffer.size()) {
                        Files.write(pipelineList.toPath(), buffer.toByteArray());
                    }
                }
                // True once the asset has been copied, or is already present with a matching size.
                prebuildWarm = true;
            } catch (IOException cannotCopy) {
                // When the asset cannot be opened or the copy fails, an earlier copy already on
                // disk still counts as warm.
                prebuildWarm = pipelineList.isFile();
            }
        }
        values.put("xnr.szr_prebuild_warm", prebuildWarm ? "true" : "false");
        values.put("xnr.szr_async_pipelines", "false");
        // When not warm, this key is still written, with an empty value, instead of being left
        // out.
        values.put("xnr.szr_prebuild_base_list", prebuildWarm ? "pipeline_list_base.bin" : "");
        values.put("xnr.szr_prebuild_base_depth24", "true");
        // Uses the same clamp as the upscaling key, so choosing scaling index 1 also turns on
        // present upscale.
        values.put("xnr.szr_present_upscale", Math.max(0, Math.min(1, prefs.getInt("menu_upscaling", 0))) == 1 ? "1" : "0");
        values.put("xnr.szr_present_sharpness", SHARPNESS_VALUES[Math.max(0, Math.min(3, prefs.getInt("menu_sharpness", 0)))]);
        int framegenLevel = Math.max(0, Math.min(3, prefs.getInt("menu_framegen", 0)));
        int framegenModeIndex = Math.max(0, Math.min(1, prefs.getInt("menu_framegen_mode", 1)));
        // For example, level 2 (the "3x" label) gives a multiplier of 3.
        int framegenMultiplier = framegenLevel + 1;
        values.put("xnr.szr_fg_multiplier", String.valueOf(framegenMultiplier));
        values.put("xnr.szr_fg_backend", "amd_optical");
        values.put("xnr.szr_fg_flow_scale", FRAMEGEN_FLOW_SCALES[framegenModeIndex]);
        values.put("xnr.szr_fg_light", "2");
        // apply() writes the pref asynchronously; this is a side effect of building the config.
        prefs.edit().putInt("framegen_playing", framegenMultiplier).apply();
        values.put("xnr.renut_brightness_gamma", "1.0");
        values.put("xnr.sa2_render_height_handheld", RESOLUTION_HEIGHTS[resolutionIndex]);
        values.put("xnr.szr_performance", performance ? "true" : "false");
        values.put("xnr.szr_edram_height_cap", "true");
        values.put("xnr.szr_depth_resolve_float_fb", "true");
        values.put("xnr.szr_clear_load_ops", "true");
        values.put("xnr.szr_defer_texture_clears", "true");
        values.put("xnr.szr_packed_2_10_10_10", "true");
        values.put("xnr.szr_resolve_host_levels", "false");
        values.put("xnr.szr_depth24", "true");
        values.put("xnr.szr_depth24_float", "true");
        // Memory budgets depend on the device's total RAM (in MB).
        long totalMemoryMb = 0;
        try {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
            // Shifting by 20 converts bytes to MiB. For example, 6,000,000,000 bytes gives 5722,
            // which falls in the 1400 budget and the 64 MB stream-cache tier below.
            totalMemoryMb = memory.totalMem >> 20;
        } catch (RuntimeException ignored) {
        }
        values.put("xnr.banjo_renut_memory_policy", "true");
        String keepResident = "0";
        // The budget tiers are: unknown (0) or above 6656 MB gives "0", up to 4608 MB gives "900",
        // and up to 6656 MB gives "1400". A 4096 MB device gets 900.
        if (totalMemoryMb != 0) {
            if (totalMemoryMb <= 4608) {
                keepResident = "900";
            } else if (totalMemoryMb <= 6656) {
                keepResident = "1400";
            }
        }
        values.put("xnr.gpu_budget_mb", keepResident);
        // The stream cache is 64 MB only when RAM is known and at most 6656 MB; otherwise it is
        // 128 MB.
        values.put("xnr.banjo_renut_stream_cache_mb", (totalMemoryMb != 0 && totalMemoryMb <= 6656) ? "64" : "128");

        values.put("env.NARUTO_PASS_BARRIERS", "auto");
        values.put("env.NARUTO_TEX_FRAGMENT_ONLY", "auto");
        values.put("env.NARUTO_NO_DLC", "0");
        values.put("env.NARUTO_COMMIT_VIRTUAL", "1");
        values.put("env.NARUTO_GPU_PROFILE", "0");
        values.put("env.NARUTO_PASS_PROFILE", "0");
        values.put("env.NARUTO_WAIT_PROFILE", "0");
        values.put("debug_remote_input", "0");
        values.put("xenia.texture_cache_memory_limit_soft", "160");
        values.put("xenia.texture_cache_memory_limit_hard", "320");

        // A driver is used only when the device supports custom drivers. Otherwise both driver
        // keys are written as empty strings.
        GpuDriver driver = GameStorage.supportsCustomDrivers() ? getSelectedDriver() : null;
        // The driver directory gets a trailing slash and sits under GameStorage's driver dir,
        // named by the driver's id.
        values.put("env.NARUTO_GPU_DRIVER_DIR", driver == null
            ? ""
            : new File(GameStorage.getDriverDir(this), driver.id).getAbsolutePath() + "/");
        values.put("env.NARUTO_GPU_DRIVER_LIBRARY", driver != null ? driver.library : "");
        values.put("env.NARUTO_NATIVE_LIBRARY_DIR", getApplicationInfo().nativeLibraryDir);

        // commit() writes synchronously, unlike the apply() calls elsewhere, so stretch is stored
        // on disk by the time this returns.
        prefs.edit().putBoolean("stretch", stretch).commit();
        File base = getExternalFilesDir(null);
        // Without an external files dir nothing is written to disk, although the pref side effects
        // above have already happened.
        if (base == null) {
            return;
        }
        // Keep the user's other lines and replace the keys written here.
        File configFile = new File(base, "naruto.ini");
        ArrayList<String> lines = new ArrayList<String>();
        if (configFile.isFile()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The key is the text before the first '=', trimmed. A line with no '=' or one
                    // starting with '=' is kept unchanged. For example, "stretch = 0" yields the
                    // key "stretch", so that line is dropped and the key is written again below
                    // with its new value.
                    int equals = line.indexOf('=');
                    String key = equals > 0 ? line.substring(0, equals).trim() : null;
                    if (key == null || !values.containsKey(key)) {
                        lines.add(line);
                    }
                }
            } catch (IOException cannotReadConfig) {
                // A read error drops every old line, so the file then holds only the generated
                // keys.
                lines.clear();
            }
        }
        // Generated keys are appended after the kept lines as "key = value", in map order.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            lines.add(entry.getKey() + " = " + entry.getValue());
        }
        // FileWriter truncates the file first. A write error is swallowed, so a failed save is
        // silent.
        try (Writer writer = new FileWriter(configFile)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Without all-files access, opens the system settings page for this package and returns; the
     * user must tap again after granting. With access, opens the tree picker, whose result arrives
     * in onActivityResult with code 1.
     */
    public final void requestStorageAccess() {
        if (!Environment.isExternalStorageManager()) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getPackageName())));
            return;
        }

        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
    }

    /**
     * Every dialog here uses this styled builder except showUnsupportedDialog, which uses a plain
     * AlertDialog.Builder.
     */
    public final AlertDialog.Builder createDialogBuilder() {
        return new AlertDialog.Builder(this, com.solsarex.storm4conn.R.style.NbDialog);
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, dp(7) is 19.25 and becomes 19.
     */
    public final int dp(float value) {
        return Math.round(value * density);
    }

    /**
     * Converts the anchor's visible screen rect into overlay-local coordinates: x sits at the
     * given fraction of the width and y at the vertical centre. For an anchor at left 300 with
     * width 200, fraction 0.5 and the overlay at screen x 40, x is 360. Nothing happens when the
     * overlay is missing or the anchor is not visible.
     */
    public final void positionNear(View anchor, float fraction, int index) {
        if (overlayView == null) return;
        Rect rect = new Rect();
        if (anchor == null || !anchor.getGlobalVisibleRect(rect)) return;
        int[] overlayPos = new int[2];
        overlayView.getLocationOnScreen(overlayPos);
        overlayView.burst(index, rect.left + rect.width() * fraction - overlayPos[0], rect.centerY() - overlayPos[1]);
    }

    /**
     * Reads the stored GPU check and returns true when it reports the phone as unsupported.
     */
    public final boolean checkCompatibility() {
        File base = getExternalFilesDir(null);
        File checkFile = base == null ? null : new File(base, "shadowzero.txt");
        // No check file means no verdict, and the phone is treated as supported.
        if (checkFile == null || !checkFile.isFile()) return false;

        // Ignore a verdict written before the last app update.
        long lastUpdate = 0;
        try {
            // If the package lookup fails, lastUpdate stays 0 and any existing file counts as
            // current.
            lastUpdate = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (Exception ignored) {
        }
        if (checkFile.lastModified() < lastUpdate) {
            // The stale file is deleted so it is not read again on the next resume.
            checkFile.delete();
            return false;
        }

        boolean supported = true;
        String name = "";
        boolean hasReason = false;
        try (BufferedReader reader = new BufferedReader(new FileReader(checkFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("supported=")) {
                    // Any supported= value not ending in "=0" counts as supported, and a missing
                    // line keeps the default of true. A later line overrides an earlier one.
                    supported = !line.endsWith("=0");
                } else if (line.startsWith("name=")) {
                    // substring(5) skips the five characters of "name="; substring(7) below skips
                    // "reason=".
                    name = line.substring(5).trim();
                } else if (line.startsWith("reason=")) {
                    gpuReason = line.substring(7).trim();
                    hasReason = true;
                }
            }
        } catch (IOException ignored) {
            // On a read error the phone is treated as supported and the file is kept.
            return false;
        }
        // A verdict without a reason field is discarded.
        if (!hasReason) {
            // The file is deleted, so the next check also returns false unless a new file appears.
            checkFile.delete();
            return false;
        }
        gpuName = name;
        // Returns true for "unsupported", which is when onResume shows the dialog.
        return !supported;
    }

    public final TextView createSectionTitle(String text, float size) {
        TextView title = new TextView(this);
        // Upper-casing with Locale.ROOT keeps locale-specific rules, such as dotted and dotless i,
        // from changing the letters.
        title.setText("◆ " + text.toUpperCase(Locale.ROOT));
        title.setTextColor(Theme.titleColor);
        title.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        title.setLetterSpacing(0.16f);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return title;
    }

    public final void importSave(Uri uri) {
        // Close the running game first.
        ActivityManager am = getSystemService(ActivityManager.class);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.processName.endsWith(":game")) android.os.Process.killProcess(process.pid);
            }
        }
        new Thread(new ImportRunnable(this, uri, 1)).start();
    }

    /**
     * andThen runs right away on the calling thread when fewer than two DLC packages are missing,
     * or when there is nothing to install; otherwise DlcInstaller receives it on a background
     * thread. Callers must not assume andThen has run by the time this returns.
     */
    public final void ensureDlcInstalled(Runnable andThen) {
        // The threshold of 2 matches the one in updateDlcStatus.
        if (GameStorage.listInstalledDlc(this).size() < 2) {
            String dir = prefs.getString("gameDirectory", null);
            File dlc = dir == null ? null : new File(dir, "Content/0000000000000000/4E4D0868/00000002");
            String[] entries = dlc == null ? null : dlc.list();
            // Installing needs entries in the game folder's DLC directory and all-files access;
            // without either, it skips straight to andThen.
            if (entries != null && entries.length > 0 && Environment.isExternalStorageManager()) {
                Toast.makeText(this, "Installing game DLC (first time only)...", Toast.LENGTH_LONG).show();
                new Thread(new DlcInstaller(this, andThen, 1)).start();
                return;
            }
        }
        andThen.run();
    }

    public final TextView createButton(String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Theme.buttonTextColor);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        button.setLetterSpacing(0.08f);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { Theme.buttonTop, Theme.buttonCenter, Theme.buttonBottom });
        background.setCornerRadius(dp(7));
        // The stroke is at least 1 px even when density is below 1.
        background.setStroke(Math.max(1, dp(1)), Theme.withAlpha(Theme.outlineColor, 0.8f));
        button.setBackground(background);
        button.setClickable(true);
        button.setOnTouchListener(new TouchFeedbackListener(1));
        return button;
    }

    /**
     * Shows only the first problem found, in this order: file access, unset folder, missing
     * default.xex, wrong size class. The play button reads PLAY only when access is granted and
     * the folder's size class is 0; this also refreshes the DLC line.
     */
    public final void updateStatus() {
        String directory = prefs.getString("gameDirectory", null);
        if (!Environment.isExternalStorageManager()) {
            statusText.setText("Tap CHOOSE FOLDER and allow file access.");
        } else if (directory == null) {
            statusText.setText("Choose the Naruto × Boruto Connections folder containing default.xex.");
        } else if (!hasDefaultXex(directory)) {
            statusText.setText("No default.xex in " + directory + " (tap to change)");
        } else if (xexSizeClass(directory) != 0) {
            statusText.setText("This is an original Revolution folder. A Connections folder is required here.");
        } else {
            statusText.setText(directory + "  •  tap to change");
        }
        updateDlcStatus();
        boolean goodFolder = Environment.isExternalStorageManager()
            && xexSizeClass(prefs.getString("gameDirectory", null)) == 0;
        playButton.setText(goodFolder ? "PLAY" : "CHOOSE FOLDER");
    }

    /**
     * Stores the folder under the slot-0 key, the module key and the gameDirectory mirror.
     * commit() makes the write synchronous, so the updateStatus call that follows sees it. Returns
     * false and leaves prefs untouched for any size class other than 0.
     */
    public final boolean selectGameDirectory(String directory) {
        // Only a Connections folder (small default.xex) is accepted.
        if (xexSizeClass(directory) != 0) return false;
        prefs.edit()
            .putString(GAME_DIRECTORY_KEYS[0], directory)
            .putString("module", GAME_KEYS[0])
            .putString("gameDirectory", directory)
            .commit();
        return true;
    }

    public final LinearLayout createRow(View... buttons) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int index = 0; index < buttons.length; index++) {
            // Width 0 with weight 1 splits the row equally among the children. There is a 6 dp gap
            // after each child except the last. Callers may change the weights afterwards, as
            // onCreate does for the top row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.rightMargin = index < buttons.length - 1 ? dp(6) : 0;
            row.addView(buttons[index], params);
        }
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = dp(6);
        row.setLayoutParams(rowParams);
        return row;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 is a single save document, passed to importSave.
        if (requestCode == REQUEST_PICK_SAVE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) importSave(data.getData());
            return;
        }

        // Code 2 is a save folder, imported on a new thread through ImportRunnable mode 0.
        if (requestCode == REQUEST_PICK_SAVE_FOLDER) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                new Thread(new ImportRunnable(this, data.getData(), 0)).start();
            }
            return;
        }

        // Anything else that is not a successful code-1 result carrying a URI, such as a cancel,
        // is ignored.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        // Turn the picked document tree into a file system path.
        Uri treeUri = data.getData();
        // Tree document ids have the form "volume:relative/path". "primary:Games/X" maps to the
        // external storage root plus "/Games/X", and "ABCD-1234:Games" maps to
        // "/storage/ABCD-1234/Games".
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        int separator = treeId.indexOf(':');
        String directory = null;
        // An id with no colon leaves directory null, so nothing is stored and only the status is
        // refreshed.
        if (separator >= 0) {
            String volume = treeId.substring(0, separator);
            String relative = treeId.substring(separator + 1);
            String root = volume.equalsIgnoreCase("primary")
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + volume;
            directory = relative.isEmpty() ? root : root + "/" + relative;
        }

        // The rejection dialog appears only when a path was derived and its default.xex is not in
        // class 0.
        if (directory != null && !selectGameDirectory(directory)) {
            createDialogBuilder()
                .setMessage("This is not a Naruto × Boruto Connections folder. Choose the Connections folder (4.4 MB default.xex).")
                .setPositiveButton("OK", null)
                .show();
        }
        updateStatus();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Entry.show(this);
        prefs = getSharedPreferences("naruto", MODE_PRIVATE);
        // Migrate the old resolution index (540p was inserted at index 2).
        if (!prefs.contains("menu_resolution_v4") && prefs.contains("menu_resolution_v3")) {
            int old = prefs.getInt("menu_resolution_v3", 1);
            // Indexes at or above the inserted entry shift by one: old 2 becomes 3 and old 5
            // becomes 6, while 0 and 1 stay the same.
            prefs.edit().putInt("menu_resolution_v4", old >= 2 ? old + 1 : old).remove("menu_resolution_v3").apply();
        }
        density = getResources().getDisplayMetrics().density;
        Theme.select(0);
        // gameDirectory mirrors slot 0. It is copied again after each step that can change slot 0,
        // here and in the two later copies.
        prefs.edit().putString("gameDirectory", prefs.getString(GAME_DIRECTORY_KEYS[0], null)).apply();
        if (GameStorage.supportsCustomDrivers()) {
            // Driver setup runs on a background thread with code 0. onResume starts the same task
            // with code 1 each time.
            new Thread(new DriverInitTask(this, 0)).start();
        }
        String intentGameDirectory = getIntent().getStringExtra("gameDirectory");
        // The folder from the extra is applied only when it contains default.xex, and
        // selectGameDirectory still rejects it unless the size class is 0.
        if (hasDefaultXex(intentGameDirectory)) selectGameDirectory(intentGameDirectory);
        for (int i = 0; i < 2; i++) {
            String directory = prefs.getString(GAME_DIRECTORY_KEYS[i], null);
            // Drops a stored folder whose size class no longer matches its slot (0 for slot 0, 1
            // for slot 1), including one whose default.xex has gone (class -1). This is skipped
            // without all-files access, because the listing would fail and wrongly clear the slot.
            if (directory != null && Environment.isExternalStorageManager() && xexSizeClass(directory) != i) {
                prefs.edit().remove(GAME_DIRECTORY_KEYS[i]).apply();
            }
        }
        prefs.edit().putString("gameDirectory", prefs.getString(GAME_DIRECTORY_KEYS[0], null)).apply();
        trailerEnabled = getIntent().getBooleanExtra("trailer", true);
        // The revolution extra only sets menu_game_v2. The theme and the mirrored directory are
        // reset to slot 0 in either case.
        if (getIntent().hasExtra("revolution")) {
            prefs.edit()
                .putInt("menu_game_v2", getIntent().getBooleanExtra("revolution", false) ? 1 : 0)
                .commit();
            Theme.select(0);
            prefs.edit().putString("gameDirectory", prefs.getString(GAME_DIRECTORY_KEYS[0], null)).apply();
        }
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // ALWAYS lets the layout extend into the display cutout area.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        getWindow().setAttributes(attributes);
        String previewPath = getIntent().getStringExtra("previewControls");
        if (previewPath != null) {
            // Controls preview over a screenshot only.
            previewMode = true;
            FrameLayout previewRoot = new FrameLayout(this);
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // decodeFile returns null when the file cannot be decoded, and the image view then
            // shows nothing.
            image.setImageBitmap(BitmapFactory.decodeFile(previewPath));
            previewRoot.addView(image);
            StateHolder state = new StateHolder();
            previewRoot.addView(new PreviewView(this, state));
            setContentView(previewRoot);
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            // Returns before any launcher views are built, so their fields stay null; previewMode
            // makes onResume skip everything that uses them.
            return;
        }
        // Starts empty so that the animation order matches this layout only.
        cards.clear();
        rootFrame = new FrameLayout(this);
        backgroundView = new BackgroundView(this);
        rootFrame.addView(backgroundView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout contentRow = new LinearLayout(this);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setPadding(dp(40), dp(14), dp(28), dp(14));
        rootFrame.addView(contentRow, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        overlayView = new OverlayView(this);

        // On a fresh instance this is null. The guard stops a previous player if onCreate runs
        // again on the same object.
        if (trailerPlayer != null) {
            trailerPlayer.paused = true;
            trailerPlayer.stopPlayback();
        }
        prefs.getBoolean("trailer_sound", false);
        trailerPlayer = new TrailerPlayer(this, trailerEnabled);
        trailerPlayer.setListener(new VideoListener());
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // Screen height in dp, rounded. For example, 1080 px at density 2.75 gives 392.7, which
        // rounds to 393.
        float heightDp = Math.round(getResources().getDisplayMetrics().heightPixels / density);
        // Roughly 36% of the usable width, matching the 0.36 weight the trailer column gets in
        // contentRow.
        int trailerWidth = Math.round((getResources().getDisplayMetrics().widthPixels - dp(82)) * 0.36f);
        spinnerView = new LoadingView(this);
        // The logo is a third of the height in dp, clamped to 100..150. At 393 dp that is 129.7
        // dp.
        int logoSize = dp(Math.min(150f, Math.max(100f, 0.33f * heightDp)));
        LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(logoSize, logoSize);
        loadParams.topMargin = dp(30);
        // The bottom margin is 11% of the height, clamped to 10..60 dp: 393 dp gives 43.2 dp.
        loadParams.bottomMargin = dp(Math.max(10, Math.min(60, heightDp * 0.11f)));
        spinnerView.setVisibility(View.INVISIBLE);
        column.addView(spinnerView, loadParams);

        HeaderView headerView = new HeaderView(this);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerParams.topMargin = -dp(4);
        column.addView(headerView, headerParams);

        playButton = new TextView(this);
        playButton.setText("PLAY");
        playButton.setGravity(Gravity.CENTER);
        playButton.setTextColor(Theme.buttonTextColor);
        playButton.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        playButton.setLetterSpacing(0.22f);
        playButton.setMaxLines(1);
        playButton.setShadowLayer(dp(2), 0, dp(1), Theme.withAlpha(Theme.outlineColor, 0.5f));
        playButtonBackground = new ButtonDrawable(density);
        // The drawable's inset is added on every side so the text stays inside the drawn shape.
        // Horizontal padding also adds half the height for the rounded ends: with a 46 dp height
        // that is 23 dp plus the inset.
        int playInset = Math.round(playButtonBackground.inset);
        int playHeight = dp(46);
        playButton.setPadding(Math.round(playHeight * 0.5f) + playInset, playInset, Math.round(playHeight * 0.5f) + playInset, playInset);
        // Text auto-sizes from 10 to 21 sp in 1 sp steps to fit the single line.
        playButton.setAutoSizeTextTypeUniformWithConfiguration(10, 21, 1, TypedValue.COMPLEX_UNIT_SP);
        playButton.setBackground(playButtonBackground);
        playButton.setClickable(true);
        playButton.setOnClickListener(new ClickListener(this, 0));
        playButton.setOnTouchListener(new PressListener(this));
        // The width is at most 270 dp and at least 24 dp narrower than the trailer column. The
        // layout then adds the inset twice on each axis.
        int playWidth = Math.min(dp(270), trailerWidth - dp(24));
        LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(playWidth + playInset * 2,
            playHeight + playInset * 2);
        playParams.topMargin = dp(2);
        column.addView(playButton, playParams);

        // Runs from 0 to 1 and back every 1100 ms, forever. AnimationUpdateListener with code 0
        // receives each value, and nothing in this class cancels it.
        ValueAnimator glowAnimator = ValueAnimator.ofFloat(0f, 1f);
        glowAnimator.setDuration(1100);
        glowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        glowAnimator.setRepeatMode(ValueAnimator.REVERSE);
        glowAnimator.addUpdateListener(new AnimationUpdateListener(this, 0));
        glowAnimator.start();

        statusText = new TextView(this);
        statusText.setTextColor(Theme.withAlpha(Theme.statusColor, 0.9f));
        statusText.setShadowLayer(dp(3), 0, dp(1), Color.BLACK);
        statusText.setGravity(Gravity.CENTER);
        statusText.setMaxLines(2);
        statusText.setPadding(dp(14), dp(2), dp(14), 0);
        statusText.setAutoSizeTextTypeUniformWithConfiguration(7, 10, 1, TypedValue.COMPLEX_UNIT_SP);
        // ClickListener codes: 0 for the play button, 1 for the status line, 2 to 4 for the links,
        // and 5 for the group link in the unsupported dialog.
        statusText.setOnClickListener(new ClickListener(this, 1));
        column.addView(statusText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(34)));

        TextView licensesLink = createLink("Licenses");
        licensesLink.setOnClickListener(new ClickListener(this, 2));
        TextView sendLogLink = createLink("Send log");
        sendLogLink.setOnClickListener(new ClickListener(this, 3));
        LinearLayout linksRow = new LinearLayout(this);
        linksRow.setOrientation(LinearLayout.HORIZONTAL);
        linksRow.setGravity(Gravity.CENTER);
        linksRow.addView(licensesLink);
        linksRow.addView(sendLogLink);
        column.addView(linksRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView madeByLink = createLink("Created by HAYATO  ·  YouTube");
        madeByLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        madeByLink.setOnClickListener(new ClickListener(this, 4));
        LinearLayout.LayoutParams madeByParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        madeByParams.bottomMargin = dp(14);
        column.addView(madeByLink, madeByParams);

        RoundedFrame cardFrame = new RoundedFrame(this);
        cardFrame.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        trailerPlayer.addView(cardFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (trailerEnabled) {
            trailerPlayer.paused = false;
            if (trailerPlayer.player == null && trailerPlayer.source != null) {
                trailerPlayer.startPlayback();
            } else if (trailerPlayer.player != null) {
                try {
                    trailerPlayer.player.start();
                } catch (IllegalStateException ignored) {
                }
            }
        }
        trailerView = trailerPlayer;
        contentRow.addView(trailerView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.36f));

        LinearLayout rightColumn = new LinearLayout(this);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setGravity(Gravity.CENTER_VERTICAL);

        int resolutionValue = Math.min(6, prefs.getInt("menu_resolution_v4", 1));
        OptionSelector resolutionSelector = new OptionSelector(this, RESOLUTION_OPTIONS, RESOLUTION_SHORT_LABELS, resolutionValue);
        resolutionSelector.setCompact(true);
        LinearLayout resolutionCard = createCard("Resolution", resolutionSelector);
        resolutionSelector.setListener(new ChoiceListener(this, resolutionSelector, resolutionCard, 0));
        // Clamped to 0..2 with a default of 2, the same as in writeConfig.
        int fpsIndex = Math.max(0, Math.min(2, prefs.getInt("menu_fps", 2)));
        OptionSelector fpsSelector = new OptionSelector(this, FPS_VALUES, null, fpsIndex);
        fpsSelector.setCompact(true);
        fpsSelector.rowHeight = 30f;
        fpsSelector.labelSize = 14f;
        fpsSelector.hintSize = 10f;
        // Re-measure with the new proportions.
        fpsSelector.requestLayout();
        // A view that has not been laid out has width 0, so on first creation this branch is
        // normally skipped and the next layout pass applies the new sizes.
        if (fpsSelector.getWidth() > 0) {
            fpsSelector.onSizeChanged(fpsSelector.getWidth(), fpsSelector.getHeight(),
                fpsSelector.getWidth(), fpsSelector.getHeight());
        }
        LinearLayout fpsCard = createCard("FPS", fpsSelector);
        fpsSelector.setListener(new ChoiceListener(this, fpsSelector, fpsCard, 5));

        // Resolution wider than FPS (1.7 vs 1.0).
        float[] rowWeights = new float[] { 1.7f, 1f };
        View[] topRow = new View[] { resolutionCard, fpsCard };
        LinearLayout topRowLayout = createRow(topRow);
        // Replaces the equal weights set by createRow: with 1.7 and 1, resolution gets about 63%
        // of the row width and FPS about 37%.
        for (int index = 0; index < 2; index++) {
            ((LinearLayout.LayoutParams) topRow[index].getLayoutParams()).weight = rowWeights[index];
        }
        rightColumn.addView(topRowLayout);
        String[] screenModeOptions = new String[] { "16:9", "Stretch" };
        // Passed through without a clamp; writeConfig treats any nonzero value as Stretch.
        int screenModeStored = prefs.getInt("menu_screen_v3", 0);
        OptionSelector screenModeSelector = new OptionSelector(this, screenModeOptions, null, screenModeStored);
        screenModeSelector.setCompact(true);
        LinearLayout screenModeCard = createCard("Screen", screenModeSelector);
        screenModeSelector.setListener(new ChoiceListener(this, screenModeSelector, screenModeCard, 6));
        int antialiasingStored = prefs.getInt("menu_antialiasing", 0);
        OptionSelector antialiasingSelector = new OptionSelector(this, ANTIALIASING_LABELS, null, antialiasingStored);
        antialiasingSelector.setCompact(true);
        LinearLayout antialiasingCard = createCard("Anti-aliasing", antialiasingSelector);
        int[] antialiasingBursts = new int[] { 11, 4, 4 };
        antialiasingSelector.setListener(new CycleListener(this, antialiasingSelector, antialiasingBursts, antialiasingCard, 0));
        int upscalingStored = Math.max(0, Math.min(1, prefs.getInt("menu_upscaling", 0)));
        OptionSelector upscalingSelector = new OptionSelector(this, SCALING_LABELS, null, upscalingStored);
        upscalingSelector.setCompact(true);
        LinearLayout upscalingCard = createCard("Screen scaling", upscalingSelector);
        int[] upscalingBursts = new int[] { 16, 12, 2 };
        upscalingSelector.setListener(new CycleListener(this, upscalingSelector, upscalingBursts, upscalingCard, 1));
        rightColumn.addView(createRow(screenModeCard, antialiasingCard, upscalingCard));

        boolean showStats = prefs.getBoolean("menu_stats", true);
        ToggleSwitch statsSwitch = new ToggleSwitch(this, showStats);
        LinearLayout statsCard = createToggleRow("FPS overlay", "FPS, CPU and RAM", statsSwitch);
        statsSwitch.setListener(new ToggleListener(this, statsSwitch, statsCard, 1));
        LinearLayout unlock100Card = null;
        // The 100% save toggle appears only when such a save exists, and its state follows the
        // marker file. That decides whether the row below has three cards or two.
        if (GameStorage.hasSave100(this)) {
            boolean unlocked = GameStorage.getSave100Marker(this).isFile();
            ToggleSwitch unlockSwitch = new ToggleSwitch(this, unlocked);
            unlock100Card = createToggleRow("100% save", "everything unlocked", unlockSwitch);
            unlockSwitch.setListener(new ToggleListener(this, unlockSwitch, unlock100Card, 2));
        }
        boolean performance = prefs.getBoolean("menu_performance", false);
        ToggleSwitch performanceSwitch = new ToggleSwitch(this, performance);
        LinearLayout performanceCard = createToggleRow("Performance", "no shadows, any resolution", performanceSwitch);
        performanceSwitch.setListener(new ToggleListener(this, performanceSwitch, performanceCard, 3));
        rightColumn.addView(unlock100Card != null
            ? createRow(performanceCard, statsCard, unlock100Card)
            : createRow(performanceCard, statsCard));

        // Controller card: MAP opens the button mapping.
        LinearLayout controllerRow = new LinearLayout(this);
        controllerRow.setOrientation(LinearLayout.HORIZONTAL);
        controllerRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView controllerText = new TextView(this);
        controllerText.setText("Xbox 360 · PS3");
        controllerText.setTextColor(0xfff5ead6);
        controllerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
        controllerText.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        controllerRow.addView(controllerText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView mapButton = createButton("MAP");
        controllerRow.addView(mapButton, new LinearLayout.LayoutParams(dp(78), dp(32)));
        LinearLayout controllerCard = createCard("Controller", controllerRow);
        // ExpandListener receives both the button and its card.
        mapButton.setOnClickListener(new ExpandListener(this, mapButton, controllerCard));

        LinearLayout saveRow = new LinearLayout(this);
        saveRow.setOrientation(LinearLayout.HORIZONTAL);
        saveRow.setGravity(Gravity.CENTER_VERTICAL);
        saveInfoText = new TextView(this);
        saveInfoText.setTextColor(0xeeede3d0);
        saveInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
        saveInfoText.setMaxLines(2);
        saveRow.addView(saveInfoText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView importButton = createButton("Import");
        saveRow.addView(importButton, new LinearLayout.LayoutParams(dp(74), dp(30)));
        LinearLayout saveCard = createCard("Game save", saveRow);
        // ActionClickListener codes: 0 changes the driver, 1 installs DLC, 2 imports a save.
        importButton.setOnClickListener(new ActionClickListener(this, importButton, 2));
        refreshSaveInfo();

        // The driver card exists only when custom drivers are supported. Otherwise gpuStatusText
        // stays null and the save card fills the row alone.
        if (GameStorage.supportsCustomDrivers()) {
            LinearLayout gpuRow = new LinearLayout(this);
            gpuRow.setOrientation(LinearLayout.HORIZONTAL);
            gpuRow.setGravity(Gravity.CENTER_VERTICAL);
            gpuStatusText = new TextView(this);
            gpuStatusText.setTextColor(0xeeede3d0);
            gpuStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
            gpuStatusText.setMaxLines(2);
            gpuRow.addView(gpuStatusText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView changeDriver = createButton("Change");
            changeDriver.setOnClickListener(new ActionClickListener(this, changeDriver, 0));
            gpuRow.addView(changeDriver, new LinearLayout.LayoutParams(dp(66), dp(30)));
            rightColumn.addView(createRow(saveCard, createCard("GPU driver", gpuRow)));
            updateGpuDriverStatus();
        } else {
            rightColumn.addView(createRow(saveCard));
        }

        LinearLayout dlcRow = new LinearLayout(this);
        dlcRow.setOrientation(LinearLayout.HORIZONTAL);
        dlcRow.setGravity(Gravity.CENTER_VERTICAL);
        dlcStatusText = new TextView(this);
        dlcStatusText.setTextColor(Theme.withAlpha(Theme.statusColor, 0.93f));
        dlcStatusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
        dlcStatusText.setMaxLines(2);
        dlcRow.addView(dlcStatusText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView installDlc = createButton("Install");
        installDlc.setOnClickListener(new ActionClickListener(this, installDlc, 1));
        dlcRow.addView(installDlc, new LinearLayout.LayoutParams(dp(74), dp(30)));
        rightColumn.addView(createRow(createCard("DLC (costumes)", dlcRow)));
        // Called here because dlcStatusText did not exist yet when earlier code could have
        // refreshed it.
        updateDlcStatus();

        int sharpnessValue = Math.max(0, Math.min(3, prefs.getInt("menu_sharpness", 0)));
        OptionSelector sharpnessSelector = new OptionSelector(this, SHARPNESS_LABELS, null, sharpnessValue);
        sharpnessSelector.setCompact(true);
        LinearLayout sharpnessCard = createCard("Sharpness", sharpnessSelector);
        sharpnessSelector.setListener(new ChoiceListener(this, sharpnessSelector, sharpnessCard, 1));

        boolean ptbr = prefs.getBoolean("menu_ptbr", false);
        ToggleSwitch ptbrSwitch = new ToggleSwitch(this, ptbr);
        LinearLayout ptbrCard = createToggleRow("PT-BR",
            "Portuguese text", ptbrSwitch);
        ptbrSwitch.setListener(new ToggleListener(this, ptbrSwitch, ptbrCard, 0));
        rightColumn.addView(createRow(sharpnessCard, ptbrCard, controllerCard));

        int frameGenerationStored = Math.max(0, Math.min(3, prefs.getInt("menu_framegen", 0)));
        OptionSelector frameGenerationSelector = new OptionSelector(this, FRAMEGEN_LABELS, null, frameGenerationStored);
        frameGenerationSelector.setCompact(true);
        LinearLayout frameGenerationCard = createCard("Frame generation (AMD)", frameGenerationSelector);
        frameGenerationSelector.setListener(new ChoiceListener(this, frameGenerationSelector, frameGenerationCard, 2));
        int frameGenerationModeStored = Math.max(0, Math.min(1, prefs.getInt("menu_framegen_mode", 1)));
        OptionSelector frameGenerationModeSelector = new OptionSelector(this, FRAMEGEN_MODE_LABELS, null, frameGenerationModeStored);
        frameGenerationModeSelector.setCompact(true);
        LinearLayout frameGenerationModeCard = createCard("AMD FG mode", frameGenerationModeSelector);
        frameGenerationModeSelector.setListener(new ChoiceListener(this, frameGenerationModeSelector, frameGenerationModeCard, 3));
        rightColumn.addView(createRow(frameGenerationCard, frameGenerationModeCard));

        int screenHzStored = Math.max(0, Math.min(3, prefs.getInt("menu_screen_hz", 0)));
        OptionSelector screenHzSelector = new OptionSelector(this, SCREEN_HZ_LABELS, null, screenHzStored);
        screenHzSelector.setCompact(true);
        LinearLayout screenHzCard = createCard("Screen (Hz)", screenHzSelector);
        screenHzSelector.setListener(new ChoiceListener(this, screenHzSelector, screenHzCard, 4));
        rightColumn.addView(createRow(screenHzCard));

        tipText = new TextView(this);
        tipText.setText("Tap an option: each one triggers a jutsu. ⚠ FXAA+, FSR and Sharpness are demanding; if FPS drops, use Off and Normal.");
        tipText.setTextColor(0xe6ede3d0);
        tipText.setShadowLayer(dp(3), 0, dp(1), Color.BLACK);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
        tipText.setMaxLines(2);
        tipText.setPadding(dp(6), dp(2), dp(6), 0);
        rightColumn.addView(tipText);
        // Added to cards so the tip slides in last.
        cards.add(tipText);

        RoundedFrame rightFrame = new RoundedFrame(this);
        rightFrame.addView(rightColumn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The weights 0.36 and 0.64 add up to 1 for the two columns.
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.64f);
        rightParams.leftMargin = dp(18);
        contentRow.addView(rightFrame, rightParams);

        // The overlay is added last so it draws above every other view.
        rootFrame.addView(overlayView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootFrame);

        // System bars are hidden and come back only briefly after a swipe.
        getWindow().setDecorFitsSystemWindows(false);
        WindowInsetsController insetsController = getWindow().getInsetsController();
        if (insetsController != null) {
            insetsController.hide(WindowInsets.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        animating = false;
        backgroundView.applyTheme(0, false);
        spinnerView.applyTheme(0, false);
        overlayView.setAccent(Theme.themes[0].accent);
        // Starts the 6.5-second timer that posts DelayedTask with code 0.
        scheduleHide();
        trailerView.setAlpha(0f);
        trailerView.setTranslationX(-dp(40));
        trailerView.animate().alpha(1f).translationX(0).setDuration(500).setInterpolator(new DecelerateInterpolator(1.6f)).start();

        // Cards slide in one after another.
        for (int index = 0; index < cards.size(); index++) {
            View card = cards.get(index);
            card.setAlpha(0f);
            card.setTranslationX(dp(60));
            // Each card starts 150 ms plus 80 ms per index, so the card at index 4 starts at 470
            // ms.
            card.animate().alpha(1f).translationX(0).setStartDelay(index * 80L + 150L)
                .setDuration(420).setInterpolator(new DecelerateInterpolator(1.6f)).start();
        }
        // Set before the extras are handled, so a later onResume also restarts the trailer and the
        // hide timer.
        started = true;
        String importDriver = getIntent().getStringExtra("importDriver");
        if (importDriver != null) {
            // The driver file is opened through the content resolver from a file URI. Any failure,
            // including a null import result, is logged and skipped, and the config is rewritten
            // either way.
            try {
                Uri source = Uri.fromFile(new File(importDriver));
                GpuDriver imported;
                try (InputStream driverInput = getContentResolver().openInputStream(source)) {
                    imported = GameStorage.importDriver(this, driverInput);
                }
                setGpuDriver(imported.id);
            } catch (Exception badDriver) {
                Log.e("naruto", "importDriver: " + badDriver.getMessage());
            }
            writeConfig();
        }
        String importSavePath = getIntent().getStringExtra("importSave");
        if (importSavePath != null) {
            // importSave kills any ":game" process before importing.
            importSave(Uri.fromFile(new File(importSavePath)));
        }

        String selectDriverId = getIntent().getStringExtra("selectDriver");
        if (selectDriverId != null) {
            // The id is stored without checking; getSelectedDriver loads it from the driver dir
            // later.
            setGpuDriver(selectDriverId);
            writeConfig();
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes the pending hide task so it cannot run while paused; onResume posts it again
        // once started is set.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (trailerPlayer != null) {
            trailerPlayer.paused = true;
            trailerPlayer.stopPlayback();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (previewMode) return;
        if (updateChecker == null) {
            updateChecker = new UpdateChecker(this, "example-author/naruto-x-boruto-connections-port-nativo");
        }
        // Resume a pending install once the install permission is granted.
        if (updateChecker.pendingInstall != null && updateChecker.context.getPackageManager().canRequestPackageInstalls()) {
            File pending = updateChecker.pendingInstall;
            updateChecker.pendingInstall = null;
            updateChecker.install(pending);
        } else if (!updateChecker.resumed) {
            updateChecker.resumed = true;
        }
        if (started) {
            scheduleHide();
            if (trailerPlayer != null && trailerEnabled) {
                trailerPlayer.paused = false;
                if (trailerPlayer.player == null && trailerPlayer.source != null) {
                    trailerPlayer.startPlayback();
                } else if (trailerPlayer.player != null) {
                    try {
                        trailerPlayer.player.start();
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
        }
        updateStatus();
        refreshSaveInfo();
        // A leftover marker means the game closed while testing a driver.
        File tested = getExternalFilesDir(null) == null ? null : new File(getExternalFilesDir(null), "gpu_driver_testing");
        if (tested != null && tested.isFile()) {
            // The marker is deleted before the dialog so the prompt appears once per occurrence.
            // No dialog appears when no custom driver is selected.
            tested.delete();
            GpuDriver driver = getSelectedDriver();
            if (driver != null) {
                createDialogBuilder()
                    .setTitle("The game closed with driver " + driver.displayName())
                    .setMessage("It may be incompatible with this phone. Return to the system driver?")
                    .setPositiveButton("Use system driver", new PositiveClickListener(1, this))
                    .setNegativeButton("Keep", null)
                    .show();
            }
        }
        if (!prefs.getBoolean("save100_default_done", false) && GameStorage.hasSave100(this)) {
            // The done flag is stored before the attempt, so a failure is not retried on later
            // resumes.
            prefs.edit().putBoolean("save100_default_done", true).apply();
            if (!GameStorage.getSave100Marker(this).isFile()) {
                try {
                    GameStorage.enableSave100(this);
                    // recreate() rebuilds the activity so the toggle reflects the new marker file.
                    recreate();
                } catch (IOException e) {
                    showWarning("Could not enable the 100% save: " + e.getMessage());
                }
            }
        }
        // Warn about GPU features the game relies on.
        File driverReport = getExternalFilesDir(null) == null ? null : new File(getExternalFilesDir(null), "gpu_caps.txt");
        if (driverReport != null && driverReport.isFile()) {
            Map<String, String> caps = new HashMap<String, String>();
            try (BufferedReader reader = new BufferedReader(new FileReader(driverReport))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int equals = line.indexOf('=');
                    // The key is the text before the first '=' and is not trimmed; only the value
                    // is trimmed.
                    if (equals > 0) caps.put(line.substring(0, equals), line.substring(equals + 1).trim());
                }
            } catch (IOException cannotReadCaps) {
                caps = null;
            }
            if (caps != null) {
                StringBuilder missing = new StringBuilder();
                // Only an explicit "0" counts as missing, and an absent key is treated as present.
                // Items are joined with commas: geometryShader=0 and depthClamp=0 give " geometry
                // shader, depth clamp".
                if ("0".equals(caps.get("independentBlend"))) missing.append(" independent color blending (the game cannot start)");
                if ("0".equals(caps.get("geometryShader"))) missing.append(missing.length() > 0 ? "," : "").append(" geometry shader");
                if ("0".equals(caps.get("depthClamp"))) missing.append(missing.length() > 0 ? "," : "").append(" depth clamp");
                if (missing.length() > 0) {
                    // If the report has no name line, the text shows "null".
                    showWarning("Warning: this device's GPU ("
                        + caps.get("name") + ") lacks" + missing
                        + ". Particles and shadows may be missing.");
                }
            }
        }
        new Thread(new DriverInitTask(this, 1)).start();
        // A true result means the stored verdict marked the GPU unsupported.
        if (checkCompatibility()) showUnsupportedDialog();
    }

    /**
     * Later warnings overwrite earlier ones in the tip line. Does nothing in preview mode, where
     * tipText is null.
     */
    public final void showWarning(String message) {
        if (tipText != null) tipText.setText(message);
    }

    public final void setGpuDriver(String id) {
        // apply() updates the in-memory prefs at once, so the status refresh right after already
        // reads the new id.
        prefs.edit().putString("gpu_driver", id).apply();
        updateGpuDriverStatus();
    }

    /**
     * A missing or empty id means the system driver and returns null, which every caller here
     * treats as "system".
     */
    public final GpuDriver getSelectedDriver() {
        String id = prefs.getString("gpu_driver", "");
        return id == null || id.isEmpty()
            ? null
            : GameStorage.loadDriver(new File(GameStorage.getDriverDir(this), id));
    }

    /**
     * Attaches only the log files that exist, exposed as content URIs under this package's ".logs"
     * authority. With none, shows a hint dialog instead. The body reports device and settings; FPS
     * shows "30" whenever performance mode is on.
     */
    public final void sendLog(boolean preferTelegram) {
        File base = getExternalFilesDir(null);
        ArrayList<Uri> attachments = new ArrayList<Uri>();
        for (String name : LogProvider.LOG_FILES) {
            if (base != null && new File(base, name).isFile()) {
                attachments.add(Uri.parse("content://" + getPackageName() + ".logs/" + name));
            }
        }
        if (attachments.isEmpty()) {
            createDialogBuilder()
                .setMessage("No log yet: launch the game once, then try again.")
                .setPositiveButton("OK", null)
                .show();
            return;
        }
        int resolutionIndex = Math.max(0, Math.min(6, prefs.getInt("menu_resolution_v4", 1)));
        // SOC_MODEL exists only from API 31, so older devices report Build.HARDWARE.
        String report = "Device: " + Build.MANUFACTURER + " " + Build.MODEL
            + " (" + (Build.VERSION.SDK_INT >= 31 ? Build.SOC_MODEL : Build.HARDWARE)
            + ", Android " + Build.VERSION.RELEASE + ")"
            + "\nResolution: " + RESOLUTION_LABELS[resolutionIndex]
            + ", FPS: " + (prefs.getBoolean("menu_performance", false)
                ? "30"
                : FPS_VALUES[Math.max(0, Math.min(2, prefs.getInt("menu_fps", 2)))])
            + ", anti-aliasing: " + ANTIALIASING_LABELS[Math.max(0, Math.min(2, prefs.getInt("menu_antialiasing", 0)))]
            + ", scaling: " + SCALING_LABELS[Math.max(0, Math.min(1, prefs.getInt("menu_upscaling", 0)))]
            + "\nDriver: " + (getSelectedDriver() == null ? "sistema" : getSelectedDriver().displayName());
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("text/plain");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        send.putExtra(Intent.EXTRA_SUBJECT, "Log - Naruto Storm");
        send.putExtra(Intent.EXTRA_TEXT, report + "\nGrupo: https://group.example/hayato_ports");
        // Lets the receiving app read the content URIs of the attached logs.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (preferTelegram) {
            // Try known Telegram clients; the chooser is the fallback.
            for (String telegram : new String[] { "org.telegram.messenger", "org.telegram.messenger.web", "org.thunderdog.challegram" }) {
                try {
                    // getPackageInfo throws when the package is absent. A failure in startActivity
                    // falls through the same way, to the next package and finally the chooser.
                    getPackageManager().getPackageInfo(telegram, 0);
                    send.setPackage(telegram);
                    startActivity(send);
                    return;
                } catch (Exception notInstalled) {
                    // try the next one
                }
            }
        }
        startActivity(Intent.createChooser(send, "Send log"));
    }

    /**
     * Builds a custom body with a message, a large send-log button and a group link, inside a
     * plain AlertDialog.
     */
    public final void showUnsupportedDialog() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), dp(12), dp(20), dp(8));
        TextView message = new TextView(this);
        // Only the "no_bda" reason adds a note. An empty gpuName falls back to a fixed word.
        String reasonNote = "no_bda".equals(gpuReason) ? " (Vulkan 1.2 buffer device address)" : "";
        message.setText("This phone's GPU (" + (gpuName.isEmpty() ? "desconhecida" : gpuName)
            + ") lacks features required by the game renderer" + reasonNote + ", so the game cannot run on it yet."
            + "\n\nSend the log to Hayato: it identifies the missing features and helps support more phones.");
        message.setTextColor(0xfffff0e0);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        body.addView(message);
        TextView logButton = new TextView(this);
        logButton.setText("SEND LOG TO HAYATO");
        logButton.setGravity(Gravity.CENTER);
        logButton.setTextColor(0xffffffff);
        logButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        logButton.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable pill = new GradientDrawable();
        pill.setColor(0xffc2410c);
        pill.setCornerRadius(dp(10));
        logButton.setBackground(pill);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(64));
        buttonParams.topMargin = dp(16);
        body.addView(logButton, buttonParams);
        TextView groupLink = new TextView(this);
        groupLink.setText("Open Hayato's group: group.example/hayato_ports");
        groupLink.setGravity(Gravity.CENTER);
        groupLink.setTextColor(0xff7dd3fc);
        groupLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        groupLink.setPaintFlags(groupLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        groupLink.setPadding(0, dp(12), 0, dp(4));
        groupLink.setOnClickListener(new ClickListener(this, 5));
        body.addView(groupLink);
        Dialog dialog = new AlertDialog.Builder(this)
            .setTitle("Unsupported phone")
            .setView(body)
            .setNegativeButton("Close", null)
            .create();
        // The listener is attached after create() because DialogAction needs the dialog object.
        logButton.setOnClickListener(new DialogAction(this, dialog, 1));
        dialog.show();
    }

    public final TextView createLink(String text) {
        TextView link = new TextView(this);
        link.setText(text);
        link.setTextColor(Theme.withAlpha(Theme.titleColor, 0.9f));
        link.setShadowLayer(dp(3), 0, dp(1), Color.BLACK);
        link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setPadding(dp(8), dp(2), dp(8), dp(2));
        link.setGravity(Gravity.CENTER);
        return link;
    }

    /**
     * Every call removes all pending callbacks before posting, so only the latest DelayedTask
     * waits and each call restarts the 6.5-second countdown.
     */
    public final void scheduleHide() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new DelayedTask(this, 0), 6500);
    }

    /**
     * Stacks a title and a one-line description to the left of the scaled-down switch, then wraps
     * it in an untitled card, which createCard also adds to cards.
     */
    public final LinearLayout createToggleRow(String label, String description, ToggleSwitch toggle) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout labels = new LinearLayout(this);
        labels.setOrientation(LinearLayout.VERTICAL);
        TextView title = createSectionTitle(label, 12f);
        title.setLetterSpacing(0.06f);
        title.setSingleLine(true);
        labels.addView(title);
        TextView info = new TextView(this);
        info.setText(description);
        info.setTextColor(0xaaede3d0);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.5f);
        info.setMaxLines(1);
        labels.addView(info);
        content.addView(labels, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        toggle.setScaleX(0.85f);
        toggle.setScaleY(0.85f);
        content.addView(toggle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return createCard(null, content);
    }

    /**
     * Every card is appended to cards as a side effect, so each one takes part in the staggered
     * entrance animation.
     */
    public final LinearLayout createCard(String title, View content) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dp(15), dp(7), dp(15), dp(8));
        card.setBackground(new CardDrawable(density, false));
        if (title != null) {
            TextView titleView = createSectionTitle(title, 12.5f);
            titleView.setPadding(dp(2), 0, 0, dp(3));
            card.addView(titleView);
        }
        card.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cards.add(card);
        return card;
    }

    public final void updateDlcStatus() {
        if (dlcStatusText == null) return;
        int packages = GameStorage.listInstalledDlc(this).size();
        // Two or more installed packages count as done, the same threshold ensureDlcInstalled
        // uses.
        if (packages >= 2) {
            dlcStatusText.setText("DLC: " + packages + " packages installed ✓");
            return;
        }
        String directory = prefs.getString("gameDirectory", null);
        File listing = directory == null ? null : new File(directory, "Content/0000000000000000/4E4D0868/00000002");
        String[] entries = listing == null ? null : listing.list();
        // Otherwise reports whether the game folder's DLC directory has any entries, using the
        // same path ensureDlcInstalled checks.
        boolean available = entries != null && entries.length > 0;
        dlcStatusText.setText(available
            ? "DLC found in the game folder (installed automatically when playing)"
            : "DLC: not found in the game folder (Content/…/00000002)");
    }

    public final void updateGpuDriverStatus() {
        if (gpuStatusText == null) return;
        GpuDriver driver = getSelectedDriver();
        // A null driver, meaning no id is stored, shows the system-driver label.
        gpuStatusText.setText(driver == null ? "System (phone default)" : driver.displayName());
    }
}
