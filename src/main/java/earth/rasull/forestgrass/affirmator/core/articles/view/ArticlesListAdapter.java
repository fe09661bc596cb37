package earth.rasull.forestgrass.affirmator.core.articles.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.articles.model.Article;

import java.util.List;

/**
 * Rows of article titles. The item id is the article id, which the row click opens.
 */
public class ArticlesListAdapter extends BaseAdapter {

    private Context context;
    private List<Article> itemsList;

    public ArticlesListAdapter(Context context, List<Article> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return itemsList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.articles_list_item_view, parent, false);
        }
        TextView titleField = convertView.findViewById(R.id.titleField);
        titleField.setText(itemsList.get(position).getTitle());
        return convertView;
    }
}
