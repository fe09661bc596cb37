/*
 * Feeds phrase groups to the settings ListView, one CheckedTextView row per group. Each row's text
 * view is tagged with its position as a string, and its click listener flips the check mark and
 * reports the new state through the listener, so the activity can mirror it in the ListView's own
 * checked state. Rows whose group id is in the selected-ids list are drawn checked. Item ids are
 * the group ids, and hasStableIds returning true lets the ListView report checked items by those
 * ids.
 */
package earth.rasull.forestgrass.affirmator.widget.view.widgetSettings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;

import java.util.ArrayList;
import java.util.List;

public class WidgetGroupPhrasesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PhrasesGroup> list;
    private IWidgetGroupPhrasesListAdapterListener listener;
    private List<Integer> selectedForWidgetGroupIds;

    public WidgetGroupPhrasesListAdapter(Context context, ArrayList<PhrasesGroup> list, IWidgetGroupPhrasesListAdapterListener listener, List<Integer> selectedForWidgetGroupIds) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.selectedForWidgetGroupIds = selectedForWidgetGroupIds;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The group id returned here is what getCheckedItemIds hands back when the settings are
        // saved.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast means the adapter must be constructed with an Activity as its context.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.widget_phrases_group_list_item_view, parent, false);
        }

        PhrasesGroup model = (PhrasesGroup) getItem(position);
        CheckedTextView groupTitleField = convertView.findViewById(R.id.groupTitleField);
        groupTitleField.setText(model.getName());
        // Position is stored as a string and parsed back in onCheckedTextClick.
        groupTitleField.setTag(String.valueOf(position));
        groupTitleField.setOnClickListener(onCheckedTextClick);
        boolean groupIdIsSelected = false;
        if (selectedForWidgetGroupIds != null) {
            // Group ids are long but the selection holds Integers, so the id is narrowed to int so
            // that indexOf can match the boxed values.
            groupIdIsSelected = (selectedForWidgetGroupIds.indexOf((int) model.getId()) > - 1);
        }
        if (groupIdIsSelected) {
            groupTitleField.setChecked(groupIdIsSelected);
        }

        return convertView;
    }
    View.OnClickListener onCheckedTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemPosition = Integer.parseInt((String) view.getTag());
            if (itemPosition > -1) {
                CheckedTextView chk = (CheckedTextView) view;
                // The new state is the inverse of the current one, e.g. an unchecked row becomes
                // true and is reported as such.
                Boolean checked = !chk.isChecked();
                chk.setChecked(checked);
                listener.onItemChecked(itemPosition, checked);
            }
        }
    };

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
