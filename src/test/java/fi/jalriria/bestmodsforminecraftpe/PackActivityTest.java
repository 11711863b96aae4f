/*
 * Exercises PackActivity end to end in Robolectric against the app's own store and files on shadow
 * external storage. The flows are: install through DownloadActivity, PermissionActivity and the
 * download-complete broadcast; uninstall; play, which enables sub-packs in a picked world and
 * launches the game; build, which writes a structure behavior pack into a world; recreation after
 * a build; and the subscription offer. Each screen is chained by taking the next intent the
 * activity started for a result and handing a result back. The looper is idled after each step so
 * that posted work and broadcasts are processed.
 */
package fi.jalriria.bestmodsforminecraftpe;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fi.jalriria.appdata.InstallEntity;
import fi.jalriria.appdata.InstallFile;
import fi.jalriria.appdata.PackEntity;
import fi.jalriria.appdata.SubPack;
import fi.jalriria.fileio.FileUtils;
import fi.jalriria.minecraft.MinecraftIntents;
import fi.jalriria.permissions.PermissionActivity;
import fi.jalriria.play_iap.R;

import io.requery.sql.EntityDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static fi.jalriria.bestmodsforminecraftpe.PackTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {
    /**
     * Pack ids present in the store. MOD has both behavior and resource sub-packs, and CASTLE is a
     * pack whose installed action is build.
     */
    private static final int MOD = 1, TEXTURE = 3, CASTLE = 5;

    private Context context;
    private EntityDataStore<Object> store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = PackTestSupport.setUp();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views can be found as
     * soon as it is returned.
     */
    private PackActivity open(int packId) {
        return Robolectric.buildActivity(PackActivity.class, PackActivity.createIntent(context, packId)).setup().get();
    }

    /**
     * Gives the class name of the component an intent targets, so the tests can check which screen
     * was started.
     */
    private String launchedClass(ShadowActivity.IntentForResult started) {
        return started.intent.getComponent().getClassName();
    }

    @Test
    public void installDownloadsAndExtractsThePackIntoTheGame() throws Exception {
        // With both permissions granted, PermissionActivity returns RESULT_OK as soon as it is set
        // up, which the assertion below relies on.
        shadowOf((Application) context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackActivity activity = open(MOD);
        // The pack has no install row yet, so the action button starts DownloadActivity for a
        // result.
        activity.findViewById(R.id.action_button).performClick();
        ShadowActivity.IntentForResult downloadRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DownloadActivity.class.getName(), launchedClass(downloadRequest));

        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, downloadRequest.intent).setup().get();
        ShadowActivity.IntentForResult permissionRequest = shadowOf(download).getNextStartedActivityForResult();
        // PermissionActivity is run with the request's own intent only to confirm it succeeds. Its
        // result is then handed back to DownloadActivity by hand.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, permissionRequest.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
        shadowOf(download).receiveResult(permissionRequest.intent, Activity.RESULT_OK, null);
        // DownloadActivity returns the id of the download it enqueued. A missing extra would give
        // -1, and the request lookup below would then find nothing.
        long downloadId = shadowOf(download).getResultIntent().getLongExtra("download_id", -1);
        assertEquals(InstallState.DOWNLOADING.ordinal(), installOf(store, MOD).getState());

        // The system finishes the download: the file is in place and the broadcast is sent.
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(downloadId);
        // The request's destination must be the pack's file in the app's downloads folder, the
        // path the receiver and the extraction later read.
        File zip = new File(shadowOf(request).getDestination().getPath());
        assertEquals(download(pack(store, MOD).getFileName()), zip);
        // The zip holds two top-level folders. They are told apart only by the module type in
        // their manifests: data for a behavior pack and resources for a resource pack.
        zip(zip,
                "Tools BP/manifest.json", "{\"modules\":[{\"type\":\"data\"}]}",
                "Tools BP/items/emerald_pickaxe.json", "{}",
                "Tools RP/manifest.json", "{\"modules\":[{\"type\":\"resources\"}]}",
                "Tools RP/textures/emerald_pickaxe.png", "png");
        // The status is set to successful so that the receiver, when it queries the download, sees
        // it as done.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion intent is handed straight to the receiver the manifest declares, through
        // deliverToManifestReceivers.
        deliverToManifestReceivers(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(context.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        // Idling runs anything the receiver or the synchronous work posted to the main looper.
        idle();

        InstallEntity install = installOf(store, MOD);
        assertEquals(InstallState.DONE.ordinal(), install.getState());
        Set<String> files = new HashSet<>();
        for (InstallFile file : store.select(InstallFile.class).where(InstallFile.INSTALL_ID.eq(install.getId())).get()) {
            files.add(file.getFile());
        }
        File behaviorPack = gameFile("behavior_packs/Tools BP");
        File resourcePack = gameFile("resource_packs/Tools RP");
        // Exactly two InstallFile paths are expected, one for each top-level folder. Files inside
        // the folders are not recorded one by one.
        assertEquals(new HashSet<>(java.util.Arrays.asList(behaviorPack.getAbsolutePath(), resourcePack.getAbsolutePath())), files);
        assertTrue(new File(behaviorPack, "items/emerald_pickaxe.json").isFile());
        assertTrue(new File(resourcePack, "textures/emerald_pickaxe.png").isFile());
        // The downloaded zip is deleted once it has been extracted.
        assertFalse(zip.exists());
    }

    @Test
    public void uninstallRemovesTheFilesAndDoesNotLaunchTheGame() throws IOException {
        // An installed pack with one recorded folder, matching the state that a finished
        // extraction leaves.
        InstallEntity install = install(store, TEXTURE, InstallState.DONE);
        File pack = gameFile("resource_packs/Smooth");
        write(new File(pack, "textures/stone.png"), new byte[]{1});
        InstallFile file = new InstallFile();
        file.setInstall(install);
        file.setFile(pack.getAbsolutePath());
        store.insert(file);

        PackActivity activity = open(TEXTURE);
        activity.findViewById(R.id.uninstall_button).performClick();
        idle();

        assertFalse(pack.exists());
        assertEquals(0, store.count(InstallFile.class).get().value().intValue());
        assertEquals(InstallState.NOT_STARTED.ordinal(), installOf(store, TEXTURE).getState());
        // Uninstalling starts no activity, so the game is not launched.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBuildingDownloadedAgainAfterAnUninstallOffersBuild() {
        install(store, CASTLE, InstallState.DONE);
        PackActivity activity = open(CASTLE);
        activity.findViewById(R.id.uninstall_button).performClick();
        idle();
        // Installed again: the download completes as the download receiver reports it.
        InstallEntity install = installOf(store, CASTLE);
        // The install row is set back to DONE as a completed reinstall would leave it. The
        // broadcast that follows tells the open activity to reread it.
        install.setState(InstallState.DONE.ordinal());
        store.update(install);
        LocalBroadcastManager.getInstance(context).sendBroadcast(ExtractStatusIntent.forInstall(install));
        idle();
        // After the reinstall, a building shows build rather than play.
        assertEquals(context.getString(R.string.build), ((Button) activity.findViewById(R.id.action_button)).getText().toString());
    }

    @Test
    public void playOnAModEnablesItsPacksInTheChosenWorldAndOpensTheGame() throws IOException {
        install(store, MOD, InstallState.DONE);
        File world = world("w1", "My World");
        PackActivity activity = open(MOD);
        activity.findViewById(R.id.action_button).performClick();
        // For an installed mod, the action button asks for a world through WorldSelectionActivity.
        ShadowActivity.IntentForResult selection = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WorldSelectionActivity.class.getName(), launchedClass(selection));

        shadowOf(activity).receiveResult(selection.intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_WORLD_FOLDER", world.getAbsolutePath()));
        idle();

        PackEntity pack = pack(store, MOD);
        // Each world file must list exactly the pack's sub-pack uuids of its kind. Comparing them
        // as sets ignores order and duplicates.
        assertEquals(uuids(pack.getBehaviorPacks()), listed(new File(world, "world_behavior_packs.json")));
        assertEquals(uuids(pack.getResourcePacks()), listed(new File(world, "world_resource_packs.json")));
        // Launch intents are compared by their data strings only.
        assertEquals(MinecraftIntents.getLaunchIntent(context).getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void buildPutsTheStructureIntoTheChosenWorld() throws IOException {
        install(store, CASTLE, InstallState.DONE);
        // An empty structure: a nameless compound tag and its end tag.
        write(download(pack(store, CASTLE).getFileName()), new byte[]{10, 0, 0, 0});
        File world = world("w2", "Castle World");
        PackActivity activity = open(CASTLE);
        activity.findViewById(R.id.action_button).performClick();
        ShadowActivity.IntentForResult selection = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(selection.intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_WORLD_FOLDER", world.getAbsolutePath()));
        idle();

        // The building becomes a behavior pack inside the world, named after the structure.
        File pack = new File(world, "behavior_packs/medieval_castle");
        assertTrue(new File(pack, "structures/medieval_castle.mcstructure").isFile());
        // The uuid is read from the generated manifest's header, because it is created during the
        // build and is not stored on the pack.
        String uuid = JsonParser.parseString(FileUtils.readFile(new File(pack, "manifest.json")))
                .getAsJsonObject().getAsJsonObject("header").get("uuid").getAsString();
        // The world's behavior-pack list holds only the generated pack.
        assertEquals(java.util.Collections.singleton(uuid), listed(new File(world, "world_behavior_packs.json")));
        assertEquals(InstallState.DONE.ordinal(), installOf(store, CASTLE).getState());
        assertEquals(MinecraftIntents.getLaunchIntent(context).getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void recreatingAfterABuildDoesNotOpenTheGameAgain() throws IOException {
        install(store, CASTLE, InstallState.DONE);
        write(download(pack(store, CASTLE).getFileName()), new byte[]{10, 0, 0, 0});
        File world = world("w3", "Castle World");
        ActivityController<PackActivity> controller = Robolectric.buildActivity(PackActivity.class, PackActivity.createIntent(context, CASTLE)).setup();
        controller.get().findViewById(R.id.action_button).performClick();
        ShadowActivity.IntentForResult selection = shadowOf(controller.get()).getNextStartedActivityForResult();
        shadowOf(controller.get()).receiveResult(selection.intent, Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_WORLD_FOLDER", world.getAbsolutePath()));
        idle();
        // Starts left over from the build are cleared, so the check after recreation sees only
        // what the new instance starts.
        shadowOf(controller.get()).clearNextStartedActivities();

        // recreate destroys the activity and builds a fresh one, which replays its lifecycle. The
        // game launch must not be repeated on the way.
        controller.recreate();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // After recreation the button shows play, not build.
        assertEquals(context.getString(R.string.play), ((Button) controller.get().findViewById(R.id.action_button)).getText().toString());
    }

    @Test
    public void freeUserWithThreeInstalledPacksIsOfferedTheSubscription() {
        install(store, MOD, InstallState.DONE);
        install(store, TEXTURE, InstallState.DONE);
        install(store, CASTLE, InstallState.DONE);
        PackActivity activity = open(2);
        activity.findViewById(R.id.action_button).performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7891, purchase.requestCode);

        // When the purchase is cancelled, the activity shows a dialog whose positive button is
        // labelled subscribe.
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.subscribe), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the check is that the same purchase screen is opened again.
        assertTrue(purchase.intent.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    /** As the system does: the receivers the manifest declares for the intent get it. */
    private void deliverToManifestReceivers(Intent intent) throws ReflectiveOperationException {
        // Resolves the intent against the receivers declared in the manifest. Exactly one must
        // match, or the test fails before anything is delivered.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(context, intent);
        }
    }

    /**
     * Collects the uuids of the given sub-packs into a set, so the comparison ignores order.
     */
    private static Set<String> uuids(List<SubPack> packs) {
        Set<String> uuids = new HashSet<>();
        for (SubPack pack : packs) {
            uuids.add(pack.getUuid());
        }
        return uuids;
    }

    /**
     * Reads a world's pack-list JSON array and returns the pack_id of each entry. Duplicate ids
     * collapse into one.
     */
    private static Set<String> listed(File worldPacks) throws IOException {
        Set<String> uuids = new HashSet<>();
        JsonArray entries = JsonParser.parseString(FileUtils.readFile(worldPacks)).getAsJsonArray();
        for (JsonElement entry : entries) {
            uuids.add(entry.getAsJsonObject().get("pack_id").getAsString());
        }
        return uuids;
    }
}
