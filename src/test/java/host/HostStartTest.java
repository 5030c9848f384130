/*
 * Boots the host and sends it an unknown command, expecting the generic error line first and the
 * input with the "<--[HERE]" cursor marker next.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class HostStartTest {
    @Test
    void unknownCommandGetsTheHostsReply() {
        List<String> reply = Host.boot().run("nosuchcommand now");
        assertEquals("Unknown or incomplete command, see below for error", reply.get(0));
        assertTrue(reply.get(1).contains("<--[HERE]"), reply.toString());
    }
}
