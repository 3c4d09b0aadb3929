/*
 * Lists the files handed in the arguments with a checkbox each and sends the checked ones to
 * MoveToVaultPresenter when the move button is pressed. The presenter is injected and attached in
 * onCreate and detached in onDestroy. The list is built in onCreateView, and onViewCreated passes
 * the arguments to the presenter, which calls back showFiles. On success the presenter shows a
 * toast through showSucceededMessage and then calls closeScreen.
 */
package com.fenvonia.ao.clean_architecture.presentation.move_to_vault;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.move_to_vault.MoveToVaultModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The attachments of an email or chat (ARG_FILES) to pick for the vault of the relationship
 * ARG_REL_ID; the item is ARG_CONVERSE_TYPE / ARG_CONVERSE_ID. All are picked at first.
 */
public class MoveToVaultFragment extends BaseFragment implements MoveToVaultView {

    @Inject
    MoveToVaultPresenter presenter;

    private ListView mLvFiles;
    private Button mBtnMove;
    /**
     * Kept in the same order as the list rows, so a checked row position indexes straight into
     * this list.
     */
    private final List<FileInfo> mFiles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusMoveToVaultComponent(new MoveToVaultModule())
                .inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_move_to_vault, container, false);
        mLvFiles = view.findViewById(R.id.lv_move_to_vault_files);
        // Multiple-choice mode makes the ListView track checked rows for getCheckedItemPositions.
        mLvFiles.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mBtnMove = view.findViewById(R.id.btn_move_to_vault);
        mBtnMove.setText(getLocalisedString(R.string.preview_move_to_vault));
        mBtnMove.setOnClickListener(v -> {
            List<FileInfo> chosen = new ArrayList<>();
            // Positions never checked read as false from the SparseBooleanArray; with three files
            // and rows 0 and 2 checked, chosen holds files 0 and 2 in list order.
            SparseBooleanArray checked = mLvFiles.getCheckedItemPositions();
            for (int i = 0; i < mFiles.size(); i++) {
                if (checked.get(i)) chosen.add(mFiles.get(i));
            }
            // An empty choice is still passed on; the presenter answers it with an error message.
            presenter.moveClicked(chosen);
        });
        ((BaseActivity) getActivity()).setActionBarTitle(getLocalisedString(R.string.preview_move_to_vault));
        // Called with null only after mBtnMove exists, since applyTheme styles that button and
        // ignores its argument.
        applyTheme(null);
        return view;
    }

    /**
     * The unchecked cast is needed because getSerializable returns Serializable; ARG_FILES must
     * hold an ArrayList of FileInfo.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set; the presenter stores the ids and calls showFiles, which needs
        // mLvFiles from onCreateView.
        presenter.viewCreated(args.getString("ARG_REL_ID"), args.getString("ARG_CONVERSE_TYPE"),
                args.getString("ARG_CONVERSE_ID"), (ArrayList<FileInfo>) args.getSerializable("ARG_FILES"));
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mThemeManager.applyThemeRoundedBtns(mBtnMove);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showFiles(List<FileInfo> files) {
        mFiles.clear();
        mFiles.addAll(files);
        List<String> names = new ArrayList<>();
        for (FileInfo file : files) {
            names.add(file.name);
        }
        // A fresh adapter is set on every call, with the file name as each row's text.
        mLvFiles.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        // Every row starts checked, so pressing move at once moves all files.
        for (int i = 0; i < files.size(); i++) {
            mLvFiles.setItemChecked(i, true);
        }
    }

    @Override
    public void closeScreen() {
        // The hosting activity gets RESULT_OK before it finishes, so the screen that started it
        // can see the move succeeded.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void showSucceededMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
