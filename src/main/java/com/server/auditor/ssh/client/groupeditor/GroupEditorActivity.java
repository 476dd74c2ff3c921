package com.server.auditor.ssh.client.groupeditor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The group editor's screen. The "edit_group_model_id" extra names the stored group to edit;
 * without it a new group is made. The screen closes when the editor leaves its back stack.
 */
public class GroupEditorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(() -> {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            EditorFragment fragment = new EditorFragment();
            fragment.setArguments(getIntent().getExtras());
            fragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
            setTitle(fragment.getTitleResId());
        }
    }

    public static class EditorFragment extends GroupEditorFragment {
    }
}
