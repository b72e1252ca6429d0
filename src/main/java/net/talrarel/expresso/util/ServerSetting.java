package net.talrarel.expresso.util;

/**
 * The one setting that says where the app's server is. Every base URL and image host written in
 * the code is read through url(): when the system property expresso.server is set (for example
 * "http://127.0.0.1:18087/"), its scheme://host:port takes the place of the literal's and the
 * literal's path is kept; when it is not set, the literal is used as written.
 */
public class ServerSetting {
    public static final String PROPERTY = "expresso.server";

    public static String url(String literal) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return literal;
        }
        return server.replaceAll("/+$", "") + literal.replaceFirst("^[a-zA-Z]+://[^/]+", "");
    }
}
