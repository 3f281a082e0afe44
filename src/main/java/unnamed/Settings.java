// Fill of the three-band bar PanelManager draws beside the backdrop while a dialog is open: value of max.
package unnamed;

public class Settings {
    public static int max;
    public static int value;
}
