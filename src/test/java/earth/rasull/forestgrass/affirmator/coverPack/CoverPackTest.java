/*
 * Robolectric tests drive the Affirmator activity's cover pack page through its views: they open
 * the tab, find a pack's row by its title, click that row's buttons, and read the alerts that
 * follow. They then check the pack in the controller's model, its files on disk and its database
 * row. Before each test, start() fixes the language, resets the controller, builds the activity
 * and polls until the catalogue's pack 32 appears. Most tests begin with markBought, which puts a
 * pack in WAIT_LOADING in the database. Download-style tests then click the download button and
 * poll with waitFor until the pack leaves that state. The tests share the activity field and the
 * controller singleton.
 */
package earth.rasull.forestgrass.affirmator.coverPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;

import earth.rasull.forestgrass.affirmator.AppTestHelper;
import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyDescriptor;
import earth.rasull.forestgrass.affirmator.core.model.PhraseNotifyStack;
import earth.rasull.forestgrass.affirmator.core.view.Affirmator;
import earth.rasull.forestgrass.affirmator.core.view.PageSlider;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.affirmator.service.view.ShowPhraseActivity;
import earth.rasull.forestgrass.util.PreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Cover packs tab, buying, downloading, unloading and the selector, against the stand-in server
 * (pack 30 ships in res/raw and is on its catalogue too; packs 31 and 32 come from the catalogue alone).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CoverPackTest {

    /**
     * Built anew in start() for each test; the helpers search its window for views and pass it to
     * DBHelper as the Context.
     */
    private Affirmator activity;

    /**
     * Starts the app and, before its init's clock runs on, lets the content update fetch the
     * server's catalogue (its 4 s limit runs on the looper's clock, which stands still here).
     */
    @Before
    public void start() throws Exception {
        // Stored before the activity is built, because the assertions compare English titles and
        // button labels such as "Buy for 0.99$".
        PreferencesUtil.save(RuntimeEnvironment.getApplication(), "lang", "en");
        AppTestHelper.resetController();
        activity = Robolectric.buildActivity(Affirmator.class).setup().get();
        // Makes at most 200 tries with a 50 ms sleep each, about 10 s, idling the main looper
        // between tries; pack 32 comes from the catalogue alone, so its presence shows the fetch
        // has landed. If it never arrives the loop ends quietly, and the later pack lookups fail
        // instead.
        for (int i = 0; i < 200 && pack(32) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits for init only after the catalogue is in, so the init does not run on before the
        // fetch.
        AppTestHelper.idleUntilInit();
    }

    @Test
    public void tabListsTheCataloguePacksWithPricesAndPreviews() throws Exception {
        ListView list = openTab();
        View first = row(list, "Sea shore (from the server)");
        View second = row(list, "Mountain light (from the server)");
        View shipped = row(list, "Forest");
        assertEquals("Buy for 0.99$", text(first, R.id.coverPackPurchaseButton));
        assertEquals("Buy for 1.99$", text(second, R.id.coverPackPurchaseButton));
        assertEquals("Buy for 0.99$", text(shipped, R.id.coverPackPurchaseButton));
        // The preview strips fill asynchronously, so they are polled rather than read once.
        waitFor(() -> previewShown(first) && previewShown(second) && previewShown(shipped));

        // With no active network the page treats the device as offline; updateCoverPackPage
        // rebuilds it, and the tab is reopened so the rows read below are the rebuilt ones.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.updateCoverPackPage();
        list = openTab();
        // The notice field sits beside the list, so it is searched for from the list's parent.
        assertEquals(activity.getString(R.string.someCoverPackBadView), text((View) list.getParent(), R.id.noticeField));
        assertEquals(View.VISIBLE, row(list, "Sea shore (from the server)").findViewById(R.id.noCoverPackPreviewInternet).getVisibility());
    }

    @Test
    public void buyFailsWithItsMessageAndThePackStaysUnbought() throws Exception {
        // The assertions below expect the purchase to fail with the purchaseFail message.
        click(row(openTab(), "Sea shore (from the server)"), R.id.coverPackPurchaseButton);
        waitFor(() -> alertText().contains(activity.getString(R.string.purchaseFail)));
        // After the failure, pack 31 stays unbought and its buy button is still offered.
        assertFalse(pack(31).isPurchased());
        assertEquals(View.VISIBLE, row(openTab(), "Sea shore (from the server)")
                .findViewById(R.id.coverPackPurchaseButton).getVisibility());
    }

    @Test
    public void boughtPackDownloadsAndAFailedDownloadLeavesNoFolder() throws Exception {
        download(31);
        CoverPack loaded = pack(31);
        assertEquals(CoverPackStateConst.LOADED_SUCCESS, loaded.getState());
        // Checks four covers per orientation, n = 1 to 4; each must exist with non-zero length.
        for (int n = 1; n <= 4; n++) {
            assertTrue(new File(loaded.getDirPath(), "landscape/cover_" + n + ".jpg").length() > 0);
            assertTrue(new File(loaded.getDirPath(), "portrait/cover_" + n + ".jpg").length() > 0);
        }
        assertTrue(alertText().contains(activity.getString(R.string.downloadSuccess)));

        // A file named down is created in the server's home folder, read from the stubServer.home
        // property, while pack 32 downloads; the assertions below expect that download to end in
        // an internet error.
        Path down = Path.of(System.getProperty("stubServer.home"), "down");
        Files.createFile(down);
        try {
            markBought(32);
            click(row(openTab(), "Mountain light (from the server)"), R.id.coverPackDownloadButton);
            waitFor(() -> pack(32).getState() != CoverPackStateConst.WAIT_LOADING);
        } finally {
            // Deleted in finally, so the marker is gone even when waitFor's assertion throws.
            Files.delete(down);
        }
        assertEquals(CoverPackStateConst.LOAD_ERROR_INTERNET_CONNECTION, pack(32).getState());
        // A failed download must leave no coverPacks/32 folder behind.
        assertFalse(new File(activity.getFilesDir(), "coverPacks/32").exists());
        assertTrue(alertText().contains(activity.getString(R.string.coverPackStateFailInternet)));
    }

    @Test
    public void aPackBoughtInTheStoreKeepsTheWaitScreenUntilItsDownloadEnds() throws Exception {
        // where purchase(31) leaves the app while the store's flow runs (no store here), then the
        // store's answer: the pack's product is bought
        ReflectionHelpers.setField(AffirmatorController.instance(), "currentPurchasedCoverPack", pack(31));
        // The store's flow is replaced by hand: the wait screen is shown as a purchase would show
        // it. finishPurchase then gets a Purchase built from JSON carrying an order id and pack
        // 31's product id, with an empty signature.
        activity.showWaitScreen(R.string.purchaseInProgress);
        AffirmatorController.instance().finishPurchase(
                new Purchase("{\"orderId\":\"GPA.test-31\",\"productId\":\"" + pack(31).getProductId() + "\"}", ""), "", false);

        // The latest dialog must still be the showing ProgressDialog; it is kept and polled until
        // the download that finishPurchase starts closes it.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        waitFor(() -> !wait.isShowing());
        assertEquals(CoverPackStateConst.LOADED_SUCCESS, pack(31).getState());
    }

    @Test
    public void aBoughtPackNotYetDownloadedIsListedForLoading() {
        // Only pack 32 is put in WAIT_LOADING, so the list for loading must hold exactly that one
        // pack.
        markBought(32);
        DBHelper db = new DBHelper(activity);
        List<CoverPack> forLoad = db.getListCoverPackForLoad();
        db.close();
        assertEquals(1, forLoad.size());
        assertEquals(32, forLoad.get(0).getId());
    }

    @Test
    public void unloadRemovesTheFilesAfterTheConfirm() throws Exception {
        download(31);
        // The folder path is taken before the unload, while the pack still reports it.
        File dir = new File(pack(31).getDirPath());
        click(row(openTab(), "Sea shore (from the server)"), R.id.coverPackUnloadButton);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.youSureWandDeleteCoverPack), shadowOf(confirm).getMessage().toString());
        // The files must still be there while the confirm is open; only the positive button
        // removes them.
        assertTrue(dir.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHelper.idle();
        assertFalse(dir.exists());
        assertEquals(CoverPackStateConst.UNLOADED, pack(31).getState());
    }

    @Test
    public void packPickedForAGroupGivesItsPhrasesThePackPictures() throws Exception {
        download(31);
        // Opens the phrases page with group 1 selected, which is the page where setCoverPackButton
        // lives.
        activity.openPage(PageSlider.PAGE_PHRASES);
        AffirmatorController.instance().setOpenedGroupId(1);
        AppTestHelper.idle();
        pickInSelector("Sea shore (from the server)");
        assertEquals(31, AffirmatorController.instance().model().getGroupById(1).getCoverPackId());

        // The picture shown on the phrase screen must come from the pack; its longer side is 480
        // px.
        Bitmap shown = ((BitmapDrawable) phraseScreenBackground(1).getDrawable()).getBitmap();
        assertEquals(480, Math.max(shown.getWidth(), shown.getHeight()));

        // Picking the base entry stores pack id 0, and the background falls back to a built-in
        // drawable whose resource name starts with cover_.
        pickInSelector(activity.getString(R.string.baseCoverPack));
        assertEquals(0, AffirmatorController.instance().model().getGroupById(1).getCoverPackId());
        int builtIn = shadowOf(phraseScreenBackground(1).getDrawable()).getCreatedFromResId();
        assertTrue(activity.getResources().getResourceEntryName(builtIn).startsWith("cover_"));
    }

    // --- helpers

    private void pickInSelector(String title) {
        // Opens the selector from the phrases page and clicks the select button in the row with
        // this title; the selector must close after a pick.
        activity.findViewById(R.id.setCoverPackButton).performClick();
        AppTestHelper.idle();
        Dialog selector = ShadowDialog.getLatestDialog();
        click(row((ListView) selector.findViewById(R.id.listView), title), R.id.coverPackSelectButton);
        assertFalse(selector.isShowing());
    }

    /** The background of the phrase screen opened for the first phrase of the group. */
    private ImageView phraseScreenBackground(int groupId) {
        // Builds the intent a notification would carry for the group's first phrase: its
        // descriptor is looked up by phrase id and written into the intent, which opens
        // ShowPhraseActivity.
        Phrase phrase = AffirmatorController.instance().model().getPhrasesFromGroup(groupId).get(0);
        Intent intent = new Intent(activity, ShowPhraseActivity.class);
        PhraseNotifyDescriptor.write(intent, PhraseNotifyStack.getPhraseDescriptorById(activity, new DBHelper(activity), phrase.getId()));
        ShowPhraseActivity screen = Robolectric.buildActivity(ShowPhraseActivity.class, intent).setup().get();
        AppTestHelper.idle();
        return screen.findViewById(R.id.phraseBackground);
    }

    /**
     * Writes WAIT_LOADING with its message and the order id "GPA.test-" plus the pack id, such as
     * "GPA.test-32". The page is then refreshed so the pack's row offers the download button.
     */
    private void markBought(int packId) {
        DBHelper db = new DBHelper(activity);
        db.updateCoverPackState(packId, CoverPackStateConst.WAIT_LOADING,
                CoverPackStateConst.getMessageByState(activity, CoverPackStateConst.WAIT_LOADING), "GPA.test-" + packId);
        db.close();
        activity.updateCoverPackPage();
    }

    /**
     * Fails the test unless the download ends in LOADED_SUCCESS.
     */
    private void download(int packId) throws Exception {
        markBought(packId);
        click(row(openTab(), pack(packId).getTitle()), R.id.coverPackDownloadButton);
        waitFor(() -> pack(packId).getState() != CoverPackStateConst.WAIT_LOADING);
        assertEquals(CoverPackStateConst.LOADED_SUCCESS, pack(packId).getState());
    }

    private CoverPack pack(int packId) {
        // start() reads a null result as "not yet in the catalogue".
        return AffirmatorController.instance().model().getCoverPackById(packId);
    }

    private ListView openTab() {
        // Goes through every ListView in the window and picks the one whose adapter class is
        // CoverPackListAdapter; other lists on the page are skipped.
        activity.openPage(PageSlider.PAGE_COVER_PACK);
        AppTestHelper.idle();
        for (View view : views(activity.getWindow().getDecorView(), ListView.class)) {
            ListView list = (ListView) view;
            if (list.getAdapter() != null && list.getAdapter().getClass().getSimpleName().equals("CoverPackListAdapter")) {
                return list;
            }
        }
        throw new AssertionError("no cover pack list");
    }

    /** The row of the pack with this title, laid out by the list. */
    private static View row(ListView list, String title) {
        // Only rows already laid out are searched; the h2000dp qualifier gives a screen tall
        // enough to lay out every pack's row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(text(row, R.id.titleField))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * A preview counts as shown once the strip's first item has a visible icon with a drawable.
     */
    private static boolean previewShown(View row) {
        RecyclerView strip = row.findViewById(R.id.gridView);
        if (strip.getChildCount() == 0) return false;
        ImageView image = strip.getChildAt(0).findViewById(R.id.itemIcon);
        return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The button must be visible before the click, so a hidden button fails the test instead of
     * being clicked anyway.
     */
    private static void click(View row, int id) {
        View button = row.findViewById(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppTestHelper.idle();
    }

    /** All the text of the latest alert, whose message is a view of its own. */
    private static String alertText() {
        // Joins the text of every TextView in the alert with newlines; callers test with contains.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        StringBuilder text = new StringBuilder();
        for (View view : views(alert.getWindow().getDecorView(), TextView.class)) {
            text.append(((TextView) view).getText()).append('\n');
        }
        return text.toString();
    }

    /**
     * Walks the tree depth first, root before its children, and gathers every view of the given
     * type.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> result = new ArrayList<>();
        if (type.isInstance(root)) result.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                result.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return result;
    }

    /** Runs the main looper while the app's threads and the server answer, for up to about 10 s. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Makes at most 300 tries with a 20 ms sleep each, idling after every sleep; if the
        // condition is still false at the end, the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppTestHelper.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
