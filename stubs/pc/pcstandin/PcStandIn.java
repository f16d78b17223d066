// Stand-in for the PC-side host program that the phone app links to; see the class comment below.
package pcstandin;

import com.sun.management.OperatingSystemMXBean;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the PC-side host program the phone app links to: a program on the PC that controls
 * the machine's hardware (shift mode, fans, LEDs, colour, sound, Steam). That program is not
 * rebuilt here; this one answers the app's requests over TCP port 45599 from its own in-memory
 * state and from what the JDK can tell about this machine.
 *
 * Frames, both ways: 1, 0xFF, 4-byte big-endian total length (counting these 6 bytes), group,
 * code, data from offset 8. A reply has code = request code + 0x10 in the same group and goes out
 * in one write. Each connection gets its own thread that reads frames until it is closed.
 *
 * Answers: 0/0 server info, 1/0 performance (then 1/0x01 SSD warning while free space is low),
 * 2/1 tuner status, 2/2 tuner write, 2/3 Nahimic names, 2/4 profile icon (PNG), 2/5 profile
 * settings, 5/8 music files, 6/0 game names, 6/1 VR settings, 6/2 VR write, 7/0 voice command.
 * Settings written are kept in memory, so the next read reports them.
 *
 * Start from the repository root:
 *   java stubs/pc/pcstandin/PcStandIn.java [options]
 * Options (each "--name value"):
 *   --address  address to listen on (default 127.0.0.2; the app never sends to 127.0.0.1)
 *   --name     the PC's name announced in the server info (default "Stand-in PC")
 *   --version  the version announced, major.minor (default "2.0")
 *   --vr       VR or NOVR (default VR)
 *   --games    the Steam games listed, ';'-separated (default "Space Race;Cave Run;Sky Drift")
 *   --music    folder whose files are listed as music; its disk is the one reported
 *              (default the current directory)
 *   --warn     free-disk share in percent under which the SSD warning is pushed (default 16)
 *
 * In-process use (tests): PcStandIn.start(args) returns once the socket is bound, close() stops
 * it; the state is in the public fields below.
 */
public class PcStandIn {
    public static final int PORT = 45599;
    public static final int NONE = 0xFF;

    /** One stored profile: its name and the settings applying it restores. */
    public static class Profile {
        public String name, shortcut;
        public int shiftType, shift, fan, ledShown, led, colourType, colour, nahimicShown, nahimic;
    }

    // options
    public String address = "127.0.0.2";
    public String pcName = "Stand-in PC";
    public String version = "2.0";
    public String vr = "VR";
    public List<String> games = new ArrayList<>(Arrays.asList("Space Race", "Cave Run", "Sky Drift"));
    public Path musicFolder = Paths.get(".");
    public int warnFreePercent = 16;

    // tuner state
    public volatile int shiftType = 4, shift = 1, fan = 0;
    public volatile int ledShown = 1, led = 0;
    public volatile int colourType = 1, colour = 2;
    public volatile int nahimicShown = 1, nahimic = 0;
    /** Volume level 0..127, shared by the tuner page and the VR page. */
    public volatile int volume = 40;
    public volatile boolean muted = false;
    public final Profile[] profiles = new Profile[5];
    /** Active profile 0..4, 0xFF for none. */
    public volatile int activeProfile = NONE;
    public final List<String> nahimicNames = Arrays.asList("Music", "Movie", "Gaming", "Communication");

    // Steam state
    public volatile boolean steamOn = false, steamVrOn = false;
    /** Chosen game index, 0xFF for none. */
    public volatile int gameIndex = NONE;
    public volatile int brightness = 50;

    /** Request count per "group/code", for tests. */
    public final ConcurrentHashMap<String, Integer> requests = new ConcurrentHashMap<>();
    public boolean verbose = false;
    /** Each reply goes out in two writes a moment apart, as a slow link delivers it (for tests). */
    public volatile boolean splitReplies = false;

    private ServerSocket server;
    private Thread acceptor;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final byte[][] icons = new byte[5][];
    private long lastNetTime = 0, lastLanBytes = 0, lastWifiBytes = 0;

    public PcStandIn(String... args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--address": address = value; break;
                case "--name": pcName = value; break;
                case "--version": version = value; break;
                case "--vr": vr = value.equalsIgnoreCase("NOVR") ? "NOVR" : "VR"; break;
                case "--games":
                    games = new ArrayList<>();
                    for (String game : value.split(";"))
                        if (!game.trim().isEmpty()) games.add(game.trim());
                    break;
                case "--music": musicFolder = Paths.get(value); break;
                case "--warn": warnFreePercent = Integer.parseInt(value); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (args.length % 2 != 0)
            throw new IllegalArgumentException("option without value: " + args[args.length - 1]);

        for (int i = 0; i < profiles.length; i++) {
            Profile p = new Profile();
            p.name = "Profile " + (i + 1);
            p.shortcut = "Ctrl+Alt+" + (i + 1);
            p.shiftType = shiftType;
            p.shift = i % 4;
            p.fan = i % 4;
            p.ledShown = ledShown;
            p.led = i % 5;
            p.colourType = colourType;
            p.colour = i % 6;
            p.nahimicShown = nahimicShown;
            p.nahimic = i % nahimicNames.size();
            profiles[i] = p;
            icons[i] = solidPng(Color.getHSBColor(i / 5f, 0.8f, 0.9f));
        }
    }

    /** Starts listening on background daemon threads; returns once the socket is bound. */
    public static PcStandIn start(String... args) throws IOException {
        PcStandIn pc = new PcStandIn(args);
        pc.server = new ServerSocket();
        pc.server.setReuseAddress(true);
        pc.server.bind(new InetSocketAddress(InetAddress.getByName(pc.address), PORT));
        pc.acceptor = new Thread(pc::acceptLoop, "pcstandin-accept");
        pc.acceptor.setDaemon(true);
        pc.acceptor.start();
        return pc;
    }

    /** Stops listening and closes every open connection; returns once the address is free. */
    public void close() {
        try {
            if (server != null) server.close();
            // a socket closed while a thread waits in accept is released when that thread ends
            if (acceptor != null) acceptor.join();
        } catch (IOException | InterruptedException ignored) { }
        for (Socket s : clients) {
            try { s.close(); } catch (IOException ignored) { }
        }
        clients.clear();
    }

    public static void main(String[] args) throws Exception {
        PcStandIn pc = start(args);
        pc.verbose = true;
        System.out.println("PC stand-in \"" + pc.pcName + "\" " + pc.version + " " + pc.vr
                + " listening on " + pc.address + ":" + PORT);
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "pcstandin-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Reads request frames until the connection closes, answering each one. */
    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[6];
            while (true) {
                in.readFully(header);
                int length = ByteBuffer.wrap(header, 2, 4).getInt();
                if (length < 8) break;
                byte[] body = new byte[length - 6];
                in.readFully(body);
                int group = body[0] & 0xFF, code = body[1] & 0xFF;
                byte[] payload = Arrays.copyOfRange(body, 2, body.length);
                requests.merge(group + "/" + code, 1, Integer::sum);
                if (verbose)
                    System.out.println(socket.getPort() + " request " + group + "/" + code + " (" + payload.length + " bytes)");
                byte[] data;
                synchronized (this) {
                    data = answer(group, code, payload);
                }
                if (data == null) continue;
                byte[] reply = frame(group, code + 0x10, data);
                if (group == 1 && code == 0 && freeShare() < warnFreePercent)
                    // the warning goes out right behind the reply, in the same write
                    reply = concat(reply, frame(1, 0x01, new byte[0]));
                if (splitReplies) {
                    // the first bytes alone, the rest a moment later
                    out.write(reply, 0, 5);
                    out.flush();
                    Thread.sleep(200);
                    reply = Arrays.copyOfRange(reply, 5, reply.length);
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // connection closed
        } finally {
            clients.remove(s);
        }
    }

    /** Builds the whole frame, which goes out in one write. */
    private static byte[] frame(int group, int code, byte[] data) {
        int total = 8 + data.length;
        ByteBuffer frame = ByteBuffer.allocate(total);
        frame.put((byte) 1).put((byte) 0xFF).putInt(total).put((byte) group).put((byte) code).put(data);
        return frame.array();
    }

    /** Returns the reply data (from offset 8) for one request, or null for a request not known. */
    private byte[] answer(int group, int code, byte[] p) {
        switch (group * 256 + code) {
            case 0x0000: return utf8(pcName + ";" + version + ";" + vr);
            case 0x0100: return performance();
            case 0x0201: return tunerStatus();
            case 0x0202: return new byte[] { (byte) (tunerWrite(p) ? 1 : 0) };
            case 0x0203: return utf8(String.join(";", nahimicNames) + ";");
            case 0x0204: {
                int i = arg(p, 0);
                if (i >= profiles.length) return null;
                byte[] data = new byte[1 + icons[i].length];
                data[0] = (byte) i;
                System.arraycopy(icons[i], 0, data, 1, icons[i].length);
                return data;
            }
            case 0x0205: {
                int i = arg(p, 0);
                if (i >= profiles.length) return null;
                Profile f = profiles[i];
                return bytes(i, f.shiftType, f.shift, f.fan, f.ledShown, f.led, f.colourType, f.colour,
                        f.nahimicShown, f.nahimic);
            }
            case 0x0508: return musicFiles();
            case 0x0600: return utf8(String.join(";", games));
            case 0x0601: return bytes(steamOn ? 1 : 0, steamVrOn ? 1 : 0, volume | (muted ? 0x80 : 0), brightness);
            case 0x0602: return new byte[] { (byte) (vrWrite(p) ? 1 : 0) };
            case 0x0700: return new byte[] { (byte) (voice(new String(p, StandardCharsets.UTF_8)) ? 1 : 0) };
            default: return null;
        }
    }

    // ---- tuner ----

    private byte[] tunerStatus() {
        StringBuilder text = new StringBuilder();
        StringBuilder shortcuts = new StringBuilder();
        for (Profile f : profiles) {
            text.append(f.name).append(';');
            shortcuts.append(f.shortcut).append(';');
        }
        // names, then ";;", then the shortcut names (the app needs that part not to be empty)
        text.append(';').append(shortcuts);
        byte[] head = bytes(12, activeProfile, colourType, colour, ledShown, led, shiftType, shift, fan,
                volume, nahimicShown, nahimic);
        return concat(head, utf8(text.toString()));
    }

    /** P,C,L,S,F,V,N: P applies a profile; with P = 0xFF the rest are new values (0xFF = keep). */
    private boolean tunerWrite(byte[] p) {
        if (p.length < 7) return false;
        int profile = p[0] & 0xFF;
        if (profile != NONE) {
            if (profile >= profiles.length) return false;
            Profile f = profiles[profile];
            shiftType = f.shiftType;
            shift = f.shift;
            fan = f.fan;
            ledShown = f.ledShown;
            led = f.led;
            colourType = f.colourType;
            colour = f.colour;
            nahimicShown = f.nahimicShown;
            nahimic = f.nahimic;
            activeProfile = profile;
            return true;
        }
        if ((p[1] & 0xFF) != NONE) colour = p[1] & 0xFF;
        if ((p[2] & 0xFF) != NONE) led = p[2] & 0xFF;
        if ((p[3] & 0xFF) != NONE) shift = p[3] & 0xFF;
        if ((p[4] & 0xFF) != NONE) fan = p[4] & 0xFF;
        if ((p[5] & 0xFF) != NONE) volume = p[5] & 0x7F;
        if ((p[6] & 0xFF) != NONE) nahimic = p[6] & 0xFF;
        activeProfile = NONE;
        return true;
    }

    // ---- Steam / VR ----

    /** steam, steamVR, game index, volume, brightness; 0xFF = unchanged. */
    private boolean vrWrite(byte[] p) {
        if (p.length < 5) return false;
        if ((p[0] & 0xFF) != NONE) steamOn = p[0] == 1;
        if ((p[1] & 0xFF) != NONE) steamVrOn = p[1] == 1;
        if ((p[2] & 0xFF) != NONE) {
            int i = p[2] & 0xFF;
            if (i >= games.size()) return false;
            gameIndex = i;
        }
        if ((p[3] & 0xFF) != NONE) {
            volume = p[3] & 0x7F;
            muted = (p[3] & 0x80) != 0;
        }
        if ((p[4] & 0xFF) != NONE) brightness = Math.min(100, p[4] & 0xFF);
        return true;
    }

    /** The phrases of the app's voice page, lower case. */
    public static final List<String> VOICE_COMMANDS = Arrays.asList("volume up", "volume down", "mute",
            "brightness up", "brightness down", "turn on steam", "turn off steam", "turn on steam vr",
            "turn off steam vr", "close game");

    /** Applies the first candidate that is a command; false when none is. */
    private boolean voice(String candidates) {
        for (String candidate : candidates.split(";")) {
            String command = candidate.trim().toLowerCase(Locale.ROOT);
            switch (command) {
                case "volume up": volume = Math.min(100, volume + 10); muted = false; return true;
                case "volume down": volume = Math.max(0, volume - 10); muted = false; return true;
                case "mute": muted = !muted; return true;
                case "brightness up": brightness = Math.min(100, brightness + 10); return true;
                case "brightness down": brightness = Math.max(0, brightness - 10); return true;
                case "turn on steam": steamOn = true; return true;
                case "turn off steam": steamOn = false; return true;
                case "turn on steam vr": steamVrOn = true; return true;
                case "turn off steam vr": steamVrOn = false; return true;
                case "close game": gameIndex = NONE; return true;
                default: break;
            }
        }
        return false;
    }

    // ---- music ----

    /** "folder?file?file?..." */
    private byte[] musicFiles() {
        StringBuilder text = new StringBuilder(musicFolder.toAbsolutePath().normalize().toString());
        File[] files = musicFolder.toFile().listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) text.append('?').append(f.getName());
        }
        return utf8(text.toString());
    }

    // ---- performance ----

    private byte[] performance() {
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        double load = os.getCpuLoad();
        int cpu = load >= 0 ? (int) Math.round(load * 100) : 0;
        long total = os.getTotalMemorySize();
        int memory = total > 0 ? (int) Math.round(100.0 * (total - os.getFreeMemorySize()) / total) : 0;
        int disk = 100 - freeShare();
        byte[] head = bytes(12, cpu, NONE, memory, disk, NONE, NONE, NONE, NONE, NONE, cpuTemperature(), 0, 0);
        long[] speed = networkSpeed();
        String text = shift + ";" + speedText(speed[0]) + ";" + speedText(speed[1])
                + ";NOTSUPPORT;NOTSUPPORT;NOTSUPPORT;NOTSUPPORT";
        return concat(head, utf8(text));
    }

    /** Free share in percent of the music folder's file store (100 when it can't be read). */
    private int freeShare() {
        try {
            FileStore store = Files.getFileStore(musicFolder);
            long total = store.getTotalSpace();
            return total > 0 ? (int) (100 * store.getUsableSpace() / total) : 100;
        } catch (IOException e) {
            return 100;
        }
    }

    /** Degrees C from the first thermal zone; 0 where there is none (the app has no none value). */
    private static int cpuTemperature() {
        try {
            String s = Files.readString(Paths.get("/sys/class/thermal/thermal_zone0/temp")).trim();
            return Math.max(0, Math.min(254, Integer.parseInt(s) / 1000));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Bytes per second since the last call: [0] wired (LAN), [1] wireless (Wi-Fi). */
    private long[] networkSpeed() {
        long lan = 0, wifi = 0;
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/net/dev"))) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon).trim();
                if (name.equals("lo")) continue;
                String[] f = line.substring(colon + 1).trim().split("\\s+");
                long bytes = Long.parseLong(f[0]) + Long.parseLong(f[8]);
                if (name.startsWith("wl")) wifi += bytes; else lan += bytes;
            }
        } catch (Exception e) {
            return new long[] { 0, 0 };
        }
        long now = System.nanoTime();
        long[] speed = { 0, 0 };
        if (lastNetTime != 0 && now > lastNetTime) {
            double seconds = (now - lastNetTime) / 1e9;
            speed[0] = Math.max(0, Math.round((lan - lastLanBytes) / seconds));
            speed[1] = Math.max(0, Math.round((wifi - lastWifiBytes) / seconds));
        }
        lastNetTime = now;
        lastLanBytes = lan;
        lastWifiBytes = wifi;
        return speed;
    }

    /** "value unit" with the app's unit texts. */
    private static String speedText(long bytesPerSecond) {
        if (bytesPerSecond < 1024) return bytesPerSecond + " Bytes/s";
        if (bytesPerSecond < 1024 * 1024) return String.format(Locale.ROOT, "%.1f KB/s", bytesPerSecond / 1024.0);
        return String.format(Locale.ROOT, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
    }

    // ---- helpers ----

    /** A small PNG of one solid colour. */
    private static byte[] solidPng(Color colour) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++)
                image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static int arg(byte[] p, int i) {
        return p.length > i ? p[i] & 0xFF : NONE;
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
