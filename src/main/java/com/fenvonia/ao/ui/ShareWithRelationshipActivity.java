/*
 * Receives content shared from other apps. After a login check it lists the user's relationships,
 * loaded through a CursorLoader. A tap stores that relationship as the picked one and opens a
 * dialog of share targets. Choosing a target copies every shared stream into a cache folder on an
 * I/O thread. It then starts ShareActivity with the target and the collected content and closes
 * this screen.
 */
package com.fenvonia.ao.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.share.ShareActivity;
import com.fenvonia.ao.clean_architecture.presentation.share.ShareContentBy;
import com.fenvonia.ao.io.models.ShareContent;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.UserController;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The target of content shared from other apps (SEND / SEND_MULTIPLE): the user picks a relationship
 * and where the content goes; ShareActivity then shows that screen with the content. The shared
 * streams are copied into the app's cache first. BaseActivity leaves it out of the refresh on
 * coming to the foreground.
 */
public class ShareWithRelationshipActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user logged in there is nothing to list, so the splash screen takes over and
        // this activity ends before any view is built.
        if (!UserController.isUserLoggedIn()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        ListView list = new ListView(this);
        setContentView(list);
        setActionBarTitle(getLocalisedString(R.string.share_select_relationship));
        // The adapter starts with no cursor; the loader's rows arrive in onLoadFinished.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{AoContract.RelationshipsContract.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = mAdapter.getCursor();
            cursor.moveToPosition(position);
            // The id and name are saved as the app-wide picked relationship before the target is
            // chosen.
            PrefsUtils.setPickedRelationshipId(cursor.getString(cursor.getColumnIndex(AoContract.RelationshipsContract.REL_ID)));
            PrefsUtils.setPickedRelationshipName(cursor.getString(cursor.getColumnIndex(AoContract.RelationshipsContract.DISPLAY_NAME)));
            chooseTarget();
        });
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /** Files can go anywhere; text anywhere but the vault. */
    private void chooseTarget() {
        // Any EXTRA_STREAM extra, single or multiple, counts as files.
        boolean files = getIntent().hasExtra(Intent.EXTRA_STREAM);
        String[] names = getResources().getStringArray(R.array.share_targets);
        List<ShareContentBy> targets = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (ShareContentBy by : ShareContentBy.values()) {
            // The vault entry is dropped when nothing but text is shared. Labels are looked up by
            // the enum's ordinal, so share_targets must hold one name for each ShareContentBy
            // value, in declaration order.
            if (files || by != ShareContentBy.VAULT) {
                targets.add(by);
                labels.add(names[by.ordinal()]);
            }
        }
        // targets and labels share indices, so the dialog's which picks the matching
        // ShareContentBy; when the vault is skipped, each later value moves up one place. Content
        // is read only after a target is chosen: on the I/O scheduler, with the result delivered
        // on the main thread.
        new AlertDialog.Builder(this)
                .setTitle(getLocalisedString(R.string.share_to))
                .setItems(labels.toArray(new String[0]), (dialog, which) -> Single.fromCallable(this::readContent)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(content -> {
                            startActivity(new Intent(this, ShareActivity.class)
                                    .putExtra("ARG_SHARE_BY", targets.get(which))
                                    .putExtra("ARG_SHARED_OBJECT", content)
                                    .putExtra("ARG_OPEN_FROM_SHARE", true));
                            // The activity finishes only on success; if reading fails, the message
                            // is shown and the user stays on the list.
                            finish();
                        }, e -> showErrorWithoutAction(e.getMessage())))
                .show();
    }

    private ShareContent readContent() throws Exception {
        Intent intent = getIntent();
        List<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // SEND_MULTIPLE carries a list of URIs. Any other action carries one URI or none, as
            // with a plain text share.
            uris.addAll(intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        ArrayList<FileInfo> files = new ArrayList<>();
        // Every copy goes into one folder under the cache dir; mkdirs leaves an existing folder as
        // it is.
        File dir = new File(getCacheDir(), "share");
        dir.mkdirs();
        for (Uri uri : uris) {
            File file = new File(dir, IOUtils.getFileNameFromPath(uri.getLastPathSegment()));
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // REPLACE_EXISTING overwrites a file of the same name left from an earlier share
                // instead of failing. try-with-resources closes each stream even when the copy
                // throws. Any exception ends the whole read and reaches the error callback in
                // chooseTarget.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            files.add(FileInfo.from(file));
        }
        // With no streams the file list is null rather than empty. The text extra is passed as it
        // is and may be null, so a text-only share gives (null, text).
        return new ShareContent(files.isEmpty() ? null : files, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // rel_id is aliased to _id because cursor adapters need an _id column. It is also selected
        // under its own name for the click handler.
        return new CursorLoader(this, AoContract.RelationshipsContract.CONTENT_URI,
                new String[]{"rel_id AS _id", "rel_id", "display_name"}, null, null,
                AoContract.RelationshipsContract.DEFAULT_SORT);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns it.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
