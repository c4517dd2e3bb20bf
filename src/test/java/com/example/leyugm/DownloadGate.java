/*
 * A loopback forwarding proxy for the download tests. The field initializers remember the current
 * http.proxyPort as the upstream port. The constructor then points that property at a free local
 * port and starts an accept loop. Each accepted connection gets an upstream socket and two daemon
 * pump threads, one recording the request and one copying the response. For requests naming an
 * .apk, the response pump stops after holdAfter body bytes and parks the client socket in held.
 * cut then lets later responses through and closes the held sockets, and close restores the port.
 */
package com.example.leyugm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 测试用：服务器替身前的转发代理，建好即让应用的请求经过它（close 时改回），记下经过的请求。
 * 安装包的响应体放行前 holdAfter 个字节后停住，好在下载途中确定地暂停；cut 断开停住的连接。
 */
final class DownloadGate implements AutoCloseable {
    /**
     * Port 0 lets the system choose a free port, bound to the loopback address only.
     */
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    /**
     * Field initializers run before the constructor body, so this is the stub server's port: the
     * gate forwards to it, and close restores it.
     */
    private final String serverPort = System.getProperty("http.proxyPort");
    /** 每个连接的请求各记一份（连接同时进行，字节不能混在一起） */
    final List<StringBuffer> requests = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread in cut and read by the pump threads, hence volatile.
     */
    private volatile boolean hold = true;
    private final List<Socket> held = new CopyOnWriteArrayList<>();

    DownloadGate(int holdAfter) throws IOException {
        int target = Integer.parseInt(serverPort);
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        daemon(() -> {
            while (true) {
                // accept blocks until close shuts the socket; the IOException it then throws ends
                // this loop inside daemon, which swallows it.
                Socket client = socket.accept(), server = new Socket(InetAddress.getLoopbackAddress(), target);
                StringBuffer request = new StringBuffer();
                requests.add(request);
                daemon(() -> {
                    try (Socket c = client; Socket s = server) {
                        copy(c.getInputStream(), s.getOutputStream(), request, -1);
                    }
                });
                daemon(() -> {
                    // A holdAfter of 0 or more selects response mode; true means the pump stopped
                    // mid-body and left the client socket open for cut.
                    if (copy(server.getInputStream(), client.getOutputStream(), request, holdAfter)) {
                        held.add(client);
                    }
                });
            }
        });
    }

    void cut() throws IOException {
        hold = false;
        for (Socket s : held) {
            s.close();
        }
    }

    @Override
    public void close() throws IOException {
        System.setProperty("http.proxyPort", serverPort);
        socket.close();
    }

    /** 请求（holdAfter < 0）照抄并记下；响应照抄，停住时返回 true */
    private boolean copy(InputStream in, OutputStream out, StringBuffer request, int holdAfter) throws IOException {
        StringBuilder head = new StringBuilder();
        int body = -1;
        // The update clause writes each byte only after the body has run, so the byte that
        // triggers a hold is read but never forwarded.
        for (int b; (b = in.read()) != -1; out.write(b)) {
            if (holdAfter < 0) {
                request.append((char) b);
            } else if (body < 0) {
                // The headers end at the first blank line; body then becomes 0 and counts body
                // bytes from there.
                body = head.append((char) b).toString().endsWith("\r\n\r\n") ? 0 : -1;
            } else if (hold && request.indexOf(".apk") >= 0 && body++ == holdAfter) {
                return true;
            }
        }
        return false;
    }

    private interface IoRunnable {
        void run() throws IOException;
    }

    private static void daemon(IoRunnable r) {
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
