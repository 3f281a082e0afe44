// ConfigLoader fills GameConfig from /configure/configure.cfg; GameConfig's texts come from MacroDict.bin.
package unnamed;

import static org.junit.Assert.assertEquals;
import org.junit.Test;

public class ConfigLoaderTest {
    @Test
    public void fillsGameConfigFromConfigureCfg() {
        // The device must exist before the loader runs, because the config file and the dictionary
        // are read through it.
        Emulator.start();
        // These fields are blanked first, so the asserts prove that this constructor wrote them
        // rather than an earlier test in the same JVM.
        GameConfig.clientId = 0;
        GameConfig.menuTag = null;
        GameConfig.loginUrl = null;
        // The constructor does all the loading, and the object itself is thrown away.
        new ConfigLoader();
        assertEquals(1033, GameConfig.clientId);
        assertEquals("3Gmenhu", GameConfig.menuTag);
        assertEquals("http://127.0.0.1:6103", GameConfig.serverUrl);
        assertEquals("127.0.0.1:6102", GameConfig.loginUrl);
        assertEquals("http://127.0.0.1/xj_login/dcnuploadimg.jsp?", GameConfig.uploadUrl);
        assertEquals("私聊", GameConfig.errorTexts[0]);
        assertEquals("系统", GameConfig.errorTexts[7]);
    }
}
