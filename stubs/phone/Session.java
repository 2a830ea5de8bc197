/*
 * Stand-in phone, its console: starts the app on the stand-in phone with a folder of songs, as the
 * launcher does, prints what the phone shows, then takes one command a line from standard input
 * and prints the same after each, until the input ends.
 */
package phone;

import android.content.Intent;
import android.view.KeyEvent;

import com.pelnotra.playmusic11.service.MusicService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Session {

    private static final String USAGE = "usage: service ACTION [name=value ...] | broadcast ACTION [name=value ...]"
            + " | key KEYCODE_NAME | click VIEW_ID_NAME | widget | wait SECONDS";

    public static void main(String[] args) {
        System.setProperty("songs", args.length > 0 ? args[0] : ".");
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        Phone phone = new Phone(new File(System.getProperty("songs")));
        phone.launch();
        System.out.println(phone.show());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            System.out.println(command(phone, line.trim().split("\\s+")) ? phone.show() : USAGE);
        }
    }

    private static boolean command(Phone phone, String[] words) {
        String argument = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "service":
            case "broadcast":
                if (argument == null) {
                    return false;
                }
                Intent intent = words[0].equals("service")
                        ? new Intent(phone.app, MusicService.class).setAction(argument) : new Intent(argument);
                for (int i = 2; i < words.length; i++) {
                    String[] extra = words[i].split("=", 2);
                    if (extra.length < 2) {
                        return false;
                    }
                    // Extras here take their type from the value's shape, unlike the phone's am
                    // shell command, which needs an explicit type flag such as --ez, --ei or --es
                    // for each extra. So "true" or "false" becomes a boolean, up to nine digits
                    // becomes an int ("007" gives 7), and anything else, including "-5" or ten
                    // digits, stays a string.
                    if (extra[1].equals("true") || extra[1].equals("false")) {
                        intent.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
                    } else if (extra[1].matches("\\d{1,9}")) {
                        intent.putExtra(extra[0], Integer.parseInt(extra[1]));
                    } else {
                        intent.putExtra(extra[0], extra[1]);
                    }
                }
                if (words[0].equals("service")) {
                    phone.app.startService(intent);
                } else {
                    phone.app.sendBroadcast(intent);
                }
                phone.settle();
                return true;
            case "key":
                int keyCode = argument == null ? KeyEvent.KEYCODE_UNKNOWN : KeyEvent.keyCodeFromString(argument);
                if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                    return false;
                }
                phone.key(keyCode);
                return true;
            case "click":
                return argument != null && phone.click(argument);
            case "widget":
                phone.addWidget();
                return true;
            case "wait":
                if (argument == null || !argument.matches("\\d{1,6}")) {
                    return false;
                }
                phone.waitFor(Duration.ofSeconds(Integer.parseInt(argument)));
                return true;
            default:
                return false;
        }
    }
}
