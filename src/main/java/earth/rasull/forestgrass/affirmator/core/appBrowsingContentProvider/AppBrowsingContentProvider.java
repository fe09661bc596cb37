/*
 * Turns an incoming VIEW intent's URL into an in-app page. isOpenByLink only tests whether the
 * data string contains "group", "affirmations/set" or "article". openByLink sends group-like links
 * to openPhrasesGroupById and article links to openArticleById. Those helpers cut the URL after a
 * path marker, resolve an alias or a number, store the target in a static field and then open the
 * page through the activity or the controller.
 */
package earth.rasull.forestgrass.affirmator.core.appBrowsingContentProvider;

import android.content.Intent;

import earth.rasull.forestgrass.affirmator.core.appBrowsingContentProvider.data.BrowsingLinkAliasConst;
import earth.rasull.forestgrass.affirmator.core.articles.model.ArticlesModel;
import earth.rasull.forestgrass.affirmator.core.controller.AffirmatorController;
import earth.rasull.forestgrass.affirmator.core.view.phrases.AffirmatorPhrasesDriver;
import earth.rasull.forestgrass.util.NumberUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Intend to provide app page by browsed URL in the mobile browser.
 * This supports group links containing "/group/{alias}" or "/affirmations/set/{alias}"
 * and article links containing "/articles/id/{id}".
 *
 */
public class AppBrowsingContentProvider {

    /**
     * Matches anywhere in the string, including host and query, so it can return true for a link
     * that openByLink later declines because its path marker is missing.
     */
    public static boolean isOpenByLink(IAppBrowsingContentProvider activity) {

        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String urlStr = intent.getDataString();

            if (Intent.ACTION_VIEW.equals(action)) {
                if (urlStr != null) {
                    if (urlStr.indexOf("group") > -1
                            || urlStr.indexOf("affirmations/set") > -1
                            || urlStr.indexOf("article") > -1
                            ) {
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * Open correct app activity from intent data, like open affirmation groups page, or open positive articles page
     * @param activity provider of the intent
     * @return boolean whether the link was handled
     */
    public static boolean openByLink(IAppBrowsingContentProvider activity) {

        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String urlStr = intent.getDataString();

        if (Intent.ACTION_VIEW.equals(action)) {
            if (urlStr != null) {
                // Group links are tested first, so a URL containing both the group and the article
                // substrings is handled as a group link.
                if (urlStr.indexOf("group") > -1 || urlStr.indexOf("affirmations/set") > -1) {
                    return openPhrasesGroupById(activity, urlStr);
                }
                else if (urlStr.indexOf("article") > -1) {
                    return openArticleById(activity, urlStr);
                }
            }
        }
        return false;
    }

    /**
     * Get article id from string and open article by this id
     * @param urlStr
     * @return boolean whether redirected
     */
    private static boolean openArticleById(IAppBrowsingContentProvider activity, String urlStr)
    {
        String posBlock = BrowsingLinkAliasConst.ARTICLES_PATH_PART;
        int idPosition = urlStr.indexOf(posBlock);
        if (idPosition == -1) {
            return false;
        }
        // Keeps only the text after the marker and parses it, passing 0 as the second argument.
        urlStr = urlStr.substring(idPosition + posBlock.length());
        int articleId = NumberUtil.parseIntFromString(urlStr, 0);
        // The article page opens even for an invalid id, and openedArticleId then keeps its
        // previous value.
        if (ArticlesModel.isValidArticleId(activity.getBaseContext(), articleId)) {
            ArticlesModel.openedArticleId = articleId;
        }
        AffirmatorController.instance().openArticlePage();
        return true;
    }

    private static boolean openPhrasesGroupById(IAppBrowsingContentProvider activity, String urlStr)
    {
        // PHRASES_GROUP_PATH_PART takes precedence when present; otherwise the set marker is
        // searched for.
        String posBlock = urlStr.indexOf(BrowsingLinkAliasConst.PHRASES_GROUP_PATH_PART) > -1 ? BrowsingLinkAliasConst.PHRASES_GROUP_PATH_PART : "/affirmations/set/";
        int posGroup = urlStr.indexOf(posBlock);
        // A link with neither "/group/" nor "/affirmations/set/" is not handled.
        if (posGroup == -1) {
            return false;
        }
        urlStr = urlStr.substring(posGroup + posBlock.length());

        // Takes the leading run of letters, digits, underscores and hyphens, so remaining text
        // "my-set/more?x=1" yields "my-set". If no such run starts the text, the alias is empty.
        Pattern p = Pattern.compile("(^[\\w_-]+)");
        Matcher m = p.matcher(urlStr);
        String groupAlias;
        if (m.find()) {
            groupAlias = m.group(1);
        }
        else {
            groupAlias = "";
        }

        int groupId = 0;
        // Known aliases map to fixed ids; any other alias is looked up in the model.
        switch (groupAlias) {
            case BrowsingLinkAliasConst.ALL_PHRASES: groupId = 0; break;
            case BrowsingLinkAliasConst.PHRASES_GROUP_SUCCESS: groupId = 1; break;
            case BrowsingLinkAliasConst.PHRASES_GROUP_HEALTH: groupId = 2; break;
            case BrowsingLinkAliasConst.PHRASES_GROUP_SELF_CONFIDENCE: groupId = 3; break;
            case BrowsingLinkAliasConst.PHRASES_GROUP_SLIMNESS: groupId = 1004; break;
            case BrowsingLinkAliasConst.PHRASES_GROUP_GOOD_EYESIGHT: groupId = 1016; break;
            default: groupId = AffirmatorController.instance().model().getGroupIdByAlias(groupAlias); break;
        }

        // A positive id is stored for the phrases page to open on start, zero opens the page
        // without storing one, and a negative id opens nothing.
        if (groupId > 0) {
            AffirmatorPhrasesDriver.openGroupIdOnStart = groupId;
            activity.openPhrasesGroupsPage();
        }
        else if (groupId == 0) {
            activity.openPhrasesGroupsPage();
        }
        // Returns false only for a negative id.
        return groupId > -1;
    }
}
