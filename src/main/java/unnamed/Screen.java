/*
 * Lists the calls a screen provides: set-up, activation, painting, timed update and release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen
{
    void init();
    void setActive(boolean active);
    void paint(Graphics g);
    void update(int dt);
    void release();
}
