/*
 * Integer codes naming the index page types that GoogleIndexMap.getIndexPageData switches on.
 */
package earth.rasull.forestgrass.affirmator.googleIndex;

public class GoogleIndexConst {

    public static final int PHRASES_GROUPS_LIST_PAGE = 1;
    public static final int PHRASES_LIST_PAGE = 2;
    public static final int ARTICLES_PAGE = 3;
    public static final int ARTICLE_PAGE = 4;
}
