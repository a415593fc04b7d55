/*
 * Robolectric tests that drive the launcher through its real screens. They start the activity with
 * intent extras, find views by type or text in the view tree, tap them, and check the ini it
 * writes, the activities it starts, and its dialogs, toasts and files. Background work is awaited
 * by idling the main looper in a polling loop. Each test builds the folders, saves and zip
 * packages it needs in emulated storage.
 */
package com.solsarex.port;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import common.GameStorage;
import common.OptionSelector;
import common.PreviewView;
import common.ToggleSwitch;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private Context context;
    /**
     * The app's external files directory, where the ini, logs and result files are read from.
     */
    private File files;

    @Before
    public void setUp() {
        // Sets up an external storage directory before any test asks for one.
        ShadowEnvironment.addExternalDir("sdcard");
        context = RuntimeEnvironment.getApplication();
        files = context.getExternalFilesDir(null);
    }

    // Helpers

    private LauncherActivity start(String... extras) {
        Intent intent = new Intent(context, LauncherActivity.class);
        // Extras come as name and value pairs: start("gameDirectory", path) puts one extra.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup drives the activity through creation and resume, so the screen is fully built when
        // it is returned.
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /** A folder under the shared storage root holding a default.xex of the given size. */
    private File gameFolder(String name, long xexSize) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        // setLength makes a file of the exact size without writing content; the tests vary only
        // the size.
        try (RandomAccessFile xex = new RandomAccessFile(new File(folder, "default.xex"), "rw")) {
            xex.setLength(xexSize);
        }
        return folder;
    }

    private static Uri tree(String relative) {
        // Builds the tree URI the folder picker would return for a path on the primary volume,
        // such as primary:Connections.
        return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + relative);
    }

    private Map<String, String> ini() throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String line : Files.readAllLines(new File(files, "naruto.ini").toPath())) {
            // Splits on the first " = " only, so later ones stay in the value; a line without one
            // maps to an empty value.
            String[] pair = line.split(" = ", 2);
            values.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return values;
    }

    private static void write(File file, String text) throws IOException {
        // Creates missing parent folders, so a test can write a deep path in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Depth-first with the parent before its children, so get(0) is the first match in tree
        // order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static TextView text(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text)) return view;
        }
        throw new AssertionError("no view reads " + text);
    }

    private static View root(LauncherActivity activity) {
        return activity.getWindow().getDecorView();
    }

    private static OptionSelector selector(LauncherActivity activity, String[] labels) {
        for (OptionSelector selector : views(root(activity), OptionSelector.class)) {
            // Compares by identity: the selector is found because it holds the very array object
            // the activity exposes.
            if (selector.labels == labels) return selector;
        }
        throw new AssertionError("no selector");
    }

    private static ToggleSwitch toggle(LauncherActivity activity, String title) {
        // Toggle titles are shown with a leading diamond; the switch is searched for under the
        // parent of the title's parent.
        View labels = (View) text(root(activity), "◆ " + title).getParent();
        return views((View) labels.getParent(), ToggleSwitch.class).get(0);
    }

    private static void tap(OptionSelector selector, int index) {
        // Taps the centre of the cell: index 3 of 4 labels on an 800 px selector gives x = 700.
        float x = selector.getWidth() * (index + 0.5f) / selector.labels.length;
        // DOWN and then UP at the same point, because the selector acts only on the lift.
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Runs the main looper until the background work has posted its result. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 tries 10 ms apart, about five seconds, idling the main looper each time so
        // that posted results can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments alternate between entry name and entry text.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Driver metadata whose libraryName matches the library entry that the accepted packages
     * include.
     */
    private static final String META = "{\"name\":\"Turnip\",\"driverVersion\":\"24.1\",\"libraryName\":\"vulkan.ad07.so\"}";

    // The launcher opens

    @Test
    public void launcherOpensAndAsksForFileAccessThenForTheFolder() {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Refuses the app op first, so the launcher has to ask for file access; the same op is
        // allowed again further down to reach the next prompt.
        shadowOf(appOps).setMode(92, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        LauncherActivity activity = start();
        assertEquals("Tap CHOOSE FOLDER and allow file access.", activity.statusText.getText().toString());
        assertEquals("CHOOSE FOLDER", activity.playButton.getText().toString());
        // With access refused, the button opens the system settings for all-files access.
        activity.playButton.performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(appOps).setMode(92, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // A fresh start reads the new mode; no folder is stored yet, so the button still asks for
        // one.
        activity = start();
        assertTrue(activity.statusText.getText().toString().startsWith("Choose the Naruto × Boruto Connections folder"));
        assertEquals("CHOOSE FOLDER", activity.playButton.getText().toString());
    }

    // Choose the game folder

    @Test
    public void folderFromTheTreeIsKeptOnlyWithASmallDefaultXex() throws IOException {
        // The two folders differ only in the size of default.xex: 4 MiB is accepted and 9 MiB is
        // refused.
        File good = gameFolder("Connections", 4 * 1024 * 1024);
        gameFolder("Revolution", 9 * 1024 * 1024);
        LauncherActivity activity = start();
        // Tapping the status text opens the tree picker.
        activity.statusText.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // Request code 1 is the folder pick; the result is passed in directly instead of coming
        // from the picker.
        activity.onActivityResult(1, LauncherActivity.RESULT_OK, new Intent().setData(tree("Connections")));
        assertEquals(good.getPath() + "  •  tap to change", activity.statusText.getText().toString());
        assertEquals("PLAY", activity.playButton.getText().toString());

        activity.onActivityResult(1, LauncherActivity.RESULT_OK, new Intent().setData(tree("Revolution")));
        // A refused folder shows a dialog and leaves the earlier folder stored.
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("This is not a Naruto × Boruto Connections folder"));
        assertEquals(good.getPath(), activity.prefs.getString("gameDirectory", null));
    }

    // Play

    @Test
    public void playWritesTheIniAndStartsTheEngine() throws IOException {
        File folder = gameFolder("Game", 4 * 1024 * 1024);
        // A gameDirectory extra is taken as the chosen folder.
        LauncherActivity activity = start("gameDirectory", folder.getPath());
        activity.playButton.performClick();
        assertEquals(folder.getPath(), ini().get("game_directory"));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());

        // Starts the engine activity from the exact intent the launcher sent, so its extras pass
        // through.
        GameActivity engine = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        String shown = views(engine.getWindow().getDecorView(), TextView.class).get(0).getText().toString();
        assertTrue(shown, shown.startsWith("Engine stand-in: render 960x544 at 60 FPS"));
        // The first log file must record the same render size the screen shows.
        assertTrue(read(new File(files, LogProvider.LOG_FILES[0])).contains("render 960x544"));
    }

    // Install the DLC

    @Test
    public void installCopiesTheDlcPackagesAndTheCardCountsThem() throws Exception {
        File folder = gameFolder("Game", 4 * 1024 * 1024);
        // DLC packages sit under Content in a fixed title folder; the card reports them as found
        // before anything is copied.
        File dlc = new File(folder, "Content/0000000000000000/4E4D0868/00000002");
        write(new File(dlc, "costume1"), "one");
        write(new File(dlc, "costume2"), "two");
        LauncherActivity activity = start("gameDirectory", folder.getPath());
        assertEquals("DLC found in the game folder (installed automatically when playing)", activity.dlcStatusText.getText().toString());
        text(root(activity), "Install").performClick();
        // Copying runs in the background, so the test waits for the card's count instead of
        // checking at once.
        waitFor(() -> activity.dlcStatusText.getText().toString().equals("DLC: 2 packages installed ✓"));
        assertEquals("two", read(new File(GameStorage.getDlcDir(context), "costume2")));
    }

    // Graphics options

    @Test
    public void aChosenOptionReachesTheIniShowsItsDescriptionAndStays() throws IOException {
        LauncherActivity activity = start();
        // Option 3 maps to 1280x720 both in the render size and in the handheld height key.
        tap(selector(activity, LauncherActivity.RESOLUTION_OPTIONS), 3);
        assertEquals("1280x720", ini().get("render_size"));
        assertEquals("720", ini().get("xnr.sa2_render_height_handheld"));
        assertEquals(LauncherActivity.RESOLUTION_DESCRIPTIONS[3], activity.tipText.getText().toString());

        tap(selector(activity, LauncherActivity.ANTIALIASING_LABELS), 2);
        assertEquals("fxaa_hq", ini().get("antialiasing"));
        assertEquals(LauncherActivity.ANTIALIASING_DESCRIPTIONS[2], activity.tipText.getText().toString());
        tap(selector(activity, LauncherActivity.FPS_VALUES), 1);
        assertEquals("48", ini().get("frame_rate"));

        // Restarting reads the stored indices back into the selectors.
        activity = start();
        assertEquals(3, selector(activity, LauncherActivity.RESOLUTION_OPTIONS).selected);
        assertEquals(2, selector(activity, LauncherActivity.ANTIALIASING_LABELS).selected);
    }

    @Test
    public void writeConfigClampsAStoredIndexOutOfRange() throws IOException {
        LauncherActivity activity = start();
        // Stores indices outside both ranges: 9 clamps to the highest resolution, 2160, and -3
        // clamps to the first antialiasing choice, off.
        activity.prefs.edit().putInt("menu_resolution_v4", 9).putInt("menu_antialiasing", -3).commit();
        activity.writeConfig();
        assertEquals("2160", ini().get("xnr.sa2_render_height_handheld"));
        assertEquals("off", ini().get("antialiasing"));
    }

    // Toggles

    @Test
    public void performanceToggleOverridesTheHeavyImageOptions() throws IOException {
        LauncherActivity activity = start();
        // Antialiasing and upscaling are chosen first, so the performance toggle has something to
        // override.
        tap(selector(activity, LauncherActivity.ANTIALIASING_LABELS), 1);
        tap(selector(activity, LauncherActivity.SCALING_LABELS), 1);
        assertEquals("fsr", ini().get("upscaling"));
        // With PERFORMANCE on, the ini reports off and bilinear whatever was picked.
        toggle(activity, "PERFORMANCE").performClick();
        assertTrue(activity.prefs.getBoolean("menu_performance", false));
        assertEquals("1", ini().get("performance_mode"));
        assertEquals("off", ini().get("antialiasing"));
        assertEquals("bilinear", ini().get("upscaling"));
        toggle(activity, "PT-BR").performClick();
        assertEquals("pt", ini().get("language"));
        // One tap leaves show_stats at 0, so this toggle starts out on.
        toggle(activity, "FPS OVERLAY").performClick();
        assertEquals("0", ini().get("show_stats"));
    }

    // The 100% save

    @Test
    public void firstStartEnablesThe100SaveAndTurningItOffBringsBackTheEarlierSave() throws IOException {
        File save = GameStorage.getSaveFile(context);
        // An existing save is written before the first start, so the test can watch it come back
        // later.
        write(save, "my own save");
        // The first start applies the 100% save and leaves a marker file.
        start();
        assertTrue(GameStorage.getSave100Marker(context).isFile());
        assertTrue(read(save).startsWith("Placeholder for the 100% save"));

        // The second start shows the toggle on; turning it off restores the earlier save and
        // removes the marker.
        LauncherActivity activity = start();
        ToggleSwitch unlock = toggle(activity, "100% SAVE");
        assertTrue(unlock.checked);
        unlock.performClick();
        assertEquals("my own save", read(save));
        assertFalse(GameStorage.getSave100Marker(context).isFile());
    }

    // Import a save

    @Test
    public void aPickedSaveFileReplacesTheSave() throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "backup.bin");
        write(picked, "imported save");
        // A plain start first, so the start without extras has run before the import extra is
        // handled.
        start();
        // importSave passes a file path; the copy runs in the background and ends with a toast.
        LauncherActivity activity = start("importSave", picked.getPath());
        waitFor(() -> "Save imported.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("imported save", read(GameStorage.getSaveFile(context)));
        // A 13-byte save still reads as 1 KB.
        assertTrue(activity.saveInfoText.getText().toString().startsWith("Current save: 1 KB"));

        text(root(activity), "Import").performClick();
        // The first item of the import dialog opens the document picker.
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aPickedFolderGivesItsSaveOrSaysThereIsNone() throws Exception {
        LauncherActivity activity = start();
        // Keeps the current save to show that a failed folder import leaves it unchanged.
        String before = read(GameStorage.getSaveFile(context));
        new File(Environment.getExternalStorageDirectory(), "Empty").mkdirs();
        // Request code 2 is the save-folder pick.
        activity.onActivityResult(2, LauncherActivity.RESULT_OK, new Intent().setData(tree("Empty")));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("No savedata.bin in that folder"));
        assertEquals(before, read(GameStorage.getSaveFile(context)));

        // An upper-case file name, so the lookup has to ignore case.
        write(new File(Environment.getExternalStorageDirectory(), "Saves/SAVEDATA.BIN"), "folder save");
        activity.onActivityResult(2, LauncherActivity.RESULT_OK, new Intent().setData(tree("Saves")));
        waitFor(() -> "Save imported.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("folder save", read(GameStorage.getSaveFile(context)));
    }

    // GPU driver

    @Test
    public void anImportedDriverReachesTheIniAndChangeGoesBackToTheSystemDriver() throws IOException {
        // Sets the reported system-on-chip maker before the driver is imported.
        ShadowBuild.setSystemOnChipManufacturer("QTI");
        File good = new File(files, "driver.zip");
        Files.write(good.toPath(), zip("meta.json", META, "vulkan.ad07.so", "ELF"));
        start();
        // importDriver passes a zip path; the name and version in its meta.json become the status
        // text.
        LauncherActivity activity = start("importDriver", good.getPath());
        assertEquals("Turnip 24.1", activity.gpuStatusText.getText().toString());
        String id = activity.prefs.getString("gpu_driver", "");
        // The driver directory is the imported id under the driver folder, with a trailing slash.
        assertEquals(new File(GameStorage.getDriverDir(context), id).getAbsolutePath() + "/", ini().get("env.NARUTO_GPU_DRIVER_DIR"));
        assertEquals("vulkan.ad07.so", ini().get("env.NARUTO_GPU_DRIVER_LIBRARY"));

        text(root(activity), "Change").performClick();
        // The change dialog lists the system option first, then each imported driver.
        assertArrayEquals(new CharSequence[] { "System (phone default)", "Turnip 24.1" }, shadowOf(latestDialog()).getItems());
        shadowOf(latestDialog()).clickOnItem(0);
        // Choosing the system driver empties both env entries instead of removing them.
        assertEquals("", ini().get("env.NARUTO_GPU_DRIVER_DIR"));
        assertEquals("", ini().get("env.NARUTO_GPU_DRIVER_LIBRARY"));
        assertEquals("System (phone default)", activity.gpuStatusText.getText().toString());
    }

    @Test
    public void aDriverPackageWithoutMetaOrLibraryIsRefusedAndLeavesNothing() throws IOException {
        // The first package lacks meta.json, and the second lacks the library that meta.json
        // names.
        String[][] packages = { { "vulkan.ad07.so", "ELF" }, { "meta.json", META } };
        String[] reasons = { "The package has no meta.json", "The package lacks the library that meta.json names" };
        for (int i = 0; i < 2; i++) {
            try (InputStream input = new java.io.ByteArrayInputStream(zip(packages[i]))) {
                GameStorage.importDriver(context, input);
                fail("accepted a bad package");
            } catch (IOException refused) {
                assertEquals(reasons[i], refused.getMessage());
            }
        }
        // A refused package leaves nothing in the driver folder.
        assertEquals(0, GameStorage.getDriverDir(context).listFiles().length);
    }

    @Test
    public void afterACrashWithADriverTheDialogGoesBackToTheSystemDriver() throws IOException {
        ShadowBuild.setSystemOnChipManufacturer("QTI");
        LauncherActivity activity = start();
        String id = GameStorage.importDriver(context, new java.io.ByteArrayInputStream(zip("meta.json", META, "vulkan.ad07.so", "ELF"))).id;
        activity.setGpuDriver(id);
        // A marker file left behind from a driver test run makes the next start ask about the
        // driver.
        write(new File(files, "gpu_driver_testing"), "");
        // Built without extras, so only the marker can bring up the dialog.
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = latestDialog();
        assertEquals("The game closed with driver Turnip 24.1", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so that anything the click posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.prefs.getString("gpu_driver", null));
        assertEquals("", ini().get("env.NARUTO_GPU_DRIVER_DIR"));
    }

    // Map the controller

    @Test
    public void aKeyMappedForPlayerTwoReachesTheIni() throws IOException {
        LauncherActivity activity = start();
        text(root(activity), "MAP").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ControllerMapActivity map = Robolectric.buildActivity(ControllerMapActivity.class, intent).setup().get();
        // Picks the second option in the map screen's first selector before binding.
        tap(views(map.getWindow().getDecorView(), OptionSelector.class).get(0), 1);
        // The first row waits for a key; pressing B binds it for player two.
        map.rows[0].performClick();
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertTrue(map.rows[0].getText().toString().startsWith("A · ✕   →   "));
        // A trailing ellipsis would mean the row was still waiting for a key.
        assertFalse(map.rows[0].getText().toString().endsWith("…"));

        activity.writeConfig();
        assertEquals(String.valueOf(KeyEvent.KEYCODE_BUTTON_B), ini().get("pad2_a"));
        // Player one keeps A on its first key.
        assertEquals(String.valueOf(KeyEvent.KEYCODE_BUTTON_A), ini().get("pad_a"));
    }

    // Preview the touch controls

    @Test
    public void previewShowsTheControlsOverTheScreenshot() throws IOException {
        File shot = new File(files, "shot.png");
        try (FileOutputStream output = new FileOutputStream(shot)) {
            // A 64 by 36 PNG lets the test recognise its own bitmap by its width.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        LauncherActivity activity = start("previewControls", shot.getPath());
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The preview fills the content: the screenshot image first, with the controls drawn above
        // it.
        FrameLayout preview = (FrameLayout) content.getChildAt(0);
        assertEquals(64, ((BitmapDrawable) ((ImageView) preview.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        assertTrue(preview.getChildAt(1) instanceof PreviewView);
        // Preview mode does not create an update checker.
        assertNull(activity.updateChecker);
    }

    // Send the log

    @Test
    public void sendLogSharesTheLogFilesThroughTheProvider() throws IOException {
        LauncherActivity activity = start();
        // Removes the ini, so sending finds no log and shows the no-log dialog.
        new File(files, "naruto.ini").delete();
        activity.sendLog(false);
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("No log yet"));

        write(new File(files, "naruto.log"), "engine log");
        write(new File(files, "gpu_caps.txt"), "name=Adreno");
        text(root(activity), "Send log").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the two log files that exist are shared.
        assertEquals(2, uris.size());
        try (InputStream input = context.getContentResolver().openInputStream(uris.get(0))) {
            assertEquals("engine log", new String(input.readAllBytes(), StandardCharsets.UTF_8));
        }
        try {
            // Asks the provider for a file outside LOG_FILES; it must refuse with
            // FileNotFoundException.
            context.getContentResolver().openInputStream(Uri.parse("content://com.solsarex.storm4conn.logs/shot.png"));
            fail("served a file outside LOG_FILES");
        } catch (FileNotFoundException refused) {
            assertTrue(refused.getMessage().startsWith("Not a log file"));
        }
    }

    // Licences and links

    @Test
    public void licensesOpensItsDialogAndTheLinkOpensItsAddress() {
        LauncherActivity activity = start();
        text(root(activity), "Licenses").performClick();
        assertEquals("Licenses", shadowOf(latestDialog()).getTitle().toString());
        // The credit line opens its address with ACTION_VIEW.
        text(root(activity), "Created by HAYATO  ·  YouTube").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://youtube.example/@hayato", view.getDataString());
    }

    // Warnings after the game

    @Test
    public void unsupportedPhoneDialogSendsTheLogAndOpensTheGroup() throws IOException {
        // A result file marking the phone unsupported and GPU caps without geometry shaders, left
        // as if the game had run.
        write(new File(files, "shadowzero.txt"), "supported=0\nname=X\nreason=no_bda\n");
        write(new File(files, "gpu_caps.txt"), "name=X\ngeometryShader=0\n");
        LauncherActivity activity = start();
        // The tip names the missing feature.
        assertTrue(activity.tipText.getText().toString().contains("lacks geometry shader"));
        AlertDialog dialog = latestDialog();
        View body = dialog.getWindow().getDecorView();
        assertTrue(text(body, "SEND LOG TO HAYATO") != null);
        text(body, "Open Hayato's group: group.example/hayato_ports").performClick();
        assertEquals("https://group.example/hayato_ports", shadowOf(activity).getNextStartedActivity().getDataString());
        text(body, "SEND LOG TO HAYATO").performClick();
        // Sending the log closes the dialog before the chooser starts.
        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    // Pending update install

    @Test
    public void aPendingUpdateIsInstalledOnceThePermissionIsGranted() throws IOException {
        LauncherActivity activity = start();
        File apk = new File(files, "update.apk");
        write(apk, "apk");
        // No install permission yet, so the file is parked and the permission settings open.
        activity.updateChecker.install(apk);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        // No session is created while the file waits.
        assertEquals(0, context.getPackageManager().getPackageInstaller().getAllSessions().size());

        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // Resuming with the permission granted installs the parked file and clears pendingInstall.
        activity.onResume();
        assertNull(activity.updateChecker.pendingInstall);
        assertEquals(1, context.getPackageManager().getPackageInstaller().getAllSessions().size());
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Sends a status broadcast that asks for user confirmation; the receiver must start the
        // intent enclosed in it.
        context.sendBroadcast(new Intent(common.UpdateChecker.ACTION_STATUS).setPackage(context.getPackageName())
            .putExtra(android.content.pm.PackageInstaller.EXTRA_STATUS, android.content.pm.PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(confirm.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    // Trailer

    @Test
    public void trailerPlaysInALoopStopsOnPauseAndResumes() {
        Uri trailer = Uri.parse("android.resource://" + context.getPackageName() + "/" + com.solsarex.storm4conn.R.raw.trailer);
        // Registers a 2000 ms clip for the trailer URI so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, trailer), new ShadowMediaPlayer.MediaInfo(2000, 0));
        org.robolectric.android.controller.ActivityController<LauncherActivity> controller =
            Robolectric.buildActivity(LauncherActivity.class).setup();
        // Idles so that the playback started during resume has run.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = controller.get().trailerPlayer.player;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        controller.pause();
        // Pausing releases the player and clears the field.
        assertNull(controller.get().trailerPlayer.player);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming builds a new player that plays again.
        assertTrue(controller.get().trailerPlayer.player.isPlaying());
    }
}
