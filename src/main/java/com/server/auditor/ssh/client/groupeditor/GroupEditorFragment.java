/*
 * Edits one host group: onCreate loads the stored group, its SSH and Telnet configs and their
 * identities into hostModel before any view exists, and the view callbacks then copy hostModel
 * into the alias, parent-group and sharing widgets. Saving validates the form and then runs a
 * chain of asynchronous steps: prepare the group, check for hosts of removed teams, confirm
 * sharing changes for existing groups, optionally hand off to the team trial flow, and finally
 * call shareGroup. shareGroup either pops the back stack, reports an error, or opens the sharing
 * screen. In that last case saving resumes through pendingResultActions when onActivityResult
 * receives that request code with RESULT_OK. hostModel.sharedFlag is shared state:
 * updateSharingViews and the team switch listener both rewrite it, and saveForm reads it.
 */
package com.server.auditor.ssh.client.groupeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.crystalnix.terminal.utils.logging.errors.ErrorReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.SessionManager;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.keyboard.KeyboardUtils;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialViaSharingFlowActivity;
import com.server.auditor.ssh.client.utils.FeatureToggles;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialogs.RemovedTeamHostsDialog;
import com.server.auditor.ssh.client.utils.dialogs.SharingDialogBuilder;
import com.server.auditor.ssh.client.utils.saving.GroupSaver;
import com.server.auditor.ssh.client.utils.sharing.GroupSharingHelper;
import com.server.auditor.ssh.client.utils.sharing.GroupSharingHelperKt;
import com.server.auditor.ssh.client.widget.UnsyncedDataPopup;
import com.server.auditor.ssh.client.widget.editors.HostAliasEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.validation.InputValidator;
import com.server.auditor.ssh.client.widget.validation.StringInputRule;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class GroupEditorFragment extends BaseEditorFragment {
    /**
     * Both toggles are read once per fragment instance, while saveForm, loadSshIdentity and
     * loadTelnetIdentity ask FeatureToggles again on each call, so the two sources can disagree if
     * a toggle changes.
     */
    private final boolean newSharingEnabled = new FeatureToggles().isNewSharingEnabled();
    private final boolean teamTrialViaSharingEnabled = new FeatureToggles().isTeamTrialViaSharingEnabled();

    protected GroupDBAdapter groupDBAdapter;

    /**
     * Null means no stored group was found for the requested id; isEditingRestricted, isSharedItem
     * and onCreateView treat null as a new, unshared group.
     */
    private GroupDBModel editedGroup;

    private InputValidator aliasValidator;

    private HostAliasEditorLayout aliasEditor;

    /**
     * Only the first onViewCreated focuses the alias and opens the keyboard; later view
     * recreations clear focus instead.
     */
    private boolean isFirstViewCreation = true;

    /**
     * Maps a request code to the action that should run after that activity returns RESULT_OK.
     */
    private SparseArray<Runnable> pendingResultActions = new SparseArray<>();

    /**
     * A no-argument Handler binds to the looper of the constructing thread, and posting through it
     * runs pending actions after onActivityResult has returned.
     */
    private Handler handler = new Handler();

    @Override
    protected com.server.auditor.ssh.client.fragments.editors.views.EditorViewsController createEditorViews(View view) {
        // The parent group is taken from hostModel when the views are built, which is after
        // onCreate has filled it in.
        return new com.server.auditor.ssh.client.fragments.editors.views.GroupEditorViewsController(
                getActivity(), getFragmentManager(), hostModel.parentGroup, view);
    }

    @Override
    protected void setupViews(View view) {
        ((TextView) view.findViewById(R.id.group_hint_text_view)).setHint(R.string.hint_parent_group_edittext);

        aliasEditor = view.findViewById(R.id.alias_editor_layout);
        aliasEditor.setHint(R.string.hint_name);
        // The real title is written later by setEditorTitle from onViewCreated; the empty alias
        // here is only a starting value.
        aliasEditor.setNextFocusForwardId(R.id.ssh_port_edit_text);
        aliasEditor.setAlias("");

        // A group has no hostname or host-only fields, so these shared editor sections are hidden.
        view.findViewById(R.id.hostname_editor_layout).setVisibility(View.GONE);
        hostOnlyLayout.setVisibility(View.GONE);

        // A new parent changes whether the group is a root group, and only root groups can show
        // the share switch, so sharing views are recomputed.
        parentGroupEditor.setOnGroupAppliedListener(new ParentGroupEditorLayout.OnGroupAppliedListener() {
            @Override
            public void onGroupApplied(GroupDBModel parentGroup) {
                GroupEditorFragment.this.updateSharingViews();
            }
        });

        initAliasValidator();
    }

    @Override
    protected boolean isEditingRestricted() {
        // Restriction needs both a shared group and a session that cannot transfer to a team; an
        // unshared or new group is never restricted.
        return editedGroup != null && editedGroup.isShared() && !isAbleToTransferToTeam();
    }

    @Override
    protected boolean isSharedItem() {
        return editedGroup != null && editedGroup.isShared();
    }

    /**
     * A null model clears the edited group and sets the parent editor's current id to -1L, but it
     * leaves hostModel untouched. This runs from onCreate before the views exist, so
     * parentGroupEditor may still be null here.
     */
    protected void setEditedGroup(GroupDBModel model) {
        editedGroup = model;

        // setEditedGroup is first called from onCreate, before the views exist; onViewCreated sets
        // the current group id again once the editor is available.
        if (parentGroupEditor != null) {
            parentGroupEditor.setCurrentGroupId(model != null ? model.getIdInDatabase() : -1L);
        }

        if (editedGroup != null) {
            hostModel.groupId = editedGroup.getIdInDatabase();
            hostModel.title = editedGroup.getTitle();
            // Resolves to null when the group has no parent id, which makes the group a root group
            // for the sharing logic.
            hostModel.parentGroup = getParentGroup(model);

            // The SSH and Telnet properties are replaced only when the group references a config,
            // so a group without one leaves the previous hostModel values in place.
            if (editedGroup.getSshConfigId() != null) {
                hostModel.sshProperties = SAFactory.getInstance().getSshConfigDBAdapter()
                        .getItemByLocalId(editedGroup.getSshConfigId()).convertToSshConfig();
                loadSshIdentity(hostModel.sshProperties, editedGroup.getSshConfigId());
            }

            if (editedGroup.getTelnetConfigId() != null) {
                hostModel.telnetProperties = SAFactory.getInstance().getTelnetConfigDBAdapter()
                        .getItemByLocalId(editedGroup.getTelnetConfigId()).convertToTelnetConfig();
                loadTelnetIdentity(hostModel.telnetProperties, editedGroup.getTelnetConfigId());
            }
        }
    }

    private GroupDBModel getParentGroup(GroupDBModel model) {
        if (model == null || model.getParentGroupId() == null) {
            return null;
        }

        return SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(model.getParentGroupId());
    }

    private boolean isAbleToTransferToTeam() {
        return SessionManager.getInstance().isAbleToTransferToTeam();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The entry is removed for every result, so a cancelled screen drops its action and an
        // action can run at most once.
        Runnable afterResultAction = pendingResultActions.get(requestCode);
        pendingResultActions.remove(requestCode);
        if (resultCode == Activity.RESULT_OK && afterResultAction != null) {
            handler.post(afterResultAction);
        }

        // Team trial flow started from saveOrStartTeamTrial()
        if (requestCode == 1001 && resultCode == 1002) {
            // The -1L default is ignored by setGroupIdForUpdate, so a missing extra keeps the
            // current group id.
            setGroupIdForUpdate(data.getLongExtra("groupIdForUpdate", -1L));
        }
    }

    /**
     * Returns true when the key-value storage holds no bytes under the username key, or when the
     * account-type preference is "Free", "Trial" or "Trial expired". Any other account type,
     * combined with a stored username, gives false.
     */
    private boolean isFreeOrTrialUser() {
        boolean isPaidUser = false;
        byte[] defaultBytesValue = new byte[0];
        String accountType = TermiusStorage.getInstance().getPreferences().getString("key_account_user_type", "");
        // The empty default array makes a missing entry count as length 0, the same as an empty
        // stored value.
        boolean isUserHasUsername = TermiusStorage.getInstance().getKeyValueStorage().getBytes(
                "6170695F757365726E616D65", defaultBytesValue).length != 0;
        if (!isUserHasUsername) {
            isPaidUser = true;
        } else if ("Free".equals(accountType) || "Trial".equals(accountType)
                || "Trial expired".equals(accountType)) {
            isPaidUser = true;
        }
        return isPaidUser;
    }

    @Override
    public boolean isFormEmpty() {
        return TextUtils.isEmpty(aliasEditor.getAlias());
    }

    @Override
    public void setupChangeListeners() {
        // Each alias edit refreshes the options menu. With the team-trial toggle on and a free or
        // trial user, it also enables the team switch only while the alias is non-empty.
        aliasEditor.setOnAfterTextChanged(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Activity parentActivity = getActivity();
                if (parentActivity != null) {
                    parentActivity.invalidateOptionsMenu();
                    if (GroupEditorFragment.this.teamTrialViaSharingEnabled
                            && GroupEditorFragment.this.isFreeOrTrialUser()) {
                        if (aliasEditor.getAlias().length() == 0) {
                            GroupEditorFragment.this.disableShareToTeam();
                        } else {
                            GroupEditorFragment.this.enableShareToTeam();
                        }
                    }
                }

                return null;
            }
        });
    }

    @Override
    public void saveForm() {
        // The owner-only alert applies only with new sharing off; with it on, setEditorTitle
        // disables the alias field instead.
        if (!new FeatureToggles().isNewSharingEnabled() && isEditingRestricted()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        // A failed validation returns before any model is built or any analytics event is sent.
        if (!validateFields()) {
            return;
        }

        GroupSharingHelper saveRequest = new GroupSharingHelper(getActivity(), hostModel.parentGroup, SAFactory.getInstance().getSyncServiceHelper());
        // An unconfigured SSH or Telnet section yields null, so the group is saved without that
        // config.
        SshProperties sshProperties = sshEditor.isConfigured() ? sshEditor.getSshProperties() : null;
        TelnetProperties telnetProperties = telnetEditor.isConfigured() ? telnetEditor.getTelnetProperties() : null;
        String title = getAlias();
        List<TagDBModel> tags = getSelectedTags();
        // A fresh model carries the id from hostModel. groupId -1 makes it a new group, and only
        // that case is reported as "created".
        GroupDBModel group = new GroupDBModel(title, sshProperties, telnetProperties, tags);
        group.setShared(hostModel.sharedFlag);
        group.setIdInDatabase(hostModel.groupId);

        if (hostModel.groupId == -1) {
            AnalyticsTracker.getInstance().trackGroupCreated(group.isShared(),
                    TermiusStorage.getInstance().isUserInTeam(),
                    SessionManager.getInstance().isTeamOwner(),
                    SessionManager.getInstance().isTeamTrial());
        }

        startSaving(saveRequest, group);
    }

    private void startSaving(final GroupSharingHelper saveRequest, final GroupDBModel newGroup) {
        // prepareGroup reports back through a callback, and every later step runs from that
        // callback rather than from saveForm itself.
        GroupSaver.prepareGroup(SAFactory.getInstance().getGroupDBAdapter(), newGroup,
                () -> onGroupPrepared(saveRequest, newGroup));
    }

    private Unit onGroupPrepared(final GroupSharingHelper saveRequest, final GroupDBModel newGroup) {
        checkRemovedTeamHosts(saveRequest, newGroup);
        return null;
    }

    private void checkRemovedTeamHosts(final GroupSharingHelper saveRequest, final GroupDBModel newGroup) {
        // The callback receives whether the group contains hosts assigned to a removed team.
        GroupSaver.checkHostsAssignedToRemovedTeam(newGroup,
                isContainsHost -> onRemovedTeamHostsChecked(saveRequest, newGroup, isContainsHost));
    }

    private Unit onRemovedTeamHostsChecked(final GroupSharingHelper saveRequest, final GroupDBModel newGroup,
                                           Boolean isContainsHost) {
        if (isContainsHost) {
            // Either dialog button continues saving, because the click handler ignores which
            // button was pressed.
            RemovedTeamHostsDialog.show(getActivity(),
                    (dialog, which) -> onRemovedTeamHostsDialogClick(saveRequest, newGroup, dialog, which));
        } else {
            saveWithSharingChecks(saveRequest, newGroup);
        }
        return null;
    }

    private void onRemovedTeamHostsDialogClick(GroupSharingHelper saveRequest, GroupDBModel newGroup,
                                               DialogInterface dialog, int which) {
        saveWithSharingChecks(saveRequest, newGroup);
    }

    private void saveWithSharingChecks(GroupSharingHelper saveRequest, GroupDBModel newGroup) {
        // Stored groups (id not -1) may need a sharing-change confirmation first. New groups go to
        // the team-trial check only when that toggle is on, and otherwise straight to saveGroup.
        if (newGroup.getIdInDatabase() != -1L) {
            if (!GroupSaver.requiresSharingConfirmation(SAFactory.getInstance().getGroupDBAdapter(), newGroup)) {
                saveOrStartTeamTrial(saveRequest, newGroup);
            } else {
                showSharingChangeConfirmation(saveRequest, newGroup);
            }
        } else if (teamTrialViaSharingEnabled) {
            saveOrStartTeamTrial(saveRequest, newGroup);
        } else {
            saveGroup(saveRequest, newGroup);
        }
    }

    private void saveOrStartTeamTrial(GroupSharingHelper saveRequest, GroupDBModel newGroup) {
        // The flow starts only when the team switch is checked, no team trial is running and the
        // user counts as free or trial; saveGroup is not called on this path.
        if (shareToTeamSwitch.isChecked() && !SessionManager.getInstance().isTeamTrial() && isFreeOrTrialUser()) {
            AnalyticsTracker.getInstance().trackTeamTrialViaGroupSharing();
            // The id is also written to hostModel, and onActivityResult replaces it if the flow
            // returns request code 1001 with result 1002 and a groupIdForUpdate extra.
            hostModel.groupId = newGroup.getIdInDatabase();

            Activity activity = getActivity();
            if (activity != null && activity.getCurrentFocus() != null) {
                KeyboardUtils.hideKeyboard(activity, activity.getCurrentFocus());
            }

            Intent intent = new Intent(getActivity(), TeamTrialViaSharingFlowActivity.class);
            intent.putExtra("group_id_key", newGroup.getIdInDatabase());
            intent.putExtra("sharing_key", TeamTrialViaSharingFlowActivity.SharingMode.GROUP_SHARING.name());
            intent.putExtra("editorGroupName", newGroup.getTitle());
            startActivityForResult(intent, 1001);
        } else {
            saveGroup(saveRequest, newGroup);
        }
    }

    private void showSharingChangeConfirmation(final GroupSharingHelper saveRequest, final GroupDBModel newGroup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        SharingDialogBuilder sharingDialogBuilder = new SharingDialogBuilder(builder);
        // One listener serves both buttons; onSharingChangeConfirmationClick saves only for the
        // positive button and closes the dialog in either case.
        DialogInterface.OnClickListener listener =
                (dialog, which) -> onSharingChangeConfirmationClick(saveRequest, newGroup, dialog, which);
        sharingDialogBuilder.createSharingChangeWarning()
                .setPositiveButton(R.string.continue_title, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()
                .show();
    }

    private void onSharingChangeConfirmationClick(GroupSharingHelper saveRequest, GroupDBModel newGroup,
                                                  DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            saveGroup(saveRequest, newGroup);
        }
        dialog.cancel();
        dialog.dismiss();
    }

    private void saveGroup(final GroupSharingHelper saveRequest, final GroupDBModel newGroup) {
        // shareGroup reports one of three outcomes through these callbacks: saved, sharing screen
        // needed for the given host ids, or failure.
        GroupSharingHelperKt.shareGroup(saveRequest, newGroup,
                () -> onGroupSaved(),
                hostIds -> onGroupShareRequested(saveRequest, newGroup, hostIds),
                error -> onSaveFailed(error));
    }

    private Unit onGroupSaved() {
        // The back stack is popped only while the fragment is visible, so a save that finishes
        // after the editor has left the screen does not pop anything.
        if (isVisible()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }
        return null;
    }

    private Unit onGroupShareRequested(final GroupSharingHelper saveRequest, final GroupDBModel newGroup, Long[] hostIds) {
        // Saving continues once the sharing screen returns RESULT_OK
        pendingResultActions.put(779, () -> saveGroupAfterSharing(saveRequest, newGroup));
        // The action must be stored before the sharing screen starts so that onActivityResult can
        // find it under the same request code.
        GroupSharingActivity.Companion.start(this, newGroup, hostIds);
        return null;
    }

    private void saveGroupAfterSharing(GroupSharingHelper saveRequest, GroupDBModel newGroup) {
        // Only the final saveGroup step runs again, with the same helper and model; the prepare,
        // removed-team and confirmation steps are not repeated.
        saveGroup(saveRequest, newGroup);
    }

    private Unit onSaveFailed(Throwable error) {
        ErrorReporter.report(error);
        showSavingError(error.getMessage());
        return null;
    }

    private void showSavingError(String message) {
        // A null or empty exception message falls back to the fixed generic text.
        if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Saving error")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("Saving error")
                    .setMessage("Unknown error. Please contact with the Shellbay support team.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void disableShareToTeam() {
        shareToTeamSwitch.setEnabled(false);
        shareToTeamTitle.setEnabled(false);
    }

    /**
     * Each call installs a new listener that replaces the previous one. hostModel.sharedFlag
     * follows the switch only after the first enable. Disabling leaves the listener in place.
     */
    private void enableShareToTeam() {
        // The switch is enabled before the listener is installed, and the listener writes the
        // switch state straight into hostModel.sharedFlag, which saveForm later copies into the
        // group.
        shareToTeamSwitch.setEnabled(true);
        shareToTeamTitle.setEnabled(true);

        shareToTeamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hostModel.sharedFlag = isChecked;
            }
        });
    }

    private void updateSharingViews() {
        final boolean isHasTeam = TermiusStorage.getInstance().isUserInTeam();
        // A team trial counts as active only for a user who is not already in a team.
        final boolean isTeamTrialActive = SessionManager.getInstance().isTeamTrial() && !isHasTeam;
        // With new sharing, a team member on a root group gets an editable switch, and a trial
        // user on a root group already flagged shared sees it locked on. Every other case clears
        // sharedFlag and hides the switch, so moving a group under a parent drops its sharing.
        if (newSharingEnabled) {
            if (isHasTeam && hostModel.parentGroup == null) {
                shareLayout.setVisibility(View.VISIBLE);
                shareSwitch.setEnabled(true);
                shareSwitch.setChecked(hostModel.sharedFlag);
            } else if (isTeamTrialActive && (hostModel.parentGroup == null && hostModel.sharedFlag)) {
                shareLayout.setVisibility(View.VISIBLE);
                shareSwitch.setEnabled(false);
                shareSwitch.setChecked(true);
            } else {
                hostModel.sharedFlag = false;
                shareLayout.setVisibility(View.GONE);
                shareSwitch.setEnabled(false);
            }
        } else {
            // Without new sharing, only team members editing a root group can see and change the
            // switch.
            if (isHasTeam && hostModel.parentGroup == null) {
                shareLayout.setVisibility(View.VISIBLE);
                shareSwitch.setEnabled(true);
                shareSwitch.setChecked(hostModel.sharedFlag);
            } else {
                hostModel.sharedFlag = false;
                shareLayout.setVisibility(View.GONE);
                shareSwitch.setEnabled(false);
            }
        }

        // For free or trial users on a root group, the team-trial layout replaces the regular
        // share layout. sharedFlag is left as the branches above set it.
        if (teamTrialViaSharingEnabled && isFreeOrTrialUser() && hostModel.parentGroup == null) {
            shareLayout.setVisibility(View.GONE);
            shareSwitch.setEnabled(false);
            ttvsGroupSharingLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * applyFormState calls this with the edited group itself, not its parent: it is true for a
     * shared group that has no parent.
     */
    private boolean isSharedRootGroup(GroupDBModel parentGroup) {
        return parentGroup != null
                && parentGroup.getParentGroupId() == null
                && parentGroup.isShared();

    }

    private void loadSshIdentity(SshProperties sshProperties, Long configId) {
        // An identity is attached only with new sharing on, via the config-identity link row and
        // then the identity row; if either lookup returns null the properties keep no identity.
        if (sshProperties != null && new FeatureToggles().isNewSharingEnabled()) {
            SshConfigIdentityDBModel sshConfigIdentityDBModel = SAFactory.getInstance()
                    .getSshConfigIdentityDBAdapter().findItemBySshConfigId(configId);
            if(sshConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = SAFactory.getInstance().getIdentityDBAdapter()
                        .getItemByLocalId(sshConfigIdentityDBModel.getIdentityId());
                if(identityDBModel != null) {
                    sshProperties.setIdentity(identityDBModel.convertToIdentity());
                }
            }
        }
    }

    private void loadTelnetIdentity(TelnetProperties telnetProperties, Long configId) {
        if (telnetProperties != null && new FeatureToggles().isNewSharingEnabled()) {
            TelnetConfigIdentityDBModel telnetConfigIdentityDBModel = SAFactory.getInstance()
                    .getTelnetConfigIdentityDBAdapter().findItemByTelnetConfigId(configId);
            if (telnetConfigIdentityDBModel != null) {
                IdentityDBModel identityDBModel = SAFactory.getInstance().getIdentityDBAdapter()
                        .getItemByLocalId(telnetConfigIdentityDBModel.getIdentityId());
                if (identityDBModel != null) {
                    telnetProperties.setIdentity(identityDBModel.convertToIdentity());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
        // Bundle.getLong returns 0 for a missing key, so present arguments without the id look up
        // id 0, while absent arguments use -1L.
        long idInDatabase = getArguments() != null
                ? getArguments().getLong("edit_group_model_id")
                : -1L;

        // The group is loaded here, before any view exists, so hostModel is ready when
        // createEditorViews and onViewCreated read it.
        setEditedGroup(groupDBAdapter.getItemByLocalId(idInDatabase));

        final Activity activity = getActivity();
        // FLAG_SECURE is set on the whole activity window and cleared again in onDestroy.
        if (activity != null && TermiusStorage.getInstance().isSecureScreenEnabled()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The unsynced item inflated here is the one handled in onOptionsItemSelected.
        if (SessionManager.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        final boolean isAbleToTransferToTeam = SessionManager.getInstance().isAbleToTransferToTeam();
        // Shared groups are hidden from the parent picker when the session cannot transfer to a
        // team.
        parentGroupEditor.setHideShared(!isAbleToTransferToTeam);

        if (editedGroup != null) {
            // Only stored groups get their sharing views here; for a new group, updateSharingViews
            // runs only when a parent group is applied. The switches are then set from the stored
            // shared state, overriding what updateSharingViews set from hostModel.sharedFlag.
            updateSharingViews();
            boolean isSharedHost = editedGroup.isShared();
            shareSwitch.setChecked(isSharedHost);

            if (teamTrialViaSharingEnabled) {
                shareToTeamSwitch.setChecked(isSharedHost);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.unsynced_data:
                String message = String.format(getString(R.string.unsynced_title), "group");
                new UnsyncedDataPopup(getActivity(), message, item).show();
                // After the popup is shown, the menu item icon is swapped and its alpha is taken
                // from an integer resource.
                item.setIcon(R.drawable.ic_unsynced_attention);
                item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEditorTitle(hostModel.title);

        parentGroupEditor.setParentGroup(hostModel.parentGroup);
        // Repeats what setEditedGroup skipped in onCreate, where parentGroupEditor did not exist
        // yet.
        parentGroupEditor.setCurrentGroupId(editedGroup != null ? editedGroup.getIdInDatabase() : -1L);

        hostOnlyFooterLayout.setVisibility(View.GONE);
        sshEditor.setSectionVisibility(View.GONE);

        // setEditorTitle has already run above, so a field disabled for a restricted group is
        // neither focused nor given the keyboard.
        if (isFirstViewCreation && aliasEditor.isEnabled()) {
            aliasEditor.requestFocus();
            // Posting waits until the alias view has been laid out and focused before the keyboard
            // is opened.
            aliasEditor.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(getActivity());
                }
            });
        } else {
            aliasEditor.clearFocus();
        }

        isFirstViewCreation = false;
    }


    @Override
    public void setEditorTitle(String title) {
        super.setEditorTitle(title);

        // This also runs on every view creation, so a recreated view shows hostModel.title rather
        // than any text typed earlier.
        aliasEditor.setAlias(title);

        if (newSharingEnabled) {
            // Without new sharing the alias stays enabled, and saveForm shows the owner alert
            // instead.
            aliasEditor.setEnabled(!isEditingRestricted());
        }
    }

    public String getAlias() {
        return aliasEditor.getAlias();
    }

    private boolean validateFields() {
        // Both config editors are validated before the alias, so their errors are shown even when
        // the alias check fails.
        boolean isSshConfigValid = sshEditor.validate();
        boolean isTelnetConfigValid = telnetEditor.validate();
        return aliasValidator.validate(R.string.required_field, new StringInputRule<String>() {
            @Override
            public boolean isValid(String input) {
                return !TextUtils.isEmpty(input);
            }
        }) && isSshConfigValid && isTelnetConfigValid;
    }

    @Override
    protected void applyFormState(GroupFormState result) {
        super.applyFormState(result);
        // Under new sharing, the parent of a shared root group can be changed only by a user who
        // is in a team.
        if (newSharingEnabled && isSharedRootGroup(editedGroup)) {
            parentGroupEditor.setEnabled(TermiusStorage.getInstance().isUserInTeam());
        }
    }

    private void initAliasValidator() {
        aliasValidator = aliasEditor.getValidator();
    }

    public void setGroupIdForUpdate(long newGroupId) {
        // -1 is ignored, so a failed or missing id keeps the current hostModel.groupId.
        if (newGroupId != -1) {
            hostModel.groupId = newGroupId;
        }
    }
}
