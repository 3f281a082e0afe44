// Test helper: MicroEmulator's default device without a window, so lcdui (Font, Image, Graphics) works in the test JVM.
package unnamed;

import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class Emulator {
    /**
     * The method is synchronized and returns when a device is already set. Tests can call it any
     * number of times, and the first device stays in place.
     */
    public static synchronized void start() {
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        // The context hands the device one instance of each component for its whole life.
        // NoUiDisplayComponent means nothing is painted to a window.
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent component = new NoUiDisplayComponent();
            private InputMethod input = new J2SEInputMethod();
            private DeviceDisplay display = new J2SEDeviceDisplay(this);
            private FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resource names resolve against this class, so absolute paths such as
            // /configure/configure.cfg come from the test classpath.
            public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // init runs before setDevice, so the check at the top never sees a device that has not
        // been initialised.
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        DeviceFactory.setDevice(device);
    }
}
