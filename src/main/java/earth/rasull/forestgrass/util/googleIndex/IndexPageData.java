/*
 * Plain holder with public fields for a page's url, title and description.
 */
package earth.rasull.forestgrass.util.googleIndex;

public class IndexPageData {
    public String url;
    public String title;
    public String description;
}
