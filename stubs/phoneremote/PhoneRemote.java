// Stand-in for a phone remote control app, which cannot be had here: connects to the app's remote
// control service, reads the device name it announces, gives the password and sends commands.
package phoneremote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class PhoneRemote implements AutoCloseable {

    public final Socket socket;
    public final String deviceName;
    public final boolean accepted;
    private final BufferedReader input;
    private final OutputStream output;

    public PhoneRemote(String host, int port, String password) throws IOException {
        socket = new Socket(host, port);
        input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        output = socket.getOutputStream();
        String greeting = input.readLine();
        deviceName = greeting != null && greeting.startsWith("MYMAGIC ") ? greeting.substring(8) : null;
        output.write(("AUTH " + password + "\n").getBytes(StandardCharsets.UTF_8));
        accepted = "OK".equals(input.readLine());
    }

    public void send(String command) throws IOException {
        output.write(("KEY " + command + "\n").getBytes(StandardCharsets.UTF_8));
        output.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
