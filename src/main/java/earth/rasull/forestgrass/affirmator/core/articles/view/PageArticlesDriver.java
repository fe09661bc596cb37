/*
 * Drives an articles page that switches one inflated layout between a list panel and a
 * single-article panel by toggling their visibility. onCreateView must run first; until it does,
 * showContent returns false. Tapping a row stores that row's id as ArticlesModel's static opened
 * id and shows the article. A back press while an article is shown clears the id and returns to
 * the list. A positive static id also makes showContent open the article directly.
 */
package earth.rasull.forestgrass.affirmator.core.articles.view;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.articles.model.Article;
import earth.rasull.forestgrass.affirmator.core.articles.model.ArticlesModel;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.model.IAffirmatorModel;

import java.util.List;

public class PageArticlesDriver {
    private View rootView;
    private final static String VIEW_TYPE_LIST = "VIEW_TYPE_LIST";
    private final static String VIEW_TYPE_ITEM = "VIEW_TYPE_ITEM";
    /**
     * Only the two constants above are ever assigned to this field.
     */
    private String viewType = VIEW_TYPE_LIST;
    private IAffirmatorModel model;
    private ArticlesModel articlesModel;
    private View articlesListPanel;
    private ListView articlesListView;
    private View articleView;
    private TextView articleTitleField;
    private TextView articleContentField;

    private Article currentArticle;

    public PageArticlesDriver()
    {
        articlesModel = new ArticlesModel();
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        model = AffirmatorController.instance().model();

        rootView = inflater.inflate(R.layout.articles_layout,container,false);

        articlesListPanel = rootView.findViewById(R.id.articlesListPanel);

        articlesListView = rootView.findViewById(R.id.articlesList);
        articlesListView.setLongClickable(false);
        articlesListView.setItemsCanFocus(false);
        articlesListView.setOnItemClickListener(onArticleItemClicked);

        articleView = rootView.findViewById(R.id.articleView);

        articleTitleField = rootView.findViewById(R.id.articleTitle);
        articleContentField = rootView.findViewById(R.id.articleContent);

        return rootView;
    }

    /*
     * @return boolean - true if content page available
     */
    public boolean showContent() {
        if(rootView == null) {return false;}

        // A positive static id forces item mode; otherwise the mode left by the previous call is
        // kept.
        if(ArticlesModel.openedArticleId > 0) { viewType = VIEW_TYPE_ITEM;}

        if(viewType == VIEW_TYPE_LIST) {
            showArticlesList();
        } else {
            showArticle();
        }

        return true;
    }

    private String getString(int stringId)
    {
        return rootView.getContext().getString(stringId);
    }
    AdapterView.OnItemClickListener onArticleItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The row id, narrowed to int, is used as the article id, which showArticle then
            // resolves through getOpenedArticle.
            articlesModel.setOpenedArticleId((int)id);
            showArticle();
        }
    };

    private boolean showArticlesList() {
        if(articlesListPanel == null) { return false; }

        viewType = VIEW_TYPE_LIST;
        articlesListPanel.setVisibility(View.VISIBLE);
        articleView.setVisibility(View.GONE);

        // The model caches the parsed list, so repeated calls build only a new adapter, not a new
        // list.
        List<Article> articles = articlesModel.getArticles(rootView.getContext());

        ArticlesListAdapter adapter = new ArticlesListAdapter(articlesListPanel.getContext(), articles);

        articlesListView.setAdapter(adapter);

        return true;
    }

    private void showArticle() {
        articleView.setVisibility(View.VISIBLE);
        articlesListPanel.setVisibility(View.GONE);
        viewType = VIEW_TYPE_ITEM;
        // Returns a fresh copy carrying the body text for the current static id.
        currentArticle = articlesModel.getOpenedArticle(rootView.getContext());

        articleTitleField.setText(currentArticle.getTitle());
        // The body is parsed as HTML so that its markup renders as styled text.
        articleContentField.setText(Html.fromHtml(currentArticle.getText()));
    }

    /**
     * Returns true when it handled the back press by leaving an article for the list, and false in
     * list mode so the caller handles it.
     */
    public boolean onBackPressed() {

        if(viewType == VIEW_TYPE_ITEM) {
            articlesModel.setOpenedArticleId(0);
            showArticlesList();
            return true;
        }

        return false;
    }
}
