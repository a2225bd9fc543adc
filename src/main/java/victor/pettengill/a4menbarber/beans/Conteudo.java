package victor.pettengill.a4menbarber.beans;

/**
 * Pojo para um conteúdo da Home, lido pelo Gson da lista JSON de conteúdos. content guarda o HTML
 * (tipo HTML); source guarda a URL do vídeo (tipo VIDEO) ou o id do vídeo (tipo YOUTUBE).
 */
public class Conteudo {

    public static final String CONTEUDO_TYPE_HTML = "HTML";
    public static final String CONTEUDO_TYPE_VIDEO = "VIDEO";
    public static final String CONTEUDO_TYPE_YOUTUBE = "YOUTUBE";

    private int id;
    private String title;
    private String description;
    private String image;
    private String type;
    private String content;
    private String source;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }
}
