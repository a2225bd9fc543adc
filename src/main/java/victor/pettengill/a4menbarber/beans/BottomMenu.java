package victor.pettengill.a4menbarber.beans;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pojo para um item do menu inferior: o título da tela, o botão e seu ícone e rótulo
 */
public class BottomMenu {

    private String title;
    private RelativeLayout button;
    private ImageView icon;
    private TextView label;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RelativeLayout getButton() {
        return button;
    }

    public void setButton(RelativeLayout button) {
        this.button = button;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(ImageView icon) {
        this.icon = icon;
    }

    public TextView getLabel() {
        return label;
    }

    public void setLabel(TextView label) {
        this.label = label;
    }
}
