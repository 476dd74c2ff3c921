/*
 * Subclasses supply the editor views, the form checks and the save step, and this class wires them
 * into the config editor's lifecycle. On the first view creation it fills hostModel.tags from the
 * database, lets the superclass build the view, then asks the subclass for its change listeners;
 * onViewCreated binds the parent group and tags from hostModel. The SSH editor hook creates the
 * views controller that the Telnet hook reuses, and the options menu routes Save to saveForm.
 */
package com.server.auditor.ssh.client.groupeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.fragments.editors.views.EditorViewsController;
import com.server.auditor.ssh.client.hosts.editor.protocols.SshEditor;
import com.server.auditor.ssh.client.hosts.editor.protocols.TelnetEditor;

import java.util.List;

/**
 * An item editor over the config editor: the item's protocol sections come from its views
 * controller, a restricted item is read-only, a shared one shows its sections in shared mode,
 * and the Save action is dimmed while the form is empty. A stored group's tags are loaded once.
 */
public abstract class BaseEditorFragment extends BaseConfigEditorFragment {
    protected View hostOnlyLayout;
    protected View hostOnlyFooterLayout;
    private EditorViewsController editorViews;
    /**
     * Set after the first onCreateView and not kept in the instance state, so only a new fragment
     * instance reloads the tags.
     */
    private boolean tagsLoaded;

    protected abstract EditorViewsController createEditorViews(View view);

    protected abstract void setupViews(View view);

    protected abstract boolean isEditingRestricted();

    protected abstract boolean isSharedItem();

    public abstract boolean isFormEmpty();

    public abstract void setupChangeListeners();

    public abstract void saveForm();

    @Override
    public int getTitleResId() {
        return R.string.group_editor_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A groupId of -1 skips the load. A view rebuilt later keeps whatever tags hostModel holds
        // then, instead of reloading them.
        if (!tagsLoaded && hostModel.groupId != -1) {
            hostModel.tags = SAFactory.getInstance().getTagDBAdapter().getItemsByGroupId(hostModel.groupId);
        }
        tagsLoaded = true;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the superclass has built the view, so the subclass's fields exist when it
        // attaches listeners.
        setupChangeListeners();
        return view;
    }

    @Override
    protected void initExtraViews(View view) {
        hostOnlyLayout = view.findViewById(R.id.host_only_layout);
        hostOnlyFooterLayout = view.findViewById(R.id.host_only_footer_layout);
        setupViews(view);
    }

    @Override
    protected SshEditor createSshEditor(View view) {
        // editorViews is assigned only here, so createTelnetEditor must run after this method.
        editorViews = createEditorViews(view);
        return editorViews.getSshEditor();
    }

    @Override
    protected TelnetEditor createTelnetEditor(View view) {
        return editorViews.getTelnetEditor();
    }

    @Override
    protected boolean isReadOnlyMode() {
        return isEditingRestricted();
    }

    @Override
    protected boolean isSharingActive() {
        return isSharedItem();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyFormState(hostModel);
    }

    protected void applyFormState(GroupFormState result) {
        bindParentGroup(result);
        bindTags(result);
    }

    protected List<TagDBModel> getSelectedTags() {
        // Returns hostModel's own list, not a copy.
        return hostModel.tags;
    }

    public void setEditorTitle(String title) {
        // Only hostModel changes here; no view is updated.
        hostModel.title = title;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.editor_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Before the view exists the form counts as empty, so isFormEmpty never runs against
        // fields that are not there.
        boolean isEmpty = getView() == null || isFormEmpty();
        // mutate keeps the alpha change off any other user of the shared icon drawable, and 255 is
        // fully opaque. The item stays enabled at either alpha, so Save still reaches saveForm on
        // an empty form.
        menu.findItem(R.id.save).getIcon().mutate()
                .setAlpha(isEmpty ? getResources().getInteger(R.integer.save_item_alpha_50) : 255);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
