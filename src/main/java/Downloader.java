/*
 * Downloads level data as text over HTTP. fetchUrl does the network work for both loaders: it
 * follows 301, 302 and 307 redirects, sends the headers from setHeaders, collects the body in the
 * shared buffer through appendChar, which drops carriage returns and line feeds, and returns "err"
 * or "connerr" on failure instead of throwing. loadLevelList splits the reply into
 * GameCanvas.downloadEntries and sets GameCanvas.state to 24 on success or 27 on failure, while
 * loadMap returns the trimmed text or null.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Downloader {
    /**
     * Holds the body of the latest fetchUrl call; each call empties it first and returns its
     * contents as a new String.
     */
    StringBuffer buffer = new StringBuffer();

    public final void loadLevelList(int index) {
        try {
            String text;
            // Requests list index + 1, so index 0 asks for list1. The "err" and "connerr" results
            // contain no marker and so end here with state 27.
            if ((text = fetchUrl("http://wap.acme.example/game/downtown/list" + (index + 1) + ".txt")).indexOf("#ACME#") < 0) {
                GameCanvas.state = 27;
                return;
            }
            // the payload sits between two markers, entries separated by '~'
            String body;
            // If the closing marker is missing, indexOf gives -1, substring throws and the catch
            // sets state 27. For example "x#ACME#ab~cd~#ACME#" gives list "ab~cd~" and the entries
            // "ab" and "cd".
            String list = (body = text.substring(text.indexOf("#ACME#") + 6, text.length())).substring(0, body.indexOf("#ACME#"));
            // Only items of two or more characters are taken. A shorter item stops the loop, and
            // any text after the last '~' is dropped. Entries are appended to downloadEntries without
            // clearing it first.
            while (list.indexOf("~") > 1) {
                String item = list.substring(0, list.indexOf("~"));
                list = list.substring(item.length() + 1, list.length());
                GameCanvas.downloadEntries.addElement(item);
            }
            GameCanvas.state = 24;
            return;
        } catch (Exception e) {
            GameCanvas.state = 27;
            return;
        }
    }

    public final String loadMap(int index) {
        try {
            String text;
            if ((text = fetchUrl("http://wap.acme.example/game/downtown/maps/" + index + ".txt")).equals("err")) {
                return null;
            }
            return text.trim();
        } catch (Exception e) {
            return null;
        }
    }

    public final String fetchUrl(String url) throws IOException {
        String target = url.trim();
        String result = "";
        buffer.delete(0, buffer.length());
        HttpConnection connection = null;
        InputStream stream = null;
        try {
            while (true) {
                connection = (HttpConnection) Connector.open(target);
                setHeaders(connection);
                int responseCode;
                // Redirect codes loop back with the location header as the next target; 500, 501,
                // 502, 504 and 505 give "connerr"; any other code but 200 gives "err". The finally
                // block closes stream and connection on every return.
                if ((responseCode = connection.getResponseCode()) != 307 && responseCode != 302 && responseCode != 301) {
                    if (responseCode != 501 && responseCode != 505 && responseCode != 500 && responseCode != 504
                            && responseCode != 502) {
                        if (responseCode != 200) {
                            return "err";
                        }
                        stream = connection.openInputStream();
                        buffer.setLength(0);
                        int length;
                        // With a positive Content-Length, at most that many bytes are read in
                        // chunks of up to 1024; with an unknown length, such as -1, bytes are read
                        // one at a time until end of stream.
                        if ((length = (int) connection.getLength()) > 0) {
                            byte[] chunk = new byte[1024];
                            int remaining = length;
                            int count;
                            while (remaining > 0 && (count = stream.read(chunk, 0, Math.min(chunk.length, remaining))) != -1) {
                                for (int i = 0; i < count; i++) {
                                    // Bytes are cast to char without character decoding, so a byte
                                    // above 127 becomes a char from U+FF80 upward.
                                    appendChar(chunk[i]);
                                }
                                remaining -= count;
                            }
                        } else {
                            int read;
                            while ((read = stream.read()) != -1) {
                                if (read == 13 || read == 10) {
                                    continue;
                                }
                                appendChar((byte) read);
                            }
                        }
                        return buffer.toString();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                    return "connerr";
                }
                // follow the redirect target
                target = connection.getHeaderField("location");
                connection.close();
            }
        } catch (Exception e) {
            return "err";
        } finally {
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    final void setHeaders(HttpConnection connection) throws IOException {
        // The User-Agent combines the standard MIDP configuration and profiles system properties.
        String configuration = System.getProperty("microedition.configuration");
        String profiles = System.getProperty("microedition.profiles");
        connection.setRequestProperty("User-Agent",
                "Profile/" + profiles + " Configuration/" + configuration);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Acme", "Avery");
        connection.setRequestProperty("Content-Language", "en-US");
    }

    final void appendChar(byte b) {
        if ((char) b != '\r' && (char) b != '\n') {
            buffer.append((char) b);
        }
    }

    final void appendBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            appendChar(bytes[i]);
        }
    }
}
