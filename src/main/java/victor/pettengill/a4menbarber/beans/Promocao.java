package victor.pettengill.a4menbarber.beans;

/**
 * Pojo para uma promoção, lido pelo Gson da lista JSON de promoções. action é a URL aberta pelo
 * botão, e content o rótulo desse botão; sem action não há botão.
 */
public class Promocao {

    private int id;
    private String title;
    private String description;
    private String image;
    private String action;
    private String content;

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

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }
}
