package victor.pettengill.a4menbarber.constant;

/**
 * Controle de nomenclaturas para animações
 */

public class Animation {

    /**
     * The names that UtilView matches to pick a screen transition.
     */
    public static final String SLIDE_LEFT_RIGHT = "slide_left_right";
    public static final String SLIDE_RIGHT_LEFT = "slide_right_left";
    public static final String SLIDE_BOTTOM_UP = "slide_bottom_up";
    public static final String SLIDE_UP_BOTTOM = "slide_up_bottom";
}
