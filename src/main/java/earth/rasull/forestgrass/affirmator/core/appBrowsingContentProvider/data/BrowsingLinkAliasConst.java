/*
 * String constants for link paths: an article-id segment and a group segment, each starting and
 * ending with a slash, plus five phrase-group aliases and the alias for all phrases.
 */
package earth.rasull.forestgrass.affirmator.core.appBrowsingContentProvider.data;

public class BrowsingLinkAliasConst {
    public static final String ARTICLES_PATH_PART = "/articles/id/";
    public static final String PHRASES_GROUP_PATH_PART = "/group/";

    public static final String PHRASES_GROUP_SELF_CONFIDENCE = "self-confidence";
    public static final String PHRASES_GROUP_SUCCESS = "success";
    public static final String PHRASES_GROUP_GOOD_EYESIGHT = "good-eyesight";
    public static final String PHRASES_GROUP_HEALTH = "health";
    public static final String PHRASES_GROUP_SLIMNESS = "slimming";

    public static final String ALL_PHRASES = "all";
}
