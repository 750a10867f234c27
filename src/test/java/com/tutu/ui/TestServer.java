package com.tutu.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the replacement server (stubs/server/server.py) once per JVM on a free loopback port and
 * points the app at it through the tutu.server property, which HostConfig reads when it loads.
 */
public final class TestServer {

    private TestServer() {
    }

    public static synchronized String start() throws Exception {
        String url = System.getProperty("tutu.server");
        if (url != null) return url;
        ProcessBuilder builder = new ProcessBuilder("python3",
                new File("stubs/server/server.py").getAbsolutePath(), "--port", "0");
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        final Process process = builder.start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();
        if (line == null || !line.startsWith("PORT ")) throw new IllegalStateException("server: " + line);
        url = "http://127.0.0.1:" + line.substring(5).trim();
        System.setProperty("tutu.server", url);
        return url;
    }
}
