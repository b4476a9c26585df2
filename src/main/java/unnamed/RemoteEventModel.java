/*
 * Turns a TCP listener into an RxJava Observable of command strings. observe reads the port from
 * the default shared preferences, and each subscription binds a ServerSocket and accepts
 * connections in a loop on the subscribing thread. Each accepted socket gets its own thread
 * running serve, which checks the password from settings and emits the text after every KEY line.
 * All connection threads share one serialized emitter and one set of open sockets, so disposal can
 * close everything at once.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Remote control events from the network. A remote connects to the rc_port setting's TCP port,
 * is greeted with "MYMAGIC" and the device name, answers "AUTH" and the password, gets "OK" or
 * "DENIED", then sends one "KEY" and a command name a line.
 */
public final class RemoteEventModel {

    public final RemoteSettings settings;

    public RemoteEventModel(RemoteSettings settings) {
        this.settings = settings;
    }

    /**
     * The commands the remotes send; disposing closes the listener and its remotes.
     */
    public Observable<String> observe(Context context) {
        // An empty or missing rc_port falls back to 7777. A non-numeric value throws
        // NumberFormatException when observe is called, not at subscription, because this runs
        // outside the create lambda.
        String portSetting = PreferenceManager.getDefaultSharedPreferences(context).getString("rc_port", "");
        int port = portSetting.isEmpty() ? 7777 : Integer.parseInt(portSetting);
        return Observable.create(source -> {
            // serialize lets onNext calls from several connection threads interleave without
            // breaking the emitter's one-at-a-time rule.
            ObservableEmitter<String> emitter = source.serialize();
            // A concurrent set, because serve threads remove their sockets while the cancellable
            // may be iterating the set.
            Set<Socket> remotes = ConcurrentHashMap.newKeySet();
            ServerSocket server = new ServerSocket();
            // Registered before binding so that disposal at any later point closes the server.
            // Closing it makes a blocked accept throw, which ends the loop. Closing each remote
            // makes its blocked readLine throw, so its serve thread exits.
            emitter.setCancellable(() -> {
                server.close();
                for (Socket remote : remotes) {
                    remote.close();
                }
            });
            try {
                // Reuse address lets a new subscription bind the same port while the previous
                // socket is still in TIME_WAIT.
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(port));
            } catch (IOException e) {
                // A failure after disposal usually comes from the cancellable's own close. It is
                // dropped rather than reported to a downstream that has already gone.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                return;
            }
            while (!emitter.isDisposed()) {
                Socket remote;
                try {
                    remote = server.accept();
                } catch (IOException e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                    return;
                }
                // Disposal can race with an arriving connection; a socket accepted after disposal
                // is closed at once instead of being served.
                if (emitter.isDisposed()) {
                    remote.close();
                    return;
                }
                remotes.add(remote);
                new Thread(() -> serve(remote, emitter, remotes), "remote-control").start();
            }
        });
    }

    /**
     * Runs on the per-connection thread. Try-with-resources closes the socket on every path, and
     * the finally drops it from the shared set. For example, a client that answers AUTH x when
     * rc_password is x gets OK, and its next line KEY up emits up.
     */
    private void serve(Socket remote, ObservableEmitter<String> emitter, Set<Socket> remotes) {
        try (Socket socket = remote;
             BufferedReader input = new BufferedReader(
                     new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream output = socket.getOutputStream();
            output.write(("MYMAGIC " + settings.rc_device_name + "\n").getBytes(StandardCharsets.UTF_8));
            // Only the first line is checked. A null readLine, from a peer that closed at once,
            // compares unequal and is denied. After DENIED the loop is skipped and the connection
            // closes.
            boolean accepted = ("AUTH " + settings.rc_password).equals(input.readLine());
            output.write((accepted ? "OK\n" : "DENIED\n").getBytes(StandardCharsets.UTF_8));
            String line;
            while (accepted && (line = input.readLine()) != null) {
                // Lines without the KEY prefix are ignored. The command is the rest of the line,
                // trimmed, so "KEY  ok " emits ok.
                if (line.startsWith("KEY ")) {
                    emitter.onNext(line.substring(4).trim());
                }
            }
        } catch (IOException e) {
            // I/O errors, including the close done by disposal, are only logged and never sent to
            // the emitter, so one broken remote does not end the stream for the others.
            AppLog.logger.w("Remote control closed: %s", e.getMessage());
        } finally {
            remotes.remove(remote);
        }
    }
}
