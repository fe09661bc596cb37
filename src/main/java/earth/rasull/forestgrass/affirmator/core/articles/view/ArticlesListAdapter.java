package earth.rasull.forestgrass.affirmator.core.articles.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.core.articles.model.Article;

import java.util.List;

/**
 * Rows of article titles; the item id is the article id. Plain rows until the articles issue (11)
 * gives them their layout.
 */
public class ArticlesListAdapter extends BaseAdapter {

    private Context context;
    private List<Article> list;

    public ArticlesListAdapter(Context context, List<Article> list) {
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
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getTitle());
        return convertView;
    }
}
