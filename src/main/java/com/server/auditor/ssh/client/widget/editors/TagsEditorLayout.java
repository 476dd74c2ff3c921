/*
 * The tag list is kept as plain text in one EditText. setTags writes the titles joined by ", ".
 * After every edit, parseTags turns the text back into tag models and stores them in the form
 * state, if setHostEditModel has supplied one. Each edit looks up every distinct title in the tag
 * table once.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.groupeditor.GroupFormState;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of an editor, typed as titles separated by commas. A title that is already stored
 * names that tag; any other makes a new one.
 */
public class TagsEditorLayout extends FrameLayout {
    private final EditText tagsEditText;
    private GroupFormState hostEditModel;

    public TagsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagsEditText = new EditText(context);
        tagsEditText.setHint(R.string.hint_tags);
        addView(tagsEditText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (hostEditModel != null) {
                    hostEditModel.tags = parseTags(s.toString());
                }
            }
        });
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
    }

    public void setHostEditModel(GroupFormState hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    public void setTags(List<TagDBModel> tags) {
        List<String> titles = new ArrayList<>();
        for (TagDBModel tag : tags) {
            titles.add(tag.getTitle());
        }
        // Setting the text triggers the watcher, so the form state's tags are rebuilt from the
        // joined titles when a form state is set.
        tagsEditText.setText(TextUtils.join(", ", titles));
    }

    /**
     * Empty text gives an empty list, because its only part trims to empty and is skipped.
     */
    private static List<TagDBModel> parseTags(String text) {
        List<TagDBModel> tags = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // For example, " a, b,,a " splits into " a", " b", "" and "a ". Trimming and skipping
        // empty and repeated titles leaves a and b, in first-seen order.
        for (String part : text.split(",")) {
            String title = part.trim();
            // The repeat check is case-sensitive, so "Web" and "web" count as two titles.
            if (!title.isEmpty() && !titles.contains(title)) {
                titles.add(title);
                TagDBModel stored = SAFactory.getInstance().getTagDBAdapter().findItemByTitle(title);
                // A title with no stored tag gets a new model that has not yet been stored.
                tags.add(stored != null ? stored : new TagDBModel(title));
            }
        }
        return tags;
    }
}
