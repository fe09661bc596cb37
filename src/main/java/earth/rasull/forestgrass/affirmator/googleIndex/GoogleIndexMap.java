/*
 * Builds IndexPageData records (url, title, description) for app pages from fixed base URLs and
 * localized string resources. The general method fills list pages by type code. The article and
 * phrase-group methods append an id or keyname to the matching base URL. The phrase-group
 * description also embeds the group's phrase texts, joined by implodePhrasesList.
 */
package earth.rasull.forestgrass.affirmator.googleIndex;

import android.content.Context;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.affirmator.core.model.Phrase;
import earth.rasull.forestgrass.util.ArrayUtil;
import earth.rasull.forestgrass.util.ValidateUtil;
import earth.rasull.forestgrass.util.googleIndex.IndexPageData;

import java.util.ArrayList;
import java.util.List;

public class GoogleIndexMap {

    public static IndexPageData getIndexPageData(Context context, int pageType) {
        IndexPageData pageData = new IndexPageData();
        // Only the groups-list and articles codes are handled; any other code, including
        // PHRASES_LIST_PAGE and ARTICLE_PAGE, returns the new IndexPageData without url, title or
        // description set here.
        switch (pageType) {
            case GoogleIndexConst.PHRASES_GROUPS_LIST_PAGE:
                pageData.url = "https://affirmations.example/affirmations/set/";
                pageData.title = context.getString(R.string.phrases_groups_title);
                pageData.description = context.getString(R.string.bestAffirmationsOnAllLifeCases);
                break;
            case GoogleIndexConst.ARTICLES_PAGE:
                pageData.url = "https://affirmations.example/articles/id/";
                pageData.title = context.getString(R.string.articlesAboutAffirmations);
                pageData.description = context.getString(R.string.articlesAboutAffirmationsDescription);
                break;
        }

        return pageData;
    }

    public static IndexPageData getIndexArticlePageData(Context context, int articleId, String title, String titleMetaTags) {
        IndexPageData pageData = new IndexPageData();
        // The id is appended right after the trailing slash of the articles base, so articleId 42
        // gives a url ending in articles/id/42.
        pageData.url = "https://affirmations.example/articles/id/" + String.valueOf(articleId);
        pageData.title = title;
        pageData.description = context.getString(R.string.articlesAboutAffirmationsDescription) + " " + titleMetaTags;

        return pageData;
    }

    public static IndexPageData getIndexPhraseGroupPageData(Context context, String phraseGroupKeyname, String phraseGroupName, ArrayList<Phrase> phrases) {
        IndexPageData pageData = new IndexPageData();
        pageData.url = "https://affirmations.example/affirmations/set/" + phraseGroupKeyname;
        // String.replace swaps every "{0}" in the resource for the group name, and the finished
        // title is then reused inside the description.
        pageData.title = context.getString(R.string.affirmationsFor).replace("{0}", phraseGroupName);
        String phrasesList = implodePhrasesList(phrases);
        // The separating space is added only when the joined text passes ValidateUtil.notEmpty;
        // otherwise the description ends with the title.
        String phrasesPart = ValidateUtil.notEmpty(phrasesList) ? " " + phrasesList : "";
        pageData.description = context.getString(R.string.bestAffirmationsOnAllLifeCases) + " " + pageData.title + phrasesPart;

        return pageData;
    }
    
    /**
     * Joins each phrase's text with single spaces in list order; a null list contributes no texts.
     */
    private static String implodePhrasesList(ArrayList<Phrase> phrases) {
        List<String> phraseStringList = new ArrayList<String>();
        if (phrases != null) {
            for(Phrase phrase : phrases) {
                phraseStringList.add(phrase.getText());
            }
        }

        return ArrayUtil.join(phraseStringList, " ");
    }
}
