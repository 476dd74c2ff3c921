/*
 * An abstract fragment for editing a group's configuration, built around one shared
 * GroupFormState: it inflates a single layout with collapsible SSH and Telnet sections, a sharing
 * switch and password reveal buttons that may require a PIN confirmation. onCreate loads the
 * parent group from the arguments. onCreateView finds views, builds the SSH and Telnet editors
 * through overridable factories and binds the password buttons. onViewCreated fills missing
 * properties on the form state and pushes them into the editors, and onResume re-checks any
 * section whose enabled flag is set. Subclasses supply initExtraViews and may override
 * isReadOnlyMode and isSharingActive, which both return false here.
 */
package com.server.auditor.ssh.client.groupeditor;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.SettingsStorage;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.hosts.editor.protocols.SshEditor;
import com.server.auditor.ssh.client.hosts.editor.protocols.TelnetEditor;
import com.server.auditor.ssh.client.listeners.HostEditorListener;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.pincode.PinLockManager;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.utils.FeatureFlags;
import com.server.auditor.ssh.client.widget.editors.BackspaceTypeEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

/**
 * The backspace, parent-group and tags editors all receive the same hostModel object, so the
 * public setters below change the state those editors show and edit.
 */
public abstract class BaseConfigEditorFragment extends BaseFragment implements HostEditorListener {

    private static final String CONNECTION_BUNDLE = "connection_bundle";
    private static final String GROUP_ID = "group_id";
    /**
     * Two distinct request codes let onActivityResult tell whether a PIN confirmation was started
     * from the SSH password button or the Telnet one.
     */
    private static final int PIN_LOCK_SSH_REQUEST_CODE = 100;
    private static final int PIN_LOCK_TELNET_REQUEST_CODE = 110;

    protected SshEditor sshEditor;
    protected TelnetEditor telnetEditor;
    protected BackspaceTypeEditorLayout backspaceTypeEditor;
    protected ParentGroupEditorLayout parentGroupEditor;
    protected TagsEditorLayout tagsEditor;
    protected CheckBox shareSwitch;
    protected ImageView ttvsSharingIcon;
    protected CheckBox shareToTeamSwitch;
    protected TextView shareToTeamTitle;
    /**
     * Evaluated once when the fragment is constructed; when it is false, read-only enabling is
     * skipped everywhere and shared mode is never enabled on the editors.
     */
    private final boolean sharingAvailable = new FeatureFlags().isSharingAvailable();
    protected LinearLayout shareLayout;
    protected FrameLayout hostSharingLayout;
    protected MaterialButton shareHostButton;
    protected FrameLayout ttvsGroupSharingLayout;
    private CheckBox sshCheckBox;
    private CheckBox telnetCheckBox;
    private LinearLayout sshExpandableLayout;
    private LinearLayout telnetExpandableLayout;
    private ToggleButton sshPassLockButton;
    private ToggleButton telnetPassLockButton;
    private MaterialEditText sshPasswordField;
    private MaterialEditText telnetPasswordField;
    /**
     * Stays true until the first onViewCreated finishes, so existing SSH or Telnet properties
     * switch their section on only on the first bind and later view recreations keep the user's
     * toggles.
     */
    private boolean isFirstBind = true;

    /**
     * These flags mirror the section checkboxes and can be set before the checkbox itself changes;
     * onResume reads them to re-check the boxes.
     */
    private boolean sshEnabled;
    private boolean telnetEnabled;

    protected GroupFormState hostModel = new GroupFormState();

    /**
     * Must run first in onCreateView, because the checkboxes and expandable layouts it looks up
     * are used by every later step and by the listeners it attaches.
     */
    private void findSharingViews(View view) {
        hostSharingLayout = view.findViewById(R.id.host_sharing_layout);
        shareHostButton = view.findViewById(R.id.share_host_button);
        ttvsGroupSharingLayout = view.findViewById(R.id.ttvs_group_sharing_layout);
        ttvsSharingIcon = view.findViewById(R.id.ttvs_sharing_icon);
        shareToTeamTitle = view.findViewById(R.id.ttvs_sharing_title);
        shareToTeamSwitch = view.findViewById(R.id.ttvs_sharing_checkbox);

        shareSwitch = view.findViewById(R.id.show_hide_sharing);
        sshCheckBox = view.findViewById(R.id.show_hide_ssh);
        telnetCheckBox = view.findViewById(R.id.show_hide_telnet);

        AppCompatTextView sshMoshTitle = view.findViewById(R.id.ssh_mosh_title);
        AppCompatTextView telnetTitle = view.findViewById(R.id.telnet_title);

        // Read-only mode disables the section toggles and their titles only when the sharing
        // feature is available; otherwise they stay enabled.
        if (sharingAvailable) {
            sshCheckBox.setEnabled(!isReadOnlyMode());
            telnetCheckBox.setEnabled(!isReadOnlyMode());
            sshMoshTitle.setEnabled(!isReadOnlyMode());
            telnetTitle.setEnabled(!isReadOnlyMode());
        }

        shareLayout = view.findViewById(R.id.sharing_layout);
        ViewGroup sshLayout = view.findViewById(R.id.ssh_layout);
        ViewGroup telnetLayout = view.findViewById(R.id.telnet_layout);
        ViewGroup sshFieldsLayout = view.findViewById(R.id.ssh_fields_layout);
        // getLayoutTransition returns null unless the layout gives these containers a
        // LayoutTransition, so all three containers need one; enabling CHANGING animates their
        // size changes as well, over 200 ms with a linear interpolator.
        sshLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        sshLayout.getLayoutTransition().setDuration(200L);
        sshLayout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());
        telnetLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        telnetLayout.getLayoutTransition().setDuration(200L);
        telnetLayout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());
        sshFieldsLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        sshFieldsLayout.getLayoutTransition().setDuration(200L);
        sshFieldsLayout.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());
        sshExpandableLayout = view.findViewById(R.id.expandable_ssh);
        telnetExpandableLayout = view.findViewById(R.id.expandable_telnet);

        // One listener serves both checkboxes and dispatches by view id; the SSH title is captured
        // for both but only the SSH branch uses it.
        CompoundButton.OnCheckedChangeListener onSectionCheckedChangeListener = (buttonView, isChecked) -> onSectionCheckedChanged(sshMoshTitle, buttonView, isChecked);

        sshCheckBox.setOnCheckedChangeListener(onSectionCheckedChangeListener);
        telnetCheckBox.setOnCheckedChangeListener(onSectionCheckedChangeListener);

        // Clicking a section header toggles its checkbox, so header clicks and checkbox clicks
        // reach the same onSectionCheckedChanged path.
        View.OnClickListener onHeadClickListener = v -> onHeadClicked(v);

        View sshHeadLayout = view.findViewById(R.id.ssh_head_layout);
        sshHeadLayout.setOnClickListener(onHeadClickListener);

        View telnetHeadLayout = view.findViewById(R.id.telnet_head_layout);
        telnetHeadLayout.setOnClickListener(onHeadClickListener);

        if (sharingAvailable) {
            sshHeadLayout.setEnabled(!isReadOnlyMode());
            telnetHeadLayout.setEnabled(!isReadOnlyMode());
        }

        shareSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSharingChecked(buttonView, isChecked));
    }

    /**
     * Overridable factory called in onCreateView, after onCreate has tried to load
     * hostModel.parentGroup, which can still be null.
     */
    protected TelnetEditor createTelnetEditor(View view) {
        return new TelnetEditor(getActivity(), getFragmentManager(), hostModel.parentGroup, view);
    }

    /**
     * The request code passed here is what later selects the SSH or Telnet branch in
     * onActivityResult.
     */
    private void bindPassLockButton(final ToggleButton passLockButton, final MaterialEditText passField, final int requestCode) {
        passLockButton.setOnClickListener(v -> onPassLockClicked(passLockButton, requestCode, passField, v));
    }

    private void checkSshSwitch() {
        sshCheckBox.setChecked(true);
    }

    private void checkTelnetSwitch() {
        telnetCheckBox.setChecked(true);
    }

    /**
     * The SSH title shows R.string.ssh_mosh while the section is collapsed and R.string.ssh while
     * it is expanded, and the editor's expanded state follows the checkbox.
     */
    private void onSectionCheckedChanged(AppCompatTextView sshMoshTitle, CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.show_hide_ssh: {
                sshEnabled = isChecked;
                if (!isChecked) {
                    sshMoshTitle.setText(getString(R.string.ssh_mosh));
                    sshExpandableLayout.setVisibility(View.GONE);
                } else {
                    sshMoshTitle.setText(getString(R.string.ssh));
                    sshExpandableLayout.setVisibility(View.VISIBLE);
                }

                // The editors are created in onCreateView after these listeners are attached;
                // check changes come later, from user clicks or from the posted calls in expandSsh
                // and expandTelnet.
                sshEditor.setExpanded(sshEnabled);
                break;
            }

            case R.id.show_hide_telnet: {
                telnetEnabled = isChecked;
                if (!isChecked) {
                    telnetExpandableLayout.setVisibility(View.GONE);
                } else {
                    telnetExpandableLayout.setVisibility(View.VISIBLE);
                }

                telnetEditor.setExpanded(telnetEnabled);
                break;
            }
        }
    }

    private void onHeadClicked(View v) {
        switch (v.getId()) {
            case R.id.ssh_head_layout:
                sshCheckBox.toggle();
                break;
            case R.id.telnet_head_layout:
                telnetCheckBox.toggle();
                break;
        }
    }

    /**
     * The shared flag is recorded on the form state whatever the feature flag says, but shared
     * mode is enabled on the editors only when sharing is available and the switch is checked.
     */
    private void onSharingChecked(CompoundButton buttonView, boolean isChecked) {
        if (hostModel.sharedFlag != isChecked) {
            hostModel.sharedFlag = isChecked;
        }

        if (sharingAvailable && isChecked) {
            sshEditor.enableSharedMode();
            telnetEditor.enableSharedMode();
        } else {
            sshEditor.disableSharedMode();
            telnetEditor.disableSharedMode();
        }
    }

    /**
     * By the time the click listener runs, the toggle has already flipped, so checked means the
     * user asked to reveal the password and unchecked means hide it.
     */
    private void onPassLockClicked(ToggleButton passLockButton, int requestCode, MaterialEditText passField, View v) {
        if (passLockButton.isChecked()) {
            // Revealing the password requires confirming the PIN when a lock is set
            PinLockManager pinLockManager = new PinLockManager();
            // With a PIN lock set, the toggle is reset to unchecked and the reveal is finished
            // only in onActivityResult after a RESULT_OK confirmation.
            if (pinLockManager.hasAnyLock(TermiusStorage.getInstance().getKeyValueStorage())) {
                Intent pinScreenIntent = new Intent(getActivity(), PinScreenActivity.class);
                // The action string selects the PIN screen's confirmation mode.
                pinScreenIntent.setAction("pin_screen_action_confirm_4");
                ((ToggleButton) v).setChecked(false);
                startActivityForResult(pinScreenIntent, requestCode);
            } else {
                // Colour scheme 0 selects the blue drawables and any other value the green ones; a
                // null transformation method shows the password as plain text.
                if (SettingsStorage.getInstance().getColorScheme() == 0) {
                    passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }
                passField.setTransformationMethod(null);
            }
        } else {
            if (SettingsStorage.getInstance().getColorScheme() == 0) {
                passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_blue);
            } else {
                passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_green);
            }
            // Putting the password transformation back masks the text again whenever the toggle is
            // unchecked.
            passField.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Changes the caller's Connection in place before parcelling it into the arguments, and
     * returns the same fragment so a factory can chain the call.
     */
    protected static Fragment withConnectionArgs(final Fragment fragment, final Connection hostModel) {
        // A startup snippet with id -1 is not stored, so it is dropped
        final SnippetItem snippetItem = hostModel.getSafeSshProperties().getStartupSnippet();
        if (snippetItem != null && snippetItem.getId() == -1) {
            hostModel.getSafeSshProperties().setStartupSnippet(null);
        }

        final Bundle arguments = new Bundle();
        arguments.putParcelable(CONNECTION_BUNDLE, hostModel);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Binds tags to the model here; the tag values themselves are pushed later in onViewCreated.
     */
    protected void initEditorLayouts(View view) {
        parentGroupEditor = view.findViewById(R.id.parent_group_item_layout);
        tagsEditor = view.findViewById(R.id.tag_editor_layout);
        tagsEditor.setFragmentManager(getFragmentManager());
        bindTags(hostModel);

        backspaceTypeEditor = view.findViewById(R.id.backspace_type_editor_layout);
        backspaceTypeEditor.setHostEditModel(hostModel);
        backspaceTypeEditor.setBackspaceType(hostModel.backspaceType);
    }

    /**
     * Treats a null backspace type as not set: null gives false, FALSE gives false, TRUE gives
     * true.
     */
    public boolean isBackspaceSet() {
        return (hostModel.backspaceType != null && hostModel.backspaceType.booleanValue());
    }

    /**
     * Returns null when the fragment had no arguments or the lookup in onCreate found no group.
     */
    public GroupDBModel getGroupModel() {
        return hostModel.parentGroup;
    }

    protected SshEditor createSshEditor(View view) {
        return new SshEditor(getActivity(), getFragmentManager(), hostModel.parentGroup, view);
    }

    /**
     * Only updates the model title; no view is refreshed here.
     */
    public void setAddress(final String address) {
        hostModel.title = address;
    }

    /**
     * Needs backspaceTypeEditor, which exists only after onCreateView has run initEditorLayouts.
     */
    public void setBackspaceType(final Boolean backspace) {
        hostModel.backspaceType = backspace;
        backspaceTypeEditor.setBackspaceType(backspace);
    }

    /**
     * In read-only mode the parent group editor is disabled, but only when sharing is available.
     */
    protected void bindParentGroup(GroupFormState hostModel) {
        parentGroupEditor.setHostEditModel(hostModel);
        if (sharingAvailable) {
            parentGroupEditor.setEnabled(!isReadOnlyMode());
        }
    }

    protected abstract void initExtraViews(View view);

    protected void bindTags(GroupFormState hostModel) {
        tagsEditor.setHostEditModel(hostModel);
    }

    protected boolean isReadOnlyMode() {
        return false;
    }

    protected boolean isSharingActive() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves the toggle unchecked as onPassLockClicked reset
        // it, so the password stays masked.
        if (requestCode == PIN_LOCK_SSH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                sshPassLockButton.setChecked(true);
                if (SettingsStorage.getInstance().getColorScheme() == 0) {
                    sshPassLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    sshPassLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }
                sshPasswordField.setTransformationMethod(null);
            }
        } else if (requestCode == PIN_LOCK_TELNET_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                telnetPassLockButton.setChecked(true);
                if (SettingsStorage.getInstance().getColorScheme() == 0) {
                    telnetPassLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    telnetPassLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }
                telnetPasswordField.setTransformationMethod(null);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getLong returns 0 when the key is absent; the value is looked up as a local
            // database id.
            Long groupId = arguments.getLong(GROUP_ID);
            hostModel.parentGroup = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.config_editor_base_fragment, container, false);

        // Order matters: views and listeners come first, then the editor layouts and subclass
        // views, then the SSH and Telnet editors, which the password lookups and
        // parentGroupEditor.initialize below depend on.
        findSharingViews(contentView);
        initEditorLayouts(contentView);
        initExtraViews(contentView);

        sshEditor = createSshEditor(contentView);
        telnetEditor = createTelnetEditor(contentView);

        if (sharingAvailable) {
            sshEditor.setReadOnly(isReadOnlyMode());
            telnetEditor.setReadOnly(isReadOnlyMode());
        }

        // Both expandable sections contain views with the same ids, so each search is scoped to
        // its own container to get that section's password field and lock button.
        TextInputLayout sshPassInputLayout = sshExpandableLayout.findViewById(R.id.text_input_layout_pass);
        sshPasswordField = (MaterialEditText) sshPassInputLayout.getEditText();
        sshPassLockButton = sshExpandableLayout.findViewById(R.id.pass_lock_button);
        bindPassLockButton(sshPassLockButton, sshPasswordField, PIN_LOCK_SSH_REQUEST_CODE);

        TextInputLayout telnetPassInputLayout = telnetExpandableLayout.findViewById(R.id.text_input_layout_pass);
        telnetPasswordField = (MaterialEditText) telnetPassInputLayout.getEditText();
        telnetPassLockButton = telnetExpandableLayout.findViewById(R.id.pass_lock_button);
        bindPassLockButton(telnetPassLockButton, telnetPasswordField, PIN_LOCK_TELNET_REQUEST_CODE);

        // Initialised after both editors exist, because the parent group editor is handed
        // references to them.
        parentGroupEditor.initialize(getFragmentManager(), sshEditor, telnetEditor);
        bindParentGroup(hostModel);

        // The result of super.onCreateView is discarded; the inflated layout is returned through
        // wrapContentView.
        return wrapContentView(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this applies the flags set in onViewCreated: a host with existing
        // SSH properties sets sshEnabled, then expandSsh posts a check that shows the section.
        if (sshEnabled) {
            expandSsh();
        }
        if (telnetEnabled) {
            expandTelnet();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tagsEditor.setTags(hostModel.tags);

        // A groupId of -1 opens with the SSH section expanded.
        if (hostModel.groupId == -1) {
            expandSsh();
        }

        // Missing properties are replaced with empty ones so the editors always receive non-null
        // objects; existing ones mark their section enabled only on the first bind.
        if (hostModel.sshProperties == null) {
            hostModel.sshProperties = new SshProperties();
        } else {
            if (isFirstBind) {
                sshEnabled = true;
            }
        }
        if (hostModel.telnetProperties == null) {
            hostModel.telnetProperties = new TelnetProperties();
        } else {
            if (isFirstBind) {
                telnetEnabled = true;
            }
        }

        if (hostModel.chainingHost == null) {
            hostModel.chainingHost = new ChainingHost();
        }

        sshEditor.setSshProperties(hostModel.sshProperties);
        sshEditor.updateViews();

        telnetEditor.setTelnetProperties(hostModel.telnetProperties);
        telnetEditor.updateViews();

        // The starting shared mode comes from the subclass's isSharingActive, not from the share
        // switch; later switch changes go through onSharingChecked.
        if (sharingAvailable && isSharingActive()) {
            sshEditor.enableSharedMode();
            telnetEditor.enableSharedMode();
        } else {
            sshEditor.disableSharedMode();
            telnetEditor.disableSharedMode();
        }

        sshEditor.setChainingHost(hostModel.chainingHost);

        if (hostModel.parentGroup != null) {
            parentGroupEditor.setParentGroup(hostModel.parentGroup);
        }

        isFirstBind = false;
    }

    /**
     * The enabled flag is set at once, while the checkbox change is posted to run later on the UI
     * thread; that change fires the section listener, which shows the section and expands the
     * editor.
     */
    protected void expandSsh() {
        sshEnabled = true;
        sshCheckBox.post(this::checkSshSwitch);
    }

    protected void expandTelnet() {
        telnetEnabled = true;
        telnetCheckBox.post(this::checkTelnetSwitch);
    }
}
