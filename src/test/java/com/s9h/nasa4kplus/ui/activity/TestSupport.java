package com.s9h.nasa4kplus.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The stand-in server (stubs/server.py, started once per run) and waiting for its answers. */
final class TestSupport {

    static final String HOST = "http://127.0.0.1:18089";

    /**
     * The server counts as up when a TCP connection to the port succeeds; any IOException counts
     * as down.
     */
    static boolean serverIsUp() {
        try (Socket ignored = new Socket("127.0.0.1", 18089)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static void startServer() throws Exception {
        if (serverIsUp()) return;
        // Output and errors go together to target/stub.log; the shutdown hook destroys the process
        // when the JVM exits.
        Process server = new ProcessBuilder("python3", "stubs/server.py")
                .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 100 times, 100 ms apart (about 10 s). It returns normally even if the port
        // never opens, and later waitFor calls then time out.
        for (int i = 0; i < 100 && !serverIsUp(); i++) Thread.sleep(100);
    }

    static void stopServer() throws Exception {
        // Matches any process whose command line contains stubs/server.py, including one not
        // started by this JVM, then waits up to about 10 s for the port to close.
        ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().orElse("").contains("stubs/server.py"))
                .forEach(ProcessHandle::destroy);
        for (int i = 0; i < 100 && serverIsUp(); i++) Thread.sleep(100);
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds: the real sleep gives background threads time to deliver answers, and
        // idleFor runs what they posted to the main looper, 50 ms of looper time per round, about
        // 6 s real and 15 s looper time in all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Each item of the list bound to a fresh holder: that item's view. */
    @SuppressWarnings("unchecked")
    static List<View> items(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is used for every position, and each call creates new views that are
            // never attached to the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            items.add(holder.itemView);
        }
        return items;
    }

    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // findViewById returns null when the id is absent, so an item layout without textId fails
        // here with a NullPointerException.
        for (View item : items(list)) texts.add(((TextView) item.findViewById(textId)).getText().toString());
        return texts;
    }
}
