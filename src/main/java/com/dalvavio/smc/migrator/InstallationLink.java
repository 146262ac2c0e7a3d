/*
 * Holds a single link string and moves it to and from the XML format of java.util.Properties,
 * where it is kept under the key "link". loadFromStream builds an instance from such a stream and
 * writeToStream writes one back, so the two form a round trip.
 */
package com.dalvavio.smc.migrator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class InstallationLink {

    private static final long serialVersionUID = 4456091202948016872L;

    private static final String KEY_LINK = "link";

    private static final String ENCODING = "UTF-8";

    private static final String COMMENT = "InstallationLink instance";

    private String link;

    /**
     * Returns an instance whose link is null when the XML has no "link" entry; XML that cannot be
     * parsed makes loadFromXML throw.
     */
    public static InstallationLink loadFromStream(InputStream in) throws Exception {
        Properties props = new Properties();
        props.loadFromXML(in);

        InstallationLink ret = new InstallationLink();
        ret.setLink(props.getProperty(KEY_LINK));

        return ret;
    }

    public void writeToStream(OutputStream out) throws IOException {
        // The check runs before anything is written, so a null or empty link leaves the stream
        // untouched.
        if (link == null || link.length() == 0) {
            throw new IOException("link must not be null or empty");
        }

        Properties props = new Properties();
        props.put(KEY_LINK, link);

        props.storeToXML(out, COMMENT, ENCODING);
    }

    public InstallationLink() {
        super();
    }

    public InstallationLink(String link) {
        super();
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("link='").append(link).append("'");
        return buf.toString();
    }
}
