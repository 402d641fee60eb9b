package cn.jzvd;

/**
 * One video to play: its url and title, and the course its saved position belongs to.
 */
public class JZDataSource {

    public Object url;
    public String title;
    /**
     * Key of the saved play positions together with the url (see JZUtils).
     */
    public String courseId = "";

    public JZDataSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public Object getCurrentUrl() {
        return url;
    }
}
