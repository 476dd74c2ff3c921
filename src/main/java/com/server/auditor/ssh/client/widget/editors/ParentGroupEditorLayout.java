package com.server.auditor.ssh.client.widget.editors;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.groupeditor.GroupFormState;
import com.server.auditor.ssh.client.hosts.editor.protocols.SshEditor;
import com.server.auditor.ssh.client.hosts.editor.protocols.TelnetEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent group row of an editor. A tap lists the stored groups the item may go under (not
 * the item itself nor its subgroups, and no shared ones while those are hidden) after a "no
 * parent group" entry; the choice goes into the form state and to the listener.
 */
public class ParentGroupEditorLayout extends LinearLayout {
    public interface OnGroupAppliedListener {
        void onGroupApplied(GroupDBModel parentGroup);
    }

    private TextView titleView;
    private GroupFormState hostEditModel;
    private long currentGroupId = -1L;
    private boolean hideShared;
    private OnGroupAppliedListener onGroupAppliedListener;

    public ParentGroupEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.group_hint_text_view);
    }

    public void initialize(FragmentManager fragmentManager, SshEditor sshEditor, TelnetEditor telnetEditor) {
        setOnClickListener(v -> showGroupPicker());
    }

    public void setHostEditModel(GroupFormState hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public void setCurrentGroupId(long currentGroupId) {
        this.currentGroupId = currentGroupId;
    }

    public void setHideShared(boolean hideShared) {
        this.hideShared = hideShared;
    }

    public void setOnGroupAppliedListener(OnGroupAppliedListener onGroupAppliedListener) {
        this.onGroupAppliedListener = onGroupAppliedListener;
    }

    /**
     * Applies the parent group (null for none): shows it, puts it in the form state and tells
     * the listener.
     */
    public void setParentGroup(GroupDBModel parentGroup) {
        titleView.setText(parentGroup != null ? parentGroup.getTitle() : "");
        if (hostEditModel != null) {
            hostEditModel.parentGroup = parentGroup;
        }
        if (onGroupAppliedListener != null) {
            onGroupAppliedListener.onGroupApplied(parentGroup);
        }
    }

    private void showGroupPicker() {
        List<GroupDBModel> allGroups = SAFactory.getInstance().getGroupDBAdapter().getItemList();
        List<Long> excludedIds = new ArrayList<>();
        excludedIds.add(currentGroupId);
        // Subgroups of the item, found level by level, can't become its parent.
        for (int i = 0; i < excludedIds.size(); i++) {
            for (GroupDBModel group : allGroups) {
                if (excludedIds.get(i).equals(group.getParentGroupId())) {
                    excludedIds.add(group.getIdInDatabase());
                }
            }
        }
        final List<GroupDBModel> choices = new ArrayList<>();
        choices.add(null);
        List<String> titles = new ArrayList<>();
        titles.add(getContext().getString(R.string.no_parent_group));
        for (GroupDBModel group : allGroups) {
            if (!excludedIds.contains(group.getIdInDatabase()) && !(hideShared && group.isShared())) {
                choices.add(group);
                titles.add(group.getTitle());
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.hint_parent_group_edittext)
                .setItems(titles.toArray(new String[0]), (dialog, which) -> setParentGroup(choices.get(which)))
                .show();
    }
}
