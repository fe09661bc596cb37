package earth.rasull.forestgrass.affirmator.core.view.phrases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.PhrasesGroup;

import java.util.ArrayList;

/**
 * Rows of phrase group titles. Item ids are group ids, which a row click hands to
 * setOpenedGroupId.
 */
public class GroupPhrasesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PhrasesGroup> list;

    public GroupPhrasesListAdapter(Context context, ArrayList<PhrasesGroup> list) {
        this.context = context;
        this.list = list;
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
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.phrases_group_list_item_view, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(((PhrasesGroup) getItem(position)).getName());
        return convertView;
    }
}
