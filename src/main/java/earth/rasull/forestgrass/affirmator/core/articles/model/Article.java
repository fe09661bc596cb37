package earth.rasull.forestgrass.affirmator.core.articles.model;

public class Article {
    private int id = 0;
    private String title = "";
    private String url = "";
    private String text = "";

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
}
