// Stand-in for the game's start: boots the mod in the stand-in host, then runs each line of standard input as a
// command typed by the player and prints what the player is sent, until "stop".
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Main {
    public static void main(String[] args) throws IOException {
        Host host = Host.boot();
        System.out.println("Server started; type a command, or stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("stop") || line.equals("/stop")) {
                break;
            }
            if (!line.isEmpty()) {
                host.run(line).forEach(System.out::println);
            }
        }
        host.stop();
        System.out.println("Stopping server");
    }
}
