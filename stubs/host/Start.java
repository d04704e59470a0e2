package host;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * The start command (see README): runs the app from its launcher activity on the host stand-in
 * and prints each screen it reaches with the texts it shows. Uses the server stand-in that is
 * running on this machine, or starts one that keeps its state in target/stub-server-state.json.
 *
 * -Dsteps="..." plays what a user does, steps separated by ';':
 *   type:VIEW_ID=text   click:VIEW_ID   item:LIST_ID=POSITION   hold:LIST_ID=POSITION
 *   menu:ITEM_NUMBER   yes   no   back   wait:SECONDS
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ApiServer server = null;
        try (ServerSocket probe = new ServerSocket(Host.PORT)) {
            probe.close();
            server = ApiServer.start(Host.PORT, new File("target/stub-server-state.json"));
        } catch (java.io.IOException inUse) {
            // a server stand-in is running already
        }
        Host host = Host.startWith(server);
        try {
            String last = show(host, "");
            last = waitQuiet(host, last, 4000);
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                perform(host, step);
                last = waitQuiet(host, last, step.startsWith("wait:") ? 0 : 2500);
            }
        } finally {
            host.close();
        }
    }

    private static String waitQuiet(Host host, String last, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            host.settle(250);
            last = show(host, last);
        } while (System.currentTimeMillis() < end);
        return last;
    }

    private static void perform(Host host, String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        switch (verb) {
            case "type": host.type(id(host, key), value); break;
            case "click": host.click(id(host, key)); break;
            case "item": host.clickListItem(id(host, key), Integer.parseInt(value)); break;
            case "hold": host.longClickListItem(id(host, key), Integer.parseInt(value)); break;
            case "menu": host.menu(Integer.parseInt(key)); break;
            case "yes": host.dialogButton(DialogInterface.BUTTON_POSITIVE); break;
            case "no": host.dialogButton(DialogInterface.BUTTON_NEGATIVE); break;
            case "back": host.back(); break;
            case "wait": host.settle(Long.parseLong(key) * 1000); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static int id(Host host, String name) {
        int id = host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no view id " + name);
        return id;
    }

    private static String show(Host host, String last) {
        while (host.opened.size() > 0) {
            last = host.opened.remove(0);
            System.out.println("== " + last.replace("\n", "\n   ").trim());
        }
        Activity top = host.top();
        String screen = (top == null ? "(no screen)" : top.getClass().getSimpleName()) + "\n" + host.screenText();
        if (!screen.equals(last)) {
            System.out.println("== " + screen.replace("\n", "\n   ").trim());
        }
        while (host.outside.size() > 0) {
            System.out.println("-> to another app: " + host.outside.remove(0));
        }
        return screen;
    }
}
