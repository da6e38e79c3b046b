import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The splash's content: shows the image, and its preferred size is the image's.
 */
public class AboutComponent extends JLabel
{
    public AboutComponent(ImageIcon image) {
	super(image);
    }
}
