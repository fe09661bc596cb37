/*
 * Loads the article catalog once from a raw JSON resource and answers lookups from that cached
 * list. getArticles and getArticleById both trigger the lazy load, and destroy drops the cache so
 * that the next call parses the resource again. The opened article is tracked by a static id
 * shared by all instances. getOpenedArticle returns a copy of that article's catalog entry, with
 * its body filled in from a string resource.
 */
package earth.rasull.forestgrass.affirmator.core.articles.model;

import android.content.Context;
import android.content.res.Resources;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.file.FileHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesModel {
    private List<Article> articleList;
    /**
     * Zero or less means no article is open; because the field is static, a value set through any
     * instance is seen by all of them.
     */
    public static int openedArticleId = 0;
    public List<Article> getArticles(Context context)
    {
        createArticlesList(context);
        return articleList;
    }

    private void createArticlesList(Context context) {
        // The list is already loaded, so the resource is parsed at most once until destroy clears
        // the list.
        if (articleList != null) {
            return;
        }

        // The list is created before parsing, so a JSON error keeps the entries read so far, and
        // they are not parsed again.
        articleList = new ArrayList<>();
        Resources res = context.getResources();
        InputStream inputStream = res.openRawResource(R.raw.articles_list);
        FileHelper fileHelper = new FileHelper(context);

        String source = fileHelper.readStream(inputStream);

        try {
            JSONObject jsonFile = new JSONObject(source);
            // Expects an object whose "list" array holds entries with an integer "id" and string
            // "title" and "url" fields.
            JSONArray arr = jsonFile.getJSONArray("list");
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject json = arr.getJSONObject(i);
                Article newArticle = new Article();
                newArticle.setId(json.getInt("id"));
                newArticle.setTitle( json.getString("title") );
                newArticle.setUrl("https://content-site.example/" + json.getString("url"));
                articleList.add(newArticle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Article getOpenedArticle(Context context) {
        if(openedArticleId <= 0)
            return null;

        Article currentArticle = getArticleById(context,openedArticleId);
        // The body comes from the string resource named "article_" plus the id; for example, id 7
        // reads article_7. Only the copy is changed, not the cached entry.
        currentArticle.setText(
                context.getString(context.getResources().getIdentifier(
                        "article_" + String.valueOf(openedArticleId),
                        "string",
                        context.getPackageName()
                ))
        );
        return currentArticle;
    }

    private Article getArticleById(Context context, int articleId) {
        createArticlesList(context);
        for (Article article:
             articleList) {

            if(article.getId() == articleId) {
                Article returnArticle = new Article();
                returnArticle.setId(articleId);
                returnArticle.setTitle(article.getTitle());
                returnArticle.setUrl(article.getUrl());
                return returnArticle;
            }

        }
        return null;
    }

    public void setOpenedArticleId(int id) {
        openedArticleId = id;
    }

    public void destroy() {
        articleList = null;
    }

    /**
     * True only when the id is non-zero and a string resource "article_<id>" exists; getIdentifier
     * yields 0 when no such resource is found.
     */
    public static boolean isValidArticleId(Context context, int articleId) {
        if(articleId == 0)
            return false;
        return context.getResources().getIdentifier(
                "article_" + String.valueOf(articleId),
                "string",
                context.getPackageName()
        ) > 0;
    }
}
